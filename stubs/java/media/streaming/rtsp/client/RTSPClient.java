/*
 * Stand-in for the RTSP library's client (not served): publishes a session to an RTSP server. The server is plain:
 * with a host, a port and a path set, the stream starts on the next turn of the main looper; without them the
 * callback gets ERROR_CONNECTION_FAILED.
 */
package media.streaming.rtsp.client;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import media.streaming.rtsp.RTSPSession;

public class RTSPClient {
    // Codes given to onRTSPUpdate: 1 connection failed, 3 wrong credentials, 4 connection lost
    public static final int ERROR_CONNECTION_FAILED = 1;

    public interface Callback {
        void onRTSPUpdate(int message, Exception exception);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RTSPSession session;
    private String user;
    private String password;
    private String host;
    private int port;
    private String path;
    private Callback callback;
    private boolean streaming;

    public void setSession(RTSPSession session) {
        this.session = session;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setStreamPath(String path) {
        this.path = path;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // streamPath: the path to publish to, or null for the one given to setStreamPath
    public void startStream(String streamPath) {
        if (streamPath != null) {
            path = streamPath;
        }
        streaming = true;
        handler.post(() -> {
            if (!streaming) {
                return;
            }
            if (host == null || host.isEmpty() || port <= 0 || port > 65535 || path == null || session == null) {
                streaming = false;
                if (callback != null) {
                    callback.onRTSPUpdate(ERROR_CONNECTION_FAILED, new IOException("Can't connect to rtsp://" + host + ":" + port + path));
                }
                return;
            }
            session.start();
        });
    }

    // onStopped runs once the stream has stopped, if not null
    public void stopStream(Runnable onStopped) {
        streaming = false;
        if (session != null) {
            session.stop();
        }
        if (onStopped != null) {
            onStopped.run();
        }
    }
}
