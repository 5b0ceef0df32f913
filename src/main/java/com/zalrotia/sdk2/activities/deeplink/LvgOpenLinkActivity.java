package com.zalrotia.sdk2.activities.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.LocalSession;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.LvgStream;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimsActivity;

import errors.RequestError;

import restmodule.deeplink.AutoCheckInObject;
import restmodule.deeplink.BaseDeepLink;
import restmodule.deeplink.SelfServiceObject;
import restmodule.models.Session;
import restmodule.models.ticket.Ticket;
import restmodule.net.Rest;
import restmodule.net.RestManager;
import restmodule.net.rest.RestDeepLink;

/**
 * Target of the app links (VIEW intent). The link is resolved by the server into an action: a
 * self-service link stores its session and claims and opens them, a check-in link opens its claim
 * with the check-in token, the inspector actions go through LvgStream.run(activity, link).
 */
public class LvgOpenLinkActivity extends AppCompatActivity {

    /**
     * Set by whichever of onLinkResolved and onLinkFailed runs first, so a link gets one outcome
     * only, even if both callbacks arrive.
     */
    private boolean isResolved;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A centred spinner built in code is the only content while the server resolves the link.
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Uri data = getIntent().getData();
        // Without a URI there is nothing to resolve, so the app starts from the splash screen.
        if (data == null) {
            openSplash();
            return;
        }
        // The REST callbacks may come off the main thread. Both handlers start screens or show
        // dialogs, so they are posted to the UI thread.
        RestManager.getDeepLink().getActionByDeepLink(data.toString(), new RestDeepLink.OnDeepLinkActionObjectListener() {
            @Override
            public void success(String response, BaseDeepLink baseDeepLink) {
                runOnUiThread(() -> onLinkResolved(baseDeepLink));
            }

            @Override
            public void failure(RequestError requestError) {
                runOnUiThread(() -> onLinkFailed());
            }
        });
    }

    private void onLinkResolved(BaseDeepLink link) {
        // Ignores a second callback, and any callback that arrives after the activity has begun
        // finishing.
        if (isResolved || isFinishing()) return;
        isResolved = true;
        // The resolved link is stored globally before dispatch, for every action type.
        CommonSingleton.getInstance().setBaseDeepLink(link);
        if (link.isAction(BaseDeepLink.ACTION_SELF_SERVICE)) {
            openSelfService(link.createObject(SelfServiceObject.class));
        } else if (link.isAction(BaseDeepLink.ACTION_CHECKIN)) {
            openCheckIn(link, link.createObject(AutoCheckInObject.class));
        } else {
            try {
                LvgStream.run(this, link);
            } catch (Exception e) {
                e.printStackTrace();
                onLinkFailed();
            }
        }
    }

    /**
     * The link carries the customer's server (env), self-service credentials and tickets: the
     * server becomes the API endpoint, the credentials replace the stored session, the tickets are
     * stored with it.
     */
    private void openSelfService(SelfServiceObject link) {
        // An inactive token stores nothing. The user sees "access denied" and then goes to the
        // auth screen.
        if (!link.isSelfServiceAuthTokenActive()) {
            LvgDialogs.showErrorAlert(this, "deep_link_error", getString(R.string.alert),
                    getString(R.string.access_denied), () -> StartAuthActivity.run(this));
            return;
        }
        // The endpoint is switched first, so every later request goes to the server named in the
        // link.
        Rest.updateEndPoint(link.getEnv().getWorkUrl(), link.getEnv().getRootUrl());
        Session session = new Session();
        // The session id is the self-service auth id itself.
        session.setId(link.getSelfServiceAuthId());
        session.setSelfServiceAuthId(link.getSelfServiceAuthId());
        session.setSelfServiceAuthKey(link.getSelfServiceAuthKey());
        session.setSelfServiceAuthToken(link.getSelfServiceAuthToken());
        session.setSelfServiceAuthExpiredAt(link.getSelfServiceAuthExpiredAt());
        // This replaces the session stored in the prefs.
        SessionPrefs.saveSession(session);

        LocalSession localSession = Session.updateLocalSession(session);
        localSession.save();
        for (Ticket ticket : link.getTickets()) {
            Claims claim = ticket.toLocalModel(0);
            // Each ticket is saved as a claim tied to the new local session.
            claim.setSession(localSession);
            claim.save();
        }
        // This also finishes this activity.
        StartClaimsActivity.start(this);
    }

    private void openCheckIn(BaseDeepLink link, AutoCheckInObject checkIn) {
        // A check-in needs an existing session. Without one, the auth screen opens in a new task.
        if (!SessionPrefs.isSession()) {
            StartAuthActivity.run(this);
            finish();
            return;
        }
        // The link goes along, so the claim screen receives it as an extra.
        StartClaimDetailActivity.starter(this, checkIn.getTicketId(), link);
        finish();
    }

    private void onLinkFailed() {
        if (isResolved || isFinishing()) return;
        isResolved = true;
        // "Not found" when online, the no-network message otherwise.
        String message = getString(CommonUtils.isHasInternetConnection() ? R.string.not_found : R.string.error_no_network);
        LvgDialogs.showErrorAlert(this, "deep_link_error", getString(R.string.alert), message, this::openSplash);
    }

    private void openSplash() {
        // If no splash class is configured, the activity just finishes.
        Class splash = CommonSingleton.getInstance().getLvgConf().getSplashActivityClass();
        if (splash != null) {
            Intent intent = new Intent(this, splash);
            // Starts a fresh task so the back stack holds only the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
