/*
 * Stand-in for the RTMP library's screen streamer and recorder (not served), under the name and member names
 * the app calls it by (RtmpDisplay): Z setAuthorization, b0 setForce, M prepareVideo, F prepareAudio,
 * g0 setEncodingMode, p0 startStream, s0 stopStream, i enableAudio, c disableAudio, Y sendIntent,
 * d0 setIntentResult, o0 startRecord, r0 stopRecord, y isRecording, z isStreaming.
 * The screen capture is plain: nothing is captured; publishing is RtmpPublisher's and recording RecordController's.
 */
package d.d.c;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import d.d.c.d.f.a.f_2;
import d.d.c.d.g.a_2;
import media.streaming.rtmp.ConnectCheckerRtmp;
import media.streaming.rtmp.RecordController;
import media.streaming.rtmp.RtmpPublisher;

public class b_2 {
    private final Context context;
    private final boolean useOpengl;
    private final RtmpPublisher publisher;
    private final RecordController recordController = new RecordController();
    private String user;
    private String password;
    private a_2.a_3[] codecTypes = {a_2.a_3.HARDWARE, a_2.a_3.SOFTWARE};
    private f_2 encodingMode = f_2.SYNC;
    private int resultCode;
    private Intent projectionData;

    public b_2(Context context, boolean useOpengl, ConnectCheckerRtmp connectChecker) {
        this.context = context;
        this.useOpengl = useOpengl;
        publisher = new RtmpPublisher(connectChecker);
    }

    // setAuthorization
    public void Z(String user, String password) {
        // Only stored; the publisher never gets them, while RtmpDisplay sends them to the server.
        this.user = user;
        this.password = password;
    }

    // setForce: the encoders are tried in this order
    public void b0(a_2.a_3 first, a_2.a_3 second) {
        codecTypes = new a_2.a_3[]{first, second};
    }

    // prepareVideo
    public boolean M(int width, int height, int fps, int bitrate, int rotation, int dpi) {
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0 || dpi <= 0) {
            return false;
        }
        // Width, height, rotation and dpi are only checked here; no encoder is set up.
        publisher.setFps(fps);
        publisher.setVideoBitrate(bitrate);
        recordController.setVideoBitrate(bitrate);
        return true;
    }

    // prepareAudio
    public boolean F(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler, boolean noiseSuppressor) {
        if (bitrate <= 0 || sampleRate <= 0) {
            return false;
        }
        publisher.setAudioBitrate(bitrate);
        recordController.setAudioBitrate(bitrate);
        return true;
    }

    // setEncodingMode
    public void g0(f_2 mode) {
        encodingMode = mode;
    }

    // startStream
    public void p0(String url) {
        publisher.start(url);
    }

    // stopStream
    public void s0() {
        publisher.stop();
    }

    // enableAudio
    public void i() {
        publisher.setAudioEnabled(true);
        recordController.setAudioEnabled(true);
    }

    // disableAudio
    public void c() {
        publisher.setAudioEnabled(false);
        recordController.setAudioEnabled(false);
    }

    // sendIntent: the system's screen capture consent screen, to start for a result
    public Intent Y() {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.createScreenCaptureIntent();
    }

    // setIntentResult: the consent screen's answer
    public void d0(int resultCode, Intent data) {
        this.resultCode = resultCode;
        projectionData = data;
    }

    // startRecord
    public void o0(String path, RecordController.Listener listener) {
        recordController.startRecord(path, listener);
    }

    // stopRecord
    public void r0() {
        recordController.stopRecord();
    }

    // isRecording
    public boolean y() {
        return recordController.isRecording();
    }

    // isStreaming
    public boolean z() {
        return publisher.isStreaming();
    }
}
