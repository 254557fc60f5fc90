package com.ixvenor.wzb.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseManage {

    public static String resultDate;
    public static String errorCode;
    public static boolean isErrorExist;

    /**
     * Always returns null; the outcome is written to the static fields of ParseResultBean. The
     * result is cleared first, so a null result, a missing parseType key or unparsable JSON leaves
     * it empty (the error flag and code keep what the last call wrote).
     */
    public static ParseResultBean errorTest(String result, String parseType) {
        ParseResultBean.setResultDate("");
        if (result == null)
            return null;

        try {
            //判断错误代码返回是否有错
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("e")) {
                //判断此时的返回结果是否存在错误
                ParseResultBean.setIsErrorExist(true);
                //取得此时服务器的状态代码
                ParseResultBean.setErrorCode(jsonObject.getString("e"));
            } else {// 1.检测jsonObject中是否包含错误的代码

                //拿到此时的json数据
                String strDate = jsonObject.getString(parseType);

                // The parseType value may be an array or an object. Array parsing is tried first,
                // and its JSONException falls through to object parsing.
                try {
                    //判断是否为JSONArray
                    JSONArray jsonArray = new JSONArray(strDate);//2.解析数组获取数组第一项的错误代码
                    // An empty array sets nothing. Only the first item is checked for "e".
                    if (jsonArray.length() > 0) {

                        JSONObject jsonArrayObject = jsonArray.optJSONObject(0);
                        if (jsonArrayObject == null) {
                            jsonArrayObject = new JSONObject(); // a first item that is no object carries no "e": the array is the data
                        }

                        if (jsonArrayObject.has("e")) {//里面有错误
                            ParseResultBean.setIsErrorExist(true);
                            ParseResultBean.setErrorCode(jsonArrayObject.getString("e"));

                        } else {
                            // Stores the whole field text, not only the first item.
                            strDate = jsonObject.getString(parseType);
                            ParseResultBean.setIsErrorExist(false);
                            ParseResultBean.setResultDate(strDate);
                        }
                    }
                } catch (JSONException je) {

                    JSONObject jsonObject1 = new JSONObject(strDate);
                    if (jsonObject1.has("e")) {
                        ParseResultBean.setIsErrorExist(true);
                        ParseResultBean.setErrorCode(jsonObject1.getString("e"));
                    } else {
                        strDate = jsonObject.getString(parseType);
                        ParseResultBean.setIsErrorExist(false);
                        ParseResultBean.setResultDate(strDate);
                    }

                }
            }

        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
