/*
 * Application object that starts the app's shared services once per process. On Android 9 and
 * later, attachBaseContext and onCreate both give WebView a data directory suffixed with the
 * process name. onCreate then stores the instance in a static field, fills device data into
 * UserBean.myInfoBean, sets the HTTP connect timeout, sets up FileDownloader, registers UniModule
 * with Weex and calls initAll for the ad, mini-program, WeChat and image SDKs. Screens reach the
 * instance through getApplication or getInstance, report themselves with addActivity or
 * setActivity, and logout sends the user back to Login.
 */
package com.ixvenor.wzb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ixvenor.wzb.bean.UserBean;
import com.liu.photolibrary.util.Awen;
import com.liulishuo.filedownloader.FileDownloader;
import com.taobao.weex.WXSDKEngine;
import com.tb.mob.TbManager;
import com.tb.mob.config.TbInitConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MspApp extends Application {
    private static final String TAG = "MspApp";
	boolean m_bKeyRight = true;
    public IWXAPI wxApi;
	/**
	 * Static handle returned by both getApplication and getInstance; it stays null until onCreate
	 * runs.
	 */
	static MspApp mDemoApp;

    public static MspApp getApplication() {
        return mDemoApp;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // WebView.setDataDirectorySuffix exists from API 28; a per-process suffix keeps the app's
        // processes from sharing one WebView data directory, which Android 9 does not allow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.e("aaaaaa", "进程名：" + getProcessName());
            // The call throws if WebView is already initialized in this process, so the catch lets
            // startup continue.
            try {
                WebView.setDataDirectorySuffix(getProcessName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        // Set before super.onCreate and the SDK setup so code reached from them can already get
        // the instance.
        mDemoApp = this;
        super.onCreate();
        initIM();
        // Runs before the SDKs start so UserBean.myInfoBean already holds the device fields when
        // they need them.
        initDevice();
        OkHttpUtils.getInstance().setConnectTimeout(10, TimeUnit.SECONDS);
        FileDownloader.setup(this);

        Log.i("unimp","onCreate----");
        try{
            // Makes UniModule callable from mini-program pages under the name "UniModule"; a
            // failure is only logged and startup goes on.
            WXSDKEngine.registerModule("UniModule", UniModule.class);
        }catch(Exception e ){
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix(getProcessName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initAll();
    }

    /**
     * Fills the device fields of the shared UserBean that every request sends.
     */
    private void initDevice() {
        // The UserBean setup runs only while myInfoBean is still null; the setters below rely on
        // it being set afterwards.
        if (UserBean.myInfoBean == null) {
            new UserBean().myInfoBean();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uuid == null) { // no ANDROID_ID: an id made once for this install
            // Reads the id saved under "uuid"; on first run the default, a fresh random UUID,
            // comes back and is then saved, so later launches reuse the same value.
            uuid = getSharedPreferences("device", MODE_PRIVATE).getString("uuid", UUID.randomUUID().toString());
            getSharedPreferences("device", MODE_PRIVATE).edit().putString("uuid", uuid).apply();
        }
        UserBean.myInfoBean.setUuId(uuid);
        UserBean.myInfoBean.setOs("android");
        UserBean.myInfoBean.setOs_version(Build.VERSION.RELEASE);
        UserBean.myInfoBean.setDevice_name(Build.MODEL);
        // Width and height in pixels for the orientation at startup, stored as strings.
        UserBean.myInfoBean.setScreen_w(String.valueOf(dm.widthPixels));
        UserBean.myInfoBean.setScreen_h(String.valueOf(dm.heightPixels));
    }


    /**
     * Called once from onCreate. Each call registers one more broadcast receiver and initializes
     * the SDKs again.
     */
    public void initAll(){
            // Starts the Tb ad SDK; all three callbacks are empty, so the outcome of init is not
            // acted on.
            TbManager.init(this, new TbInitConfig.Builder().appId("YOUR_TB_APP_ID").build(), new TbManager.IsInitListener() {
                @Override
                public void onDpSuccess() {

                }

                @Override
                public void onFail(String code) {

                }

                @Override
                public void onSuccess() {

                }
            });

        MenuActionSheetItem item = new MenuActionSheetItem("关于","gy");
        List<MenuActionSheetItem> items = new ArrayList<>();
        items.add(item);
        // Mini-program look: no capsule button, grey 16px menu text, one extra menu entry titled
        // "关于" with key "gy", and background running turned off.
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#666666")//设置顶部菜单栏的默认颜色
                .setMenuDefFontWeight("normal")//设置顶部菜单栏默认字体加粗
                .setMenuActionSheetItems(items)//设置顶部菜单栏自定义更多菜单选项
                .setEnableBackground(false)
                .build();
        // The callback only logs whether the mini-program SDK finished its pre-init.
        DCUniMPSDK.getInstance().initialize(this,config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean b) {
                Log.i("unimp","onInitFinished----"+b);
            }
        });
        // The final true asks the WeChat SDK to check the app signature; registerApp then makes
        // the app id known to WeChat.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //注册通过微信客户端跳回第三方应用的广播接收器
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Awen.init(this);
        // Fresco draws MySplashView's splash; the Java-only pipeline needs no native image code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true)
                .build(), null, false);
    }

    /**
     * True only when this process's pid is listed under the package's main process name, so false
     * in any other process of the app.
     */
    private boolean shouldInit() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);;
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void init() {

    }

    public void init(int headId) {

    }

    public static MspApp getInstance() {
        return mDemoApp;
    }

    private void initIM() {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Activities registered through addActivity; removeActivity takes one out but leaves nowAct
     * unchanged.
     */
    ArrayList<Activity> list = new ArrayList<Activity>();
    /**
     * Until addActivity or setActivity runs, getActivity returns this bare Activity, which belongs
     * to no screen.
     */
    Activity nowAct = new Activity();

    public void removeActivity(Activity a) {
        list.remove(a);
    }

    public void addActivity(Activity a) {
        nowAct = a;
        list.add(a);
    }

    public void setActivity(Activity a) {
        nowAct = a;
    }

    public Activity getActivity() {
        return this.nowAct;
    }


    /**
     * Starts Login from the application context, hence FLAG_ACTIVITY_NEW_TASK, with LOGOUT set to
     * true, then asks HomeActivity to finish its main screen.
     */
    public void logout() {
        Intent in = new Intent(this, Login.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("LOGOUT", true);
        startActivity(in);
        HomeActivity.finishMainActivity();
    }
}
