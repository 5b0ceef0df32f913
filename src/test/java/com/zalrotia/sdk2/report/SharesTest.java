package com.zalrotia.sdk2.report;

import static com.zalrotia.sdk2.activities.SelfServiceStart.next;
import static com.zalrotia.sdk2.activities.SelfServiceStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgShareActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StandIn;

/**
 * The shares of a claim from its main screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SharesTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = ClaimFlow.server();
    }

    @After
    public void tearDown() {
        ClaimFlow.forgetFileRoots();
    }

    @Test
    public void sharesAreAddedListedAndRemoved() {
        SelfServiceMainActivity main = ClaimFlow.open(server);
        main.findViewById(R.id.shareButton).performClick();
        LvgShareActivity screen = next();
        waitFor(() -> count(screen) == 0);

        // recipients with a message
        ((EditText) screen.findViewById(R.id.email)).setText("ann@example.com, bob@example.com");
        ((EditText) screen.findViewById(R.id.message)).setText("My claim");
        shareButton(screen).performClick();
        // the list is made again from the server
        waitFor(() -> count(screen) == 2);
        ListView list = screen.findViewById(R.id.shared_lv);
        List<JsonObject> shares = server.store.table("shares").where("ticket_id", ClaimFlow.TICKET);
        assertEquals(2, shares.size());
        assertEquals("My claim", shares.get(0).get("message").getAsString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann@example.com", ((TextView) row.findViewById(R.id.email)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.customerN)).getText().toString());

        // the first one removed
        row.findViewById(R.id.close_box).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("bob@example.com", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.email)).getText().toString());
        assertEquals(1, server.store.table("shares").where("ticket_id", ClaimFlow.TICKET).size());
        assertEquals(screen.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());

        // a bad address is refused before anything is sent
        ((EditText) screen.findViewById(R.id.email)).setText("ann@example.com nobody");
        shareButton(screen).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("share_error") != null);
        assertEquals(1, server.store.table("shares").where("ticket_id", ClaimFlow.TICKET).size());
    }

    private static int count(LvgShareActivity screen) {
        ListView list = screen.findViewById(R.id.shared_lv);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static Button shareButton(LvgShareActivity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) return (Button) root.getChildAt(i);
        }
        throw new AssertionError("no share button");
    }
}
