/*
 * Sends a stream heartbeat to the server once a second while a stream runs and turns changes in
 * the server's remote activation counters into local events. start resets the counters and starts
 * the timer, doHeartbeat builds each request from CommonSingleton state, and each response goes to
 * processHeartbeatResponse, which posts the heartbeat, feeds latency tracking and compares
 * activation counters with the previous response. stop sets a flag so later ticks and late
 * responses do nothing.
 */
package com.zalrotia.sdk.helpers.online;

import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventRemoteActivation;
import com.zalrotia.sdk.helpers.online.quality.ProcessLatency;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.Timer;
import java.util.TimerTask;

import restmodule.models.RemoteActivationRequest;
import restmodule.models.RemoteActivationResponse;
import restmodule.models.Video;
import restmodule.models.heartbeat.Heartbeat;
import restmodule.net.RestManager;
import restmodule.net.wrappers.HeartbeatWrapper;

public class HeartbeatManager {

    private long startStreamTime = 0;
    private long sendStreamData = 0;
    private int streamDuration = 0;

    private ProcessLatency processLatency = new ProcessLatency();
    /**
     * Static, so the last seen activation counters outlive stop and start and are shared by all
     * instances; a counter triggers an action only when it exceeds this stored value.
     */
    private static RemoteActivationResponse lastActivationResponse = new RemoteActivationResponse();

    private Timer timer;
    private boolean isStop = false;


    private void processHeartbeatResponse(int currentTimerValue, long latency, Video remoteVideo) {
        if (!isStop) {
            EventHeartbeat.postHeartbeat(remoteVideo, currentTimerValue, latency);
            processLatency.processLatency(latency, remoteVideo);

            if (remoteVideo != null && remoteVideo.getRemoteActivation() != null) {
                RemoteActivationResponse currentActivationResponse = remoteVideo.getRemoteActivation();

                // If flashlightOn went from 2 to 3 since the previous response, one turn-on event
                // is posted; equal values post nothing.
                if (currentActivationResponse.state.flashlightOff > lastActivationResponse.state.flashlightOff) {
                    EventRemoteActivation.postTurnOffFlashlight();
                }
                if (currentActivationResponse.state.flashlightOn > lastActivationResponse.state.flashlightOn) {
                    EventRemoteActivation.postTurnOnFlashlight();
                }
                if (currentActivationResponse.state.snapshoterTake > lastActivationResponse.state.snapshoterTake) {
                    // When the snapshot tool is busy the request is skipped, and since the stored
                    // response is still replaced below, it is not retried on the next heartbeat.
                    if (!CommonSingleton.getInstance().isSnapshoterBusy()) {
                        EventRemoteActivation.postTakeSnapshot();
                    }
                }

                if (currentActivationResponse.state.gpsAllowRequest > lastActivationResponse.state.gpsAllowRequest) {
                    EventRemoteActivation.postEnableGPS();
                }
                lastActivationResponse = currentActivationResponse;
            }
        }
    }

    private void doHeartbeat(String videoUUID, int currentTimerValue) {
        if (!isStop) {
            sendStreamData = CommonSingleton.getStreamInfo().getSentVideoData();
            RemoteActivationRequest remoteActivationRequest = CommonSingleton.getInstance().getRemoteActivationRequest();
            // A heartbeat is sent only when heartbeats are enabled in debug settings and a remote
            // activation request exists; otherwise the tick passes silently.
            if (CommonSingleton.getDebug().isHeartbeatEnable() && remoteActivationRequest != null) {
                // Current and start times are converted from milliseconds to seconds for the
                // request.
                Heartbeat requestHeartbeat = new Heartbeat.Builder()
                        .withCurrentTime(System.currentTimeMillis() / 1000)
                        .withDataSend(sendStreamData)
                        .withStartTime(startStreamTime / 1000)
                        .build();

                HeartbeatWrapper requestVideoHeartbeat = new HeartbeatWrapper.Builder()
                        .withHeartbeat(requestHeartbeat)
                        .withRemoteActivation(remoteActivationRequest)
                        .withVideo(CommonSingleton.getInstance().getVideo())
                        .build();

                RestManager.getVideo().putHeartbeat(
                        videoUUID,
                        requestVideoHeartbeat,
                        (latency, video) -> {
                            processHeartbeatResponse(currentTimerValue, latency, video);
                        });
            }
        }
    }

    public void start(final String videoUUID) {
        isStop = false;
        streamDuration = 0;
        sendStreamData = 0;
        startStreamTime = System.currentTimeMillis();

        processLatency.prepare();

        // One heartbeat with duration 0 is sent at once; the timer below also fires with no delay,
        // so a second one with duration 1000 follows almost immediately, then one per second.
        doHeartbeat(videoUUID, streamDuration);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                streamDuration += 1000;
                doHeartbeat(videoUUID, streamDuration);
            }
        }, 0, 1000);
    }

    public void stop() {
        // Setting the flag first also drops responses to requests already in flight.
        isStop = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
