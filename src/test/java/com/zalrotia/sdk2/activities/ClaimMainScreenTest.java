package com.zalrotia.sdk2.activities;

import static com.zalrotia.sdk2.activities.SelfServiceStart.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.StandIn;

/** The claim main screen, opened from the claims list. */
@RunWith(RobolectricTestRunner.class)
public class ClaimMainScreenTest {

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
    public void mainScreenShowsTheClaimItsContactContentAndNotes() {
        addMedia("photos", 101, "roof.jpg", null);
        addMedia("videos", 101, "walk.mp4", null);
        addMedia("attachments", 101, "estimate.pdf", "application/pdf");
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceMainActivity main = SelfServiceStart.openClaim(1);
        View root = main.findViewById(android.R.id.content);

        assertEquals("John Doe", text(root, R.id.toolbarTitle));
        assertEquals("My Claim", text(root, R.id.tvMyClaim));
        assertEquals("John Doe", text(root, R.id.customerName));
        assertEquals("12 Elm Street, Springfield, IL 62701", text(root, R.id.customerAddress));
        assertEquals("Ann Carter - Point of contact", text(root, R.id.contactName));
        assertEquals("Example Mutual", text(root, R.id.contactFirm));
        // the notes come with the claim's details, which arrive after the screen opens
        SelfServiceStart.waitFor(() -> "Notes (2)".equals(text(root, R.id.tvNotesTitle)));
        // live stream on in the settings, VoIP on in the app
        assertEquals("Connect and stream", text(root, R.id.tvRecordLiveVideoName));
        assertEquals(View.GONE, root.findViewById(R.id.progressUploadingFiles).getVisibility());

        SelfServiceStart.waitFor(() -> ((RecyclerView) root.findViewById(R.id.photoList)).getAdapter().getItemCount() == 1);
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.videoList)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.attachmentList)).getAdapter().getItemCount());
        assertEquals("+ 1\n More", text(root, R.id.plusButtonPicturesTitle));
        assertEquals(View.GONE, root.findViewById(R.id.ivPlusPictures).getVisibility());
        assertEquals("+ 1\n More", text(root, R.id.plusButtonVideoTitle));
        assertEquals("+ 1\n More", text(root, R.id.plusButtonAttachmentsTitle));
        assertEquals(View.VISIBLE, root.findViewById(R.id.reviewRoot).getVisibility());
    }

    @Test
    public void theContactShowsOnceTheClaimHasOne() {
        server.store.table("tickets").get(101).remove("owner_id");
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceMainActivity main = SelfServiceStart.openClaim(1);
        View root = main.findViewById(android.R.id.content);
        assertEquals(View.GONE, root.findViewById(R.id.contactInfoRoot).getVisibility());

        // an adjuster takes the claim: back on the screen, the contact shows
        server.store.table("tickets").get(101).addProperty("owner_id", 1);
        SelfServiceStart.leave(main);
        SelfServiceStart.comeBack(main);
        SelfServiceStart.waitFor(() -> root.findViewById(R.id.contactInfoRoot).getVisibility() == View.VISIBLE);
        assertEquals("Ann Carter - Point of contact", text(root, R.id.contactName));
    }

    @Test
    public void flowLabelFollowsTheSettingsAndTheClaimsVideoCapture() {
        server.store.settings().addProperty("live_stream_in_self_service", "disabled");
        server.store.table("tickets").get(102).addProperty("video_capture", "online");
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceMainActivity online = SelfServiceStart.openClaim(0);
        assertEquals("Take photos", text(online.findViewById(android.R.id.content), R.id.tvRecordLiveVideoName));
        // nothing uploaded yet: no review block, the "+" in place of the counts
        assertEquals(View.GONE, online.findViewById(R.id.reviewRoot).getVisibility());
        assertEquals(View.VISIBLE, online.findViewById(R.id.ivPlusPictures).getVisibility());
        online.finish();

        SelfServiceMainActivity both = (SelfServiceMainActivity) SelfServiceStart.start(
                new android.content.Intent(online, SelfServiceMainActivity.class)
                        .putExtra(com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity.EXTRA_TICKET_ID, 101));
        SelfServiceStart.waitFor(() -> text(both.findViewById(android.R.id.content), R.id.tvRecordLiveVideoName).equals("Record video"));
    }

    @Test
    public void offlineTheScreenShowsTheStoredCopy() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceStart.openClaim(1).finish();
        List<JsonObject> link = SelfServiceStart.offline(server);
        try {
            SelfServiceMainActivity main = SelfServiceStart.openClaim(1);
            View root = main.findViewById(android.R.id.content);
            assertEquals("John Doe", text(root, R.id.customerName));
            // the notes come with the claim's details, which arrive after the screen opens
        SelfServiceStart.waitFor(() -> "Notes (2)".equals(text(root, R.id.tvNotesTitle)));
            assertEquals("Connect and stream", text(root, R.id.tvRecordLiveVideoName));
        } finally {
            SelfServiceStart.online(link);
        }
    }

    /** A file of the claim on the server, as an upload leaves it (content with its bytes in the bucket). */
    private void addMedia(String table, int ticketId, String fileName, String mimeType) {
        JsonObject content = new JsonObject();
        String object = "claims-uploads/" + table + "/" + fileName;
        content.addProperty("object", object);
        content.addProperty("token", "t" + fileName.hashCode());
        content.addProperty("file_name", fileName);
        server.store.table("contents").add(content);
        server.store.objects.put(object, fileName.getBytes(StandardCharsets.UTF_8));
        JsonObject row = new JsonObject();
        row.addProperty("ticket_id", ticketId);
        row.add("content_id", content.get("id"));
        row.addProperty("uuid_hash", "u" + Math.abs(fileName.hashCode()));
        row.addProperty("title", fileName);
        row.addProperty("file_name", fileName);
        row.addProperty("mime_type", mimeType);
        row.addProperty("state", "uploaded");
        row.addProperty("created_at", "2024-05-05T10:00:00.000+0000");
        row.addProperty("taken_at", "2024-05-05T10:00:00.000+0000");
        server.store.table(table).add(row);
    }
}
