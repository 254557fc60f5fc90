/*
 * Holds one user's profile, account counters, flags, device details and location in public fields
 * that also have getters and setters, so code may use either. Identity strings start as "",
 * numbers as 0, bindwx as "no", linkid as "1234" and Lat and Lng as "0", while other strings start
 * null. Two static members, myInfoBean and barCodeUrl, are shared by every instance rather than
 * held per user. toString prints only part of the state and leaves out counters such as gold and
 * money.
 */
package com.ixvenor.wzb.bean;

public class UserBean {
    /**
     * The "" defaults on these identity strings let code concatenate or compare them before they
     * are set, without hitting null.
     */
    public String uuId = "";
    public String userId = "";
    public String nickName = "";
    public String userSign = "";
    public String hashKey = "";
    public String skey = "";
    public String iconName = "";
    /**
     * Unlike the strings above, this one and passim, vipdate and idnumber have no initializer and
     * stay null until set.
     */
    public String mcode;//我的邀请码
    /**
     * Starts as "1234" rather than empty, and toString prints that value until a setter replaces
     * it.
     */
    public String linkid = "1234";
    public String passim;
    /**
     * Private, so it is reachable only through setIdNumber and getIdNumber, whose names are cased
     * differently from the field.
     */
    private String idnumber;
    public String vipdate;
    /**
     * Every int counter and flag from here on starts at 0, so an unfilled bean reads as zero
     * rather than missing.
     */
    public int level_next_exp=0;
    public int level=0;
    public int is_push=0;
    public int is_4g=0;
    public int is_vip=0;
    public int is_auditing=0;
    public int gold=0;
    public int is_agent=0;
    /**
     * flower, jifen and money are double and hbmoney is float, while the other counters are int;
     * the getters and setters keep those same types.
     */
    public double flower=0;
    public int diamond=0;
    public int gonxian=0;
    public int water=0;
    public int jinyan=0;
    public double jifen=0;
    public double money=0;
    /**
     * Kept as a string with the default "no" rather than a boolean, so callers compare text.
     */
    public String bindwx="no";
    public float hbmoney=0;
    public int score=0;
    public String start_ad_urlgo;
    public String start_ad_url;
    /**
     * Coordinates are stored as strings defaulting to "0", and the field names start with a
     * capital letter, which the setters' parameter names repeat.
     */
    public String Lat = "0";//纬度
    public String Lng = "0";//经度

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getPassim() {
        return passim;
    }

    public void setPassim(String passim) {
        this.passim = passim;
    }

    public String getVipdate() {
        return vipdate;
    }

    public void setVipdate(String vipdate) {
        this.vipdate = vipdate;
    }

    public int getLevel_next_exp() {
        return level_next_exp;
    }

    public void setLevel_next_exp(int level_next_exp) {
        this.level_next_exp = level_next_exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIs_auditing() {
        return is_auditing;
    }

    public void setIs_auditing(int is_auditing) {
        this.is_auditing = is_auditing;
    }

    public int getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(int is_agent) {
        this.is_agent = is_agent;
    }

    public double getFlower() {
        return flower;
    }

    public void setFlower(double flower) {
        this.flower = flower;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getJifen() {
        return jifen;
    }

    public void setJifen(double jifen) {
        this.jifen = jifen;
    }

    public String getBindwx() {
        return bindwx;
    }

    public void setBindwx(String bindwx) {
        this.bindwx = bindwx;
    }

    public int getJinyan() {
        return jinyan;
    }

    public void setJinyan(int jinyan) {
        this.jinyan = jinyan;
    }

    public int getGonxian() {
        return gonxian;
    }

    public void setGonxian(int gonxian) {
        this.gonxian = gonxian;
    }

    public int getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public float getHbmoney() {
        return hbmoney;
    }

    public void setHbmoney(float hbmoney) {
        this.hbmoney = hbmoney;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Reads is_star, which is declared further down as a private string with no initializer, so it
     * returns null until setIs_star runs.
     */
    public String getIs_star() {
        return is_star;
    }

    public void setIs_star(String is_star) {
        this.is_star = is_star;
    }

    private String is_star;

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public int getIs_4g() {
        return is_4g;
    }

    public void setIs_4g(int is_4g) {
        this.is_4g = is_4g;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * sex_id is declared lower in the class as a public int, so this returns 0 until set.
     */
    public int getSex_id() {
        return sex_id;
    }

    public void setSex_id(int sex_id) {
        this.sex_id = sex_id;
    }
    /**
     * Defaults to ""; toString prints it without the quote marks used around most other strings.
     */
    public String sso_id = "";

    public String getSso_id() {
        return sso_id;
    }

    public void setSso_id(String sso_id) {
        this.sso_id = sso_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getStart_ad_url() {
        return start_ad_url;
    }

    public void setStart_ad_url(String start_ad_url) {
        this.start_ad_url = start_ad_url;
    }

    public String getStart_ad_urlgo() {
        return start_ad_urlgo;
    }

    public void setStart_ad_urlgo(String start_ad_urlgo) {
        this.start_ad_urlgo = start_ad_urlgo;
    }

    /**
     * gender is a boolean that defaults to false and has no accessor, separate from the int
     * sex_id.
     */
    public String mobile;
    public boolean gender;

    /**
     * Its getter is named iscDetailSwitch, following the boolean is-prefix, not getcDetailSwitch.
     */
    public boolean cDetailSwitch = false;

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public boolean iscDetailSwitch() {
        return cDetailSwitch;
    }

    public void setcDetailSwitch(boolean cDetailSwitch) {
        this.cDetailSwitch = cDetailSwitch;
    }

    public int sex_id;

    public String myaddr;

    public String getMyaddr() {
        return myaddr;
    }

    public void setMyaddr(String myaddr) {
        this.myaddr = myaddr;
    }
    /**
     * These fields have no initializers: age starts at 0 and the strings start null, which
     * toString prints as 'null'.
     */
    public int age;
    public String address;
    public String os;
    public String os_version;
    public String device_name;
    /**
     * Screen sizes are kept as strings, so callers must parse them before doing arithmetic.
     */
    public String screen_w;
    public String screen_h;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getScreen_w() {
        return screen_w;
    }

    public void setScreen_w(String screen_w) {
        this.screen_w = screen_w;
    }

    public String getScreen_h() {
        return screen_h;
    }

    public void setScreen_h(String screen_h) {
        this.screen_h = screen_h;
    }
    /**
     * A single static bean shared by all code that touches UserBean, not by one instance.
     */
    public static UserBean myInfoBean;

    /**
     * An instance method that replaces the shared static myInfoBean with a new blank bean; the
     * instance it is called on is left as it was.
     */
    public void myInfoBean() {
        myInfoBean = new UserBean();
    }
    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    /**
     * Writes the private idnumber; this pair is the only way outside code can reach that value.
     */
    public void setIdNumber(String idNumber) {
        this.idnumber = idNumber;
    }
    public String getIdNumber() {
        return this.idnumber;
    }
    /**
     * Returns the string as stored, "0" until setLat runs, with no conversion to a number.
     */
    public String getLat() {
        return Lat;
    }

    public void setLat(String Lat) {
        this.Lat = Lat;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String Lng) {
        this.Lng = Lng;
    }
    public String avator;

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }
    /**
     * Static and shared: setBarCodeUrl on any path changes what every later getBarCodeUrl returns,
     * starting from "".
     */
    public static String barCodeUrl = "";

    public static String getBarCodeUrl() {
        return barCodeUrl;
    }

    public static void setBarCodeUrl(String barCodeUrl) {
        UserBean.barCodeUrl = barCodeUrl;
    }

    /**
     * Null strings print as 'null' inside quotes, and the int score is printed in quotes even
     * though it is a number.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "uuId='" + uuId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userSign='" + userSign + '\'' +
                ", hashKey='" + hashKey + '\'' +
                ", iconName='" + iconName + '\'' +
                ", avator='" + avator + '\'' +
                ", mobile='" + mobile + '\'' +
                ", gender=" + gender +
                ", sex_id=" + sex_id +

                ", age=" + age +
                ", address='" + address + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", device_name='" + device_name + '\'' +
                ", screen_w='" + screen_w + '\'' +
                ", screen_h='" + screen_h + '\'' +
                ", myaddr='" + myaddr + '\'' +
                ", linkid='" + linkid + '\'' +
                ", score='" + score + '\'' +
                ", is_push=" + is_push +
                ", is_4g=" + is_4g +
                ", is_vip=" + is_vip +
                ", start_ad_url='" + start_ad_url + '\'' +
                ", start_ad_urlgo='" + start_ad_urlgo + '\'' +
                ", idnumber='" + idnumber + '\'' +
                ", sso_id=" + sso_id +
                ", cDetailSwitch=" + cDetailSwitch +
                ", Lat='" + Lat + '\'' +
                ", Lng='" + Lng + '\'' +
                '}';
    }


}
