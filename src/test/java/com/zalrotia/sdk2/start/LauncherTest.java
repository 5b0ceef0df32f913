package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.ActivitySearchScreen;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes by what is stored: backup or the search screen (the customer's claims: OpenLinkTest). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        SelfServiceStart.server();
    }

    @After
    public void tearDown() {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void noStoredClaimsOpensTheSearchScreen() {
        LvgBaseSplashActivity splash = Robolectric.setupActivity(LvgBaseSplashActivity.class);
        // With nothing stored, the splash goes to the search screen.
        SelfServiceStart.next(ActivitySearchScreen.class);
        // The splash finishes itself once it has routed.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedBackupOpensTheBackupScreen() {
        // The flag is set before the splash is created because setupActivity runs its routing. A
        // failed backup wins even when no claims are stored.
        CommonSingleton.getInstance().getAppSetting().setBackupFailed(true);
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        assertEquals(LvgBackupActivity.class.getName(), SelfServiceStart.started().getComponent().getClassName());
    }
}
