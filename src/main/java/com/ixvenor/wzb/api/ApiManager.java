/*
 * Builds JSON request bodies with JSONStringer, sends them through one shared ConnectionManager,
 * and turns JSON replies into HashMaps of string values for the rest of the app. Status and member
 * updates are fire-and-forget with empty callbacks, while the login reply goes to
 * ConnectionManager.parseULogin. getHomeAll runs errorTest first, which leaves its outcome in
 * ParseResultBean's static state, then reads that state and stores the decoded lists and map in an
 * ACache. jsonToObject and jsonToArray flatten JSON the same way, turning values into strings
 * except for nested list keys.
 */
package com.ixvenor.wzb.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ApiManager {

    /**
     * Replaced with a new UserBean on every login or update call; its myInfoBean supplies the
     * device fields sent in the request.
     */
    private static UserBean userBean;
    private static ConnectionManager connectionManager = new ConnectionManager();;
    private static String mJson1 = "";
    private static String mJson2 = "";
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the debuggable bit in the application flags; any exception counts as not
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    public static void updatePlanStatus(Long eid,Integer status) {
        try {
            JSONStringer packJson = new JSONStringer();
            packJson.object();
            // Both values are sent as strings, so eid 42 with status 1 becomes
            // {"eid":"42","status":"1"}.
            packJson.key("eid").value("" + eid);
            packJson.key("status").value("" + status);
            packJson.endObject();
            // The reply is ignored, so callers get no sign of success or failure.
            connectionManager.ClientPost(packJson.toString(), "plan_update", new StringCallback() {
                @Override
                public void onResponse(String response) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }
    public static void updateNotifyStatus(String name, String yesno) {//更新通知状态
        try {
            JSONStringer packJson = new JSONStringer();
            packJson.object();
            packJson.key("name").value("" + name);
            packJson.key("yesno").value("" + yesno);
            packJson.endObject();
            // Fire-and-forget like updatePlanStatus; the reply is never read.
            connectionManager.ClientPost(packJson.toString(), "user_updatenotify", new StringCallback() {
                @Override
                public void onResponse(String response) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }
    public static void loginMem(final Context ctx) {
        final ACache mCache = ACache.get(ctx);
        userBean = new UserBean();//实例化MyInfoBean
        String androidId = "";
        // Stays channel_name only if the package lookup throws NameNotFoundException; otherwise it
        // takes the UMENG_CHANNEL meta-data value, which is null when that key is absent.
        String fromChannel = "channel_name";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            fromChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //获取当前手机的androidId
        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONStringer packJson = new JSONStringer();
            packJson.object();
            packJson.key("uuid").value(userBean.myInfoBean.getUuId());
            packJson.key("own_version").value(ConnectionManager.getVersionCode(ctx));
            //以下全是硬件信息
            packJson.key("os").value(userBean.myInfoBean.getOs());
            packJson.key("os_version").value(userBean.myInfoBean.getOs_version());
            packJson.key("device_name").value(userBean.myInfoBean.getDevice_name());
            packJson.key("screen_w").value(userBean.myInfoBean.getScreen_w());//屏幕宽度
            packJson.key("screen_h").value(userBean.myInfoBean.getScreen_h());//屏幕高度
            packJson.key("first_reg").value(1);
            packJson.key("from_channel").value(fromChannel);
            packJson.key("androidId").value(androidId);
            String key_token = mCache.getAsString("token");
            // The token field is added only once a token has been cached; while none exists it is
            // left out of the request.
            if (key_token != null) {
                packJson.key("token").value(key_token);
            }
            packJson.endObject();
            //向服务器发送post请求
            final Context finalCtx = ctx;
            connectionManager.ClientPost(packJson.toString(), "member_login", new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // The cast requires ctx to be an Activity; any other Context fails with
                    // ClassCastException when the reply arrives, inside the callback rather than
                    // in loginMem.
                    connectionManager.parseULogin(response, (Activity)finalCtx);
                }
            });//向平台提交数据

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }
    public static void updateMem(final Context ctx, HashMap<String, Object> extras) {
        final ACache mCache = ACache.get(ctx);
        userBean = new UserBean();//实例化MyInfoBean
        try {
            PackageManager packageManager =ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONStringer packJson = new JSONStringer();
            packJson.object();
            packJson.key("uuid").value(userBean.myInfoBean.getUuId());
            packJson.key("android_id").value(androidId);
            // extras must be non-null; oaid and imei are sent only when their keys exist, and
            // their values must then be non-null for toString.
            if (extras.containsKey("oaid")) {
                packJson.key("oaid").value(extras.get("oaid").toString());
            }
            if (extras.containsKey("imei")) {
                packJson.key("imei").value(extras.get("imei").toString());
            }
            String key_token = mCache.getAsString("token");//检测token
            if (key_token != null) {
                packJson.key("token").value(key_token);//检测token是否存在
            }
            packJson.endObject();
            //向服务器发送post请求
            connectionManager.ClientPost(packJson.toString(), "member_updateInfo", new StringCallback() {
                @Override
                public void onResponse(String response) {
                }
            });//向平台提交数据

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }
    /**
     * Reads the field fileName from packJson as a JSON array and caches it under the same key as a
     * list of maps with string values. For {"banner_list":[{"id":1}]} the cache gets banner_list =
     * [{id:"1"}]; nested objects stay as their JSON text. The put comes after the loop, so a
     * JSONException leaves the previously cached value untouched.
     */
    private static void cache_data_list(ACache mCache,String fileName,JSONObject packJson) {//div 动态数据写入
        ArrayList<HashMap<String, Object>> divBean = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray importantGoodsList = new JSONArray(packJson.getString(fileName));//json变数组,遍历
            for (int i = 0; i < importantGoodsList.length(); i++) {
                JSONObject namesObj = importantGoodsList.getJSONObject(i);//json转对象
                HashMap<String, Object> divHashMap = new HashMap<>();
                Iterator<String> names =namesObj.keys();//json转对象
                while (names.hasNext()) {
                    String tempStr = "" + names.next();
                    divHashMap .put(tempStr, namesObj.getString(tempStr));
                }
                divBean.add(divHashMap);
            }
            mCache.put(fileName, divBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void getHomeAll(final ACache mCache) {//获取从所有
        connectionManager.ClientPost("{}", "home_getIndexContent", new StringCallback() {//生成数组套对应字典
            @Override
            public void onResponse(String response) {
                // errorTest must run first: it sets the static ParseResultBean state read on the
                // following lines, and its return value is not used.
                ApiManager.errorTest(response, "home_getIndexContent");
                if (ParseResultBean.getIsErrorExist() == false) {
                    try {
                        if (ParseResultBean.getResultDate().equals(null) == false) {
                            //将数据写入json
                            JSONObject packJson = new JSONObject(ParseResultBean.getResultDate());
                            // Each entry is cached as soon as it is parsed, so if a later step
                            // fails the earlier lists are already stored, while index_chip_info
                            // keeps whatever it held before.
                            cache_data_list(mCache,"index_menu_list",packJson);
                            cache_data_list(mCache,"banner_list",packJson);
                            // index_chip_info is a single object, so it is stored as one map
                            // rather than as a list.
                            JSONObject namesObj = new JSONObject(packJson.getString("index_chip_info"));//json转对象
                            HashMap<String, Object> divHashMap = new HashMap<>();
                            Iterator<String> names =namesObj.keys();//json转对象
                            while (names.hasNext()) {
                                String tempStr = "" + names.next();
                                divHashMap .put(tempStr, namesObj.getString(tempStr));
                            }
                            mCache.put("index_chip_info", divHashMap);
                        }
                    }catch(Exception ex){
                        // Any parse or cache error is only logged; nothing is reported to the
                        // caller.
                        Log.e("getAll",ex.toString());
                    }

                }

            }
        });//向平台提交数据
    }
    //    错误判断，json对象中判断
    public static ParseResultBean errorTest(String packJson, String fileName) {
        // Classifies a reply by where an e key appears: at the top level, in the first element of
        // the array under fileName, or in the object under fileName. For {"x":{"a":1}} with
        // fileName x, the value is not an array, parses as an object without e, and the result
        // date becomes {"a":1}. The outcome goes only to ParseResultBean's static setters, so
        // callers read it through the static getters; the returned instance is freshly created.
        ParseResultBean parseResultBean = new ParseResultBean();
        // Only the result date is reset here; the error flag and code keep their previous values
        // whenever no branch below sets them, as with an empty array, a plain-string value, a
        // missing fileName key or unparsable input.
        ParseResultBean.setResultDate("");
        try {
            //首先判断packJson起始有e
            JSONObject prob = new JSONObject(packJson);
            if (prob.has("e")) {
                ParseResultBean.setIsErrorExist(true);
                ParseResultBean.setErrorCode(prob.getString("e"));
            } else {
                try {
                    String keyJson = prob.getString(fileName);
                    try {
                        // A value that is not an array throws here and falls through to the object
                        // check below; for arrays, only the first element is checked for e.
                        JSONArray array = new JSONArray(keyJson);
                        if (array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            if (object.has("e")) {
                                ParseResultBean.setIsErrorExist(true);
                                ParseResultBean.setErrorCode(object.getString("e"));
                            } else {
                                String keyValue = prob.getString(fileName);
                                ParseResultBean.setIsErrorExist(false);
                                ParseResultBean.setResultDate(keyValue);
                            }
                        }
                    } catch (JSONException e) {
                        try {
                            JSONObject percentOB = new JSONObject(keyJson);
                            if (percentOB.has("e")) {
                                ParseResultBean.setIsErrorExist(true);
                                ParseResultBean.setErrorCode(percentOB.getString("e"));
                            } else {
                                String keyValue = prob.getString(fileName);
                                ParseResultBean.setIsErrorExist(false);
                                ParseResultBean.setResultDate(keyValue);
                            }
                        } catch (JSONException e2) {
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parseResultBean;
    }
    /**
     * Copies one level of keys into a map, reading each value with getString, so 5 becomes "5" and
     * a nested object becomes its JSON text. On a JSONException the keys read so far are returned.
     */
    public static HashMap<String, Object> jsonToObject(JSONObject jb) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            Iterator<String> names = jb.keys();
            while (names.hasNext()) {
                String key = names.next();
                String value = jb.getString(key);
                result.put(key, value);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return result;
    }
    /**
     * Converts each array element to a map as jsonToObject does, except values under list or
     * goods_list, which are parsed as arrays and converted recursively. So
     * [{"id":1,"list":[{"n":"a"}]}] yields [{id:"1", list:[{n:"a"}]}]. A JSONException is caught
     * at the level where it happens and returns the elements finished there, so an inner failure
     * gives a shorter nested list while the outer loop carries on.
     */
    public static ArrayList<HashMap<String, Object>> jsonToArray(JSONArray ob) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        try {
            for (int i = 0; i < ob.length(); i++) {
                JSONObject namesObj = ob.getJSONObject(i);
                HashMap<String, Object> tmpMap = new HashMap<>();
                Iterator<String> names = namesObj.keys();
                while (names.hasNext()) {
                    String key = names.next();
                    if (key.equals("list") || key.equals("goods_list")) {
                        JSONArray jsonArray = new JSONArray(namesObj.getString(key));
                        ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<>();
                        mArrayList = jsonToArray(jsonArray);
                        tmpMap.put(key, mArrayList);//解析列表字典
                    } else {
                        String value = namesObj.getString(key);
                        tmpMap.put(key, value);//生成字典
                    }
                }
                result.add(tmpMap);//在数据中添加字典
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
