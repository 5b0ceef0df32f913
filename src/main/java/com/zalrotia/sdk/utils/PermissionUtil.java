package com.zalrotia.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks; PermissionRequest asks for the missing ones.
 */
public class PermissionUtil {

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // An empty list gives true. The check stops at the first missing permission.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
