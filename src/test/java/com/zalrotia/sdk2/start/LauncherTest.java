package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.ActivitySearchScreen;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.SelfServiceClaimsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

/** The launcher routes by what is stored: backup, the customer's claims, or the search screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.store.reset();
        Screens.install();
    }

    @Test
    public void noStoredClaimsOpensTheSearchScreen() {
        LvgBaseSplashActivity splash = Robolectric.setupActivity(LvgBaseSplashActivity.class);
        Screens.next(ActivitySearchScreen.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSelfServiceClaimsOpenTheClaimsList() {
        Screens.openLink(Screens.JOHNS_LINK);
        Screens.next();
        TermsHelper.setZalrotiaTermsAccepted();

        LvgBaseSplashActivity splash = Robolectric.setupActivity(LvgBaseSplashActivity.class);
        Intent list = Screens.next();
        assertEquals(SelfServiceClaimsActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra(SelfServiceClaimsActivity.EXTRA_OPEN_SINGLE, true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSingleStoredClaimIsOpenedAtOnce() {
        Screens.openLink(Screens.linkForCustomer(server, 2));
        Screens.next();
        TermsHelper.setZalrotiaTermsAccepted();

        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        Intent list = Screens.next();
        assertEquals(SelfServiceClaimsActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra(SelfServiceClaimsActivity.EXTRA_OPEN_SINGLE, false));
    }

    @Test
    public void aFailedBackupOpensTheBackupScreen() {
        CommonSingleton.getInstance().getAppSetting().setBackupFailed(true);
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        assertEquals(LvgBackupActivity.class.getName(), Screens.next().getComponent().getClassName());
    }
}
