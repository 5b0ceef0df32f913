/*
 * Posts stream toggle requests and adjust-stream start or stop notices on the default EventBus,
 * each tagged with an Event value.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventToggleStream {

    public enum Event{
        NO_EVENT,
        SNAPSHOT_PROCESS_START,
        SNAPSHOT_PROCESS_STOP,
        ADJUST_STREAM_START,
        ADJUST_STREAM_STOP
    }

    public final Event event;

    /**
     * The no-argument form tags the event NO_EVENT, which postToggleStream uses for a plain
     * toggle.
     */
    public EventToggleStream() {
        this.event = Event.NO_EVENT;
    }

    public EventToggleStream(Event event) {
        this.event = event;
    }

    public static void postToggleStream() {
        EventBus.getDefault().post(new EventToggleStream());
    }

    public static void postAdjustStart(){
        EventBus.getDefault().post(new EventToggleStream(Event.ADJUST_STREAM_START));
    }

    public static void postAdjustStop(){
        EventBus.getDefault().post(new EventToggleStream(Event.ADJUST_STREAM_STOP));
    }
}
