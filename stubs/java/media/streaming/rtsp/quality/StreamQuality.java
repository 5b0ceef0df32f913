/*
 * Stand-in for the RTSP library's stream quality (not served). It is the library's VideoConfiguration under its
 * RTSP names: VideoQuality = ProfiledEncoding, AudioQuality = EncodingParams (width, height, fps, bitrate),
 * FrameSize = Resolution; the constructor takes (encoding, params, preview size, picture size).
 */
package media.streaming.rtsp.quality;

import d.d.b.camera.VideoConfiguration;
import sdk.video.core.encoder.EncodingProfile;

public class StreamQuality extends VideoConfiguration {
    public StreamQuality(VideoQuality encoding, AudioQuality params, FrameSize previewSize, FrameSize pictureSize) {
        super(encoding, params, previewSize, pictureSize);
    }

    public static class VideoQuality extends VideoConfiguration.ProfiledEncoding {
        public VideoQuality(int width, int height, int fps, int bitrate, EncodingProfile profile) {
            super(width, height, fps, bitrate, profile);
        }
    }

    public static class AudioQuality extends VideoConfiguration.EncodingParams {
        public AudioQuality(int width, int height, int fps, int bitrate) {
            super(width, height, fps, bitrate);
        }
    }

    public static class FrameSize extends VideoConfiguration.Resolution {
        public FrameSize(int width, int height) {
            super(width, height);
        }
    }
}
