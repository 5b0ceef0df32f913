/*
 * Holds one set of audio and video encoding settings, built either through the all-argument
 * constructor or through the nested Builder. No setters are exposed, so a changed setting means
 * building a new instance, and Builder.quality copies an existing one so single fields can be
 * overridden before build.
 */
package com.zalrotia.sdk.helpers.online.quality;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Quality {

    private int audioBitrate;
    private boolean isStereo;
    private int audioSampleRate;
    private int videoBitrate;
    private int fps;
    private int width;
    private int height;

    public Quality(int audioBitrate, boolean isStereo, int audioSampleRate, int videoBitrate, int fps, int width, int height) {
        this.audioBitrate = audioBitrate;
        this.isStereo = isStereo;
        this.audioSampleRate = audioSampleRate;
        this.videoBitrate = videoBitrate;
        this.fps = fps;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the builder's primitive fields at build time, so later changes to the same builder do
     * not affect this instance.
     */
    private Quality(Builder b) {
        this.audioBitrate = b.audioBitrate;
        this.isStereo = b.isStereo;
        this.audioSampleRate = b.audioSampleRate;
        this.videoBitrate = b.videoBitrate;
        this.fps = b.fps;
        this.width = b.width;
        this.height = b.height;

    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioChannels() {
        // Stereo maps to two channels, anything else to one.
        return isStereo ? 2 : 1;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public String getResolution() {
        // Locale.US keeps the digits ASCII whatever the device locale, giving for example 640x480.
        return String.format(Locale.US, "%dx%d", width, height);
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getWidth() {
        return width;
    }

    public boolean isStereo() {
        return isStereo;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out every audio field; only size, fps and video bitrate appear.
        return String.format(Locale.US, "Quality: %dx%d, fps %d, bitrate %d", width, height, fps, videoBitrate);

    }

    /**
     * Any field not set before build keeps the Java default of 0 or false, so unset sizes give a
     * 0x0 resolution.
     */
    public static final class Builder {
        private int audioBitrate;
        private boolean isStereo;
        private int audioSampleRate;
        private int videoBitrate;
        private int fps;
        private int width;
        private int height;

        public Builder audioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        public Builder audioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
            return this;
        }

        public Quality build() {
            return new Quality(this);
        }

        public Builder fps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder isStereo(boolean isStereo) {
            this.isStereo = isStereo;
            return this;
        }

        /**
         * Copies every field, overwriting earlier setter calls, while setters called afterwards
         * override the copied values. A null copy throws NullPointerException.
         */
        public Builder quality(Quality copy) {
            this.audioBitrate = copy.audioBitrate;
            this.isStereo = copy.isStereo;
            this.audioSampleRate = copy.audioSampleRate;
            this.videoBitrate = copy.videoBitrate;
            this.fps = copy.fps;
            this.width = copy.width;
            this.height = copy.height;

            return this;
        }

        public Builder videoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }
    }
}
