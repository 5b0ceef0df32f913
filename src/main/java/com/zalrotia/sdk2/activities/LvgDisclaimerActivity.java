/*
 * Gates entry to claims behind an agreement screen: the user accepts the standard terms, then a
 * custom licence text if one is enabled. setupLinks picks the starting step from two flags and
 * installs the matching agree listener. Each listener either swaps in the licence text with the
 * next listener, or records acceptance and leaves. Leaving opens backToActivity if it is set,
 * otherwise the claims screen.
 */
package com.zalrotia.sdk2.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.HtmlLinkClickListener;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.activities.starters.StartClaimsActivity;
import com.zalrotia.sdk2.utils.CustomEulaHelper;

public class LvgDisclaimerActivity extends LvgBaseDisclaimerActivity implements HtmlLinkClickListener.EventCallback {

    private View.OnClickListener defaultAgreeClickListener = (view) -> onDefaultAgreeClicked(view);

    private View.OnClickListener toEulaAfterTerms = (view) -> onTermsAcceptedShowEula(view);

    private View.OnClickListener afterEula = (view) -> onCustomEulaAccepted(view);

    /**
     * Records terms acceptance before navigating, so a later setupLinks sees the terms as
     * accepted; finish drops this screen from the back stack.
     */
    private void onDefaultAgreeClicked(View view) {
        TermsHelper.setZalrotiaTermsAccepted();
        if (backToActivity != null) {
            startActivity(new Intent(this, backToActivity));
        } else {
            StartClaimsActivity.start(this);
        }
        finish();
    }

    private void onTermsAcceptedShowEula(View view) {
        // If the custom licence text is empty, this skips straight to the final step even though
        // the licence is enabled.
        if (TextUtils.isEmpty(getTextOfCustomEula())) {
            defaultAgreeClickListener.onClick(null);
        } else {
            setLicenseText(getTextOfCustomEula(), true, new HtmlLinkClickListener(this));
            setAgreeListener(getAfterEULA());
        }
    }

    private void onCustomEulaAccepted(View view) {
        // Custom licence state is looked up per claim, and this class always passes 0L.
        CustomEulaHelper.setCustomEulaForClaimAsAccepted(0L);
        defaultAgreeClickListener.onClick(null);
    }

    private View.OnClickListener getAfterEULA() {
        return afterEula;
    }

    private String getTextOfCustomEula() {
        return CustomEulaHelper.getTextOfCustomEula(0L);
    }

    public static void startActivity(@NonNull Context context) {
        // Clears the shared return target, so an agreement started here ends on the claims screen.
        backToActivity = null;
        // The screen class comes from configuration, so this may start an activity other than this
        // one.
        Class agreementScreen = CommonSingleton.getInstance().getLvgConf().getAgreementScreen();
        context.startActivity(new Intent(context, agreementScreen));
    }

    @Override
    protected void setAgreeButtonText() {}

    @Override
    public void linkClicked(URLSpan span, String url, TextView widget) {
        // Without a connection, a dialog is shown and no link opens.
        if (!CommonUtils.isHasInternetConnection()) {
            LvgDialogs.showInternetProblemDialog(this, null);
            return;
        }
        String link = span.getURL();
        // Only links that isDocument accepts and that end in ".pdf" open in the PDF viewer; all
        // others open as a terms page.
        if (isDocument(link) && link.endsWith(".pdf")) {
            ExternalPdfViewActivity.starter(this, url, link);
        } else {
            startActivity(LvgTermsPolicyActivity.getIntentOpenUrl(url, link));
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one self-service claim, back returns to the claims screen.
        if (Claims.getSelfServiceFlowClaimsCount() > 1) {
            StartClaimsActivity.start(this, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setupLinks() {
        super.setupLinks();

        setAgreeListener(defaultAgreeClickListener);

        boolean customEulaEnabled = CustomEulaHelper.isCustomEulaEnabledForClaim(0L);
        boolean isTermsAccepted= TermsHelper.isZalrotiaTermsAccepted();

        // With neither flag set, the default listener waits for agree. If only the terms are
        // accepted, the screen leaves at once. If only the licence is enabled, agree leads to the
        // licence. If both hold, the licence is shown now.
        if (!customEulaEnabled && !isTermsAccepted) {
            // nothing to do
        } else if (!customEulaEnabled) {
            defaultAgreeClickListener.onClick(null);
        } else if (!isTermsAccepted) {
            setAgreeListener(toEulaAfterTerms);
        } else {
            setLicenseText(getTextOfCustomEula(), true, new HtmlLinkClickListener(this));
            setAgreeListener(afterEula);
        }

    }

}
