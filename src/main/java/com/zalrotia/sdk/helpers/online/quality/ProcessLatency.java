/*
 * Turns latency levels from server responses into the indicator posted to the UI, and stops the
 * stream after repeated missing responses. A greater level is accepted only after four in a row,
 * and only one step at a time, while an equal or smaller level applies at once. The counters and
 * the last indicator persist between calls until prepare clears them.
 */
package com.zalrotia.sdk.helpers.online.quality;

import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;

import restmodule.models.Video;

public class ProcessLatency {

    /**
     * The stream stops once the count of null responses exceeds this, which is on the second null
     * in a row.
     */
    private static final int HEARTBEAT_MAX_TRY = 1;
    private static final int HEARTBEAT_CHANGE_LEVEL = 3;

    private int counterHeartbeat = 0;
    private int heartbeatTry = 0;
    EventUpdateUI.LatencyIndicator lastIndicator;

    public ProcessLatency() {
    }

    public void prepare() {
        heartbeatTry = 0;
        counterHeartbeat = 0;
        lastIndicator = null;
    }

    public void processLatency(long heartbeatTime, Video resLat) {

        if (resLat != null) {
            EventUpdateUI.LatencyIndicator newLat = EventUpdateUI.LatencyIndicator.getByValue(resLat.latencyData.level);
            if (lastIndicator != null) {
                if (newLat.getValue() > lastIndicator.getValue()) {
                    ++counterHeartbeat;
                    // Escalation happens when the counter exceeds HEARTBEAT_CHANGE_LEVEL, so on
                    // the fourth consecutive greater reading.
                    if (counterHeartbeat > HEARTBEAT_CHANGE_LEVEL) {
                        counterHeartbeat = 0;
                        heartbeatTry = 0;
                        // Steps one up from the last indicator, not to the new reading: a last
                        // value of 1 with four readings of 3 gives 2.
                        lastIndicator = EventUpdateUI.LatencyIndicator.getByValue(lastIndicator.getValue() + 1);
                    }
                } else {
                    counterHeartbeat = 0;
                    heartbeatTry = 0;
                    lastIndicator = newLat;
                }
            } else {
                lastIndicator = newLat;
            }
            EventUpdateUI.postUpdateLatency(lastIndicator);
        } else {
            // A null response forces the high indicator; while heartbeatTry stays above the limit,
            // each further null posts another stop.
            lastIndicator = EventUpdateUI.LatencyIndicator.LATENCY_HIG;
            EventUpdateUI.postUpdateLatency(lastIndicator);
            heartbeatTry++;
            if (heartbeatTry > HEARTBEAT_MAX_TRY) {
                EventStopStream.stopStream(EventStopStream.Reason.HEARTBEAT_REASON_DEC_QUALITY, EventStopStream.Source.HEARTBEAT);
            }
        }
    }
}
