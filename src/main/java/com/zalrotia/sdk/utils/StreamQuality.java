/*
 * Maps a chosen quality level to a preset of audio and video encoding settings.
 * getDetermineQuality creates a fresh StreamQualityData on each call and fills it from the
 * constant holder classes. Callers need a StreamQuality instance because the data class is an
 * inner class.
 */
package com.zalrotia.sdk.utils;

public class StreamQuality {

    public StreamQuality() {
    }

    /**
     * As a non-static inner class, each instance needs an enclosing StreamQuality, which
     * getDetermineQuality supplies through its implicit this. Fields stay 0 and the codec stays
     * null until they are set.
     */
    public class StreamQualityData {
        private int mAudioChannel;
        private String mAudioCodec;
        /**
         * Bitrates here are in kbps, as are the constants that getDetermineQuality assigns to
         * them.
         */
        private int mAudioBitrate;
        private int mVideoBitrate;
        private int mVideoFrameRate;
        /**
         * Height and width are in pixels.
         */
        private int mVideoHeight;
        private int mVideoWidth;

        public int getAudioBitrate() {
            return mAudioBitrate;
        }

        public void setAudioBitrate(int audioBitrate) {
            this.mAudioBitrate = audioBitrate;
        }

        public int getAudioChannel() {
            return mAudioChannel;
        }

        public void setAudioChannel(int audioChannel) {
            this.mAudioChannel = audioChannel;
        }

        public String getAudioCodec() {
            return mAudioCodec;
        }

        public void setAudioCodec(String audioCodec) {
            this.mAudioCodec = audioCodec;
        }

        public int getVideoBitrate() {
            return mVideoBitrate;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.mVideoBitrate = videoBitrate;
        }

        public int getVideoFrameRate() {
            return mVideoFrameRate;
        }

        public void setVideoFrameRate(int videoFrameRate) {
            this.mVideoFrameRate = videoFrameRate;
        }

        public int getVideoHeight() {
            return mVideoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.mVideoHeight = videoHeight;
        }

        public int getVideoWidth() {
            return mVideoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.mVideoWidth = videoWidth;
        }
    }

    // Audio Codecs

    public static final class AudioCodecs {
        /**
         * All three presets use this one codec; only channel count and bitrate vary the audio
         * between them.
         */
        public static final String AUDIO_CODEC = "AAC-LC";
    }

    // Audio Channels

    public static final class AudioChannels {
        /**
         * SD_CELLULAR uses the single-channel value, and both Wi-Fi presets use two channels.
         */
        public static final int AUDIO_CHANNEL_1 = 1; // 1 audio channel
        public static final int AUDIO_CHANNEL_2 = 2; // 2 audio channels
    }

    // Audio Bitrates

    public static final class AudioBitrate {
        /**
         * The highest value goes with HD_WIFI and the lowest with SD_CELLULAR.
         */
        public static final int AUDIO_BITRATE_192_KBPS = 192; // 192 kilobit per second(kbps)
        public static final int AUDIO_BITRATE_128_KBPS = 128; // 128 kilobit per second(kbps)
        public static final int AUDIO_BITRATE_24_KBPS = 24; // 24 kilobit per second(kbps)
    }

    // Video Frame Rate

    public static final class VideoFrameRates {
        /**
         * Both Wi-Fi presets run at 30 fps, and cellular runs at 12.
         */
        public static final int VIDEO_FRAME_RATE_30_FPS = 30; // 30 frames per second
        public static final int VIDEO_FRAME_RATE_12_FPS = 12; // 12 frames per second
    }

    // Video Bitrates

    public static final class VideoBitrate {
        /**
         * Video bitrate falls about 36-fold from HD to cellular: 2000 / 56 ≈ 35.7.
         */
        public static final int VIDEO_BITRATE_2000_KBPS = 2000; // 2000 kilobit per second(kbps)
        public static final int VIDEO_BITRATE_500_KBPS = 500; // 500 kilobit per second(kbps)
        public static final int VIDEO_BITRATE_56_KBPS = 56; // 56 kilobit per second(kbps)
    }

    // Video Resolutions

    public static final class VideoResolution {
        /**
         * Width and height constants are paired by preset, and each pair is assigned together in
         * getDetermineQuality.
         */
        public static final int VIDEO_WIDTH_1280_PX = 1280; // 1280x720(16:9).
        public static final int VIDEO_HEIGHT_720_PX = 720; // 1280x720(16:9).

        public static final int VIDEO_WIDTH_480_PX = 480; // 480x360(4:3).
        public static final int VIDEO_HEIGHT_360_PX = 360; // 480x360(4:3).

        public static final int VIDEO_WIDTH_176_PX = 176; // 176x144(QCIF).
        public static final int VIDEO_HEIGHT_144_PX = 144; // 176x144(QCIF).

    }

    /**
     * Ordered from the lightest preset to the heaviest; every numeric setting is the same or
     * higher for each later constant.
     */
    public enum StreamQualityEnum {
        SD_CELLULAR,
        SD_WIFI,
        HD_WIFI
    }

    /**
     * Builds a new data object on each call, so callers may change the result freely. For example,
     * HD_WIFI gives 2 channels of AAC-LC at 192 kbps and 1280x720 video at 30 fps and 2000 kbps.
     */
    public StreamQualityData getDetermineQuality(StreamQualityEnum streamQualityEnum) {
        StreamQualityData data = new StreamQualityData();
        // Compares by identity, which is enough for enum constants; a null argument matches no
        // branch.
        if (streamQualityEnum == StreamQualityEnum.SD_CELLULAR) {
            // stream quality for SD for slow connection
            data.setAudioChannel(AudioChannels.AUDIO_CHANNEL_1);
            data.setAudioCodec(AudioCodecs.AUDIO_CODEC);
            data.setAudioBitrate(AudioBitrate.AUDIO_BITRATE_24_KBPS);
            // video
            data.setVideoBitrate(VideoBitrate.VIDEO_BITRATE_56_KBPS);
            data.setVideoFrameRate(VideoFrameRates.VIDEO_FRAME_RATE_12_FPS);
            data.setVideoWidth(VideoResolution.VIDEO_WIDTH_176_PX);
            data.setVideoHeight(VideoResolution.VIDEO_HEIGHT_144_PX);

        } else if (streamQualityEnum == StreamQualityEnum.SD_WIFI) {
            // stream quality for Wi-Fi (SD)
            data.setAudioChannel(AudioChannels.AUDIO_CHANNEL_2);
            data.setAudioCodec(AudioCodecs.AUDIO_CODEC);
            data.setAudioBitrate(AudioBitrate.AUDIO_BITRATE_128_KBPS);
            // video
            data.setVideoBitrate(VideoBitrate.VIDEO_BITRATE_500_KBPS);
            data.setVideoFrameRate(VideoFrameRates.VIDEO_FRAME_RATE_30_FPS);
            data.setVideoWidth(VideoResolution.VIDEO_WIDTH_480_PX);
            data.setVideoHeight(VideoResolution.VIDEO_HEIGHT_360_PX);

        } else if (streamQualityEnum == StreamQualityEnum.HD_WIFI) {
            // stream quality for Wi-Fi (HD)
            data.setAudioChannel(AudioChannels.AUDIO_CHANNEL_2);
            data.setAudioCodec(AudioCodecs.AUDIO_CODEC);
            data.setAudioBitrate(AudioBitrate.AUDIO_BITRATE_192_KBPS);
            // video
            data.setVideoBitrate(VideoBitrate.VIDEO_BITRATE_2000_KBPS);
            data.setVideoFrameRate(VideoFrameRates.VIDEO_FRAME_RATE_30_FPS);
            data.setVideoWidth(VideoResolution.VIDEO_WIDTH_1280_PX);
            data.setVideoHeight(VideoResolution.VIDEO_HEIGHT_720_PX);
        }
        // For a null argument the result has every number at 0 and a null codec.
        return data;
    }

}
