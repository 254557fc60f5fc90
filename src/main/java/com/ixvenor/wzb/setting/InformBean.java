/*
 * Describes one notice record: string constants for its data keys and a plain bean with a getter
 * and setter per field. Eight fields are strings and the read flag is an int. Four constants,
 * C_Id, Coupon_Name, Ja_Id and ID, have no matching field.
 */
package com.ixvenor.wzb.setting;

public class InformBean {
	
	/**
	 * Key strings for the record's data; From_UID, From_NN and From_IMG pair with inform_uid,
	 * inform_nn and inform_img.
	 */
	public static final String Inform_ID="id";
	
	public static final String C_Id = "c_id";
	
	public static final String Inform_Type="type";
	
	public static final String Inform_Title="title";
	
	public static final String Inform_Content="content";
	
	public static final String Inform_Time="m_time";
	
	public static final String Coupon_Name="coupon_name";
	
	public static final String Ja_Id = "ja_id";
	
	public static final String From_UID = "uid";
	
	public static final String From_NN = "nickname";
	
	public static final String From_IMG = "avator";
	
	/**
	 * "_id" differs from Inform_ID's "id", so the two constants name separate keys.
	 */
	public static final String ID = "_id";
	
	public static final String READ_FLAG = "flag";
	
	private String inform_id;
	
	private String inform_type;
	
	private String inform_title;
	
	private String inform_content;
	
	private String inform_time;
	
	private String inform_uid;
	
	private String inform_nn;
	
	private String inform_img;
	
	/**
	 * The only int field: it reads 0 until setInform_flag is called, while the String fields start
	 * as null.
	 */
	private int inform_flag;

	public String getInform_id() {
		return inform_id;
	}

	public void setInform_id(String inform_id) {
		this.inform_id = inform_id;
	}

	public String getInform_type() {
		return inform_type;
	}

	public void setInform_type(String inform_type) {
		this.inform_type = inform_type;
	}

	public String getInform_title() {
		return inform_title;
	}

	public void setInform_title(String inform_title) {
		this.inform_title = inform_title;
	}

	public String getInform_content() {
		return inform_content;
	}

	public void setInform_content(String inform_content) {
		this.inform_content = inform_content;
	}

	public String getInform_time() {
		return inform_time;
	}

	public void setInform_time(String inform_time) {
		this.inform_time = inform_time;
	}
	

	public String getInform_uid() {
		return inform_uid;
	}

	public void setInform_uid(String inform_uid) {
		this.inform_uid = inform_uid;
	}

	public String getInform_nn() {
		return inform_nn;
	}

	public void setInform_nn(String inform_nn) {
		this.inform_nn = inform_nn;
	}

	public String getInform_img() {
		return inform_img;
	}

	public void setInform_img(String inform_img) {
		this.inform_img = inform_img;
	}
	
	public int getInform_flag() {
		return inform_flag;
	}

	public void setInform_flag(int inform_flag) {
		this.inform_flag = inform_flag;
	}

}
