package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

/** J24: the stream screen publishes the claim's live video and keeps it alive with heartbeats. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = Capture.customerOnHerClaim();
    }

    private StreamActivityPRO openStreamScreen() {
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                .setPictureTag("")
                .build();
        StreamActivityPRO screen = Capture.open(host -> StreamActivityPRO.start(host, 300, conf, (long) Capture.TICKET, WorkStatus.ONLINE_MODE));
        Capture.surfaceReady(screen.findViewById(R.id.surface_view));
        return screen;
    }

    @Test
    public void streamButtonPublishesTheVideoAndHeartbeats() {
        StreamActivityPRO screen = openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("streaming", () -> CommonSingleton.getInstance().isStreaming()
                && !server.store.table("videos").all().isEmpty()
                && server.store.table("videos").all().get(0).has("last_heartbeat"));
        JsonObject video = server.store.table("videos").all().get(0);
        JsonObject demonstration = server.store.table("demonstrations").all().get(0);
        assertEquals(Capture.TICKET, demonstration.get("ticket_id").getAsInt());
        assertEquals(demonstration.get("id"), video.get("demonstration_id"));
        Capture.idle(2500);
        TextView timer = screen.findViewById(R.id.timer_txt);
        assertEquals(View.VISIBLE, timer.getVisibility());
        System.out.println("TIMER " + timer.getText() + " code " + ((TextView) screen.findViewById(R.id.demo_code_txt)).getText());
        System.out.println("VIDEO " + video);
    }
}
