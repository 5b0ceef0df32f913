package com.zalrotia.sdk2.activities;

import static com.zalrotia.sdk2.activities.SelfServiceStart.find;
import static com.zalrotia.sdk2.activities.SelfServiceStart.layout;
import static com.zalrotia.sdk2.activities.SelfServiceStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.services.statistic.UploadStatistic;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.StandIn;

/** Upload status, from the main screen's progress, over the claim's local upload rows. */
@RunWith(RobolectricTestRunner.class)
public class UploadStatusTest {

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
    public void progressOnTheMainScreenAndTheUploadStatusScreen() throws IOException {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        SelfServiceMainActivity main = SelfServiceStart.openClaim(1);
        UploadFiles file = addDocument(101, "estimate.pdf", 5 * 512 * 1024);
        // the claim's document waits for upload
        SelfServiceStart.waitFor(() -> text(main.findViewById(android.R.id.content), R.id.plusButtonAttachmentsTitle).equals("+ 1\n More"));

        // the upload job reports 40 % of the file
        EventUploadInfo.postEventUploadInfo(false, file, file.getFileSize() * 40 / 100);
        View progress = main.findViewById(R.id.progressUploadingFiles);
        SelfServiceStart.waitFor(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals("Uploaded 40%", text(progress, R.id.ufpvUploadingFilesTextLabel));

        progress.performClick();
        Activity status = SelfServiceStart.next();
        assertEquals(LvgUploadStatusActivity.class, status.getClass());
        ListView claims = status.findViewById(R.id.claim_lists);
        SelfServiceStart.waitFor(() -> claims.getAdapter().getCount() == 1);
        View claimRow = claims.getAdapter().getView(0, null, claims);
        assertEquals("John Doe", text(claimRow, R.id.tvClaim));
        assertEquals("0/1", text(claimRow, R.id.tvDate));
        assertEquals("0%", text(claimRow, R.id.tvProgress));
        assertTrue(text(claimRow, R.id.date).startsWith("Last Sync: "));

        RecyclerView files = status.findViewById(R.id.lvFiles);
        SelfServiceStart.waitFor(() -> files.getAdapter().getItemCount() == 1);
        layout(files);
        View fileRow = files.getChildAt(0);
        assertEquals("2.50 MB", text(fileRow, R.id.tvSize));
        assertEquals("0 %", text(fileRow, R.id.tvProgress));
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.sync_icon).getVisibility());

        // the upload service's statistic, polled by the widget every second
        UploadStatistic.getInstance().update();
        View widget = status.findViewById(R.id.swv_default_long_root);
        SelfServiceStart.waitFor(() -> text(widget, R.id.swv_long_tv_files_uploaded).equals("0 of 1 files"));
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals("0 b / 2.5 Mb", text(widget, R.id.swv_long_tv_files_megabytes));

        // sync now: the claim's files go first
        claimRow.findViewById(R.id.sync_icon).performClick();
        assertEquals(1000, UploadFiles.getClaimAttachments(101).get(0).getUploadPriority());
        // the preview opens the claim (after 3 s)
        claimRow.findViewById(R.id.imagePreview).performClick();
        SelfServiceStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfServiceMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1));
    }

    /** A document the customer picked, saved for upload as the gallery's save helper does. */
    private static UploadFiles addDocument(int ticketId, String name, int size) throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[size]);
        }
        AttachmentHelper.saveAttachmentInfoToDatabase(Claims.getClaimById(ticketId), picked.getPath(), name, size,
                "generic", null, "pdf", "application/pdf");
        EventUpdateUI.postUISaveFileStopped(null);
        return UploadFiles.getClaimAttachments(ticketId).get(0);
    }
}
