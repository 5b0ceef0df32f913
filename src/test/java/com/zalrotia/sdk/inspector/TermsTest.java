package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgInfoActivity;
import com.zalrotia.sdk.activities.LvgTermsActivity;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import stubs.example.HostActivity;
import stubs.example.PlayServicesShadow;

/** The terms agreement the host app shows first, the terms and privacy texts, and their acceptance by hash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class TermsTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        SignInTest.Terms.forget();
    }

    @Test
    public void termsAreShownAndAcceptedOnce() {
        Activity info = next(Robolectric.buildActivity(HostActivity.class).setup().get());
        assertTrue(info instanceof LvgInfoActivity);
        assertTrue(texts(info).contains(info.getString(R.string.sdk_disclaimer)));

        click(info, info.getString(R.string.sdk_terms_and_conditions));
        Activity terms = next(info);
        assertEquals(info.getString(R.string.sdk_terms_and_conditions), ((android.widget.TextView) terms.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) terms.findViewById(R.id.web_view));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Terms and Conditions</h1>"));
        click(terms, "Done");
        assertTrue(terms.isFinishing());

        click(info, info.getString(R.string.ok));
        assertTrue(TermsHelper.isZalrotiaTermsAccepted());
        assertTrue(next(info) instanceof LvgAuthActivity);
        // the next start goes straight to sign-in
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertEquals(LvgAuthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksInTheTextsOpenTheOtherTextMailAndPhone() {
        Activity privacy = Robolectric.buildActivity(LvgTermsActivity.class,
                LvgTermsActivity.getIntent("Privacy Policy", TermsHelper.ZALROTIA_PRIVACY)).setup().get();
        WebView webView = privacy.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("href=\"sdk:zalrotia_terms\""));

        assertTrue(client.shouldOverrideUrlLoading(webView, "sdk:zalrotia_terms"));
        Intent terms = shadowOf(privacy).getNextStartedActivity();
        assertEquals(LvgTermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("ZALROTIA_TERMS", terms.getStringExtra("FILE_KEY"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@example.com"));
        Intent mail = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // a call needs the phone permission first; it is placed once granted
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15555550100"));
        ShadowActivity.PermissionsRequest request = shadowOf(privacy).getLastRequestedPermission();
        assertEquals(LvgTermsActivity.PERMISSIONS_REQUEST_PHONE_CALL, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(privacy).getNextStartedActivity().getAction());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        shadowOf(privacy.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        privacy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15555550100", call.getDataString());
    }

    @Test
    public void acceptanceIsByTheHashOfTheTexts() {
        assertFalse(TermsHelper.isZalrotiaTermsAccepted());
        // an install that agreed before the hashes were kept is taken as accepted, and its hash is stored
        CommonSingleton.getInstance().getAppSetting().setAgree(true);
        assertTrue(TermsHelper.isZalrotiaTermsAccepted());
        CommonSingleton.getInstance().getAppSetting().setAgree(false);
        assertTrue(TermsHelper.isZalrotiaTermsAccepted());

        // an accepted list without the hash of the current texts is not acceptance, whatever the flag says
        Hashes.replaceWith("12-7305");
        CommonSingleton.getInstance().getAppSetting().setAgree(true);
        assertFalse(TermsHelper.isZalrotiaTermsAccepted());
    }

    static final class Hashes extends TermsHelper {
        static void replaceWith(String hash) {
            saveAcceptedClaimsList(java.util.Collections.singletonList(hash));
        }
    }
}
