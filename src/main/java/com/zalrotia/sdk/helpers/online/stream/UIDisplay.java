/*
 * Contract shared by DisplayRecord and DisplayStream, so callers drive screen recording and live
 * streaming the same way. It covers start and stop, toggling from UI events, audio muting, phone
 * calls, heartbeats and stop events, and the screen-capture intent with its result.
 */
package com.zalrotia.sdk.helpers.online.stream;

import android.content.Intent;

import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.stream.demonstration.BaseDemonstrationManager;

public interface UIDisplay {
    void processGSMCall();

    boolean isStartForResult();

    Intent sendIntent();

    void processStopStream(EventStopStream event);

    void disableAudio();

    void enableAudio();

    void toggleStream(EventToggleStream event);

    void processHeartBeat(EventHeartbeat event);

    void setIntentResult(int requestCode, Intent data);

    void setStartForResult(boolean isStartForResult);

    void start(Quality quality, String endpoint);

    /**
     * Each implementation interprets the flag itself: DisplayRecord uses it to decide whether to
     * update the stream button, while DisplayStream ignores it.
     */
    void stop(boolean allowCreateClaimIssue);

    BaseDemonstrationManager getDemonstrationManager();

    Long getVideoIdFromDB();
}
