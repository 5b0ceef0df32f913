/*
 * Launches the change-password screen, passing the email, current password and a requirements text
 * as intent extras; getChangePasswordActivityClass supplies the target class.
 */
package com.zalrotia.sdk.activities.dummy;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.LvgBaseChangePasswordActivity;

public class StartChangePassword {

    public static Class<?> getChangePasswordActivityClass() {
        return LvgBaseChangePasswordActivity.class;
    }

    public static void start(@NonNull AppCompatActivity activity, String email,
                             String oldPassword, String annotation) {
        Intent intent = new Intent(activity, getChangePasswordActivityClass());
        // The receiving activity must read these same three keys; the annotation argument travels
        // under the requirements key.
        intent.putExtra("INTENT_EMAIL", email);
        intent.putExtra("INTENT_PASSWORD", oldPassword);
        intent.putExtra("INTENT_REQUIREMENTS", annotation);

        activity.startActivity(intent);
    }
}
