/*
 * Stand-in for the streaming library's session (not served), under the names the app calls:
 * t() its video track, P(config) sets the video configuration of that track.
 */
package d.d.b;

import d.d.b.camera.VideoConfiguration;

public class c_2 {
    private final d_2 videoTrack = new d_2();

    public d_2 t() {
        return videoTrack;
    }

    public void P(VideoConfiguration config) {
        videoTrack.setConfig(config);
    }
}
