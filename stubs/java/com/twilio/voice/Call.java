/*
 * Stand-in for Twilio Voice's Call (not served). The voice service is plain: a call with an access token connects
 * on the next turn of the main looper (an empty token fails with EXCEPTION_INVALID_ACCESS_TOKEN); disconnect ends
 * it the same way. No audio flows.
 */
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Call {
    /**
     * Fewer states than Twilio's Call, which also has RINGING and RECONNECTING.
     */
    public enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onConnected(Call call);

        // callException is null when the call ended normally
        void onDisconnected(Call call, CallException callException);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
    private State state = State.CONNECTING;

    Call(ConnectOptions options, Listener listener) {
        this.listener = listener;
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            String token = options.getAccessToken();
            if (token == null || token.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new CallException(CallException.EXCEPTION_INVALID_ACCESS_TOKEN, "Invalid Access Token"));
            } else {
                state = State.CONNECTED;
                listener.onConnected(this);
            }
        });
    }

    public String getSid() {
        return sid;
    }

    public State getState() {
        return state;
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
