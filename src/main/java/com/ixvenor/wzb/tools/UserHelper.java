package com.ixvenor.wzb.tools;

/**
 * App-wide flags. isExit is the "press back again to exit" window; ConnectionManager's timer
 * clears it. hasdestoryApp makes NetworkReceiver ignore broadcasts once the app is torn down.
 */
public class UserHelper {
    public static boolean isExit = false;
    public static boolean hasdestoryApp = false;

    public static void setIsExit(boolean isExit) {
        UserHelper.isExit = isExit;
    }
}
