/*
 * Returns from a call screen to the home activity, which is SelfServiceMainActivity when focus UI
 * is enabled and OldSelfServiceMainActivity otherwise. openMainScreen navigates only when that
 * class is the return activity recorded by LvgIncomingCallActivity, and reports whether it did.
 * openMainScreenSS always navigates. Both start home in a cleared new task and finish the calling
 * activity.
 */
package com.zalrotia.sdk2.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.LvgIncomingCallActivity;
import com.zalrotia.sdk2.activities.OldSelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;

public class VOIPReturn {
    public static boolean openMainScreen(AppCompatActivity activity) {
        Class homeClass;
        if (CommonSingleton.getInstance().getLvgConf().isFocusUiEnabled()) {
            //Focus UI flow
            homeClass = SelfServiceMainActivity.class;
        } else {
            //Standard UI flow
            homeClass = OldSelfServiceMainActivity.class;
        }

        //Open home activity only if it is the activity to return to
        if (homeClass == LvgIncomingCallActivity.getReturnActivity()) {
            Intent intent = new Intent(activity, homeClass);
            // NEW_TASK together with CLEAR_TASK empties the task before home starts, so back does
            // not lead to the call screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);

            activity.finish();
            return true;
        } else {
            // false means nothing was started and the calling activity is still open, so the
            // caller must handle the return itself.
            return false;
        }
    }

    public static void openMainScreenSS(AppCompatActivity activity) {
        Class homeClass;
        if (CommonSingleton.getInstance().getLvgConf().isFocusUiEnabled()) {
            //Focus UI flow
            homeClass = SelfServiceMainActivity.class;
        } else {
            //Standard UI flow
            homeClass = OldSelfServiceMainActivity.class;
        }

        Intent intent = new Intent(activity, homeClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        activity.finish();
    }
}
