package com.zalrotia.sdk.managers;

/**
 * Event posted by HeadsetManager when a wired or Bluetooth headset is connected or removed.
 */
public class EventHeadsetState {

    private final boolean isHeadsetConnected;

    public EventHeadsetState(boolean isHeadsetConnected) {
        this.isHeadsetConnected = isHeadsetConnected;
    }

    public boolean isHeadsetConnected() {
        return isHeadsetConnected;
    }
}
