// Stand-in for azhon appupdate: APK file helpers (install intent, removal of a downloaded APK that is no newer than the app).
package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtil {

    /** Deletes the APK at the path when it is not newer than the installed app; true when deleted. */
    public static boolean deleteOldApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) return false;
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (archive != null && archive.versionCode > versionCode(context)) return false;
        return apk.delete();
    }

    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the installer on the APK, through the app's FileProvider when it declares one. */
    public static void installApk(Context context, File apk) {
        String authority = context.getPackageName() + ".fileprovider";
        Uri uri = context.getPackageManager().resolveContentProvider(authority, 0) != null
                ? FileProvider.getUriForFile(context, authority, apk) : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
