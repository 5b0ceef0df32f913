/*
 * Runs a camera preview on an OpenGL view and pushes it over RTMP, mapping the base stream
 * lifecycle hooks onto an RtmpCamera. The constructor finds the view, registers as its surface
 * callback and builds the camera. Each surfaceChanged tears the camera down and rebuilds it
 * through initCamera, so quality, audio, flashlight and snapshot size are read again from
 * CommonSingleton every time. Photos arrive through the camera's snapshot callback and are saved
 * under the tag recorded by the latest takePhotoAction.
 */
package com.zalrotia.sdk.helpers.online.stream;

import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.helpers.DebugStream;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.helpers.StreamVideoQualityHelper;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.stream.demonstration.VideoStreamDemonstrationManager;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.NetworkUtils;
import com.zalrotia.streamingV2.rtplibrary.view.OpenGlView;

import media.streaming.rtmp.RtmpCamera;
import media.streaming.rtmp.encoder.codec.CodecSelector.Type;
import media.streaming.rtmp.encoder.video.settings.EncodingMode;

public class VideoStream extends BaseStream implements LifecycleObserver, SurfaceHolder.Callback {
	private OpenGlView surfaceView;
	private RtmpCamera RTMPCamera;
	/**
	 * Read when the snapshot callback fires, not when the photo is requested, so a second
	 * takePhotoAction before the first snapshot arrives gives both photos the newer tag.
	 */
	public String photoTag;
	private AppCompatActivity activity;

	/**
	 * Carries state across the camera rebuild in surfaceChanged: set only when a live stream was
	 * stopped for the rebuild, so networkRequest runs once afterwards and the flag is cleared;
	 * surfaceDestroyed stops streams without setting it.
	 */
	private boolean isSurfaceChangedStreamEnabled = false;

	public VideoStream(AppCompatActivity activity, @IdRes int streamViewId) {
		super(activity);
		demonstrationManager = new VideoStreamDemonstrationManager();
		init(activity, streamViewId);
	}

	private void init(AppCompatActivity activity, @IdRes int streamViewId) {
		this.activity = activity;
		surfaceView = activity.findViewById(streamViewId);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setForceRender(false);
		RTMPCamera = new RtmpCamera(surfaceView, this);
		RTMPCamera.setAuthorization("ios", "YOUR_STREAM_PASSWORD");
		RTMPCamera.setFpsListener(fps -> CommonSingleton.getStreamInfo().setFps(fps));
		initCamera();
	}

	private void initCamera() {
		// Quality and snapshot size are read fresh on each call, so a changed quality setting
		// takes effect at the next surface change.
		Quality currentQuality = StreamVideoQualityHelper.update();

		int snapshotWidth = CommonSingleton.getInstance().getSnapshotWidth();
		int snapshotHeight = CommonSingleton.getInstance().getSnapshotHeight();

		RTMPCamera = new RtmpCamera(surfaceView, this);
		RTMPCamera.setAuthorization("ios", "YOUR_STREAM_PASSWORD");

		RTMPCamera.setFpsListener(fps -> CommonSingleton.getStreamInfo().setFps(fps));
		RTMPCamera.setCameraFacing(1);
		if (Build.MODEL.contains("Pixel"))
			RTMPCamera.forceCodecTypes(Type.SOFTWARE, Type.HARDWARE);

		// The preview encoder uses the quality's nominal bitrate; onBaseStartStream prepares video
		// again with the bitrate from NetworkUtils.correctBitrate.
		RTMPCamera.prepareVideo(currentQuality.getWidth(), currentQuality.getHeight(), currentQuality.getFps(),
				currentQuality.getVideoBitrate(), 0);

		RTMPCamera.setSnapshotCallback(snapshotWidth, snapshotHeight, this::handleSnapshot);

		if (CommonSingleton.getInstance().isFlashlight())
			RTMPCamera.setFlashlight(true);

		// Audio is on by default and is switched off again while a call is active.
		RTMPCamera.enableAudio();
		if (CommonSingleton.getInstance().isCall()) {
			RTMPCamera.disableAudio();
		}
	}

	private void handleSnapshot(byte[] bytes) {
		DebugStream.toLog("Snapshot taken");
		// Only the PRO variant counts the photo in the activity result, via saveSnapshotPhoto
		// passed to updateTicketIfLocal; other variants save the bytes without counting.
		if (CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO)
			updateTicketIfLocal(() -> saveSnapshotPhoto(bytes));
		else
			PhotoHelper.savePicture(activity, bytes, photoTag);
	}

	private void saveSnapshotPhoto(byte[] bytes) {
		CommonSingleton.getInstance().getStreamActivityResult().incPhotoCount();
		PhotoHelper.savePicture(activity, bytes, photoTag);
	}

	@Override
	public void disableAudio() {
		RTMPCamera.disableAudio();
	}

	@Override
	public void enableAudio() {
		RTMPCamera.enableAudio();
	}

	@Override
	public boolean isFlashlight() {
		return CommonSingleton.getInstance().isFlashlight();
	}

	@Override
	protected boolean isStreamerNull() {
		return RTMPCamera == null;
	}

	@Override
	protected void onBaseStartStream(Quality currentQuality, String serverUrl) {
		// Audio and video are prepared again right before connecting, so the stream uses the
		// current quality and corrected bitrate rather than the settings left from preview.
		RTMPCamera.setEncodingMode(EncodingMode.SYNC);
		RTMPCamera.prepareAudio(currentQuality.getAudioBitrate(),
				currentQuality.getAudioSampleRate(),
				currentQuality.isStereo(),
				false,
				false
		);
		RTMPCamera.prepareVideo(currentQuality.getWidth(), currentQuality.getHeight(), currentQuality.getFps(),
				NetworkUtils.correctBitrate(currentQuality), 0
		);
		RTMPCamera.setAuthorization("ios", "YOUR_STREAM_PASSWORD");
		RTMPCamera.startStream(serverUrl);
	}

	@Override
	protected void onBaseStopStream() {
		RTMPCamera.stopStream();
	}

	@Override
	public void onNewBitrateRtmp(long l) {

	}

	@Override
	protected void onPreviewStop() {
		RTMPCamera.stopPreview();
	}

	@Override
	protected void onTimer(TimerManager.TimerMessage timerMessage) {

	}

	@Override
	public void stop() {
		RTMPCamera.stopStream();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		DebugStream.toLog("Surface: ->> change ");
		// The camera is rebuilt on every surface change; a running stream is restarted afterwards
		if (RTMPCamera != null && RTMPCamera.isOnPreview()) {
			if (RTMPCamera.isStreaming()) {
				stopStream();
				isSurfaceChangedStreamEnabled = true;
			}
			RTMPCamera.stopPreview();
		}
		initCamera();
		RTMPCamera.startPreview();
		if (isSurfaceChangedStreamEnabled) {
			networkRequest();
			isSurfaceChangedStreamEnabled = false;
		}
		// The rebuilt camera goes through turnFlashlight, which also checks flash support and
		// posts the flash state to the UI.
		if (CommonSingleton.getInstance().isFlashlight()) {
			turnFlashlight(true);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		DebugStream.toLog("Surface: ->> create ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		DebugStream.toLog("Surface: ->> destroy ");
		// Unlike surfaceChanged, this does not set the restart flag, so a stream cut off here is
		// not resumed when the surface comes back.
		if (RTMPCamera != null) {
			if (RTMPCamera.isStreaming()) {
				stopStream();
			}
			RTMPCamera.stopPreview();
		}
	}

	@Override
	public void takePhotoAction(Bundle bundle) {
		photoTag = PhotoHelper.getArgumentFromBundle(bundle, "PHOTO_TAG", String.class, null);
		RTMPCamera.takePhoto();
	}

	@Override
	public void takePhotoAction(String tag) {
		takePhotoAction(PhotoHelper.makeArgumentsByTag("PHOTO_TAG", tag, null));
	}

	@Override
	public void turnFlashlight(boolean enable) {
		// Without an open camera the call returns early and the stored flashlight flag is left as
		// it was.
		if (RTMPCamera.getCamera() == null) return;
		// Turning the flash off never checks support; asking to turn on an unsupported flash
		// clears the stored flag and reports false with a message instead.
		if (enable && !RTMPCamera.isFlashSupported()) {
			CommonSingleton.getInstance().setIsFlashlight(false);
			EventUpdateUI.postFlashState(false, "Device is not supported flashlight.");

			return;
		}
		RTMPCamera.setFlashlight(enable);
		CommonSingleton.getInstance().setIsFlashlight(enable);
		EventUpdateUI.postFlashState(enable, null);
		EventDebugLog.postLogMessage(enable ? "Flashlight is enabled" : "Flashlight is disabled");
	}
}
