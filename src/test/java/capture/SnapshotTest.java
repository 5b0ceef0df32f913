package capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StandIn;

/** A snapshot during the stream, by tap or at the viewer's request, becomes a photo of the claim on the server. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Capture.customerOnHerClaim();
    }

    @After
    public void tearDown() {
        Capture.endProcess();
    }

    @Test
    public void theSnapshotButtonsPhotoReachesTheServerAndS3() throws Exception {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        JsonObject video = Capture.awaitHeartbeat(server);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8568);
        here.setLongitude(151.2153);
        shadowOf(screen.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Capture.tap(screen, R.id.snapshot);
        Capture.idleUntil("the photo row", () -> PhotoFiles.getCount() == 1);

        PhotoFiles photo = PhotoFiles.selectAll().get(0);
        // the place where it was taken, south and east, in the JPEG's GPS tags
        double[] place = new ExifInterface(photo.getPath()).getLatLong();
        assertNotNull("the photo's place", place);
        assertEquals(-33.8568, place[0], 1e-4);
        assertEquals(151.2153, place[1], 1e-4);
        assertEquals(Integer.valueOf(Capture.TICKET), photo.getTicketId());
        assertEquals(video.get("uuid_hash").getAsString(), photo.getVideoUUID());
        assertEquals(CommonSingleton.getInstance().getDemonstration().getDemonstrationUUID(), photo.getDemonstrationUUID());
        assertNotNull("offset in the video", photo.getPosition());
        // a JPEG of the snapshot size the settings give (snapshot_resolution_hd)
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), jpeg);
        byte[] start = Files.readAllBytes(new File(photo.getPath()).toPath());
        assertEquals("JPEG", (byte) 0xFF, start[0]);
        assertEquals("JPEG", (byte) 0xD8, start[1]);
        assertEquals(1280, jpeg.outWidth);
        assertEquals(720, jpeg.outHeight);

        // leaving the screen hands the photo on to the upload service: the server has the photo, S3 the JPEG
        Capture.tap(screen, R.id.stream_btn);
        SelfServiceStart.leave(screen);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        // the service prepares and sends the stream's snapshots on its pass of every minute
        Capture.idleUntil("the server's photo", 90, () -> photoRow() != null && "uploaded".equals(photoRow().get("state").getAsString()));
        JsonObject row = photoRow();
        assertEquals(Capture.TICKET, server.store.table("demonstrations").get(row.get("demonstration_id").getAsInt()).get("ticket_id").getAsInt());
        assertNotNull("the thumbnail came with the photo", server.store.contentBytes.get(row.get("content_id").getAsInt()));
        assertArrayEquals(start, server.store.objects.get("claims-uploads/" + row.get("uploading_key").getAsString()));
        String path = photo.getPath();
        Capture.idleUntil("the photo kept as a synchronized file", () -> PhotoFiles.getCount() == 0
                && UploadFiles.getUploadFileByPath(path) != null && UploadFiles.getUploadFileByPath(path).getStatus() == UploadFiles.STATUS_SYNCHRONIZED);
        Screens.stop(service);
    }

    @Test
    public void viewerAsksForASnapshotThroughTheHeartbeat() {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        JsonObject video = Capture.awaitHeartbeat(server);
        server.store.remoteAction(video.get("uuid_hash").getAsString(), "snapshoter_take");
        Capture.idleUntil("the photo row", () -> PhotoFiles.getCount() == 1);
        assertEquals(video.get("uuid_hash").getAsString(), PhotoFiles.selectAll().get(0).getVideoUUID());
        assertTrue(CommonSingleton.getInstance().isStreaming());
    }

    private JsonObject photoRow() {
        return server.store.table("photos").first("ticket_id", Capture.TICKET);
    }
}
