/*
 * Exposes reader functions to Weex JavaScript, each run on the UI thread and passed on to
 * YmConfig. openReader forwards its parameter only when p.c accepts it, and otherwise opens the
 * reader with no argument. showImei copies the IMEI from YmConfig to the clipboard and confirms
 * with a toast.
 */
package com.normevex.uniapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.normevex.utils.p;
import com.normevex.views.YmConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

public class IYmNovelModule extends WXSDKEngine.DestroyableModule {

    @JSMethod(uiThread = true)
    public void openReader(String jsparam){
        if(p.c(jsparam)) {
            YmConfig.openReader(jsparam);
        }else {
            YmConfig.openReader();
        }
    }
    @JSMethod(uiThread = true)
    public void setOutUserId(String userid){
        YmConfig.setOutUserId(userid);
    }
    @JSMethod(uiThread = true)
    public void showImei(){
        String stemp = YmConfig.getImei();
        // Picks the content clipboard API on Honeycomb and later, and the older text-only
        // clipboard before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("imei", stemp);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(stemp);
        }
        Toast.makeText(mWXSDKInstance.getContext(),String.format("IMEI(%s)已复制到剪贴版",stemp),Toast.LENGTH_SHORT).show();
    }




    /**
     * Left empty because the module keeps no resources of its own.
     */
    @Override
    public void destroy() {

    }
}
