package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.ActivitySearchScreen;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.SearchResultsActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

/** Find my claims: the entry is sent to send_deeplink and the results screen shows the count; bad entries alert. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private StandIn server;
    private ActivitySearchScreen search;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
        Robolectric.setupActivity(LvgBaseSplashActivity.class);
        // With nothing stored, the splash leads to this screen.
        search = SelfServiceStart.next(ActivitySearchScreen.class);
    }

    @After
    public void tearDown() {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void theSearchSendsTheEntryAndShowsTheCount() {
        // Switches the entry to email. The phone test below relies on phone being the mode in use
        // without this click.
        search.findViewById(R.id.btnEmail).performClick();
        ((EditText) search.findViewById(R.id.etEmail)).setText("john.doe@example.com");
        search.findViewById(R.id.btSearch).performClick();

        SearchResultsActivity results = SelfServiceStart.next(SearchResultsActivity.class);
        assertEquals("2 claims were found", text(results, R.id.tvClaimsWereFound));
        assertEquals("A link to your claims was sent to john.doe@example.com.", text(results, R.id.tvSearchResults));
        assertEquals("john.doe@example.com", server.store.outbox.get(0).get("to").getAsString());

        results.findViewById(R.id.tvResend).performClick();
        SelfServiceStart.waitFor(() -> "Deep link was resent".equals(ShadowToast.getTextOfLatestToast()));
        // A resend sends the link again, so the outbox grows to two messages. The toast and the
        // send are awaited separately.
        SelfServiceStart.waitFor(() -> server.store.outbox.size() == 2);
    }

    @Test
    public void anEmptyEntryShowsItsAlertAndSendsNothing() {
        search.findViewById(R.id.btnEmail).performClick();
        // An empty entry is refused on the screen itself. The alert is read right after the click,
        // with no wait.
        search.findViewById(R.id.btSearch).performClick();
        assertEquals("Please enter your email.", SelfServiceStart.alert());
        SelfServiceStart.ok();

        search.findViewById(R.id.btnPhone).performClick();
        ((EditText) search.findViewById(R.id.etPhone)).setText("123");
        search.findViewById(R.id.btSearch).performClick();
        assertEquals("Please enter a valid phone number.", SelfServiceStart.alert());
        SelfServiceStart.ok();

        // Neither refusal starts a screen or sends a message.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.store.outbox.isEmpty());
    }

    @Test
    public void aPhoneIsSentWithTheCountryCodePicked() {
        ((CountryCodePicker) search.findViewById(R.id.ccp)).setCountryForNameCode("US");
        ((EditText) search.findViewById(R.id.etPhone)).setText("2175550123");
        search.findViewById(R.id.btSearch).performClick();

        SearchResultsActivity results = SelfServiceStart.next(SearchResultsActivity.class);
        assertEquals("2 claims were found", text(results, R.id.tvClaimsWereFound));
        // The picked country's code is put before the number without a plus sign: 1 + 2175550123 =
        // 12175550123.
        assertEquals("12175550123", server.store.outbox.get(0).get("to").getAsString());
    }

    @Test
    public void anUnknownCustomerAlertsAndNothingIsSent() {
        search.findViewById(R.id.btnEmail).performClick();
        ((EditText) search.findViewById(R.id.etEmail)).setText("nobody@example.com");
        search.findViewById(R.id.btSearch).performClick();

        // the search screen shows the auth service's message itself
        SelfServiceStart.waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("search_screen_error") != null);
        assertEquals("Customer not found", SelfServiceStart.alert());
        SelfServiceStart.ok();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.store.outbox.isEmpty());
    }

    private static String text(SearchResultsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
