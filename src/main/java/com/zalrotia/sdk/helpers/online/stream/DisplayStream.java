/*
 * Streams the screen live to an RTMP endpoint through a b_2 instance and plugs into BaseStream's
 * start and stop hooks. The constructor sets credentials and registers for lifecycle events. Both
 * start and onBaseStartStream lead to startAction, which adjusts quality for the activity, sets
 * codecs on Pixel models, configures video and then audio, and finally calls p0 with the endpoint.
 * Pause and resume repeat the audio calls used by enableAudio and disableAudio.
 */
package com.zalrotia.sdk.helpers.online.stream;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.stream.demonstration.BaseDemonstrationManager;
import com.zalrotia.sdk.helpers.online.stream.demonstration.DisplayStreamDemonstrationManager;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.NetworkUtils;

import d.d.c.b_2;
import d.d.c.d.f.a.f_2;
import d.d.c.d.g.a_2;

public class DisplayStream extends BaseStream implements LifecycleObserver, UIDisplay {
    private b_2 RTMPDisplay;
    private boolean isStartForResult;

    public DisplayStream(AppCompatActivity activity) {
        super(activity);
        // When the stream must start for AR, the resume dialog and the reset are skipped.
        demonstrationManager = new DisplayStreamDemonstrationManager();
        if (CommonSingleton.getInstance().isNeedStartStreamForAR()) {
            demonstrationManager.setIgnoreShowResumeStreamDialog(true);
            demonstrationManager.setIgnoreReset(true);
        }
        activity.getLifecycle().addObserver(this);
        RTMPDisplay = new b_2(activity, false, this);
        // Credentials are set once here; updateAuth repeats the same call later.
        RTMPDisplay.Z("YOUR_RTMP_USER", "YOUR_RTMP_PASSWORD");
    }

    @Override
    protected void onBaseStartStream(Quality quality, String endpoint) {
        startAction(quality, endpoint);
    }

    @Override
    protected void onBaseStopStream() {
        RTMPDisplay.s0();
    }

    @Override
    protected void onPreviewStop() {

    }

    @Override
    protected boolean isStreamerNull() {
        return RTMPDisplay == null;
    }

    @Override
    protected void onTimer(TimerManager.TimerMessage event) {

    }

    public b_2 getRTMPDisplay() {
        return RTMPDisplay;
    }

    /**
     * Pause and resume both call i() and then c() during a call, the same calls enableAudio and
     * disableAudio make.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onVideoStreamLLiveCyclePause() {
        RTMPDisplay.i();
        if (CommonSingleton.getInstance().isCall()) {
            RTMPDisplay.c();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onVideoStreamLiveCycleResume() {
        RTMPDisplay.i();
        if (CommonSingleton.getInstance().isCall()) {
            RTMPDisplay.c();
        }
    }

    private void startAction(Quality quality, String endpoint) {
        Quality updatedQuality = updateStreamVideoConfig(activity, quality);
        // Pixel models get an explicit b0 choice before any video settings are applied.
        if (Build.MODEL.contains("Pixel")) {
            RTMPDisplay.b0(a_2.a_3.SOFTWARE,
                    a_2.a_3.HARDWARE);
        }

        // Fall back to the original quality when the adjusted one is rejected
        if (!RTMPDisplay.M(updatedQuality.getWidth(), updatedQuality.getHeight(), updatedQuality.getFps(),
                updatedQuality.getVideoBitrate(), 0, 320)) {
            // The fallback keeps the original size and fps but takes its bitrate from
            // NetworkUtils.correctBitrate instead of getVideoBitrate.
            RTMPDisplay.M(quality.getWidth(),
                    quality.getHeight(), quality.getFps(),
                    NetworkUtils.correctBitrate(quality),
                    0, 320);
        }
        RTMPDisplay.g0(f_2.SYNC);

        // Audio always uses the caller's quality, even when the adjusted video settings were
        // accepted.
        RTMPDisplay.F(quality.getAudioBitrate(), quality.getAudioSampleRate(),
                quality.isStereo(), false, false);

        // p0 receives the endpoint only after every codec, video and audio setting is in place.
        RTMPDisplay.p0(endpoint);
    }

    @Override
    public boolean isFlashlight() {
        return CommonSingleton.getInstance().isFlashlight();
    }

    @Override
    public void turnFlashlight(boolean enable) {

    }

    @Override
    public void disableAudio() {
        RTMPDisplay.c();
    }

    @Override
    public void enableAudio() {
        RTMPDisplay.i();
    }

    @Override
    public BaseDemonstrationManager getDemonstrationManager() {
        return demonstrationManager;
    }

    /**
     * Reapplies the credentials and does nothing while the streamer is null.
     */
    public void updateAuth() {
        if (RTMPDisplay != null) {
            RTMPDisplay.Z("YOUR_RTMP_USER", "YOUR_RTMP_PASSWORD");
        }
    }

    @Override
    public Intent sendIntent() {
        return RTMPDisplay.Y();
    }

    @Override
    public void setIntentResult(int requestCode, Intent data) {
        RTMPDisplay.d0(requestCode, data);
    }

    @Override
    public Long getVideoIdFromDB() {
        return null;
    }

    @Override
    public void takePhotoAction(String tag) {
        // Wraps the tag into arguments under PHOTO_TAG and passes them to the Bundle overload.
        takePhotoAction(PhotoHelper.makeArgumentsByTag("PHOTO_TAG", tag, null));
    }

    @Override
    public void takePhotoAction(Bundle arguments) {

    }

    @Override
    public boolean isStartForResult() {
        return isStartForResult;
    }

    @Override
    public void setStartForResult(boolean isStartForResult) {
        this.isStartForResult = isStartForResult;
    }

    @Override
    public void onNewBitrateRtmp(long bitrate) {

    }


    @Override
    public void start(Quality quality, String endpoint) {
        startAction(quality, endpoint);
    }

    @Override
    public void stop() {

    }

    @Override
    public void stop(boolean updateUi) {
        RTMPDisplay.s0();
    }


}
