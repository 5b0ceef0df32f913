package com.zalrotia.sdk.helpers;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventRefreshClaimDetail;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.utils.Log;

import d.d.b.camera.VideoConfiguration;

public abstract class UIStream {
	private String TAG = UIStream.class.getSimpleName();

	/**
	 * Update the record video config data
	 *
	 * @param config Current record video config
	 * @return The codec configuration to use for the current stream
	 */

	public VideoConfiguration.ProfiledEncoding updateRecordVideoConfig(AppCompatActivity context, VideoConfiguration.ProfiledEncoding config) {
		// Only the height is recomputed; the width config.a is kept, and it is passed as the
		// reference dimension.
		int videoHeight = scaleByHeight(context, config.width);

		Log.d(TAG, "Update record resolution from " + config.width + "x" + config.height + " to " + config.width + "x" + videoHeight);

		return new VideoConfiguration.ProfiledEncoding(config.width, videoHeight, config.fps, config.bitrate, config.profile);
	}

	/**
	 * Update the stream video config data
	 *
	 * @param quality The current video config
	 * @return The updated video config
	 */
	public Quality updateStreamVideoConfig(AppCompatActivity context, Quality quality) {
		// The width is kept and only the height is replaced, using the width as the reference
		// dimension.
		Quality updatedQuality = new Quality.Builder()
			.quality(quality)
			.height(scaleByHeight(context, quality.getWidth()))
			.build();

		Log.d(TAG, "Update stream resolution from ->"
			+ quality.getResolution() + " to " + updatedQuality.getResolution());

		return updatedQuality;
	}

	/**
	 * Scales the display height by originalHeight / display width, then rounds down to even. For
	 * example 1080x1920 with 720 gives ratio 1.5, and 1920 / 1.5 = 1280.
	 */
	private int scaleByHeight(AppCompatActivity context, float originalHeight) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// device size dependent on orientation
		int dHeight = metrics.heightPixels;
		int dWidth = metrics.widthPixels;

		// Set current ratio as a base for calculations
		float ratio = dWidth / originalHeight;

		float extremes = dHeight / ratio;
		// The cast truncates toward zero before the parity check.
		int newHeight = (int) extremes;
		// height should be a multiple of 2
		if (newHeight % 2 > 0) {
			newHeight--;
		}
		return newHeight;
	}

	public abstract void takePhotoAction(Bundle bundle);

	public abstract void takePhotoAction(String sessionToken);

	public void onStartStream() {
		EventRefreshClaimDetail.post();
	}

	public abstract void onStopStream();

	public abstract void toggleStream(EventToggleStream eventToggleStream);

	public abstract void stop();

	public abstract void processGSMCall();

	public abstract boolean isProcessingSnapshot();

	public abstract void processStopStream(EventStopStream eventStopStream);

	public abstract void processHeartBeat(EventHeartbeat eventHeartbeat);

	public abstract boolean isStreaming();

	public abstract void enableAudio();

	public abstract void disableAudio();

	public abstract void turnFlashlight(boolean on);

	public abstract boolean isFlashlight();
}
