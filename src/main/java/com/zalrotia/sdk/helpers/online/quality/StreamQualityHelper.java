package com.zalrotia.sdk.helpers.online.quality;

import android.content.Context;
import android.media.CamcorderProfile;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.beans.ConnectionInfo;
import com.zalrotia.sdk.helpers.NetworkStateHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;

import d.d.b.c_2;
import d.d.b.d_2;
import d.d.b.f.b_2;

import restmodule.models.Video;

public class StreamQualityHelper {
    private static int DEFAULT_BITRATE = 2000000;
    private static int mVideoBitrate = DEFAULT_BITRATE;

    /**
     * Prefers 1080p, then 720p, then 480p, falling back to the device's lowest profile.
     */
    @NonNull
    public static CamcorderProfile getHighestProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
    }

    /**
     * Prefers 480p over 720p, falling back to the device's highest profile.
     */
    public static CamcorderProfile getOptimalProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
    }

    private static void printToLog(final String msg) {
        Log.v("LVG_CONFIGURED_SETTINGS", msg);
    }

    /**
     * Configures recording to a file at the optimal camcorder profile and forces HD mode.
     */
    public static void updateOfflineQuality(Context context, final c_2 mConverter) {
        CamcorderProfile mProfile = getOptimalProfile();
        int bitrate = CommonSingleton.getInstance().getServerSetting().getVideoBitrateOffline();
        // A server value of -1 means no offline bitrate is set, so the last used or default
        // 2,000,000 is kept.
        if (bitrate != -1) {
            mVideoBitrate = bitrate;
        }
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.HD_MODE);

        int snSize_width, snSize_height;

        snSize_height = CommonSingleton.getInstance().getSnapshotHeight();
        snSize_width = CommonSingleton.getInstance().getSnapshotWidth();

        // The existing clip config is modified in place, then applied again to the converter.
        d.d.b.n.c_2 mActualClipConfig = mConverter.t().N();
        mActualClipConfig.p(new d.d.b.n.c_2.d_2(mProfile.videoFrameWidth, mProfile.videoFrameHeight, mProfile.videoFrameRate, mVideoBitrate));
        mActualClipConfig.o(new d.d.b.n.c_2.c_3(snSize_width, snSize_height));
        mActualClipConfig.n(new d.d.b.n.c_2.b_2(mProfile.videoFrameWidth, mProfile.videoFrameHeight, mProfile.videoFrameRate, mVideoBitrate,
                new b_2(mProfile.audioSampleRate, mProfile.audioBitRate)));
        mActualClipConfig.m(new d.d.b.n.c_2.c_3(mProfile.videoFrameWidth, mProfile.videoFrameHeight));

        printToLog("video recorder resolution: " + mActualClipConfig.i().a + "x" + mActualClipConfig.i().b);
        printToLog("video recorder fps: " + mActualClipConfig.i().c);
        printToLog("video recorder bitrate: " + mActualClipConfig.i().d);

        printToLog("Snapshot: " + mActualClipConfig.i().a + "x" + mActualClipConfig.i().b);
        printToLog("Preview: " + mActualClipConfig.h().a + "x" + mActualClipConfig.h().b);

        mConverter.t().o(d_2.a_2.MEDIARECORDER_TO_FILE);
        mConverter.P(mActualClipConfig);
    }

    /**
     * Configures buffer-based streaming from the quality of the current stream mode and records
     * the resulting size and frame rate in the video and app settings. Always returns 0.
     */
    public static int updateOnlineQuality(Context context, final c_2 mConverter) {

        d.d.b.n.c_2 mActualClipConfig;

        ConnectionInfo ci = CommonUtils.getConnectionInfo();

        NetworkStateHelper.updateNetworkState();
        int snSize_width, snSize_height;

        snSize_height = CommonSingleton.getInstance().getSnapshotHeight();
        snSize_width = CommonSingleton.getInstance().getSnapshotWidth();

        printToLog("SNAPSHOT RESOLUTION " + snSize_width + "x" + snSize_height);
        // Throws if the current mode has no entry in the quality map.
        Quality quality = StreamQualitySettings.getInstance().getQuality(CommonSingleton.getInstance().getStreamQualityMode());

        CommonSingleton.getNetworkInfo().setCurrentNetworkType(ci.getmTypeNetwork());
        CommonSingleton.getDebug().isDebuggable();
        mConverter.t().o(d_2.a_2.MEDIACODEC_BUFFER);
        mActualClipConfig = new d.d.b.n.c_2(null, new d.d.b.n.c_2.d_2(quality.getWidth(), quality.getHeight(), quality.getFps(), quality.getVideoBitrate()),
                new d.d.b.n.c_2.c_3(quality.getWidth(), quality.getHeight()), new d.d.b.n.c_2.c_3(snSize_width, snSize_height));
        mConverter.P(mActualClipConfig);
        printToLog(quality.toString());

        // Read back from the converter after P(), so the stored quality reflects what the
        // converter holds.
        String avgQuality = mConverter.t().N().k().a + "x" + mConverter.t().N().k().b;

        Video video = CommonSingleton.getInstance().getVideo();
        // With no current video, only the app setting is updated.
        if (video != null) {
            video.setAvgFps(quality.getFps());
            video.setHeight(quality.getHeight());
            video.setWidth(quality.getWidth());
            video.setAudioBitrate(quality.getAudioBitrate());
            video.setAudioChannels(quality.getAudioChannels());
            video.setAvgQuality(avgQuality);
            CommonSingleton.getInstance().setVideo(video);
        }
        CommonSingleton.getInstance().getAppSetting().setVideoQuality(avgQuality);
        CommonSingleton.getInstance().getAppSetting().setFrame(String.valueOf(mConverter.t().N().k().c));

        return 0;
    }
}
