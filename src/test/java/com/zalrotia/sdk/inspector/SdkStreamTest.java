package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.EMAIL;
import static com.zalrotia.sdk.inspector.Screens.PASSWORD;
import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.type;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static com.zalrotia.sdk.inspector.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.LvgStream;
import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.LvgInfoActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.LvgBaseStream;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseClaimDetailActivity;
import com.zalrotia.sdk2.activities.LvgMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import restmodule.deeplink.BaseDeepLink;
import stubs.example.HostActivity;
import stubs.example.PlayServicesShadow;

/** The SDK's public calls as a host app makes them (stubs/example/HostActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SdkStreamTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        SignInTest.Terms.forget();
    }

    private static Activity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The screen started last (the started screens are one queue for the whole app). */
    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theHostLeadsThroughTermsAndSignInToTheClaims() {
        Activity info = next(host());
        assertTrue(info instanceof LvgInfoActivity);
        click(info, info.getString(R.string.ok));
        Activity auth = next(info);
        type(auth, R.id.title, EMAIL);
        type(auth, R.id.email_input, PASSWORD);
        click(auth, "SIGN IN");
        waitForStart(auth);
        Activity main = next(auth);
        assertTrue(main instanceof LvgMainActivity);
        waitFor("the claims", () -> texts(main).contains("48 Oak Avenue"));

        // the next start of the host opens the claims at once
        Activity again = host();
        assertEquals(LvgMainActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void runRoutesByBackupTermsSessionAndRecording() throws Exception {
        CommonSingleton.getInstance().getAppSetting().setBackupInProgress(true);
        assertEquals(LvgBackupActivity.class.getName(), started(host()));
        CommonSingleton.getInstance().getAppSetting().setBackupInProgress(false);

        Intent terms = shadowOf(host()).getNextStartedActivity();
        assertEquals(LvgInfoActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(LvgAuthActivity.class, terms.getSerializableExtra("NEXT_SCREEN_KEY"));

        com.zalrotia.sdk.helpers.TermsHelper.setZalrotiaTermsAccepted();
        Activity signIn = host();
        Intent auth = shadowOf(signIn).getNextStartedActivity();
        assertEquals(LvgAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, auth.getFlags());
        assertTrue(signIn.isFinishing());

        Screens.signInOnline();
        CommonSingleton.getInstance().setRecording(true);
        try {
            // a recording of the claim still selected goes back to the stream; the host stays under it
            // only with a back button
            Claims.setIsChange(false);
            Activity recording = host();
            assertEquals(StreamActivityPRO.class.getName(), started(recording));
            assertTrue(recording.isFinishing());
            // another claim was selected meanwhile: the claims
            Claims.setIsChange(true);
            assertEquals(LvgMainActivity.class.getName(), started(host()));
        } finally {
            CommonSingleton.getInstance().setRecording(false);
        }
    }

    @Test
    public void initRefusesAConfigurationWithoutApiKey() {
        try {
            LvgStream.init(null);
            fail();
        } catch (LvgConfException expected) {
            assertEquals("Configuration value is null", expected.getMessage());
        }
        try {
            LvgStream.init(new LvgConf.Builder().setApiKey("").build());
            fail();
        } catch (LvgConfException expected) {
            assertEquals("Incorrect api token. Perhaps value is null or empty.", expected.getMessage());
        }
    }

    @Test
    public void aClaimLinkOpensTheClaimAndTheStreamScreenOpensOnTop() throws Exception {
        com.zalrotia.sdk.helpers.TermsHelper.setZalrotiaTermsAccepted();
        Screens.signInOnline();
        AppCompatActivity host = (AppCompatActivity) Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(host).getNextStartedActivity();

        LvgBaseStream.run(host, BaseDeepLink.createBaseDeepLink("{\"action\":\"ticket_view\",\"id\":102}"));
        Intent claim = shadowOf(host).getNextStartedActivity();
        assertEquals(LvgBaseClaimDetailActivity.class.getName(), claim.getComponent().getClassName());
        Activity detail = Screens.open(claim);
        waitFor("the claim", () -> texts(detail).contains("John Doe"));

        // a link for another user asks to change the session first
        AppCompatActivity other = (AppCompatActivity) Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(other).getNextStartedActivity();
        LvgBaseStream.run(other, BaseDeepLink.createBaseDeepLink("{\"action\":\"assignment_accept\",\"id\":101,"
                + "\"auth_key\":\"expired@example.com\",\"auth_token\":\"t-2\",\"auth_user_id\":\"2\"}"));
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(Screens.dialog()).toString(), Screens.texts(Screens.dialog()).contains(other.getString(R.string.change_session_alert)));
        Screens.dialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("expired@example.com", SessionPrefs.getSession().getEmail());
        assertEquals(101, shadowOf(other).getNextStartedActivity().getIntExtra("claimIdBundle", -1));

        LvgBaseStream.runStreamScreen(other);
        assertEquals(StreamActivityPRO.class.getName(), started(other));
        LvgStream.dispose();
    }
}
