package com.zalrotia.sdk.activities.events;

/**
 * One tick of the VoIP call timer: the call length as minutes and seconds of the minute.
 */
public class VoipHeartBeatEvent {

    public final int minutes;
    /**
     * A call of 125 seconds gives minutes 2 and seconds 5.
     */
    public final int seconds;

    public VoipHeartBeatEvent(int minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
    }
}
