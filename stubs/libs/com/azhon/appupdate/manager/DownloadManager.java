// Stand-in for azhon appupdate: downloads a newer APK into the external cache dir through OkHttp, then opens the installer.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.utils.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike the library, download shows no update dialog or notification and starts fetching at once.
 * setSmallIcon, setShowNewerToast, setApkVersionName and setApkDescription ignore their argument
 * here.
 */
public class DownloadManager {

    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private String apkName;
    private String apkUrl;
    private int apkVersionCode = Integer.MIN_VALUE;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        return new DownloadManager(context);
    }

    /** The client downloads go through (a host can wait on its dispatcher). */
    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int resId) {
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        return this;
    }

    /** Downloads unless the given version code is not newer than the app's. */
    public void download() {
        if (apkVersionCode != Integer.MIN_VALUE && apkVersionCode <= ApkUtil.versionCode(context)) return;
        final File apk = new File(context.getExternalCacheDir(), apkName);
        final boolean install = configuration.isJumpInstallPage();
        client.newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DownloadManager", "download failed: " + apkUrl, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response; InputStream in = answer.body().byteStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code());
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                } catch (IOException e) {
                    apk.delete();
                    Log.e("DownloadManager", "download failed: " + apkUrl, e);
                    return;
                }
                if (install) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ApkUtil.installApk(context, apk);
                        }
                    });
                }
            }
        });
    }
}
