/*
 * Stand-in for the streaming library's audio quality (not served), under the name the app calls it by:
 * a = sampling rate (Hz), b = bitrate (bps). It is the encoding profile that goes with a recording's encoding.
 */
package d.d.b.f;

import sdk.video.core.encoder.EncodingProfile;

public class b_2 implements EncodingProfile {
    public final int a;
    public final int b;

    public b_2(int samplingRate, int bitrate) {
        a = samplingRate;
        b = bitrate;
    }

    @Override
    public boolean matches(EncodingProfile other) {
        return other instanceof b_2 && ((b_2) other).a == a && ((b_2) other).b == b;
    }
}
