package com.zalrotia.sdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.server.StandIn;

/** J30: files queued by the app go to S3 through the periodic job and the upload service. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Stage.server();
        Stage.signIn();
    }

    @Test
    public void anAttachmentGoesUpThroughTheJobAndTheUploadService() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertNotNull("the App plans the upload job at start", job);
        assertTrue(job.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());

        Claims claim = Stage.claim(101);
        File file = Stage.mediaFile("estimate.pdf", 3000);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), "estimate.pdf", file.length(), "generic", null, "pdf", "application/pdf");

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Stage.startedUploadService();
        assertEquals(777, shadowOf(service.get()).getLastForegroundNotificationId());

        Stage.await("the server confirms the upload", () -> "uploaded".equals(state(attachment("estimate.pdf"))));
        JsonObject row = attachment("estimate.pdf");
        assertEquals(101, row.get("ticket_id").getAsInt());
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.store.objects.get("claims-uploads/" + row.get("uploading_key").getAsString()));
        Stage.await("the upload progress reaches the server", () -> attachment("estimate.pdf").get("upload_progress").getAsInt() == 100);
        Stage.await("the file leaves the queue", () -> UploadFiles.getAllUploadingFiles().isEmpty());
        assertEquals(1, Claims.getClaimById(101).getUploadedFiles());
        Stage.await("the stop broadcast takes the service out of the foreground", () -> shadowOf(service.get()).isForegroundStopped());

        Thread loop = thread("UploadOfflineFile");
        assertTrue(loop.isAlive());
        Stage.stop(service);
        loop.join(5000);
        assertFalse("the loop thread ends with the service", loop.isAlive());
    }

    private JsonObject attachment(String name) {
        return server.store.table("attachments").first("file_name", name);
    }

    static String state(JsonObject row) {
        return row == null || !row.has("state") ? null : row.get("state").getAsString();
    }

    static Thread thread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName()) && t.isAlive()) return t;
        }
        throw new AssertionError("no thread " + name);
    }
}
