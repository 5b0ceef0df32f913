package com.zalrotia.sdk.activities.dummy;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;

public class StartSelectClaimActivity {

    /**
     * The target class is never null here because getStartSelectClaimActivity falls back to the
     * base splash screen.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, StartSelectClaimActivity.getStartSelectClaimActivity());
    }

    /**
     * Resolves the screen for claim selection: the configured splash class first, then the
     * back-button return screen, then the base splash class when neither is set.
     */
    public static Class<?> getStartSelectClaimActivity() {

        Class<?> cls = CommonSingleton.getInstance().getLvgConf().getSplashActivityClass();
        if (cls == null)
            cls = CommonSingleton.getInstance().getLvgConf().getBackBtnReturnScreen();
        if (cls == null) {
            cls = LvgBaseSplashActivity.class;
        }

        return cls;
    }

    public static int RESULT_REQUEST_CODE = 10005;

    /**
     * Unlike getIntent, this has no base-splash fallback, so nothing is started when neither a
     * splash class nor a back-button return screen is configured, or the activity is null.
     */
    public static void start(AppCompatActivity activity) {

        Class<?> cls = CommonSingleton.getInstance().getLvgConf().getSplashActivityClass();
        if (cls == null)
            cls = CommonSingleton.getInstance().getLvgConf().getBackBtnReturnScreen();
        if (activity != null && cls != null) {
            Intent intent = new Intent(activity, cls);
            activity.startActivity(intent);
        }
    }
}
