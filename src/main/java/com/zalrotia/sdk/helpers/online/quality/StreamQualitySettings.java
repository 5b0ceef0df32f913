/*
 * Lazily created singleton that maps each StreamQualityMode to a Quality derived from the server's
 * per-mode bandwidth settings. The constructor builds the map by calling update, so the server
 * settings from CommonSingleton are read on the first getInstance, and each later update call
 * rebuilds the map.
 */
package com.zalrotia.sdk.helpers.online.quality;

import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.HashMap;
import java.util.Map;

import restmodule.models.LvgSettings;

public class StreamQualitySettings {

    private static StreamQualitySettings sSingleton;
    private Map<StreamQualityMode, Quality> qualities;

    private StreamQualitySettings() {
        update();
    }

    private int getFpsByBitrate(int bitrate) {
        // Uses the raw server bitrate, not the adjusted one: 300000 gives 12, 500000 gives 16, and
        // any other value gives 25.
        if (bitrate == 300000) {
            return 12;
        } else if (bitrate == 500000) {
            return 16;
        } else
            return 25;
    }

    public static StreamQualitySettings getInstance() {
        if (sSingleton == null) sSingleton = new StreamQualitySettings();
        return sSingleton;
    }

    private int getOptimalBitrate(int bitrate) {
        // Raises the two low rates by one notch, so an LD setting of 300000 yields a bitrate of
        // 500000 at 12 fps.
        if (bitrate == 300000) {
            bitrate = 500000;
        } else if (bitrate == 500000) {
            bitrate = 600000;
        }
        return bitrate;
    }

    public Quality getQuality(StreamQualityMode mode) {
        return qualities.get(mode);
    }

    public void update() {
        LvgSettings set = CommonSingleton.getInstance().getServerSetting();
        int bitrateHd = set.getVideoBandwidthHd();
        int bitrateMd = set.getVideoBandwidthMd();
        int bitrateLd = set.getVideoBandwidthLd();
        // All three modes share 640x480, stereo audio at 96000 and 32000 Hz; only video bitrate
        // and fps differ.
        qualities = new HashMap<>();
        qualities.put(StreamQualityMode.HD_MODE, new Quality.Builder().audioBitrate(96000).isStereo(true).audioSampleRate(32000).videoBitrate
                (getOptimalBitrate(bitrateHd)).fps(getFpsByBitrate(bitrateHd)).width(640).height(480).build());
        qualities.put(StreamQualityMode.MD_MODE, new Quality.Builder().audioBitrate(96000).isStereo(true).audioSampleRate(32000).videoBitrate
                (getOptimalBitrate(bitrateMd)).fps(getFpsByBitrate(bitrateMd)).width(640).height(480).build());
        qualities.put(StreamQualityMode.LD_MODE, new Quality.Builder().audioBitrate(96000).isStereo(true).audioSampleRate(32000).videoBitrate
                (getOptimalBitrate(bitrateLd)).fps(getFpsByBitrate(bitrateLd)).width(640).height(480).build());
    }
}
