package capture;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalrotia.sdk.activities.LvgSpeedTestActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The speed test streams to the RTSP server for 12 s and grades the uplink against the stream qualities. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTraffic.class)
public class SpeedTestTest {

    @After
    public void tearDown() {
        Capture.endProcess();
    }

    /** The speed test screen as the stream screen's speed test button opens it. */
    private static LvgSpeedTestActivity openSpeedTest() {
        StreamActivityPRO stream = Capture.openStreamScreen();
        Capture.tap(stream, R.id.btnSdk3SpeedTest);
        return SelfServiceStart.next(LvgSpeedTestActivity.class);
    }

    private static String result(LvgSpeedTestActivity screen) {
        TextView result = screen.findViewById(R.id.result_txt);
        Capture.idleUntil("the result", () -> result.getVisibility() == View.VISIBLE && result.length() > 0);
        return result.getText().toString();
    }

    @Test
    public void speedTestGradesTheUplink() throws Exception {
        Capture.customerOnHerClaim();
        LvgSpeedTestActivity screen = openSpeedTest();
        // 0.7 Mbit/s: above the LD bandwidth (0.5), below MD (1.0)
        DeviceTraffic.uplink(700_000);
        Capture.tap(screen, R.id.start_btn);
        assertEquals(screen.getString(R.string.speedtest_ld), result(screen));
        assertEquals(StreamQualityMode.LD_MODE, CommonSingleton.getInstance().getStreamQualityMode());
    }

    @Test
    public void unreachableStreamingServerGradesTheUplinkInsufficient() throws Exception {
        Capture.customerOnHerClaim(store -> store.settings().addProperty("streaming_server_host", ""));
        LvgSpeedTestActivity screen = openSpeedTest();
        DeviceTraffic.uplink(5_000_000);
        Capture.tap(screen, R.id.start_btn);
        assertEquals(screen.getString(R.string.speedtest_insufficient_bandwidth), result(screen));
        assertEquals(StreamQualityMode.LD_MODE, CommonSingleton.getInstance().getStreamQualityMode());
    }
}
