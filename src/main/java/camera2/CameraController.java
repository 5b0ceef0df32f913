package camera2;

import com.zalrotia.sdk.singletons.CommonSingleton;

/**
 * Shared checks of the offline camera screen.
 */
public class CameraController {

    /**
     * One hour in the background sends the user back to claim selection.
     */
    private static final long IDLE_TIMEOUT_MILLIS = 60 * 60 * 1000;

    /**
     * True only when an idle start was stored, lies in the past and is more than an hour old.
     */
    public static boolean isIdleTimeExpired() {
        long idleStartTime = CommonSingleton.getInstance().getAppSetting().getIdleStartTime();
        long current = System.currentTimeMillis();
        // A stored start of zero means no idle start; a start at or after the current time never
        // counts as expired.
        return idleStartTime != 0 && idleStartTime < current && (current - idleStartTime > IDLE_TIMEOUT_MILLIS);
    }
}
