/*
 * Stream lifecycle states posted to the stream button, each carrying a fixed integer code.
 */
package com.zalrotia.sdk.helpers.online;

public enum StreamState {
    STREAMING(1),
    NOT_STREAM(2),
    STARTING_STREAM(3),
    STOPPING_STREAM(4);

    private int state;

    StreamState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
