/*
 * Writes each message to logcat before the level check, so only the file copy depends on logAll or
 * the level. File entries are appended with a time-of-day prefix.
 */
package com.ixvenor.wzb.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends to a daily file in Config.LOG_DIR: every entry when logAll is set,
 * otherwise errors only.
 */
public class LogUtil {
    public static boolean logAll = false;

    public static void trace(int level, String tag, String msg) {
        // Turns a null message into the text "null" for both logcat and the file.
        msg = String.valueOf(msg);
        Log.println(level, tag, msg);
        if (!logAll && level < Log.ERROR) {
            return;
        }
        Date now = new Date();
        File dir = new File(Config.LOG_DIR);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure goes only to logcat, not back into trace.
            Log.e(tag, "log file not written: " + e.getMessage());
        }
    }
}
