package com.zalrotia.sdk2.activities.starters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.activities.LvgDisclaimerActivity;
import com.zalrotia.sdk2.activities.SelfServiceClaimsActivity;
import com.zalrotia.sdk2.utils.CustomEulaHelper;

public class StartClaimsActivity {

    public static void start(AppCompatActivity activity) {
        // Checks the agreement by default.
        start(activity, true);
    }

    /**
     * Opens the self-service claims list, which opens the claim at once when there is only one.
     * With checkAgreement the agreement screen comes first while the terms or a changed custom EULA
     * are not accepted; its agree button comes back here. The caller is finished.
     */
    public static void start(AppCompatActivity activity, boolean checkAgreement) {
        // The agreement screen is shown if the terms are not accepted or the custom EULA has
        // changed. Either condition is enough.
        if (checkAgreement && (!TermsHelper.isZalrotiaTermsAccepted() || CustomEulaHelper.checkCustomEulaChanged(0L))) {
            LvgDisclaimerActivity.startActivity(activity);
        } else {
            Intent intent = new Intent(activity, SelfServiceClaimsActivity.class);
            // This is true for zero claims as well as for one.
            intent.putExtra(SelfServiceClaimsActivity.EXTRA_OPEN_SINGLE, Claims.getSelfServiceFlowClaimsCount() <= 1);
            activity.startActivity(intent);
        }
        // The caller finishes in both branches.
        activity.finish();
    }
}
