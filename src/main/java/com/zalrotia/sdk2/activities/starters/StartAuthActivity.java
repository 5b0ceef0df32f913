package com.zalrotia.sdk2.activities.starters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.ActivitySearchScreen;

public class StartAuthActivity {

    /**
     * The self-service search screen when the new search screen is enabled, otherwise the sign-in
     * screen.
     */
    public static Class<?> getAuthActivityClass() {
        // If the config is not set yet, this falls back to the sign-in screen.
        if (CommonSingleton.getInstance().getLvgConf() != null
                && CommonSingleton.getInstance().getLvgConf().isNewSearchScreenEnabled()) {
            return ActivitySearchScreen.class;
        }
        return LvgAuthActivity.class;
    }

    /**
     * Opens the auth screen as the only screen of a new task.
     */
    public static void run(AppCompatActivity activity) {
        Intent intent = new Intent(activity, getAuthActivityClass());
        // Clearing the task means back cannot return to the screens before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the auth screen on top of the current stack.
     */
    public static void runWithoutFlags(AppCompatActivity activity) {
        // The caller stays below it, so back returns there.
        activity.startActivity(new Intent(activity, getAuthActivityClass()));
    }
}
