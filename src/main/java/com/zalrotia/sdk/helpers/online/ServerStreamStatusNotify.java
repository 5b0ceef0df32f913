/*
 * Reports to the server why a stream stopped, as one of the string type codes below.
 * submitByStopReason maps the stop reason to a type and passes the current video to
 * submitStopEvent, which sends the type under the video's UUID; the server's reply is ignored.
 */
package com.zalrotia.sdk.helpers.online;

import android.text.TextUtils;

import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.singletons.CommonSingleton;

import restmodule.models.Video;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServerStreamStatusNotify {

    public static final String USER_CLOSED_APPLICATION = "user_closed_application";
    public static final String USER_STOPPED_STREAM = "user_stopped_stream";
    public static final String USER_LEFT_STREAM = "user_left_stream";
    public static final String SNAPSHOT_TAKEN = "snapshot_taken";
    public static final String ADJUSTING_STREAMING_QUALITY = "adjusting_streaming_quality";
    public static final String STOPPED_LOW_BANDWIDTH = "stopped_low_bandwidth";
    public static final String STREAM_BROKEN = "stream_broken";
    public static final String CANNOT_START_LOW_BANDWIDTH = "cannot_start_low_bandwidth";
    public static final String HEARTBEAT_STOPPED = "heartbeat_stopped";

    public static void submitByStopReason(EventStopStream event) {
        String type;
        Video video;
        // Session loss, weak Wi-Fi and the timeout all report low bandwidth, quality changes
        // report adjusting quality, and every other reason reports a broken stream; each case uses
        // the current video.
        switch (event.reason) {
            case SESSION_REASON:
            case BAD_WIFI_SIGNAL_REASON:
            case TIMEOUT_ACTION_REASON:
                type = STOPPED_LOW_BANDWIDTH;
                video = CommonSingleton.getInstance().getVideo();
               break;
            case CHANGE_QUALITY_REASON:
            case HEARTBEAT_REASON_DEC_QUALITY:
            case HEARTBEAT_REASON_INC_QUALITY:
                type = ADJUSTING_STREAMING_QUALITY;
                video = CommonSingleton.getInstance().getVideo();
                break;
            default:
                type = STREAM_BROKEN;
                video = CommonSingleton.getInstance().getVideo();
                break;
        }
        submitStopEvent(video, type);
    }

    private static void submitEventToServer(String videoUUID, String type) {
        // Nothing is sent for a null or empty UUID, and both success and failure are ignored, so a
        // failed report is not retried.
        if (!TextUtils.isEmpty(videoUUID)) {
            RestManager.getVideo().putStop(videoUUID, type, new Callback<Video>() {
                @Override
                public void success(Video video, Response response) {
                    //Nothing
                }

                @Override
                public void failure(RetrofitError error) {
                    //Nothing
                }
            });
        }
    }

    public static void submitStopEvent(Video video, String type) {
        // A null video means no stop report is sent.
        if (video != null) {
            submitEventToServer(video.getVideoUUID(), type);
        }
    }

}
