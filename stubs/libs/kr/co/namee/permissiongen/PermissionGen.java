// Stand-in for PermissionGen: asks the system for the given permissions.
package kr.co.namee.permissiongen;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionGen {

    /**
     * Asks even when all are granted, unlike PermissionGen.
     */
    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
