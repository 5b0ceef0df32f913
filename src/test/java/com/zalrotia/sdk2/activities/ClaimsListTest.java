package com.zalrotia.sdk2.activities;

import static com.zalrotia.sdk2.activities.SelfServiceStart.find;
import static com.zalrotia.sdk2.activities.SelfServiceStart.layout;
import static com.zalrotia.sdk2.activities.SelfServiceStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIn;

/** The self-service claims list the launcher opens with a stored self-service session. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsListTest {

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
    public void listShowsTheCustomersClaimsNewestFirstAndOpensOne() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        Activity screen = SelfServiceStart.launch();
        assertEquals(SelfServiceClaimsActivity.class, screen.getClass());
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the title takes the ticket label of the server settings
        assertEquals("My Claim", find(screen.findViewById(android.R.id.content), android.widget.TextView.class).getText().toString());
        layout(list);

        View first = list.getChildAt(0);
        assertEquals("John Doe", text(first, R.id.tvClaimName));
        assertTrue(text(first, R.id.tvClaimDate).endsWith("ago"));
        assertEquals("Ann Carter", text(first, R.id.tvOwnerName));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvNoContent).getVisibility());
        assertEquals("No content", text(first, R.id.tvNoContent));
        assertEquals(View.GONE, first.findViewById(R.id.ivClaimContent).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tvStatus).getVisibility());

        first.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfServiceMainActivity.class.getName(), opened.getComponent().getClassName());
        // 102 was made after 101
        assertEquals(102, opened.getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1));
        SelfServiceMainActivity main = (SelfServiceMainActivity) SelfServiceStart.start(opened);
        // more than one claim: the main screen leads back to the list
        assertEquals(View.VISIBLE, main.findViewById(R.id.backButton).getVisibility());
    }

    @Test
    public void aSingleClaimOpensAtOnce() {
        SelfServiceStart.openLinkOf(server, "mary.major@example.com");
        Activity list = SelfServiceStart.launch();
        SelfServiceStart.waitFor(list::isFinishing);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(103, opened.getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1));
        SelfServiceMainActivity main = (SelfServiceMainActivity) SelfServiceStart.start(opened);
        assertEquals(View.GONE, main.findViewById(R.id.backButton).getVisibility());
    }

    @Test
    public void aClosedClaimThatIsNotServedShowsClosedAndDoesNotOpen() {
        JsonObject ticket = server.store.table("tickets").get(102);
        ticket.addProperty("status", 300);
        ticket.addProperty("do_not_serve_closed_tickets", true);
        server.store.table("tickets").get(101).addProperty("status", 300);
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        AppCompatActivity screen = (AppCompatActivity) SelfServiceStart.launch();
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);

        View closed = list.getChildAt(0);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tvStatus).getVisibility());
        assertEquals("Closed", text(closed, R.id.tvStatus));
        int grey = screen.getColor(R.color.closed_ticket_background_color);
        assertEquals(grey, ((ColorDrawable) closed.findViewById(R.id.rootView).getBackground()).getColor());
        closed.performClick();
        SelfServiceStart.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("closed_ticket") != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // closed but served: an ordinary row that opens
        View served = list.getChildAt(1);
        assertEquals(View.GONE, served.findViewById(R.id.tvStatus).getVisibility());
        served.performClick();
        assertEquals(101, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1));
    }

    @Test
    public void anExpiredLinkEndsTheSessionAndLeadsToTheSearch() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        for (JsonObject auth : server.store.table("self_service_auths").all()) {
            auth.addProperty("expires", System.currentTimeMillis() - 1000);
        }
        AppCompatActivity list = (AppCompatActivity) SelfServiceStart.launch();
        SelfServiceStart.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("global_error_alert") != null);
        android.app.Dialog alert = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("global_error_alert")).getDialog();
        assertEquals("Self-service link expired or invalid",
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(SessionPrefs.getSession());

        alert.findViewById(android.R.id.button1).performClick();
        SelfServiceStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ActivitySearchScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
