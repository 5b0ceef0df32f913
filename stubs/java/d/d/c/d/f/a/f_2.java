/* Stand-in for the RTMP library (not served): the encoding mode under the name the screen streamer takes (EncodingMode). */
package d.d.c.d.f.a;

public enum f_2 {
    SYNC
}
