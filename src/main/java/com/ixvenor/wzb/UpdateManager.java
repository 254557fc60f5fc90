package com.ixvenor.wzb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 检测软件更新
 */
public class UpdateManager {

    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /* 下载包安装路径: the app's own folder on external storage (shared storage is closed to apps since Android 10) */
    private final String savePath;
    /**
     * Fixed name, so each download overwrites the previous one.
     */
    private final String saveFileName;
    // 提示语
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private String apkUrl = "";
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    // 进度条
    private ProgressBar mProgress;
    /**
     * Used for the dialogs, storage folders, package manager and the install intent; the dialogs
     * need an Activity context.
     */
    private Context mContext;
    // 进度值
    private int progress;
    // 下载线程
    private Thread downLoadThread;
    // 终止标记
    private boolean interceptFlag = false;

    private String TAG="update_manager:";

    /**
     * Paths resolve to e.g. <external files dir>/updatedemo/UpdateDemoRelease.apk.
     */
    public UpdateManager(Context context, String url) {
        this.mContext = context;
        this.apkUrl = url;
        this.savePath = context.getExternalFilesDir(null) + "/updatedemo/";
        this.saveFileName = savePath + "UpdateDemoRelease.apk";
    }

    // 外部接口让主Activity调用
    public void checkUpdateInfo() {
        // Goes straight to the download dialog, so the download starts without first asking.
        showDownloadDialog();
    }

    /**
     * Asks before downloading; "下载" leads into showDownloadDialog and the other button only closes
     * the dialog.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Inflates the progress layout, keeps its ProgressBar for mHandler and starts the download as
     * soon as the dialog is shown.
     */
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);

        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Read by the worker loop after each written chunk; the download then stops
                // without DOWN_OVER, so nothing is installed.
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        downloadApk();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Used as the divisor for the percentage, e.g. 512 000 bytes of 1 024 000 gives
                // (0.5 × 100) = 50.
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                String apkFile = saveFileName;
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream; DOWN_OVER then starts installation on the
                    // handler's thread.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally { // closed on the error path too
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }

        }
    };

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * The no-argument Handler runs on the looper of the thread that built this object, so the
     * progress bar and installer are touched there rather than on the download thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                //正在下载
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                //下载完毕
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk() {
        install(saveFileName);
    }


    /**
     * Checks the signature, picks a URI scheme that the API level allows and starts the installer;
     * a mismatch only logs and returns.
     */
    private void install(String filePath) {
        Log.i(TAG,"开始执行安装: "+filePath);
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uriForFile;
        /**
         * 版本大于 N ，开始使用 fileProvider 进行安装
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w(TAG,"版本大于 N ，开始使用 fileProvider 进行安装");
            // Internal files/downloads folder; the FileProvider URI below is built for the copy
            // kept here.
            File file = new File(mContext.getFilesDir().getPath() + "/downloads");
            if (!file.exists()) {
                file.mkdirs();
            }
            String newPath = file.getPath() + "/zzqzs_new.apk";

            new File(newPath).delete(); // an older copy does not stand in for a failed one
            // A missing source copies nothing, so the signature check below fails and no install
            // starts.
            copyFile(filePath, newPath);
            File apk = new File(newPath);
            if (!hasSameSignatures(apk)) {
                Log.w(TAG,"安装包签名与当前应用不一致: "+newPath);
                return;
            }

            // The authority must match a provider declared in the manifest whose paths cover
            // files/downloads, or getUriForFile throws.
            uriForFile = FileProvider.getUriForFile(
                    mContext,
                    "com.ixvenor.wzb" + ".fileprovider",
                    apk);
            // Read permission lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            /**
             * 正常进行安装
             */
            Log.w(TAG,"正常进行安装");
            if (!hasSameSignatures(apkFile)) {
                Log.w(TAG,"安装包签名与当前应用不一致: "+filePath);
                return;
            }
            uriForFile = Uri.parse("file://" + apkFile.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A failure to start the installer is only logged.
        try {
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }


    }


    /**
     * Compares certificates as sets, so order does not matter: {A} against {A} is true, {A,B}
     * against {A} is false. Missing or empty lists and any exception give false.
     */
    private boolean hasSameSignatures(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Log.d(TAG,e.toString());
            return false;
        }
    }

    /**
     * Copies only when the source exists, otherwise does nothing; errors are printed and leave a
     * partial or absent copy.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * Opens the system screen where the user allows this app to install packages.
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }



}
