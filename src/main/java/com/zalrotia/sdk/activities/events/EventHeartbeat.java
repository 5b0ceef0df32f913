/*
 * Immutable heartbeat report holding the stream and heartbeat durations and the Video returned, if
 * any; the private constructor makes postHeartbeat the only way to create one, and it posts
 * non-sticky on the default EventBus.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.Video;

public class EventHeartbeat {

    public final long streamDuration;
    public final long heartbeatDuration;
    public final Video video;

    private EventHeartbeat(Video video, long streamDuration, long heartbeatDuration) {
        this.video = video;
        this.heartbeatDuration = heartbeatDuration;
        this.streamDuration = streamDuration;
    }

    public static void postHeartbeat(Video video, long streamDuration, long heartbeatDuration) {
        EventBus.getDefault().post(new EventHeartbeat(video, streamDuration, heartbeatDuration));
    }
}
