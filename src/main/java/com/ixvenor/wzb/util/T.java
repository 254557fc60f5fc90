package com.ixvenor.wzb.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper. duration is Toast's LENGTH_SHORT (0) or LENGTH_LONG (1); other values show short.
 */
public class T {
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
