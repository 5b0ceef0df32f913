/*
 * Stand-in for the streaming library's video track (not served), under the names the app calls:
 * N() the track's VideoConfiguration, o(method) how frames are taken (a_2).
 */
package d.d.b;

import d.d.b.camera.VideoConfiguration;

public class d_2 {
    // MEDIARECORDER_TO_FILE: a MediaRecorder writes a file; MEDIACODEC_BUFFER: encoder buffers are streamed
    public enum a_2 {
        MEDIARECORDER_TO_FILE,
        MEDIACODEC_BUFFER
    }

    private VideoConfiguration config = VideoConfiguration.getDefault(null);
    private a_2 method = a_2.MEDIACODEC_BUFFER;

    public VideoConfiguration N() {
        return config;
    }

    public void o(a_2 method) {
        this.method = method;
    }

    void setConfig(VideoConfiguration config) {
        this.config = config;
    }
}
