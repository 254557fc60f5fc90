/*
 * Gives the current date in the device's default time zone, formatted with a fixed locale.
 */
package com.ixvenor.wzb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /** Today's date as yyyy-MM-dd. */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
