// Stand-in for the uni-app mini-program SDK: registers the native plugins of assets/dcloud_uniplugins.json, records opened
// pages (building their splash view), sent events and released wgts; the host driver fires mini-program events and calls
// plugin methods.
package io.dcloud.feature.sdk;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import io.dcloud.weex.AppHookProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DCUniMPSDK {
    /** Result code of releaseWgtToRunPath: the callers treat 1 as released. */
    public static final int RELEASE_OK = 1, RELEASE_FAILED = -1;
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    /** "appid path extraData" per openUniMP; "appid event data" per sendUniMPEvent; appid per closeUniMP / release. */
    public final List<String> opened = new ArrayList<>(), sent = new ArrayList<>(), closed = new ArrayList<>(), released = new ArrayList<>();
    public DCSDKInitConfig config;
    /** The splash view of the last openUniMP with a splashClass. */
    public View splash;
    private IOnUniMPEventCallBack eventCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /** Registers the native plugins of assets/dcloud_uniplugins.json (modules, and the hook started with the app). */
    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.config = config;
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            JSONArray plugins = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nativePlugins");
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject plugin = plugins.getJSONObject(i);
                if (plugin.has("hooksClass")) {
                    ((AppHookProxy) Class.forName(plugin.getString("hooksClass")).newInstance())
                            .onCreate((Application) context.getApplicationContext());
                }
                JSONArray modules = plugin.getJSONArray("plugins");
                for (int j = 0; j < modules.length(); j++) {
                    WXSDKEngine.registerModule(modules.getJSONObject(j).getString("name"),
                            Class.forName(modules.getJSONObject(j).getString("class")));
                }
            }
        } catch (FileNotFoundException e) {
            // no native plugins
        } catch (Exception e) {
            throw new IllegalStateException("dcloud_uniplugins.json", e);
        }
        callback.onInitFinished(true);
    }

    /** Host driver: the mini-program's JS calls a @JSMethod of a registered module on the UI thread. */
    public void invokeModule(Context context, String module, String method, Object... args) throws Exception {
        WXSDKEngine.DestroyableModule instance = (WXSDKEngine.DestroyableModule) WXSDKEngine.modules.get(module).newInstance();
        instance.mWXSDKInstance = new WXSDKInstance(context);
        for (Method m : instance.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class) && m.getParameterCount() == args.length) {
                m.invoke(instance, args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    public IUniMP openUniMP(Context context, final String appid, UniMPOpenConfiguration configuration) {
        opened.add(appid + " " + (configuration.path != null ? configuration.path : configuration.redirectPath) + " " + configuration.extraData);
        if (configuration.splashClass != null) { // shown while the mini-program starts; here it starts at once
            try {
                IDCUniMPAppSplashView splashView = configuration.splashClass.getDeclaredConstructor().newInstance();
                FrameLayout root = new FrameLayout(context);
                root.addView(splash = splashView.getSplashView(context, appid, appid, ""));
                splashView.onCloseSplash(root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new IUniMP() {
            public String getAppid() {
                return appid;
            }

            public boolean sendUniMPEvent(String event, Object data) {
                return sent.add(appid + " " + event + " " + data);
            }

            public boolean closeUniMP() {
                return closed.add(appid);
            }
        };
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    /** Host driver: an event sent "from the mini-program"; false when no callback is set. */
    public boolean fireEvent(String appid, String event, Object data, DCUniMPJSCallback callback) {
        if (eventCallBack == null) return false;
        eventCallBack.onUniMPEventReceive(appid, event, data, callback);
        return true;
    }

    public void releaseWgtToRunPath(String appid, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        File wgt = configuration.wgtPath == null ? null : new File(configuration.wgtPath);
        if (wgt != null && wgt.isFile() && wgt.length() > 0) {
            released.add(appid);
            callBack.onCallBack(RELEASE_OK, null);
        } else {
            callBack.onCallBack(RELEASE_FAILED, "wgt file missing or empty: " + configuration.wgtPath);
        }
    }
}
