/*
 * Carries a call state plus completion and error codes over the default EventBus. The three static
 * senders build events in which -1 marks a field that does not apply, and idle state 0 always
 * comes with a completion type.
 */
package com.zalrotia.sdk.voip;

import org.greenrobot.eventbus.EventBus;

public class EventCallState {

    public int state, completeType, errorType;

    public EventCallState(int state, int completeType, int errorType) {
        this.state = state;
        this.completeType = completeType;
        this.errorType = errorType;
    }


    public static void send(int callState) {

        // 0 is the idle state
        if (callState == 0) {
            throw new IllegalArgumentException("IDLE state must have CallCompleteType");
        }

        EventCallState event = new EventCallState(callState, -1, -1);
        EventBus.getDefault().post(event);
    }

    public static void sendComplete(int completeType) {

        // 5 is the error completion type
        if (completeType == 5) {
            throw new IllegalArgumentException("IDLE ERROR state must have CallErrorType");
        }

        // Idle events carry a completion type here; type 5 is reserved for sendError so that it
        // always comes with an error code.
        EventCallState event = new EventCallState(0, completeType, -1);
        EventBus.getDefault().post(event);
    }

    public static void sendError(int errorType) {
        EventCallState event = new EventCallState(0, 5, errorType);
        EventBus.getDefault().post(event);
    }
}
