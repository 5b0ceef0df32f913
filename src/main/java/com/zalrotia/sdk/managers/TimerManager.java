package com.zalrotia.sdk.managers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Session timer for streams and recordings. The elapsed time adds up over start/stop pairs until
 * prepare() resets it; while running it reports once per second on the main thread.
 */
public class TimerManager {

    /**
     * Period of the progress callback only; getValue() reads the clock, so the reported time does
     * not drift with late ticks.
     */
    private static final long TICK_MILLIS = 1000;

    /**
     * Bound to the main looper, so onTimer always runs on the main thread whatever thread calls
     * start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimer onTimer;
    /**
     * Time collected by earlier start/stop pairs, in milliseconds.
     */
    private long accumulated = 0;
    /**
     * Start of the running period (elapsed realtime), or -1 while stopped.
     */
    private long startedAt = -1;

    /**
     * One self-rescheduling chain. The startedAt check ends a tick that is already running when
     * stop() is called, so no further tick is posted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (startedAt < 0) {
                return;
            }
            if (onTimer != null) {
                onTimer.onTimer(new TimerMessage(getValue()));
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public void setOnTimer(OnTimer onTimer) {
        this.onTimer = onTimer;
    }

    /**
     * Resets the session to zero; a running timer keeps running from zero.
     */
    public synchronized void prepare() {
        accumulated = 0;
        if (startedAt >= 0) {
            // A running period restarts from now, so time already run in it is dropped along with
            // accumulated.
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * A second start while running changes nothing.
     */
    public synchronized void start() {
        if (startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        // Removing first keeps a single tick chain when start() follows stop() before a pending
        // tick was cleared.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public synchronized void stop() {
        if (startedAt >= 0) {
            // The running period is added before startedAt is cleared; in the other order the
            // period would be lost.
            accumulated += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the timer and returns the session length in milliseconds.
     */
    public synchronized long stopAndGetValue() {
        stop();
        return accumulated;
    }

    /**
     * Session length in milliseconds, including the running period.
     */
    public synchronized Long getValue() {
        // While stopped the running part is 0, so the value is just accumulated.
        long running = startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0;
        return accumulated + running;
    }

    public interface OnTimer {
        void onTimer(TimerMessage message);
    }

    /**
     * minutes is the whole session in minutes, seconds the seconds of the current minute and
     * durationStr the "mm:ss" text shown on screen.
     */
    public static class TimerMessage {
        public final int minutes;
        public final int seconds;
        public final long sessionDuration;
        public final String durationStr;

        TimerMessage(long sessionDuration) {
            // Example: 125,400 ms gives 125 s, so minutes 2, seconds 5 and "02:05". Minutes are
            // not capped: 3,600,000 ms gives "60:00".
            long totalSeconds = sessionDuration / 1000;
            this.sessionDuration = sessionDuration;
            this.minutes = (int) (totalSeconds / 60);
            this.seconds = (int) (totalSeconds % 60);
            this.durationStr = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }
}
