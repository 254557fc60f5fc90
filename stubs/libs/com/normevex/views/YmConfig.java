// Stand-in for the YM novel-reader plugin: records init, reader opens and the outside user id; no reader is started; getImei answers the device id.
package com.normevex.views;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YmConfig {
    public static String appId, outUserId, imei;
    /** One entry per openReader: its parameter, or "" when opened without one. */
    public static final List<String> readers = new ArrayList<>();

    public static void initNovel(Context context, String appid) {
        appId = appid;
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (imei == null) imei = UUID.nameUUIDFromBytes((context.getPackageName() + appid).getBytes()).toString();
    }

    public static void openReader() {
        readers.add("");
    }

    public static void openReader(String param) {
        readers.add(param);
    }

    public static void setOutUserId(String userId) {
        outUserId = userId;
    }

    public static String getImei() {
        return imei;
    }
}
