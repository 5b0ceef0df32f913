package com.zalrotia.sdk.activities.dummy;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.singletons.CommonSingleton;

public class StartAuthActivity {

    /**
     * Opens the configured splash screen, or the back-button return screen when no splash class is
     * set, as a fresh task and closes the caller. It does nothing if neither class is configured
     * or the activity is null.
     */
    public static void startNewTask(AppCompatActivity activity) {
        Class<?> cls = CommonSingleton.getInstance().getLvgConf().getSplashActivityClass();
        if (cls == null) {
            cls = CommonSingleton.getInstance().getLvgConf().getBackBtnReturnScreen();
        }

        if (cls != null && activity != null) {
            Intent intent = new Intent(activity, cls);
            // NEW_TASK with CLEAR_TASK restarts the flow from the target screen, so no earlier
            // screens in the task are kept.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
