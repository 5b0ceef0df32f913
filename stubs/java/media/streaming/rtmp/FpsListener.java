/* Stand-in for the RTMP library (not served): told every second, while streaming, how many frames went out. */
package media.streaming.rtmp;

public interface FpsListener {
    void onFps(int fps);
}
