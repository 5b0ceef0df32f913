package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.dialog;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.type;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.LvgNewClaimActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.ticket.SourceTag;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** A new claim from the inspector's menu, created online or kept on the device, then streamed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = Screens.PHONE)
public class NewClaimTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        TermsHelper.setZalrotiaTermsAccepted();
    }

    private Activity newClaimForm() {
        Activity main = Screens.signInOnline();
        waitFor("the claims", () -> texts(main).contains("Assigned"));
        InspectorMainTest.menu(main, R.string.nav_menu_new_claim);
        Activity form = next(main);
        assertTrue(form instanceof LvgNewClaimActivity);
        return form;
    }

    private static void fill(Activity form, String reference, String first, String last) {
        type(form, R.id.external_ticket_id_input, reference);
        type(form, R.id.first_name_input, first);
        type(form, R.id.last_name_input, last);
        type(form, R.id.address_input, "7 Birch Road");
        type(form, R.id.city_input, "Springfield");
        type(form, R.id.state_input, "IL");
        type(form, R.id.zip_input, "62702");
    }

    @Test
    public void aClaimCreatedOnlineIsStreamed() {
        Activity form = newClaimForm();
        assertTrue(texts(form).contains("New Claim"));
        Spinner tags = form.findViewById(R.id.source_tags_list);
        assertEquals("Roof", ((SourceTag) tags.getSelectedItem()).getName());
        fill(form, "CLM-2001", "Eve", "Stone");
        click(form, "Create");

        Intent stream = Screens.waitForStart(form);
        assertEquals(StreamActivityPRO.class.getName(), stream.getComponent().getClassName());
        assertTrue(form.isFinishing());
        JsonObject created = server.store.table("tickets").first("reference_uid", "CLM-2001");
        JsonObject customer = server.store.table("customers").get(created.get("customer_id").getAsInt());
        assertEquals("Stone", customer.get("last_name").getAsString());
        assertEquals("7 Birch Road", customer.get("address").getAsString());
        assertEquals("Roof", created.getAsJsonObject("source_tag").get("name").getAsString());
        // the stream screen opens on the new claim, kept on the device
        Claims claim = Claims.getSelectedCurrentTicket();
        assertEquals(created.get("id").getAsInt(), claim.getTicketId());
        assertEquals("Eve", claim.getFirstName());
    }

    @Test
    public void namesAndTheReferenceFormatAreCheckedAndWithoutNetworkTheClaimIsKeptOnTheDevice() {
        server.store.settings().addProperty("ticket_slug_regexp", "CLM-\\d{4}");
        Activity form = newClaimForm();
        fill(form, "CLM-2002", "Eve", " ");
        click(form, "Create");
        assertTrue(texts(dialog()).contains(form.getString(R.string.fill_out_fields_or_use_skip)));
        click(dialog(), form.getString(R.string.ok));

        fill(form, "2002", "Eve", "Stone");
        click(form, "Create");
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(form.getString(R.string.error_invalid) + " Claim number"));
        click(dialog(), form.getString(R.string.ok));
        assertNull(shadowOf(form).getNextStartedActivity());
        type(form, R.id.external_ticket_id_input, "CLM-2002");

        shadowOf(form.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(form, R.id.last_name_input, "Stone");
        click(form, "Create");
        click(dialog(), form.getString(R.string.ok));

        assertEquals(StreamActivityPRO.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Claims claim = Claims.getSelectedCurrentTicket();
        assertTrue(claim.isLocal());
        assertEquals("CLM-2002", claim.getReferenceUID());
        assertEquals("Stone", claim.getLastName());
        assertNull(server.store.table("tickets").first("reference_uid", "CLM-2002"));
    }
}
