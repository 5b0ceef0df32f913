/*
 * Stand-in for the RTMP library (not served): the publishing side shared by RtmpCamera and the screen streamer.
 * The server is plain: a well-formed rtmp:// URL connects on the next turn of the main looper, the first frame
 * goes out at once, and every second the bytes that the prepared bitrates would have sent (and the frames per second) are
 * reported.
 */
package media.streaming.rtmp;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import d.d.c.f.b.g_2;

public class RtmpPublisher {
    private final ConnectCheckerRtmp connectChecker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int videoBitrate;
    private int fps;
    private FpsListener fpsListener;
    private int audioBitrate;
    private boolean audioEnabled = true;
    private boolean streaming;
    private long startTime;
    private long bytesSent;
    private Runnable secondTick;

    public RtmpPublisher(ConnectCheckerRtmp connectChecker) {
        this.connectChecker = connectChecker;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setFpsListener(FpsListener listener) {
        fpsListener = listener;
    }

    public void setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void start(String url) {
        if (streaming) {
            return;
        }
        streaming = true;
        handler.post(() -> {
            if (!streaming) {
                return;
            }
            Uri uri = url != null ? Uri.parse(url) : null;
            if (uri == null || !"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getHost().isEmpty() || uri.getPathSegments().size() < 2) {
                streaming = false;
                connectChecker.onConnectionFailedRtmp("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
                return;
            }
            startTime = System.currentTimeMillis();
            bytesSent = 0;
            connectChecker.onConnectionSuccessRtmp();
            g_2.a().reportFrameState(g_2.FRAME_STATE_FIRST_FRAME_SENT);
            secondTick = new Runnable() {
                @Override
                public void run() {
                    if (!streaming) {
                        return;
                    }
                    long bitrate = videoBitrate + (audioEnabled ? audioBitrate : 0);
                    bytesSent += bitrate / 8;
                    g_2.a().reportBytesSent(bytesSent, startTime);
                    connectChecker.onNewBitrateRtmp(bitrate);
                    if (fpsListener != null) {
                        fpsListener.onFps(fps);
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(secondTick, 1000);
        });
    }

    public void stop() {
        if (!streaming) {
            return;
        }
        streaming = false;
        if (secondTick != null) {
            handler.removeCallbacks(secondTick);
            secondTick = null;
        }
        g_2.a().reportStreamStopped();
    }
}
