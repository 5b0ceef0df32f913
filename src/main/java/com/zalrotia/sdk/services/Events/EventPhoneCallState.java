/*
 * Wraps a phone call state in an event and posts it on the default EventBus 1.5 seconds later,
 * from the main thread. post hands the raw int to checkState, which keeps the three
 * TelephonyManager states and the local codes 3 and 4 and turns every other value into idle.
 */
package com.zalrotia.sdk.services.Events;

import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

public class EventPhoneCallState {
    @CallState
    private int currentState;

    public static final int ANSWERED_CALL_WAS_ENDED = 4;
    public static final int ANSWERED_CALL_IS_ACTIVE = 5;
    public static final int INCOMING_CALL_WAS_REJECTED = 3;
    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_IDLE = 0;

    public EventPhoneCallState(@CallState int currentState) {
        this.currentState = currentState;
    }

    @CallState
    public int getCurrentState() {
        return currentState;
    }

    /**
     * Source-retention marker with no value list, so it documents which ints are meant and
     * restricts nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    /**
     * TelephonyManager's 0, 1 and 2 map to the local constants of equal value; 5
     * (ANSWERED_CALL_IS_ACTIVE) has no case, so checkState(5) returns CALL_STATE_IDLE (0).
     */
    private static @CallState
    int checkState(int newState) {
        switch (newState) {
            case TelephonyManager.CALL_STATE_IDLE:
                return CALL_STATE_IDLE;
            case TelephonyManager.CALL_STATE_RINGING:
                return CALL_STATE_RINGING;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return CALL_STATE_OFFHOOK;
            case INCOMING_CALL_WAS_REJECTED:
                return INCOMING_CALL_WAS_REJECTED;
            case ANSWERED_CALL_WAS_ENDED:
                return ANSWERED_CALL_WAS_ENDED;
        }
        return CALL_STATE_IDLE;
    }

    public static void post(final @CallState int newCallState) {
        // The Handler runs on the main Looper, so whatever thread calls post, the state is mapped
        // and posted on the main thread 1500 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventPhoneCallState(checkState(newCallState)));

            }
        }, 1500);
    }
}
