/*
 * Picks camera recording profiles from the CamcorderProfile qualities the device supports, and
 * resolves the stream Quality for the current stream quality mode. update() refreshes network
 * state, logs the snapshot size, then asks StreamQualitySettings for the Quality that matches the
 * mode stored in CommonSingleton. updateOfflineQuality writes HD_MODE into that same singleton and
 * may replace the static bitrate, so a later update() call resolves the HD quality.
 */
package com.zalrotia.sdk.helpers;

import android.content.Context;
import android.media.CamcorderProfile;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.helpers.online.quality.StreamQualitySettings;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

/**
 * This class is used to determine what camera resolution and video bitrate we should use in terms of stream qulity mode and network conditions.
 */
public class StreamVideoQualityHelper {
	private static int DEFAULT_BITRATE = 2000000;
	/**
	 * Starts at DEFAULT_BITRATE and is changed only by updateOfflineQuality, when the server
	 * setting is not -1.
	 */
	private static int mVideoBitrate = DEFAULT_BITRATE;

	/**
	 * Use to take best profile of device
	 */
	@NonNull
	public static CamcorderProfile getHighestProfile() {
		// Qualities are tried from highest to lowest, and QUALITY_LOW is the fallback, so a
		// profile is still returned when none of 1080p, 720p or 480p is available.
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
			return CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
			return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
			return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
	}

	/**
	 * Select the best of default profile
	 */
	public static CamcorderProfile getOptimalProfile() {
		CamcorderProfile profile;
		// Deliberately prefers 480p over 720p and uses QUALITY_HIGH only when neither of them
		// exists.
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		else
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		return profile;
	}

	private static void printToLog(String msg) {
		Log.v("LVG_CONFIGURED_SETTINGS", msg);
	}

	public static Quality update() {
		NetworkStateHelper.updateNetworkState();

		int height = CommonSingleton.getInstance().getSnapshotHeight();
		printToLog("SNAPSHOT RESOLUTION " + Integer.toString(CommonSingleton.getInstance().getSnapshotWidth()) + "x" + Integer.toString(height));

		// The result depends on whichever mode was last stored in CommonSingleton, for example
		// HD_MODE after updateOfflineQuality.
		Quality recommendedQuality = StreamQualitySettings.getInstance().
			getQuality(CommonSingleton.getInstance().getStreamQualityMode());

		CommonSingleton.getDebug().isDebuggable();
		printToLog(recommendedQuality.toString());

		return recommendedQuality;
	}

	public static void updateOfflineQuality(Context context) {
		getOptimalProfile();

		int currentBitrate = CommonSingleton.getInstance().getServerSetting().getVideoBitrateOffline();
		// -1 means the server gave no offline bitrate, so the previous value (initially 2000000)
		// is kept.
		if (currentBitrate != -1) {
			mVideoBitrate = currentBitrate;
		}

		StreamQualityMode qualityMode = StreamQualityMode.HD_MODE;
		CommonSingleton.getInstance().setStreamQualityMode(qualityMode);

		CommonSingleton.getInstance().getSnapshotHeight();
		CommonSingleton.getInstance().getSnapshotWidth();
	}
}
