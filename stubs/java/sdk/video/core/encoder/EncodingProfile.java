/* Stand-in for the streaming library's encoding profile (not served): extra encoder settings that travel with an encoding. */
package sdk.video.core.encoder;

public interface EncodingProfile {
    boolean matches(EncodingProfile other);
}
