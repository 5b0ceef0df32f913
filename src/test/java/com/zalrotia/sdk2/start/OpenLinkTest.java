package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.LvgDisclaimerActivity;
import com.zalrotia.sdk2.activities.SelfServiceClaimsActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import restmodule.models.BaseModel;
import restmodule.models.LvgSettings;
import restmodule.models.Session;
import stubs.server.StandIn;

/**
 * Opening an app link (VIEW intent) on a fresh install: the server resolves it into an action the app carries out.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
    }

    @After
    public void tearDown() {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void aSelfServiceLinkOpensTheClaimsListAfterTheAgreement() {
        // Precondition: a fresh install with no saved session.
        assertNull(SessionPrefs.getSession());
        SelfServiceStart.openLink(SelfServiceStart.JOHNS_LINK);
        // a fresh install: the terms come before the claims
        SelfServiceStart.next(LvgDisclaimerActivity.class).findViewById(R.id.agree_box).performClick();
        assertEquals(2, rows(SelfServiceStart.next(SelfServiceClaimsActivity.class)));
        // The session is filled from the action the server resolved the link into.
        assertEquals("5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f", SessionPrefs.getSession().getSelfServiceAuthToken());

        // the next start comes back to them
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        assertEquals(2, rows(SelfServiceStart.next(SelfServiceClaimsActivity.class)));
    }

    @Test
    public void aLinkToOneClaimOpensItsMainScreen() {
        SelfServiceStart.openLink(SelfServiceStart.linkOf(server, SelfServiceStart.MARY));
        SelfServiceStart.next(LvgDisclaimerActivity.class).findViewById(R.id.agree_box).performClick();
        SelfServiceStart.next(SelfServiceClaimsActivity.class);
        // 103 is the claim the link points to. The default of 0 makes a missing extra fail the
        // assert.
        assertEquals(103, SelfServiceStart.next(SelfServiceMainActivity.class).getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, 0));

        // A restart reopens the same claim through the claims list.
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        SelfServiceStart.next(SelfServiceClaimsActivity.class);
        assertEquals(103, SelfServiceStart.next(SelfServiceMainActivity.class).getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, 0));
    }

    /** The rows of the claims list once the server's claims are in. */
    private static int rows(SelfServiceClaimsActivity claims) {
        RecyclerView list = SelfServiceStart.find(claims, RecyclerView.class);
        // Waits for at least one row, so a list that stays empty times out in waitFor instead of
        // returning 0.
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aClaimLinkOfAnotherUserAsksBeforeChangingTheSession() {
        // signed in as Ben (an earlier link), settings cached from that visit
        Session ben = new Session();
        ben.setId(2);
        ben.setEmail("expired@example.com");
        ben.setToken("ben-token");
        SessionPrefs.saveSession(ben);
        Users.updateUserBySession(ben, null);
        CommonSingleton.getInstance().setServerSetting(BaseModel.getGson().fromJson(server.store.settings(), LvgSettings.class));
        TermsHelper.setZalrotiaTermsAccepted();

        JsonObject view = new JsonObject();
        view.addProperty("action", "ticket_view");
        view.addProperty("id", 101);
        view.addProperty("auth_key", "inspector@example.com");
        view.addProperty("auth_token", "ann-token");
        view.addProperty("auth_user_id", "1");
        // The link's auth_key differs from the stored session's email, which is what brings up the
        // confirm dialog.
        SelfServiceStart.openLink(server.store.addDeepLink(view));
        SelfServiceStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are signed in as expired@example.com. This Claim link belongs to inspector@example.com. "
                + "Switch to that account to open it?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Sign out of expired@example.com", ((TextView) dialog.findViewById(R.id.btnOk)).getText().toString());

        // Confirming replaces the session with the link's key and token, then opens the claim from
        // the link.
        dialog.findViewById(R.id.btnOk).performClick();
        Intent claim = SelfServiceStart.started();
        assertEquals(SelfServiceMainActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(101, claim.getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, 0));
        assertEquals("inspector@example.com", SessionPrefs.getSession().getEmail());
        assertEquals("ann-token", SessionPrefs.getSession().getToken());
    }

    @Test
    public void anUnknownLinkAlertsAndGoesBackToTheStart() {
        // The server knows no link with this id. Its message is shown, OK goes back to the splash,
        // and no session is saved.
        SelfServiceStart.openLink(StandIn.API_URL + "/deeplinks/0000");
        SelfServiceStart.waitFor(() -> SelfServiceStart.alert() != null);
        assertEquals("Not found", SelfServiceStart.alert());
        SelfServiceStart.ok();
        assertEquals(LvgBaseSplashActivity.class.getName(), SelfServiceStart.started().getComponent().getClassName());
        assertNull(SessionPrefs.getSession());
    }
}
