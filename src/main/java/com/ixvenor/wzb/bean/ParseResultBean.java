/*
 * Holds the latest parse outcome in static fields shared process-wide: ParseManage.errorTest
 * writes the error flag, code and result through the setters, callers read them through the
 * getters, and each parse overwrites the last.
 */
package com.ixvenor.wzb.bean;

public class ParseResultBean {
    public static boolean isErrorExist;
    public static String resultDate;
    public static String errorCode;
    public static String strResult;
    public static void setIsErrorExist(boolean isErrorExist) {
        ParseResultBean.isErrorExist = isErrorExist;
    }

    public static boolean getIsErrorExist() {
        return isErrorExist;
    }

    public static void setResultDate(String resultDate) {
        ParseResultBean.resultDate = resultDate;
    }

    public static String getResultDate() {
        return resultDate;
    }

    public static void setErrorCode(String errorCode) {
        ParseResultBean.errorCode = errorCode;
    }

    public static String getErrorCode() {
        return errorCode;
    }
}
