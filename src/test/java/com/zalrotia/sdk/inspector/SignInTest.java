package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.EMAIL;
import static com.zalrotia.sdk.inspector.Screens.PASSWORD;
import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.dialog;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.type;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static com.zalrotia.sdk.inspector.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.List;

import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgBaseChangePasswordActivity;
import com.zalrotia.sdk.activities.LvgForgotPasswordActivity;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.example.HostActivity;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** J16: the SDK's sign-in screen, opened by the host app when the terms are accepted and no one is signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SignInTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        TermsHelper.setZalrotiaTermsAccepted();
    }

    private Activity signInScreen() {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Activity auth = next(host);
        assertTrue(auth instanceof LvgAuthActivity);
        return auth;
    }

    private static void signIn(Activity auth, String email, String password) {
        type(auth, R.id.title, email);
        type(auth, R.id.email_input, password);
        click(auth, "SIGN IN");
    }

    @Test
    public void signInOnlineOpensTheClaims() {
        Activity auth = signInScreen();
        signIn(auth, EMAIL, PASSWORD);

        Intent started = waitForStart(auth);
        assertEquals(LvgMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(auth.isFinishing());
        assertEquals(EMAIL, SessionPrefs.getSession().getEmail());
        // the user's settings came with the sign-in
        assertEquals("claims-uploads", CommonSingleton.getInstance().getServerSetting().getUploadingBucket());
        assertEquals(EMAIL, CommonSingleton.getInstance().getAppSetting().getEnteredEmail());

        Activity main = next(auth);
        waitFor("the claims", () -> texts(main).contains("48 Oak Avenue"));
    }

    @Test
    public void theChecksRunInOrderAndAWrongPasswordIsRefused() {
        Activity auth = signInScreen();
        signIn(auth, "", "");
        assertEquals(auth.getString(R.string.error_please_input_email), messageOf(dialog()));
        click(dialog(), auth.getString(R.string.ok));

        signIn(auth, "inspector@", "");
        assertEquals(auth.getString(R.string.error_please_input_valid_email), messageOf(dialog()));
        click(dialog(), auth.getString(R.string.ok));

        signIn(auth, EMAIL, "");
        assertEquals(auth.getString(R.string.error_please_input_password), messageOf(dialog()));
        click(dialog(), auth.getString(R.string.ok));
        // nothing reached the server
        assertFalse(server.store.table("users").get(1).has("failed_logins"));

        signIn(auth, EMAIL, "wrong-password");
        waitFor("the refusal", () -> dialog() != null && texts(dialog()).contains("Invalid email or password."));
        assertFalse(SessionPrefs.isSession());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void anExpiredPasswordIsChangedBeforeSigningIn() {
        Activity auth = signInScreen();
        signIn(auth, "expired@example.com", "OldPassw0rd");
        waitFor("the change-password notice", () -> dialog() != null);
        click(dialog(), auth.getString(R.string.ok));

        Activity change = next(auth);
        assertTrue(change instanceof LvgBaseChangePasswordActivity);
        // the server's password policy is shown
        assertTrue(texts(change).toString(), texts(change).contains("At least 8 characters, with a letter and a digit."));
        List<EditText> inputs = Screens.editTexts(change);
        inputs.get(0).setText("NewPassw0rd");
        inputs.get(1).setText("NewPassw0rd");
        click(change, change.getString(R.string.ok));
        waitFor("the change", change::isFinishing);
        assertEquals("NewPassw0rd", server.store.table("users").get(2).get("password").getAsString());

        // back on the sign-in screen, the new password signs in
        signIn(auth, "expired@example.com", "NewPassw0rd");
        assertEquals(LvgMainActivity.class.getName(), waitForStart(auth).getComponent().getClassName());
    }

    @Test
    public void offlineSignInNeedsAnEarlierOnlineOne() {
        Activity auth = signInScreen();
        shadowOf((ConnectivityManager) auth.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn(auth, EMAIL, PASSWORD);
        assertEquals(auth.getString(R.string.need_sign_in_to_use_offline), messageOf(dialog()));
        assertFalse(SessionPrefs.isSession());
    }

    private static String messageOf(android.view.View dialog) {
        return texts(dialog).get(texts(dialog).size() - 2);
    }
}
