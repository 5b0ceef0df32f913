/*
 * Application subclass that keeps a static reference to itself. Static helpers use it to reach the
 * application context, resolve colors and strings, and reset shared state in CommonSingleton. It
 * also calls LvgUploadJobService.planeJob when the application is created.
 */
package com.zalrotia.sdk;

import android.app.Application;
import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;

public class LvgApplication extends Application {
    private static LvgApplication lvgApplication;

    /**
     * The static field is set in the constructor, before onCreate, so getContext works as soon as
     * the instance exists. Calling getContext before any instance is built throws
     * NullPointerException.
     */
    public LvgApplication() {
        lvgApplication = this;
    }

    public static void clearAwsSettings() {
        CommonSingleton.getInstance().setAwsAuditClient(null);
        CommonSingleton.getInstance().setAwsUploadClient(null);
    }

    /**
     * Drops both the offline and the current demonstration and turns off the streaming and
     * recording flags.
     */
    public static void clearCameraSettings() {
        CommonSingleton.getInstance().clearOfflineDemonstration();
        CommonSingleton.getInstance().setDemonstration(null);

        CommonSingleton.getInstance().setStreaming(false);
        CommonSingleton.getInstance().setRecording(false);
    }

    public static Context getContext() {
        return lvgApplication.getApplicationContext();
    }

    public static int toColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static String toString(@StringRes int id) {
        return getContext().getString(id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LvgUploadJobService.planeJob();
    }
}
