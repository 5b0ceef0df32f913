package com.zalrotia.sdk2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.CommonUtils;

public class LvgCommonUtils {

    /**
     * Same check as the SDK's: an active network that is connected or connecting.
     */
    public static boolean isHasInternetConnection() {
        // Delegates to the SDK, which needs no context from the caller.
        return CommonUtils.isHasInternetConnection();
    }

    public static boolean isHasInternetConnection(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Installed version name of the app, or null when the package can't be read.
     */
    public static String getVersionName(@NonNull Activity activity) {
        // Any NameNotFoundException is printed and yields null.
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
