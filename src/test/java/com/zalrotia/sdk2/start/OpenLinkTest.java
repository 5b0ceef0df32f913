package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.LvgDisclaimerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import restmodule.models.Session;
import stubs.server.StandIn;

/** Opening an app link (VIEW intent): the server resolves it into an action the app carries out. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.store.reset();
        Screens.install();
    }

    @Test
    public void aSelfServiceLinkSignsTheCustomerIn() {
        assertNull(SessionPrefs.getSession());
        Screens.openLink(Screens.JOHNS_LINK);
        // a fresh install: the terms come before the claims
        Screens.next(LvgDisclaimerActivity.class);

        Session session = SessionPrefs.getSession();
        assertEquals("5e1f5e1f5e1f5e1f", session.getSelfServiceAuthKey());
        assertEquals("5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f5e1f", session.getSelfServiceAuthToken());
        assertEquals(2, Claims.getSelfServiceFlowClaimsCount());
    }

    @Test
    public void anUnknownLinkAlertsAndGoesBackToTheStart() {
        Screens.openLink(StandIn.API_URL + "/deeplinks/0000");
        Screens.waitUntil(() -> Screens.alert() != null);
        assertEquals("Not found", Screens.alert());
        Screens.ok();
        assertEquals(LvgBaseSplashActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertNull(SessionPrefs.getSession());
    }
}
