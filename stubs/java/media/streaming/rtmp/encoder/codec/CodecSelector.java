/* Stand-in for the RTMP library (not served): which encoders to try. */
package media.streaming.rtmp.encoder.codec;

public class CodecSelector {
    public enum Type {
        SOFTWARE,
        HARDWARE
    }
}
