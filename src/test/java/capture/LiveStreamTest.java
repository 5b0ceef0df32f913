package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import org.junit.After;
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
        server = Capture.customerOnHerClaim();
    }

    @After
    public void tearDown() {
        Capture.endProcess();
    }

    @Test
    public void streamButtonStartsAndStopsTheLiveVideo() {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        JsonObject video = Capture.awaitHeartbeat(server);
        JsonObject demonstration = server.store.table("demonstrations").all().get(0);
        assertEquals(Capture.TICKET, demonstration.get("ticket_id").getAsInt());
        assertEquals(demonstration.get("id"), video.get("demonstration_id"));
        assertEquals("md", video.get("video_bandwidth_level").getAsString());

        Capture.idle(2500);
        TextView timer = screen.findViewById(R.id.timer_txt);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:0[1-9]"));
        assertEquals(demonstration.get("code").getAsString(), ((TextView) screen.findViewById(R.id.demo_code_txt)).getText().toString());

        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the stop", () -> "stopped".equals(video.get("state").getAsString()));
        assertEquals("user_stopped_stream", video.get("stop_reason").getAsString());
        assertFalse(CommonSingleton.getInstance().isStreaming());
    }
}
