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
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.util.List;

import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgBaseChangePasswordActivity;
import com.zalrotia.sdk.activities.LvgDebugActivity;
import com.zalrotia.sdk.activities.LvgForgotPasswordActivity;
import com.zalrotia.sdk.activities.LvgInfoActivity;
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

/** The SDK's sign-in screen, opened by the host app when the terms are accepted and no one is signed in. */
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
    public void aSignInBeforeTheTermsAreAcceptedShowsThemFirst() {
        Terms.forget();
        // the host's start asks for the terms (left open here); the splash class, where a refused session
        // starts over, opens sign-in whatever the terms
        assertTrue(next(Robolectric.buildActivity(HostActivity.class).setup().get()) instanceof LvgInfoActivity);
        Activity auth = next(Robolectric.buildActivity(LvgMainActivity.class).create().get());
        signIn(auth, EMAIL, PASSWORD);
        assertEquals(LvgInfoActivity.class.getName(), waitForStart(auth).getComponent().getClassName());
        assertTrue(auth.isFinishing());
        Activity info = next(auth);
        click(info, info.getString(R.string.ok));
        assertTrue(TermsHelper.isZalrotiaTermsAccepted());
        assertEquals(LvgMainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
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
        click(dialog(), auth.getString(R.string.ok));

        // OK starts over at the splash class (the host's claims screen); with no one signed in it opens sign-in at once
        // (built without start and resume, which a screen finished in onCreate does not get)
        Intent restart = shadowOf(auth).getNextStartedActivity();
        assertEquals(LvgMainActivity.class.getName(), restart.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(LvgMainActivity.class, restart).create().get();
        assertTrue(splash.isFinishing());
        Activity again = next(splash);
        assertTrue(again instanceof LvgAuthActivity);
        signIn(again, EMAIL, PASSWORD);
        assertEquals(LvgMainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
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
    public void offlineSignInNeedsAnEarlierOnlineOneWithTheSamePassword() {
        Activity auth = signInScreen();
        ConnectivityManager network = auth.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        signIn(auth, EMAIL, PASSWORD);
        assertEquals(auth.getString(R.string.need_sign_in_to_use_offline), messageOf(dialog()));
        click(dialog(), auth.getString(R.string.ok));
        assertFalse(SessionPrefs.isSession());

        shadowOf(network).setActiveNetworkInfo(online);
        signIn(auth, EMAIL, PASSWORD);
        waitForStart(auth);
        SessionPrefs.clear();

        // offline again: the stored user and password hash let the same user in, and only with that password
        Activity again = signInScreen();
        shadowOf(network).setActiveNetworkInfo(null);
        signIn(again, EMAIL, "Passw0rd?");
        assertEquals(auth.getString(R.string.need_sign_in_to_use_offline), messageOf(dialog()));
        click(dialog(), auth.getString(R.string.ok));
        signIn(again, EMAIL, PASSWORD);
        assertEquals(LvgMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(1), SessionPrefs.getSession().getId());
        assertEquals("Claim", CommonSingleton.getInstance().getServerSetting().getTicketLabel());
    }

    @Test
    public void signedInModeOffersContinueAndSignOut() {
        Activity auth = signInScreen();
        signIn(auth, EMAIL, PASSWORD);
        waitForStart(auth);
        // new terms come while signed in: they are asked again, then sign-in shows the signed-in user
        Terms.forget();
        Activity info = next(Robolectric.buildActivity(HostActivity.class).setup().get());
        click(info, info.getString(R.string.ok));
        Activity signedIn = next(info);
        EditText email = signedIn.findViewById(R.id.title);
        assertEquals(EMAIL, email.getText().toString());
        assertFalse(email.isEnabled());
        assertNull(Screens.find(signedIn.getWindow().getDecorView(), "SIGN IN"));

        click(signedIn, "Sign out");
        assertFalse(SessionPrefs.isSession());
        assertTrue(email.isEnabled());
        assertEquals(EMAIL, email.getText().toString());
        assertEquals("", ((EditText) signedIn.findViewById(R.id.email_input)).getText().toString());
        assertNull(Screens.find(signedIn.getWindow().getDecorView(), "Continue"));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        Activity auth = signInScreen();
        type(auth, R.id.title, EMAIL);
        signIn(auth, EMAIL, "wrong-password");
        waitFor("the refusal", () -> dialog() != null);
        click(dialog(), auth.getString(R.string.ok));
        click(auth, "Forgot password?");
        Activity forgot = next(auth);
        assertTrue(forgot instanceof LvgForgotPasswordActivity);
        // the address entered last is offered
        assertEquals(EMAIL, Screens.editTexts(forgot).get(0).getText().toString());
        click(forgot, forgot.getString(R.string.ok));
        waitFor("the server's notice", () -> Screens.find(forgot.getWindow().getDecorView(), "OK") != null
                && dialog() != null && texts(dialog()).toString().contains("reset your password"));
        click(dialog(), forgot.getString(R.string.ok));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void theDebugEntryIsOnlyInDebuggableBuilds() {
        assertNull(Screens.find(signInScreen().getWindow().getDecorView(), "Debug"));
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity auth = signInScreen();
        click(auth, "Debug");
        assertTrue(next(auth) instanceof LvgDebugActivity);
    }

    /** Forgets the accepted terms, as an update of their texts does. */
    static final class Terms extends TermsHelper {
        static void forget() {
            saveAcceptedClaimsList(null);
            CommonSingleton.getInstance().getAppSetting().setAgree(false);
        }
    }

    private static String messageOf(android.view.View dialog) {
        return texts(dialog).get(texts(dialog).size() - 2);
    }
}
