package com.zalrotia.sdk2.report;

import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.helpers.ReportDownloadHelper;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubs.server.StandIn;

/**
 * The report tests' server and claim: the claim's main screen is reached as in {@link SelfServiceStart#open}.
 */
final class ClaimFlow {

    static final int TICKET = SelfServiceStart.TICKET;

    private ClaimFlow() {
    }

    static StandIn server() throws Exception {
        StandIn server = SelfServiceStart.server();
        // a fresh process: the download helper's state of an earlier test (report ids of a reset server) is gone
        ReflectionHelpers.setStaticField(ReportDownloadHelper.class, "sInstance", null);
        forgetFileRoots();
        return server;
    }

    /** FileProvider keeps the roots it found per process, while each test has its own app directories. */
    static void forgetFileRoots() {
        // Clearing the cache makes the next FileProvider lookup read this test's directories
        // again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A photo the server already holds for the claim (as an earlier upload left it). */
    static String serverPhoto(StandIn server, String title) {
        JsonObject content = new JsonObject();
        content.addProperty("object", "claims-uploads/photos/" + title + ".jpg");
        // The token is "t" plus the title, e.g. "Roof" gives "tRoof". The uuid "uuid-Roof" is what
        // reports refer to.
        content.addProperty("token", "t" + title);
        content.addProperty("file_name", title + ".jpg");
        server.store.table("contents").add(content);
        server.store.objects.put(content.get("object").getAsString(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        JsonObject photo = new JsonObject();
        photo.addProperty("ticket_id", TICKET);
        photo.addProperty("uuid_hash", "uuid-" + title);
        photo.addProperty("type", "image");
        photo.addProperty("title", title);
        photo.addProperty("created_at", "2024-05-05T10:00:00.000+0000");
        photo.add("content_id", content.get("id"));
        server.store.table("photos").add(photo);
        return "uuid-" + title;
    }

    /** Opens the customer's link and returns the claim's main screen once its details are shown. */
    static SelfServiceMainActivity open(StandIn server) {
        // Both must hold: the toolbar title is filled and the claim's details are answered, or
        // screens opened from here would lack them.
        return SelfServiceStart.open(server, main -> ((TextView) main.findViewById(R.id.toolbarTitle)).length() > 0
                && SelfServiceStart.detailsAnswered(TICKET));
    }
}
