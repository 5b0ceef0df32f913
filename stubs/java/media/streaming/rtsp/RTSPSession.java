/*
 * Stand-in for the RTSP library's session (not served): the camera and encoders of one RTSP stream. The device is
 * plain: starting configures the session, starts the preview on the SurfaceView and reports the session started;
 * stopping reports it stopped.
 */
package media.streaming.rtsp;

import com.zalrotia.streaming.surfacehandler.SurfaceView;

import media.streaming.rtsp.quality.StreamQuality;

public class RTSPSession {
    public interface Callback {
        void onBitrateUpdate(long bitrate);

        void onPreviewStarted();

        void onSessionConfigured();

        void onSessionError(int reason, int streamType, Exception e);

        void onSessionStarted();

        void onSessionStopped();
    }

    private final Callback callback;
    private final SurfaceView surfaceView;
    private final int videoEncoder;
    private final int audioEncoder;
    private final MediaStream videoTrack = new MediaStream();
    private StreamQuality streamQuality;
    private boolean streaming;

    RTSPSession(Callback callback, SurfaceView surfaceView, int videoEncoder, int audioEncoder) {
        this.callback = callback;
        this.surfaceView = surfaceView;
        this.videoEncoder = videoEncoder;
        this.audioEncoder = audioEncoder;
    }

    public MediaStream getVideoTrack() {
        return videoTrack;
    }

    public void setStreamQuality(StreamQuality quality) {
        streamQuality = quality;
    }

    public void start() {
        if (streaming) {
            return;
        }
        streaming = true;
        if (callback != null) {
            callback.onSessionConfigured();
            callback.onPreviewStarted();
            callback.onSessionStarted();
        }
    }

    public void stop() {
        if (!streaming) {
            return;
        }
        streaming = false;
        if (callback != null) {
            callback.onSessionStopped();
        }
    }
}
