/* Stand-in for Twilio Voice's entry point (not served): places outgoing calls on the Call stand-in. */
package com.twilio.voice;

import android.content.Context;

public final class Voice {
    private Voice() {
    }

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        return new Call(options, listener);
    }
}
