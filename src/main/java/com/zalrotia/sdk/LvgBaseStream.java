/*
 * Checks the SDK's preconditions before a stream starts. initValidate checks a configuration
 * object and its API key. run checks that a configuration is stored in CommonSingleton, that the
 * device runs API level 19 or higher, and that the host app's package info can be read, then
 * stores the package name and version name. Every failure is raised as an LvgConfException
 * carrying one of the messages below.
 */
package com.zalrotia.sdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;

public class LvgBaseStream {
    @SuppressWarnings("unused")
    private static final String CONFIGURATION_NOT_SET_EXCEPTION = "Configuration value is null, call init() before call run()";
    private static final String CONFIGURATION_NOT_SET_CONF = "Configuration value is null";
    @SuppressWarnings("unused")
    private static final String CONFIGURATION_NOT_SET_CONTEXT = "Context is null";
    private static final String ANDROID_OS_VERSION_EXCEPTION = "Our app is optimized " +
            "for devices running Android 4.4 or higher. Experience " +
            "will vary for devices with prior versions.";
    private static final String APPLICATION_PACKAGE_NAME_NOT_FOUND = "Application package name not found. Please reinstall application.";
    private static final String INCORRECT_API_TOKEN_EXCEPTION = "Incorrect api token. Perhaps value is null or empty.";

    /**
     * A null configuration fails first. A null or empty API key fails second, since
     * TextUtils.isEmpty covers both.
     */
    protected static void initValidate(LvgConf lvgConf) throws LvgConfException {
        if (lvgConf != null) {
            if (TextUtils.isEmpty(lvgConf.getApiKey())) {
                throw new LvgConfException(INCORRECT_API_TOKEN_EXCEPTION);
            }
        } else {
            throw new LvgConfException(CONFIGURATION_NOT_SET_CONF);
        }
    }

    protected void run(AppCompatActivity appContext) throws LvgConfException {
        if (CommonSingleton.getInstance().getLvgConf() == null) {
            throw new LvgConfException(CONFIGURATION_NOT_SET_EXCEPTION);
        }

        // API level 19 is Android 4.4, which matches the message thrown.
        if (CommonUtils.getAndroidAPILevel() < 19) {
            throw new LvgConfException(ANDROID_OS_VERSION_EXCEPTION);
        }

        PackageInfo info;
        try {
            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            throw new LvgConfException(APPLICATION_PACKAGE_NAME_NOT_FOUND);
        }
        // region init common values
        {
            // These values reach CommonSingleton only after every check has passed, so a failed
            // run leaves the earlier values in place.
            String versionName = info.versionName;
            String packageName = info.packageName;

            CommonSingleton.getInstance().setPackageName(packageName);
            CommonSingleton.getInstance().setVersionCode(versionName);
        }
        // endregion
    }
}
