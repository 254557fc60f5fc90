// Stand-in for com.liu.photolibrary: keeps the application the gallery works in.
package com.liu.photolibrary.util;

import android.app.Application;

public class Awen {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
