/*
 * Holds storage paths; LOG_DIR is resolved once, when the class loads, under external storage.
 */
package com.ixvenor.wzb.log;

import android.os.Environment;

public final class Config {
    /** sdcard 目录*/
    public final static String STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    /** 日志 log 保存目录*/
    public static final String LOG_DIR = STORAGE_PATH + "/Download/logs/";

}
