/*
 * Hooks application start-up to initialise YmConfig with the YM_APPID manifest meta-data value. If
 * metaData or the key is missing, appid stays null. In that case, or when p.c rejects the value, a
 * long toast is shown instead. Any Throwable is printed and swallowed, so start-up goes on.
 */
package com.normevex.uniapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.normevex.utils.p;
import com.normevex.views.YmConfig;

import io.dcloud.weex.AppHookProxy;

public class YmNovelAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application app) {
        try{
            String appid = null;
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(),PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if(null !=metaData) {
                // Read as a plain Object, since the manifest may store the value as a number
                // rather than a string.
                Object objstemp = metaData.get("YM_APPID");
                if(null !=objstemp)
                    appid = String.valueOf(objstemp);
            }
            if(p.c(appid)){
                YmConfig.initNovel(app,appid);
            }
            else {
                Toast.makeText(app,"没有正确配置阅盟小说APPID，请检查",Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
