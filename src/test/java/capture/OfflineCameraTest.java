package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.activeandroid.query.Select;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.camera2.Sdk3CameraActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline camera (camera2 on Robolectric's camera shadows) records a video that is kept for upload,
 * switches the torch and returns its result. Robolectric's ImageReader gives JPEG images no planes, so the
 * camera's snapshots can't be taken here.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCameraTest {

    @Before
    public void setUp() throws Exception {
        // the claim's video is recorded, not streamed
        Capture.customerOnHerClaim(store -> store.table("tickets").get(Capture.TICKET).addProperty("video_capture", "offline"));
        Capture.backCamera();
    }

    @After
    public void tearDown() {
        Capture.endProcess();
    }

    private static List<UploadFiles> uploadRows() {
        return new Select().from(UploadFiles.class).execute();
    }

    @Test
    public void recordsAVideoForUploadAndReturnsTheResult() throws Exception {
        Sdk3CameraActivity screen = Capture.openCameraScreen();
        // the settings give no tips: their boxes are hidden, as their buttons have nothing to show
        assertEquals(View.GONE, screen.findViewById(R.id.guideRoot).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlHelpsRoot).getVisibility());
        Capture.tap(screen, R.id.flash_light);
        assertTrue(screen.findViewById(R.id.flash_light).isActivated());

        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the recording", () -> CommonSingleton.getInstance().isRecording());
        Capture.idle(5000);
        File video = Capture.encoderWrote(screen, 6);
        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the upload row", () -> uploadRows().size() == 1 && uploadRows().get(0).getType() == UploadFiles.TYPE_VIDEO
                && uploadRows().get(0).getFilePath() != null);
        UploadFiles row = uploadRows().get(0);
        assertEquals(video.getPath(), row.getFilePath());
        assertEquals(6, row.getDuration());
        assertEquals(Capture.TICKET, row.getClaimId());
        assertFalse(CommonSingleton.getInstance().isRecording());

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordingOfFourSecondsOrLessIsNotKept() throws Exception {
        Sdk3CameraActivity screen = Capture.openCameraScreen();
        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the recording", () -> CommonSingleton.getInstance().isRecording());
        Capture.encoderWrote(screen, 3);
        Capture.tap(screen, R.id.stream_btn);
        Capture.idle(1000);
        assertFalse(CommonSingleton.getInstance().isRecording());
        assertTrue(uploadRows().isEmpty());
    }
}
