package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotia.sdk.activities.LvgUploadFilesActivity;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgMainActivity;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.example.PlayServicesShadow;

/** The upload queue screen lists the waiting files with their progress and error labels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class UploadQueueScreenTest {

    private Claims claim;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        Screens.signIn();
        claim = Screens.claim(101);
        claim.setClaimNumber("CLM-1001");
        claim.save();
    }

    @Test
    public void theScreenFollowsTheUploadUntilTheQueueIsEmpty() throws Exception {
        queue("estimate.pdf", 2048);
        LvgUploadFilesActivity screen = Screens.open(LvgUploadFilesActivity.class,
                LvgUploadFilesActivity.getIntent(RuntimeEnvironment.getApplication())).get();
        assertEquals(Arrays.asList("Attachment CLM-1001 0.00 MB 0 %"), rows(screen));

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        Screens.waitFor("the list gives way to the empty text", () -> screen.findViewById(R.id.tvNoFiles).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lvFiles).getVisibility());
        Screens.stop(service);

        screen.findViewById(R.id.btnBack).performClick();
        // back to the host app's start screen (its configuration's splash: the claims)
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LvgMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowsShowProgressAndErrorLabels() throws Exception {
        UploadFiles half = queue("half.pdf", 2000);
        half.setOffset(1000);
        half.setStatus(UploadFiles.STATUS_UPLOADING);
        half.save();
        queue("gone.pdf", 100).saveNewStatus(UploadFiles.STATUS_FILE_NOT_FOUND);
        queue("failed.pdf", 100).saveNewStatus(UploadFiles.STATUS_FILE_UNKNOWN_ERROR);
        queue("ticket.pdf", 100).saveNewStatus(UploadFiles.STATUS_FILE_TICKET_SYNC_ERROR);
        PhotoFiles photo = new PhotoFiles();
        photo.setPath(Screens.mediaFile("IMG_20240502_101500_000.jpg", 1000).getPath());
        photo.setTicketId(101);
        photo.setFileSize(1000);
        photo.setCreateDateTime(System.currentTimeMillis());
        photo.save();

        LvgUploadFilesActivity screen = Screens.open(LvgUploadFilesActivity.class,
                LvgUploadFilesActivity.getIntent(RuntimeEnvironment.getApplication())).get();
        assertEquals(Arrays.asList(
                "Photo Claim #101 0.00 MB ",
                "Attachment CLM-1001 0.00 MB 50 %",
                "Attachment CLM-1001 0.00 MB Not found",
                "Attachment CLM-1001 0.00 MB Error",
                "Attachment CLM-1001 0.00 MB Ticket error"), rows(screen));
    }

    @After
    public void tearDown() {
        Screens.closeScreens();
    }

    private UploadFiles queue(String name, int size) throws Exception {
        File file = Screens.mediaFile(name, size);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), name, file.length(), "generic", null, "pdf", "application/pdf");
        return UploadFiles.getUploadFileByPath(file.getPath());
    }

    /** Type, claim, size and progress of each row as the list shows them. */
    private static List<String> rows(LvgUploadFilesActivity screen) {
        ListView list = screen.findViewById(R.id.lvFiles);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvType) + " " + text(row, R.id.tvClaim) + " " + text(row, R.id.tvSize) + " " + text(row, R.id.tvProgress));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
