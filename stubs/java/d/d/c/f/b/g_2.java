/*
 * Stand-in for the RTMP library (not served): the statistics of the running stream, reported to one listener:
 * frame states (2 = the first frame was sent), bytes sent since the stream started, and the stream's end.
 * a() is the instance, c(listener) sets the listener, i() removes it.
 */
package d.d.c.f.b;

public class g_2 {
    public static final int FRAME_STATE_FIRST_FRAME_SENT = 2;

    private static final g_2 INSTANCE = new g_2();
    private volatile a_2 listener;

    public interface a_2 {
        // bytes: sent since the stream started; time: when it started (ms since the epoch)
        void sendTCPData(long bytes, long time);

        void startSendFrame(int frameState);

        void networkTCPTimeOut();

        void stopStream();
    }

    private g_2() {
    }

    public static g_2 a() {
        return INSTANCE;
    }

    public void c(a_2 listener) {
        this.listener = listener;
    }

    public void i() {
        listener = null;
    }

    public void reportBytesSent(long bytes, long startTime) {
        a_2 l = listener;
        if (l != null) l.sendTCPData(bytes, startTime);
    }

    public void reportFrameState(int frameState) {
        a_2 l = listener;
        if (l != null) l.startSendFrame(frameState);
    }

    public void reportStreamStopped() {
        a_2 l = listener;
        if (l != null) l.stopStream();
    }
}
