/*
 * A process-wide call timer: start schedules a runnable on the main looper that, once per second
 * while VoipController reports an active call, advances a minutes:seconds counter and posts it as
 * a VoipHeartBeatEvent. When the call ends or stop is called, pending ticks are removed and the
 * counter goes back to 0:00.
 */
package com.zalrotia.sdk.voip;

import android.os.Handler;
import android.os.Looper;

import com.zalrotia.sdk.activities.events.VoipHeartBeatEvent;

import org.greenrobot.eventbus.EventBus;

public class VoipHeartBeat {

    private static final int DELAY_MILLISECONDS = 1000;

    private Handler heartBeatHandler;

    private int minutes = 0;
    private int seconds = 0;

    private static VoipHeartBeat voipHeartbeat;

    private VoipHeartBeat() { }

    public static VoipHeartBeat getInstance() {
        if (voipHeartbeat == null) {
            voipHeartbeat = new VoipHeartBeat();
        }
        return voipHeartbeat;
    }

    private void upTime() {

        // Rolls 0:59 over to 1:00; minutes have no upper bound, so a two-hour call reads 120:00.
        if (seconds == 59) {
            minutes += 1;
            seconds = 0;
        } else {
            seconds += 1;
        }
    }

    public void start() {
        //  we want to restart the handler every time we hit the start method
        stop();
        heartBeatHandler = new Handler(Looper.getMainLooper());
        heartBeatHandler.postDelayed(heartBeatRunnable, DELAY_MILLISECONDS);
    }

    public void stop() {
        minutes = 0;
        seconds = 0;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacks(heartBeatRunnable);
        }
    }

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            if (VoipController.isActiveVoip()) {
                upTime();
                EventBus.getDefault().post(new VoipHeartBeatEvent(minutes, seconds));
                // Rescheduling on each tick keeps the timer running; the first tick fires one
                // second after start and reports 0:01.
                heartBeatHandler.postDelayed(heartBeatRunnable, DELAY_MILLISECONDS);
            } else {
                stop();
            }
        }
    };

}
