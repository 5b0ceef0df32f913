package capture;

import android.net.TrafficStats;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's per-app traffic counters (Robolectric's TrafficStats reports none): the app's uplink sends
 * uplinkBitsPerSecond from the moment it is set, on the device's clock.
 */
@Implements(TrafficStats.class)
public class DeviceTraffic {
    private static long uplinkBitsPerSecond;
    private static long since;

    static void uplink(long bitsPerSecond) {
        uplinkBitsPerSecond = bitsPerSecond;
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        // Bits per second times elapsed milliseconds over 8000 gives bytes: 300,000 bit/s for
        // 2,000 ms is 75,000 bytes. The count is 0 until uplink is called.
        return uplinkBitsPerSecond * (SystemClock.uptimeMillis() - since) / 8000;
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return 0;
    }
}
