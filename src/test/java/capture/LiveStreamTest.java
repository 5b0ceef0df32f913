package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** The stream screen publishes the claim's live video and keeps it alive with heartbeats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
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
        // the claim screen's "connect and stream" calls the adjuster, whose call screen opens the stream
        SelfServiceMainActivity claim = Capture.openClaimScreen();
        Capture.tap(claim, R.id.recordLiveButton);
        Activity call = SelfServiceStart.next();
        Capture.tap(call, R.id.cameraBox);
        StreamActivityPRO screen = SelfServiceStart.next();
        Capture.surfaceReady(screen.findViewById(R.id.surface_view));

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
        // heartbeats go on the app's timer thread, a second apart
        Capture.idleUntil("a heartbeat with bytes sent", () -> video.getAsJsonObject("last_heartbeat").get("size").getAsLong() > 0);

        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the stop", () -> video.has("stop_reason"));
        assertEquals("stopped", video.get("state").getAsString());
        assertEquals("user_stopped_stream", video.get("stop_reason").getAsString());
        assertFalse(CommonSingleton.getInstance().isStreaming());
    }

    @Test
    public void unreachableStreamingServerStopsTheStreamAndTellsTheServer() {
        server.store.settings().addProperty("streaming_server_host", "");
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the alert", () -> Capture.dialog(screen, "NotInternetConnectionAlert") != null);
        assertFalse(CommonSingleton.getInstance().isStreaming());
        JsonObject video = server.store.table("videos").all().get(0);
        Capture.idleUntil("the stop", () -> video.has("stop_reason"));
        assertEquals("stopped_low_bandwidth", video.get("stop_reason").getAsString());
    }

    @Test
    public void slowUplinkLowersTheQualityAndThenGivesUp() {
        server.store.streamUplink = 300_000;
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        Capture.idleUntil("the LD stream", () -> server.store.table("videos").all().size() == 2);
        JsonObject md = server.store.table("videos").all().get(0);
        JsonObject ld = server.store.table("videos").all().get(1);
        assertEquals("md", md.get("video_bandwidth_level").getAsString());
        // the MD stream's stop is sent on another thread than the LD stream's start
        Capture.idleUntil("the MD stream's stop", () -> md.has("stop_reason"));
        assertEquals("adjusting_streaming_quality", md.get("stop_reason").getAsString());
        assertEquals("ld", ld.get("video_bandwidth_level").getAsString());
        assertEquals(md.get("demonstration_id"), ld.get("demonstration_id"));

        // LD restarts once more, then the stream stops for the poor connection
        Capture.idleUntil("the alert", () -> Capture.dialog(screen, "BadQualityAlert") != null);
        assertEquals(3, server.store.table("videos").all().size());
        assertFalse(CommonSingleton.getInstance().isStreaming());
        JsonObject last = server.store.table("videos").all().get(2);
        Capture.idleUntil("the stop", () -> last.has("stop_reason"));
        assertEquals("adjusting_streaming_quality", last.get("stop_reason").getAsString());
    }

    @Test
    public void comingBackToAPausedStreamOffersToResumeIt() {
        StreamActivityPRO screen = Capture.openStreamScreen();
        Capture.tap(screen, R.id.stream_btn);
        JsonObject first = Capture.awaitHeartbeat(server);
        SelfServiceStart.leave(screen);
        SelfServiceStart.comeBack(screen);
        Capture.answer(screen, "ResumeStreamDialog", true);
        Capture.idleUntil("the resumed stream", () -> server.store.table("videos").all().size() == 2
                && server.store.table("videos").all().get(1).has("last_heartbeat"));
        assertTrue(CommonSingleton.getInstance().isStreaming());
        assertEquals(1, server.store.table("demonstrations").all().size());
        assertEquals(first.get("demonstration_id"), server.store.table("videos").all().get(1).get("demonstration_id"));
    }
}
