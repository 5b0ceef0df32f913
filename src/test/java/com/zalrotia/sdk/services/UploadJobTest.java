package com.zalrotia.sdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.services.Events.EventSortFiles;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** Files queued by the app go up through the periodic job and the upload service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class UploadJobTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
    }

    @Test
    public void thePlannedJobRunsTheUploadServiceInTheForegroundUntilTheQueueIsEmpty() throws Exception {
        Screens.signIn();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertNotNull("the App plans the upload job at start", job);
        assertTrue(job.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());

        Claims claim = Screens.claim(101);
        File file = Screens.mediaFile("estimate.pdf", 3000);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), "estimate.pdf", file.length(), "generic", null, "pdf", "application/pdf");

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        assertEquals(777, shadowOf(service.get()).getLastForegroundNotificationId());

        // the file's way to S3 and the server: AddFilesTest
        Screens.waitFor("the upload progress reaches the server", () -> attachment("estimate.pdf") != null
                && attachment("estimate.pdf").has("upload_progress") && attachment("estimate.pdf").get("upload_progress").getAsInt() == 100);
        Screens.waitFor("the file leaves the queue", () -> UploadFiles.getAllUploadingFiles().isEmpty());
        Screens.waitFor("the stop broadcast takes the service out of the foreground", () -> shadowOf(service.get()).isForegroundStopped());
        // the claim counts the file after it leaves the queue, before the stop broadcast
        assertEquals(1, Claims.getClaimById(101).getUploadedFiles());

        Thread loop = thread("UploadOfflineFile");
        assertTrue(loop.isAlive());
        Screens.stop(service);
        loop.join(5000);
        assertFalse("the loop thread ends with the service", loop.isAlive());
    }

    @Test
    public void aRecordedVideoGetsItsServerObjectsAndResumesItsPartsAfterTheQueueIsResorted() throws Exception {
        Screens.signIn();
        Screens.claim(101);
        Claims.setSelectCurrentTicketId(101);
        File video = recording("VID_20240502_101500.mp4", BaseUploadService.PART_SIZE + 4096);
        byte[] bytes = Files.readAllBytes(video.toPath());
        UploadFiles.saveVideoAsUploadFile(video, -1, null);
        Screens.waitFor("the recording is queued", () -> UploadFiles.getAllUploadingFiles().size() == 1);

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        // the upload screen re-sorts the queue: the running upload stops after its part and resumes
        EventSortFiles.postStartProcessFile();

        Screens.waitFor("the server confirms the video", () -> "uploaded".equals(state(server.store.table("videos").first("ticket_id", 101))));
        JsonObject row = server.store.table("videos").first("ticket_id", 101);
        JsonObject demonstration = server.store.table("demonstrations").get(row.get("demonstration_id").getAsInt());
        assertEquals(101, demonstration.get("ticket_id").getAsInt());
        String key = "claims-uploads/" + row.get("uploading_key").getAsString();
        assertArrayEquals(bytes, server.store.objects.get(key));
        assertFalse("the upload stopped after a part for the re-sort", BaseUploadService.isUpdateQueryNeeded.get());
        List<String> requests = new ArrayList<>();
        for (String r : server.store.s3Requests) if (r.contains(key)) requests.add(r);
        assertEquals(Arrays.asList("POST " + key + " uploads", "PUT " + key + " part 1", "PUT " + key + " part 2",
                "POST " + key + " complete"), requests);
        Screens.stop(service);
    }

    @Test
    public void wifiOnlySyncHoldsFilesOnMobileDataUntilWifiComesBack() throws Exception {
        Screens.signIn();
        CommonSingleton.getInstance().getAppSetting().setWifiSync(true);
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        queue(Screens.claim(101), "report.pdf");

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        Screens.settle();
        assertNull(attachment("report.pdf"));
        assertTrue(server.store.objects.isEmpty());
        assertEquals(UploadFiles.STATUS_PREPARE, UploadFiles.getAllUploadingFiles().get(0).getStatus());

        Screens.network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor("the service asks for a new start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Screens.restart(service, 2);
        Screens.waitFor("on Wi-Fi the file goes up", () -> "uploaded".equals(state(attachment("report.pdf"))));
        Screens.stop(service);
    }

    @Test
    public void onMobileDataOnlyFilesDueByTheDailySyncTimeOrMarkedUrgentGoUp() throws Exception {
        JsonObject settings = server.store.settings();
        settings.addProperty("sync_override_enabled", true);
        settings.addProperty("sync_override_daily_time_enabled", true);
        settings.addProperty("sync_override_daily_time", "00:00");
        Screens.signIn();
        CommonSingleton.getInstance().getAppSetting().setWifiSync(true);
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        Claims claim = Screens.claim(101);
        UploadFiles yesterday = queue(claim, "yesterday.pdf");
        yesterday.setCreateDateTime(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        yesterday.save();
        queue(claim, "today.pdf");
        UploadFiles urgent = queue(claim, "urgent.pdf");
        urgent.setUploadPriority(UploadFiles.PRIORITY_UPLOAD_OVER_WI_FI);
        urgent.save();

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        Screens.waitFor("yesterday's file is due", () -> "uploaded".equals(state(attachment("yesterday.pdf"))));
        Screens.waitFor("the urgent file goes anyway", () -> "uploaded".equals(state(attachment("urgent.pdf"))));
        Screens.settle();
        assertNull("today's file waits for Wi-Fi or the next sync time", attachment("today.pdf"));
        Screens.stop(service);
    }

    /** An MP4 as the recorder leaves it before its movie box: a file type box and the media data. */
    private static File recording(String name, int size) throws Exception {
        File file = Screens.mediaFile(name, size);
        byte[] data = Files.readAllBytes(file.toPath());
        ByteBuffer mp4 = ByteBuffer.wrap(data);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isomiso2".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(size - 24).put("mdat".getBytes(StandardCharsets.US_ASCII));
        Files.write(file.toPath(), data);
        return file;
    }

    private static UploadFiles queue(Claims claim, String name) throws Exception {
        File file = Screens.mediaFile(name, 2048);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), name, file.length(), "generic", null, "pdf", "application/pdf");
        return UploadFiles.getUploadFileByPath(file.getPath());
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
