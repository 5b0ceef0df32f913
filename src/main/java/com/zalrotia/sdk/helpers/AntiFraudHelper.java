/*
 * Click listener that puts a claim action behind a one-time anti-fraud notice and a one-second
 * click debounce. On each click it loads the claim's ticket from local storage. If the ticket has
 * an anti-fraud message, the configuration enables anti-fraud and the claim has not yet accepted
 * the message, it shows the message. Pressing OK stores the acceptance and runs the callback.
 * Otherwise the callback runs directly, at most once per accepted click.
 */
package com.zalrotia.sdk.helpers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.concurrent.TimeUnit;

import restmodule.models.ticket.Ticket;

public class AntiFraudHelper implements View.OnClickListener {

    /**
     * Minimum gap between two accepted clicks: 1000 ms.
     */
    private static final long CLICK_DELAY = TimeUnit.SECONDS.toMillis(1);

    private long lastClickTimestamp = 0;

    private AppCompatActivity activity;
    private int claimId;
    private ICallback callback;

    public AntiFraudHelper(@NonNull AppCompatActivity activity, int claimId, ICallback callback) {
        this.activity = activity;
        this.claimId = claimId;
        this.callback = callback;
    }

    private String getMessage(int claimId) {
        Ticket ticket = ClaimDetails.fromLocal(claimId);
        if (ticket != null && ticket.getAntiFraudMessage() != null) {
            return ticket.getAntiFraudMessage();
        }
        return null;
    }

    /**
     * All three conditions must hold, so a message that was accepted once is never shown again for
     * that claim.
     */
    private boolean isAntiFraudEnabled(int claimId, String antiFraudMessage) {
        return antiFraudMessage != null &&
                CommonSingleton.getInstance().getLvgConf().isAntiFraudEnabled() &&
                !Claims.isAntiFraudMessageAccepted(claimId);
    }

    /**
     * Returns true only after it has already shown the dialog, which then owns the callback; the
     * dialog's OK skips the debounce.
     */
    private boolean isNeedAccept(@NonNull AppCompatActivity activity, int claimId, ICallback callback) {
        String antiFraudMessage = getMessage(claimId);
        boolean ret = isAntiFraudEnabled(claimId, antiFraudMessage);
        if (ret) {
            LvgDialogs.showAntiFraudMessage(activity, antiFraudMessage, new LvgDialogs.OnOk() {
                @Override
                public void ok() {
                    Claims.setAntiFraudMessageAccepted(claimId, true);
                    if (callback != null) {
                        callback.ok();
                    }
                }
            });
        }
        return ret;
    }

    /**
     * Only accepted clicks move the timestamp: clicks at t, t+600 and t+1000 ms give accepted,
     * rejected (t+1000 > t+600), then accepted (t+1000 <= t+1000).
     */
    private boolean isNormalClick() {
        long now = System.currentTimeMillis();
        boolean normal = lastClickTimestamp + CLICK_DELAY <= now;
        if (normal) {
            lastClickTimestamp = now;
        }
        return normal;
    }

    @Override
    public void onClick(View view) {
        // The acceptance check runs first, so a click that opens the dialog does not use up the
        // debounce window.
        if (!isNeedAccept(activity, claimId, callback) && callback != null) {
            if (isNormalClick()) {
                callback.ok();
            }
        }
    }

    public interface ICallback {
        void ok();
    }
}
