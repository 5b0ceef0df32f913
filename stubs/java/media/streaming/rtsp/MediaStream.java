/* Stand-in for the RTSP library (not served): a track of a session and how its frames are taken from the encoder. */
package media.streaming.rtsp;

public class MediaStream {
    public enum StreamingMethod {
        MEDIACODEC_BUFFER_TEST
    }

    private StreamingMethod streamingMethod = StreamingMethod.MEDIACODEC_BUFFER_TEST;

    MediaStream() {
    }

    public void setStreamingMethod(StreamingMethod method) {
        streamingMethod = method;
    }
}
