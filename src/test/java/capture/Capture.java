package capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.online.stream.BaseStream;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseDisclaimerActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.activities.camera2.Sdk3CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.StandIn;
import stubs.server.Store;

/**
 * What the capture tests start from: the stand-in server, a customer on her claim, and the screen a caller
 * opens from there.
 */
final class Capture {
    static final String CUSTOMER = "mary.major@example.com";
    static final int TICKET = 103;
    /** The camera HAL's format of JPEG outputs (ImageFormat.JPEG as the configuration map stores it). */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    /**
     * Holds only static helpers and the claim screen it remembers, so it is never instantiated.
     */
    private Capture() {
    }

    /** Mary's claim screen, as customerOnHerClaim left it. */
    private static SelfServiceMainActivity claimScreen;

    /**
     * Mary has followed her self-service link (LvgOpenLinkActivity, the terms agreed), started the app
     * again, and the claim screen of her one claim has loaded the claim's details and settings.
     */
    static StandIn customerOnHerClaim() throws Exception {
        return customerOnHerClaim(store -> {
        });
    }

    /** The same, with the server's data changed first. */
    static StandIn customerOnHerClaim(Consumer<Store> data) throws Exception {
        StandIn server = SelfServiceStart.server();
        // The data changes before the link is opened, so the app loads the changed claim and
        // settings, not the defaults.
        data.accept(server.store);
        // Every permission the SDK lists is granted before any screen starts, so no screen opens
        // with one missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LvgConf.permissions);
        // the device's battery is well charged
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SelfServiceStart.openLinkOf(server, CUSTOMER);
        SelfServiceStart.launch();
        // Kept for openClaimScreen; endProcess clears it, and it is null before this runs.
        claimScreen = SelfServiceStart.next();
        // The record button gets its click listener only once the claim's flow has loaded. Both
        // conditions must hold, within the default 20 s.
        idleUntil("the claim's flow and details", () -> claimScreen.findViewById(R.id.recordLiveButton).hasOnClickListeners()
                && SelfServiceStart.detailsAnswered(TICKET));
        return server;
    }

    /** A caller screen; start runs the caller's start call, and the screen it opens is built and shown. */
    static <T extends Activity> T open(Consumer<AppCompatActivity> start) {
        // A bare activity, created, started and resumed, stands in for the caller's own screen.
        // The screen its start call opens is taken from SelfServiceStart.next.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(host);
        return SelfServiceStart.next();
    }

    /** The claim's main screen, showing the claim's capture flow. */
    static SelfServiceMainActivity openClaimScreen() {
        return claimScreen;
    }

    /** The stream screen as a caller opens it (StreamActivityPRO.start), with its camera surface ready. */
    static StreamActivityPRO openStreamScreen() {
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                .setPictureTag("")
                .build();
        // The claim id goes to start as a long, so TICKET is widened here.
        StreamActivityPRO screen = open(host -> StreamActivityPRO.start(host, 300, conf, (long) TICKET, WorkStatus.ONLINE_MODE));
        // The surface is given only after the screen is built, as a device would. The stream
        // button needs it before its first tap.
        surfaceReady(screen.findViewById(R.id.surface_view));
        return screen;
    }

    /** The live video once the server has had a heartbeat for it. */
    static JsonObject awaitHeartbeat(StandIn server) {
        // The emptiness check comes first, so get(0) never runs on an empty table. Only the first
        // video row is watched.
        idleUntil("a heartbeat", () -> !server.store.table("videos").all().isEmpty()
                && server.store.table("videos").all().get(0).has("last_heartbeat"));
        return server.store.table("videos").all().get(0);
    }

    /** The device's back camera (camera2): 16:9 preview, video and JPEG sizes, with a flash. */
    static void backCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A sensor turned 90 degrees, as on a phone held upright. The preview size given in
        // openCameraScreen is therefore portrait.
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // 1920x1080 and 1280x720 are 16:9; 640x480 is 4:3.
        for (Size size : new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)}) {
            sizes.addOutputSize(size);
            // Each size is added twice: once for the default output format (preview and video) and
            // once for JPEG stills.
            sizes.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
        }
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        ShadowCameraManager shadowManager = Shadow.extract(manager);
        // The only camera the manager lists, under id "0".
        shadowManager.addCamera("0", characteristics);
    }

    /**
     * The offline camera screen as the claim screen's record button opens it (a claim whose video is recorded,
     * not streamed), with its preview surface ready.
     */
    static Sdk3CameraActivity openCameraScreen() {
        SelfServiceMainActivity claim = openClaimScreen();
        tap(claim, R.id.recordLiveButton);
        Sdk3CameraActivity screen = SelfServiceStart.next();
        // The preview is taken to be the first child of the frame, and this cast fails if the
        // fragment's layout puts something else there.
        TextureView preview = (TextureView) ((ViewGroup) screen.findViewById(R.id.frame)).getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // Robolectric never makes a texture available on its own, so the listener is called by
        // hand. 1080x1920 is the 1920x1080 size turned by the sensor's 90 degrees.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        // Gives the camera's open and session callbacks 300 ms of real and looper time before the
        // screen is used.
        idle(300);
        return screen;
    }

    /**
     * The device's encoder has written the given seconds of 3 Mbit/s video into the file the recorder of the
     * camera screen was given (Robolectric's MediaRecorder writes nothing), and the media framework reads it.
     */
    static File encoderWrote(Sdk3CameraActivity screen, int seconds) throws Exception {
        Fragment camera = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Read by reflection, so renaming the fragment's field makes this throw
        // NoSuchFieldException.
        Field recorderField = camera.getClass().getDeclaredField("mediaRecorder");
        recorderField.setAccessible(true);
        ShadowMediaRecorder recorder = Shadow.extract(recorderField.get(camera));
        File file = new File(recorder.getOutputPath());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // A 24-byte ftyp box: 4 size bytes, "ftyp", major brand "isom", a 4-byte minor
            // version, then brands "isom" and "iso2".
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeBytes("isomiso2");
            // Bytes of 3 Mbit/s for the given seconds: 6 s gives 6 * 3,000,000 / 8 = 2,250,000
            // bytes. The long math keeps the product from overflowing an int. The int casts below
            // hold only while seconds stays under about 5,700.
            long payload = seconds * 3_000_000L / 8;
            // The mdat box size counts its own 8 header bytes plus the payload.
            out.writeInt((int) (8 + payload));
            out.writeBytes("mdat");
            out.write(new byte[(int) payload]);
        }
        // The duration is registered in milliseconds against the file's data source: 6 s becomes
        // "6000".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, Integer.toString(seconds * 1000));
        return file;
    }

    /** Taps come a while after the device started (the screens drop taps that follow each other too fast). */
    static void tap(Activity screen, int id) {
        // Advances the looper 2 s before each click. Every tap therefore also moves the screens'
        // clock by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
    }

    /**
     * The app's process ends: its screens close (a running stream stops with them) and what lives in static
     * fields for the process' lifetime is gone, as the next test's process would start without it.
     */
    static void endProcess() {
        // Screens close first, while the singletons still exist. Their shutdown, including a
        // running stream's stop, can then still reach them.
        SelfServiceStart.closeScreens();
        claimScreen = null;
        // Runs what the closing screens posted before the statics under them are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        LvgDialogs.clearDialogsList();
        // Each clearStatic fails the test if the named field no longer exists on that class.
        clearStatic(CommonSingleton.class, "sSingleton");
        clearStatic(CommonSingleton.class, "sStreamInfo");
        clearStatic(BaseStream.class, "timerManager");
        clearStatic(Claims.class, "sSelectCurrentTicketId");
        Claims.setIsChange(false);
        // Reset so no screen from this test is returned to in the next one.
        LvgBaseDisclaimerActivity.backToActivity = null;
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of leaving stale state
            // behind.
            throw new AssertionError(e);
        }
    }

    /** The dialog the screen shows under this tag, or null. */
    static DialogFragment dialog(AppCompatActivity screen, String tag) {
        // The cast fails if the fragment under this tag is not a DialogFragment.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The user answers the dialog shown under this tag (OK or Cancel). */
    static void answer(AppCompatActivity screen, String tag, boolean ok) {
        // Dialogs arrive through fragment transactions on the looper, so the wait comes before the
        // lookup.
        idleUntil("the dialog " + tag, () -> dialog(screen, tag) != null);
        AlertDialog alert = (AlertDialog) dialog(screen, tag).getDialog();
        // The dialog must be an android.app.AlertDialog, or the cast above fails.
        alert.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The device gives the preview view its surface. */
    static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Every registered callback hears creation and then a 640x480 change, in the order a real
        // surface reports them.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
    }

    /** Runs the main looper with its clock kept in step with the real one (the heartbeats use real timers). */
    static void idle(long millis) {
        // The deadline is on the wall clock, so this takes at least millis of real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        long before = System.currentTimeMillis();
        // The looper is advanced by exactly the real time slept. Delays posted to the looper and
        // timers on real threads then stay in step.
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
    }

    static void idleUntil(String what, BooleanSupplier done) {
        idleUntil(what, 20, done);
    }

    static void idleUntil(String what, int seconds, BooleanSupplier done) {
        // Widened to long before multiplying, so large timeouts don't overflow.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before each step. One that already holds returns without
        // idling.
        while (!done.getAsBoolean()) {
            // A failed wait names what it was waiting for.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
