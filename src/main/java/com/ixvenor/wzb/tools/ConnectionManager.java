/*
 * Serves as a base Activity that the app's screens extend. On creation it prepares the
 * application, the cache and the shared user info, and if there is no user id yet it registers the
 * device at "member_login". Its request helpers send a form pair: "u" is a JSON of device and user
 * identity, and "v" is the caller's body, posted to mBaseUrl plus an API name. Responses go
 * through errorTest and ParseResult, which read and overwrite the single resultBean field and flag
 * any server error code found under "e". It also converts JSON into HashMap lists and offers
 * static status bar helpers.
 */
package com.ixvenor.wzb.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.log.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ConnectionManager extends Activity{
	private JSONStringer mJson_login = new JSONStringer();



	private ErrorCode errorCode;

	public UserBean userBean;
	protected ACache mcache;

	/**
	 * Holds the shared parse result. errorTest, ParseResult, parseULogin and updateResult all
	 * overwrite it, so a caller must read it before the next parse.
	 */
	public ParseResultBean resultBean;

	public String result = "";
	public String mJson = "";
	public String mJson2 = "";


	/**
	 * Calling run() sets UserHelper's exit flag back to false. A Java TimerTask can be scheduled
	 * only once, so scheduling this same instance a second time throws.
	 */
	public ExitTimerTask exitTimerTask = new ExitTimerTask();



	public int limit = 20;
	public int offset = 0;


	public static boolean isShake = true;
	public static int NumOfmyCoupons= 0;

	public static int NewInform= 0 ;
	public static boolean NoMore = false;

	public static boolean isActivityOut= false;//页面是否直接从外部进入

	public static boolean isActionView= false;//app是否有activity在运行  默认没有

	public  static boolean isCurAct1= true;

	public static boolean isNotification= false;

	public static boolean isFromInform= false;

	public static boolean isloginPOP= false;

	public static boolean isloginBack= false;

	public static final int THUMB_SIZE = 100;

	protected ProgressHUD hud;

	/**
	 * Static, so every screen that extends this class shares one timer and its background thread.
	 */
	public static Timer tExit = new Timer();

	public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

	public OkHttpClient client = new OkHttpClient();
	/**
	 * Read from the system property "wzb.baseUrl", with a default if it is not set. API names are
	 * appended with no separator, so the value must end with "/", for example base +
	 * "member_login".
	 */
	public String mBaseUrl = System.getProperty("wzb.baseUrl", "https://server.example/Gapi/");

	protected static final int SUCCESS_GET_RESULT = 0;

	/**
	 * Both fields point at this activity, so subclasses can pass them wherever an Activity or
	 * Context is needed.
	 */
	protected Activity thisActivity = ConnectionManager.this;
	protected Context mContext = ConnectionManager.this;
	protected MspApp application;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the application and cache are set up first, and UserBean.myInfoBean
		// is created before getUserId() is read from it.
		super.onCreate(savedInstanceState);
		boolean logAll = LogUtil.logAll;
		application = (MspApp) this.getApplication();


		application.init();
		mcache = ACache.get(this);


		if(UserBean.myInfoBean==null){
			userBean  = new UserBean();
			userBean.myInfoBean();
		}
		// An empty user id means the device has not logged in yet, so init() registers it with the
		// server.
		if (UserBean.myInfoBean.getUserId().equals("")){
			init();
			Log.i("uid","uuid————————————" + " no uid");
		}

		setStatusBarColor(Color.parseColor("#56A3FF"),this);

	}


	/**
	 * Does nothing below API 21. FLAG_TRANSLUCENT_STATUS is cleared and
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because the window draws the status bar color only
	 * in that state.
	 */
	public static void setStatusBarColor(int StatusBarColor,Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(StatusBarColor);

		}
	}

	/**
	 * Builds the device registration JSON (uuid, version code, OS, device name, screen size,
	 * channel, optional token) and posts it to "member_login". The reply goes through parseULogin.
	 */
	private void init() {

		// This default stays only if the package lookup throws. If the meta-data exists but has no
		// UMENG_CHANNEL entry, Bundle.getString yields null.
		String channel_name ="channel_name";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			channel_name = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			JSONStringer mJson = new JSONStringer();
			mJson.object();

			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("own_version").value(getVersionCode(this));
			mJson.key("os").value(UserBean.myInfoBean.getOs());
			mJson.key("os_version").value(UserBean.myInfoBean.getOs_version());
			mJson.key("device_name").value(UserBean.myInfoBean.getDevice_name());
			mJson.key("screen_w").value(UserBean.myInfoBean.getScreen_w());
			mJson.key("screen_h").value(UserBean.myInfoBean.getScreen_h());
			mJson.key("first_reg").value(1);
			mJson.key("from_channel").value(channel_name);

			// The "token" key is left out entirely when nothing is cached under it.
			String token = mcache.getAsString("token");
			if(token!=null){
				mJson.key("token").value(token);
			}

			mJson.endObject();

			ClientPost(mJson.toString(), "member_login", new StringCallback() {
				@Override
				public void onResponse(String response) {
					// The raw response is stored first, because parseULogin is given
					// resultBean.getResultDate().
					resultBean.setResultDate(response);
					if (resultBean.getResultDate() != null) {
						parseULogin(resultBean.getResultDate(),ConnectionManager.this);
						// For error codes, the branches below only log; the error dialog itself is
						// shown inside parseULogin.
						if (resultBean.isErrorExist) {
							Log.e("splash", "66666666");
							if (resultBean.getErrorCode().equals("E0004")) {
								Log.i("MainActivity", "E0004");
							} else if (resultBean.getErrorCode().equals("E0014")) {
							}
						}
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs errorTest on the "member_login" key. On an error it shows ErrorHelp and returns with
	 * the error flag still set. Otherwise it copies the login fields into UserBean.myInfoBean,
	 * caches the object, and leaves the "status" value in resultBean.
	 */
	public ParseResultBean parseULogin(String mString, Activity thisActivity) {
		mcache = ACache.get(thisActivity);
		try {
			errorTest(mString, "member_login");

			if (resultBean.getIsErrorExist()) {
				errorCode = new ErrorCode();
				errorCode.ErrorHelp(thisActivity);
				return resultBean;
			} else {
				// A missing field makes getString or getInt throw. The catch below stops there, so
				// fields set before it stay updated and nothing is cached.
				JSONObject jsonObject = new JSONObject(mString);
				jsonObject=jsonObject.getJSONObject("member_login");
				resultBean.setResultDate(jsonObject.getString("status"));

				UserBean.myInfoBean.setUserId(jsonObject.getString("uid"));
				UserBean.myInfoBean.setNickName(jsonObject.getString("nickname"));
				UserBean.myInfoBean.setAvator(jsonObject.getString("avator"));
				UserBean.myInfoBean.setIs_vip(jsonObject.getInt("is_vip"));
				UserBean.myInfoBean.setSso_id(jsonObject.getString("sso_id"));

				HashMap<String, Object> lookMap = new HashMap<String, Object>();
				// jsonToHash stores every value as a string, so is_vip is cached as text, such as
				// "1".
				lookMap = jsonToHash(jsonObject);

				mcache.put("login_dictionary", lookMap);
				mcache.put("need_login", jsonObject.getString("need_login"));


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clears the flag so the next errorTest starts from false. errorTest only ever sets the
		// flag to true on an error, and never resets it.
		resultBean.isErrorExist = false;

		return resultBean;
	}

	/**
	 * Posts a form with the identity JSON as "u" and mBody as "v" to mBaseUrl + mApi. The
	 * "Connection: close" header asks the server to close the connection after replying. Builds
	 * the same request as ClientPost.
	 */
	public void HttpPost(String mBody, String mApi, StringCallback Callback) {

		JSONStringer mJson = new JSONStringer();

		try {
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.post()
				.url(mBaseUrl + mApi)
				.addParams("u", mJson.toString())
				.addParams("v", mBody)
				.addHeader("Connection", "close")
				.build()
				.execute(Callback);

	}




	public void ClientPost(String mBody, String mApi, StringCallback Callback){

		JSONStringer mJson = new JSONStringer();

		try{
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.endObject();

		}catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.post()
				.url(mBaseUrl + mApi)
				.addParams("u", mJson.toString())
				.addParams("v", mBody)
				.addHeader("Connection", "close")
				.build()
				.execute(Callback);

	}


	/**
	 * Sends the same u/v pair through the BaseOkHttp HttpRequest as a JSON parameter map with a
	 * Charset header. The reply goes to a JsonResponseListener instead of a raw string callback.
	 */
	public void ClientPostV2(String mBody, String mApi, JsonResponseListener Callback) {

		JSONStringer mJson = new JSONStringer();

		try {
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("----", "ClientPostV2:" + mBaseUrl + mApi); // the body (passwords too) stays out of the log

		JsonMap jsonMap = new JsonMap();
		jsonMap.set("u", mJson.toString());
		jsonMap.set("v", mBody);



		HttpRequest.build(ConnectionManager.this, mBaseUrl + mApi)
				.addHeaders("Charset", "UTF-8")
				.setJsonResponseListener(Callback)
				.setJsonParameter(jsonMap)
				.doPost();

	}

	public void ClientPostV3(String mBody, String mApi, final JsonResponseListener Callback) {

		JSONStringer mJson = new JSONStringer();

		try {
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameter u is the form field name for mBody; it is separate from the fixed "u" identity
	 * field. The request goes to mBaseUrl itself with no API path. The file is attached as
	 * "upload_logo" named logo.jpg only when it is not null.
	 */
	public void ClientFile(String mBody, String u, File mFile, StringCallback Callback) {

		JSONStringer mJson = new JSONStringer();

		try{
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.endObject();

		}catch (JSONException e) {
			e.printStackTrace();
		}
		if(mFile!=null) {
			Log.e("----", "mCurrentPhotoFile:" + mFile.toString());
		}
		PostFormBuilder PostFormBuilder = OkHttpUtils.post();
		if(mFile!=null) {
			PostFormBuilder.addFile("upload_logo", "logo.jpg", mFile);
		}
		PostFormBuilder.url(mBaseUrl)
				.addParams("u", mJson.toString())
				.addParams(u, mBody)
				.addHeader("Connection", "close").build()
				.execute(Callback);

	}
	/**
	 * Adds sso_id to the identity JSON and posts to mBaseUrl + u with the body as "v". Three files
	 * become fields image_1, image_2 and image_3, each with the file name avator.jpg. A null list
	 * sends the form with no files.
	 */
	public void ClientFile(String mBody, String u, ArrayList<File> mArray, StringCallback Callback) {
		Log.e("----ClientFile1", "" + mBody);
		JSONStringer mJson = new JSONStringer();

		try{
			mJson.object();
			mJson.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson.key("os").value("android");
			mJson.key("uid").value(UserBean.myInfoBean.getUserId());
			mJson.key("os_model").value(android.os.Build.MODEL);
			mJson.key("sso_id").value(UserBean.myInfoBean.getSso_id());
			mJson.endObject();

		}catch (JSONException e) {
			e.printStackTrace();
		}

		PostFormBuilder PostFormBuilder = OkHttpUtils.post();
		if(mArray!=null) {
			for (int i = 0; i < mArray.size(); i++) {
				PostFormBuilder.addFile("image_" +(i+1), "avator.jpg", mArray.get(i));
			}
		}
		Log.e("----ClientFile2", mBaseUrl + u);

		PostFormBuilder.url(mBaseUrl+u)
				.addParams("u", mJson.toString())
				.addParams("v", mBody)
				.build()
				.execute(Callback);

	}

	/** Time Util **/
	public String getTime() {
		// Gives month-day and 24-hour time with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return sdf.format(new Date());
	}

	/** 定时器任务类 **/
	public class ExitTimerTask extends TimerTask {
		public void run() {
			UserHelper.setIsExit(false);
		}
	}

	/** Verify the network connection function**/
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}



	/**
	 * Fills resultBean from result. A top-level "e" is an error. Otherwise the value under key is
	 * read as an array, or else as an object, and an "e" inside it (in the first element of an
	 * array) is an error. Any other value becomes the result text.
	 */
	public ParseResultBean errorTest(String result, String key) {
		// The result is cleared first, so cases that set nothing leave an empty result and not
		// stale data. The error flag is not reset here.
		resultBean.setResultDate("");
		try {
			JSONObject jObject = new JSONObject(result);
			// For example, {"e":"E0004"} sets error code E0004 whatever key was asked for.
			if (jObject.has("e")) {
				resultBean.setIsErrorExist(true);
				resultBean.setErrorCode(jObject.getString("e"));
				return resultBean;
			}
			String value = "";
			try {
				value = jObject.getString(key);
				try {
					JSONArray array = new JSONArray(value);
					// An empty array sets nothing, so {"list":[]} with key "list" leaves an empty
					// result and the flag as it was.
					if (array.length() > 0) {
						JSONObject object = array.getJSONObject(0);
						if (object.has("e")) {
							resultBean.setIsErrorExist(true);
							resultBean.setErrorCode(object.getString("e"));
						} else {
							value = jObject.getString(key);
							resultBean.setIsErrorExist(false);
							resultBean.setResultDate(value);
						}
					}
				} catch (JSONException e) {
					// 不是数组时按对象解析
					try {
						// Reached when the value is not an array. A plain string value fails here
						// too and sets nothing.
						JSONObject object = new JSONObject(value);
						if (object.has("e")) {
							resultBean.setIsErrorExist(true);
							resultBean.setErrorCode(object.getString("e"));
						} else {
							value = jObject.getString(key);
							resultBean.setIsErrorExist(false);
							resultBean.setResultDate(value);
						}
					} catch (JSONException e2) {
					}

				}
			} catch (JSONException e1) {
				// A missing key lands here, leaving the result empty.
				e1.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultBean;
	}

	//  通用接口
	public ParseResultBean  ParseResult(String result, Activity activity, String key) {

		errorTest(result, key);
		if (resultBean.getIsErrorExist()) {

			errorCode = new ErrorCode();
			errorCode.ErrorHelp(activity);
			return resultBean;

		} else {


			try {
				//取出key对应的value
				JSONObject jsonObject = new JSONObject(result);
				// Rereads the key from result, so even a plain string value that errorTest left
				// unset reaches the caller.
				resultBean.setResultDate(jsonObject.getString(key));

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

		resultBean.isErrorExist = false;

		return resultBean;
	}

	/**
	 * Stores the text as it is, with no error check or parsing.
	 */
	public ParseResultBean updateResult(String result) {
		resultBean.setResultDate(result);
		return resultBean;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static String Now_Version="4";
	/** 获取versioncode **/
	public static int getVersionCode(Context mContext) {
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop () {
		super.onStop();
	}

	//防止字体放大缩小影响布局
	@Override
	public Resources getResources() {
		// Every call applies a default Configuration, so fontScale is 1 whatever the system
		// setting. Other configuration fields go back to their defaults too.
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending OkHttpUtils requests tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	/**
	 * Turns each element into a HashMap. "image_list0000" recurses into a nested list, "game"
	 * becomes a flat map through jsonToHash, and every other key is stored as a string.
	 */
	public ArrayList<HashMap<String, Object>> jsonToArrayList(JsonList list) {

		ArrayList<HashMap<String, Object>> checksResults = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < list.size(); i++) {

			JsonMap jsonMap = list.getJsonMap(i);
			HashMap<String, Object> h = new HashMap<String, Object>();
			Iterator iterator = jsonMap.getJsonObj().keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();

				if (key.equals("image_list0000")) {
					JsonList JsonList = jsonMap.getList(key);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
					dataList = jsonToArrayList(JsonList);
					h.put(key, dataList);
				}else if(key.equals("game")){
					JsonMap jsonObject = jsonMap.getJsonMap(key);

					HashMap<String,Object> gameBeanHashMap = new HashMap<>();
					gameBeanHashMap= jsonToHash(jsonObject.getJsonObj());

					h.put(key,gameBeanHashMap);
				} else {
					h.put(key, jsonMap.getString(key));
				}
			}
			checksResults.add(h);
		}
		return checksResults;

	}

	/**
	 * Same idea for org.json. The first JSONException ends the whole loop, and the rows built so
	 * far are returned.
	 */
	public ArrayList<HashMap<String, Object>> jsonToArray(JSONArray jsonArray) {

		ArrayList<HashMap<String, Object>> checksResults = new ArrayList<HashMap<String, Object>>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonMap = jsonArray.getJSONObject(i);
				HashMap<String, Object> h = new HashMap<String, Object>();
				Iterator it = jsonMap.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key.equals("image_list")) {
						// The nested value is read as text and parsed again as an array before
						// recursing.
						JSONArray array = new JSONArray(jsonMap.getString(key));
						ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
						dataList = jsonToArray(array);
						h.put(key, dataList);
					} else {
						h.put(key, jsonMap.getString(key));
					}
				}
				checksResults.add(h);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return checksResults;
	}

	/**
	 * Copies one level only, storing each value as a string, so nested objects stay as JSON text.
	 * An exception keeps the keys copied so far.
	 */
	public HashMap<String, Object> jsonToHash(JSONObject jsonMap) {
		HashMap<String, Object> h = new HashMap<String, Object>();
		try {

			Iterator it = jsonMap.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				h.put(key, jsonMap.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return h;
	}


	//设置状态栏背景状态
	public static void fullScreen(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//5.0以上
				Window window = activity.getWindow();
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				//4.4以上5.0以下
				Window window = activity.getWindow();
				WindowManager.LayoutParams winParams = window.getAttributes();
				int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				winParams.flags |= bit;
				window.setAttributes(winParams);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//android 6.0以上,状态栏使用深色图标
			Window window = activity.getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}


	//获取状态栏高度
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen "status_bar_height"; returns 0 if it is missing.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Empty by default; subclasses can override it.
	 */
	protected void initPlatforms() {

	}

}
