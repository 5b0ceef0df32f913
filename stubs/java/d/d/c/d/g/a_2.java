/* Stand-in for the RTMP library (not served): the encoder choice under the name the screen streamer takes (CodecSelector). */
package d.d.c.d.g;

public class a_2 {
    // Type: SOFTWARE or HARDWARE
    public enum a_3 {
        SOFTWARE,
        HARDWARE
    }
}
