/* Stand-in for the RTSP library (not served): the shared builder of RTSP sessions. */
package media.streaming.rtsp;

import com.zalrotia.streaming.surfacehandler.SurfaceView;

public class SessionBuilder {
    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private int videoEncoder;
    private int audioEncoder;
    private RTSPSession.Callback callback;
    private SurfaceView surfaceView;

    private SessionBuilder() {
    }

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    // 0 none, 1 H.264
    public SessionBuilder setVideoEncoder(int encoder) {
        videoEncoder = encoder;
        return this;
    }

    // 0 none
    public SessionBuilder setAudioEncoder(int encoder) {
        audioEncoder = encoder;
        return this;
    }

    public SessionBuilder setCallback(RTSPSession.Callback callback) {
        this.callback = callback;
        return this;
    }

    public SessionBuilder setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        return this;
    }

    public RTSPSession build() {
        return new RTSPSession(callback, surfaceView, videoEncoder, audioEncoder);
    }
}
