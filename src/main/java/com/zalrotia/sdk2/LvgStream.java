/*
 * Provides the self-service entry point. init simply delegates to the base. run replaces the
 * base's one-argument routing: it requires a prior init, subscribes to hardware state on API 24
 * and above, records the package name and version, and rejects pre-Jelly Bean devices. It then
 * routes to the backup screen, to the claims screen when self-service claims are stored, or to
 * sign-in after clearing session preferences. Calling run with a deep link still resolves to the
 * base method.
 */
package com.zalrotia.sdk2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.managers.HardwareStateManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.activities.starters.StartClaimsActivity;

public class LvgStream extends LvgBaseStream {

    public static void init(LvgConf conf) throws LvgConfException {
        LvgBaseStream.init(conf);
    }

    public static void run(AppCompatActivity activity) throws LvgConfException {
        if (sLvgConf == null) {
            throw new LvgConfException(CONFIGURATION_NOT_SET_EXCEPTION);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            HardwareStateManager.subscribe(2);
        }

        PackageInfo pinfo = null;
        try {
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            String versionName = pinfo.versionName;
            String packageName = pinfo.packageName;
            CommonSingleton.getInstance().setPackageName(packageName);
            CommonSingleton.getInstance().setVersionCode(versionName);
        }

        if (CommonUtils.getAndroidAPILevel() < Build.VERSION_CODES.JELLY_BEAN) {
            throw new LvgConfException(ANDROID_OS_VERSION_EXCEPTION);
        }
        // As in the base run, an ongoing or failed backup takes priority and the caller is not
        // finished.
        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress() || CommonSingleton.getInstance().getAppSetting().isBackupFailed()) {
            LvgBackupActivity.start(activity, false);
        } else {
            // Routing depends only on stored self-service claims, with no check of terms or the
            // session. With no claims, session preferences are cleared and runAuthScreen opens
            // sign-in and finishes the caller.
            if (Claims.isContainedSelfServiceClaims()) {
                StartClaimsActivity.start(activity);
            } else {
                SessionPrefs.clear();
                runAuthScreen(activity);
            }
        }
    }
}
