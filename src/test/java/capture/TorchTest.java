package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

/** The torch, switched by tap or at the viewer's request; the heartbeat tells the server its state. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Capture.customerOnHerClaim();
    }

    private static String reportedTorch(JsonObject video) {
        return video.getAsJsonObject("device_state").getAsJsonObject("state").get("flashlight").getAsString();
    }

    @After
    public void tearDown() {
        Capture.endProcess();
    }

    @Test
    public void torchButtonSwitchesTheLight() {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.flash_light);
        Capture.idle(100);
        assertTrue(CommonSingleton.getInstance().isFlashlight());
        assertTrue(screen.findViewById(R.id.flash_light).isActivated());

        Capture.tap(screen, R.id.stream_btn);
        JsonObject video = Capture.awaitHeartbeat(server);
        assertEquals("ON", reportedTorch(video));

        Capture.tap(screen, R.id.flash_light);
        Capture.idle(100);
        assertFalse(CommonSingleton.getInstance().isFlashlight());
        assertFalse(screen.findViewById(R.id.flash_light).isActivated());
        Capture.idleUntil("the heartbeat with the torch off", () -> "OFF".equals(reportedTorch(video)));
    }

    @Test
    public void viewerSwitchesTheTorchThroughTheHeartbeat() {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        JsonObject video = Capture.awaitHeartbeat(server);
        String uuid = video.get("uuid_hash").getAsString();

        server.store.remoteAction(uuid, "flashlight_on");
        Capture.idleUntil("the torch on", () -> CommonSingleton.getInstance().isFlashlight());
        assertTrue(screen.findViewById(R.id.flash_light).isActivated());
        Capture.idleUntil("the heartbeat with the torch on", () -> "ON".equals(reportedTorch(video)));

        server.store.remoteAction(uuid, "flashlight_off");
        Capture.idleUntil("the torch off", () -> !CommonSingleton.getInstance().isFlashlight());
        assertFalse(screen.findViewById(R.id.flash_light).isActivated());
    }
}
