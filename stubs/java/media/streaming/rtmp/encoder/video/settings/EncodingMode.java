/* Stand-in for the RTMP library (not served): how the video encoder is fed; SYNC takes frames in order on one thread. */
package media.streaming.rtmp.encoder.video.settings;

public enum EncodingMode {
    SYNC
}
