package com.zalrotia.sdk2.activities;

import static com.zalrotia.sdk2.activities.SelfServiceStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.dialog.ClaimContactDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StandIn;

/** Reaching the claim's contact from its main screen: e-mail, and the contact dialog (SMS, e-mail, call). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
    public void emailAndTheContactDialogFireTheirIntents() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceMainActivity main = SelfServiceStart.openClaim(1);

        main.findViewById(R.id.emailButton).performClick();
        assertMailTo(next(), "inspector@example.com");

        // without a connection there is no VoIP call: the phone button offers the contact dialog
        List<JsonObject> link = SelfServiceStart.offline(server);
        try {
            main.findViewById(R.id.phoneButton).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ClaimContactDialog);
            View box = dialog.findViewById(android.R.id.content);
            assertEquals("Owner: ", text(box, R.id.estimator_tv));
            assertEquals("Ann Carter", text(box, R.id.estimator_name));

            dialog.findViewById(R.id.message_box).performClick();
            Intent sms = next();
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:+15555550100", sms.getData().toString());
            assertEquals("", sms.getStringExtra("sms_body"));

            dialog.findViewById(R.id.email_box).performClick();
            assertMailTo(next(), "inspector@example.com");

            dialog.findViewById(R.id.call_box).performClick();
            assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
            assertNull(next());
        } finally {
            SelfServiceStart.online(link);
        }
        // connected again, the dialog's call goes to the dialer
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.call_box).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15555550100", dial.getData().getSchemeSpecificPart());
        assertFalse(dialog.isShowing());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertMailTo(Intent chooser, String address) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(address, mail.getData().getSchemeSpecificPart());
    }
}
