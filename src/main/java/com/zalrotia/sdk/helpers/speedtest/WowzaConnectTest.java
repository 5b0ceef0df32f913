/*
 * Measures upload speed by pushing a fixed-quality RTSP test stream to the configured streaming
 * server for TEST_TIME milliseconds and comparing the app's byte counters before and after. The
 * constructor builds the session, sets its quality, then creates the client bound to that session.
 * After startStream connects, the session callbacks drive the rest: onSessionStarted samples the
 * baseline and schedules the stop, and onSessionStopped computes the speed and calls onFinish.
 * Connection and session errors go through stopStream with a message, which reaches onError.
 */
package com.zalrotia.sdk.helpers.speedtest;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.provider.Settings;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.ui.SpeedTestProgressView;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;
import com.zalrotia.streaming.surfacehandler.SurfaceView;

import media.streaming.rtsp.MediaStream;
import media.streaming.rtsp.RTSPSession;
import media.streaming.rtsp.SessionBuilder;
import media.streaming.rtsp.client.RTSPClient;
import media.streaming.rtsp.quality.StreamQuality;
import media.streaming.rtsp.quality.StreamQuality.AudioQuality;
import media.streaming.rtsp.quality.StreamQuality.FrameSize;
import media.streaming.rtsp.quality.StreamQuality.VideoQuality;

import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.LvgSettings;

public class WowzaConnectTest {
	public static final int FPS = 30;
	public static final int WARM_TEST_TIME = 2000;
	public static final int TEST_TIME = 12000;
	public static final int BITRATE = 5000000;
	public static final int FRAME_WIDTH = 640;
	public static final int FRAME_HEIGHT = 480;

	/**
	 * Static and created when the class loads, so it uses that thread's looper and is shared by
	 * all instances; stopStream clears every pending post on it, including another instance's
	 * timer.
	 */
	private static Handler handler = new Handler();

	private Context context;
	private SpeedTestProgressView progressView;
	private SurfaceView svStream;
	private RTSPSession RTSPSession;
	private RTSPClient rtspClient;
	private long startTraffic = 0;
	private long endTraffic = 0;
	private long deltaTraffic = 0;
	private long startTime = 0;
	private long endTime = 0;
	private long deltaTime = 0;

	private OnResultListener onResultListener;
	/**
	 * While set, both session callbacks return at once, so a test cancelled with setNeedStop
	 * reports neither onStart nor onFinish; startStream clears it.
	 */
	private AtomicBoolean isNeedStop = new AtomicBoolean(false);

	public WowzaConnectTest(Context context, SpeedTestProgressView progressView,
							SurfaceView svStream, OnResultListener resultListener) {

		this.context = context;
		this.progressView = progressView;
		this.svStream = svStream;
		this.onResultListener = resultListener;

		init();
	}

	private void configureSessionBuilder() {
		SessionBuilder sessionBuilder = SessionBuilder.getInstance();
		sessionBuilder.setVideoEncoder(1);
		sessionBuilder.setAudioEncoder(0);
		RTSPSession = sessionBuilder.setCallback(new SessionCallback()).setSurfaceView(svStream)
				.build();
	}

	private void configureRTSPClient() {
		rtspClient = new RTSPClient();
		rtspClient.setSession(RTSPSession);
		rtspClient.setCredentials("ios", "YOUR_STREAM_PASSWORD");
		LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
		rtspClient.setServerAddress(lvgSettings.getStreamingServerHost(), lvgSettings.getStreamingServerPort());
		rtspClient.setCallback(new RTSPClientCallback());
	}

	private void init() {
		configureSessionBuilder();
		initStreamQuality();
		configureRTSPClient();
	}

	private void initStreamQuality() {
		// The test uses a fixed 640x480, 30 fps, 5,000,000 bit/s video setting, independent of the
		// stream quality settings.
		RTSPSession.getVideoTrack().setStreamingMethod(MediaStream.StreamingMethod.MEDIACODEC_BUFFER_TEST);
		VideoQuality videoQuality = new VideoQuality(FRAME_WIDTH, FRAME_HEIGHT, FPS, BITRATE, null);
		AudioQuality audioQuality = new AudioQuality(640, 480, 30, 5000000);
		FrameSize wurVideoQuality = new FrameSize(FRAME_WIDTH, FRAME_HEIGHT);
		FrameSize oriVideoQuality = new FrameSize(FRAME_WIDTH, FRAME_HEIGHT);

		RTSPSession.setStreamQuality(new StreamQuality(
				videoQuality, audioQuality, wurVideoQuality, oriVideoQuality));
	}

	public long getTraffic() {
		// UID of this app
		int myUid = android.os.Process.myUid();

		// Bytes sent and received
		long txBytes = TrafficStats.getUidTxBytes(myUid);
		// Sums sent and received bytes for the whole app UID, so any other app traffic during the
		// test adds to the measured speed.
		long rxBytes = TrafficStats.getUidRxBytes(myUid);
		toLog("TRAFFIC: sent:" + txBytes + " bytes, received:" + rxBytes + "bytes, total:" + ((txBytes + rxBytes) / 1024 / 1024 + "Mb"));

		return txBytes + rxBytes;
	}

	public void setNeedStop() {
		isNeedStop.set(true);
	}

	public void startStream() {
		isNeedStop.set(false);
		// Each device streams to its own path built from the secure Android ID.
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		String path = String.format("/speedtest/speedtest_%s", androidId);
		rtspClient.setStreamPath(path);
		rtspClient.startStream(null);

		progressView.startTestStream();
	}

	public void stopStream(String errorMessage) {
		// Cancels the pending end-of-test timer first. A null message means a normal stop, whose
		// result comes from onSessionStopped; a non-null message goes to onError.
		handler.removeCallbacksAndMessages(null);
		if (RTSPSession != null) {
			RTSPSession.stop();
		}
		if (rtspClient != null) {
			rtspClient.stopStream(null);
		}
		if (errorMessage != null) {
			onResultListener.onError(errorMessage);
		}
	}

	private class RTSPClientCallback implements RTSPClient.Callback {

		@Override
		public void onRTSPUpdate(int message, Exception exception) {
			// Only these three codes stop the test with an error key; any other update is ignored.
			switch (message) {
				case 1:
					stopStream("error_connection_failed");
					break;
				case 4:
					stopStream("error_connection_lost");
					break;
				case 3:
					stopStream("error_wrong_credentials");
					break;
			}
		}
	}

	private class SessionCallback implements RTSPSession.Callback {

		@Override
		public void onBitrateUpdate(long bitrate) {

		}

		@Override
		public void onPreviewStarted() {

		}

		@Override
		public void onSessionConfigured() {

		}

		@Override
		public void onSessionError(int message, int streamType, Exception e) {
			stopStream("session_error");
		}

		@Override
		public void onSessionStarted() {
			// The baseline is sampled only once the session is running, so earlier connection
			// traffic falls outside it, and the test ends itself after TEST_TIME milliseconds.
			if(isNeedStop.get()){return;}
			startTraffic = getTraffic();
			startTime = System.currentTimeMillis();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopStream(null);
				}
			}, TEST_TIME);
			onResultListener.onStart();
		}

		@Override
		public void onSessionStopped() {
            if(isNeedStop.get()){return;}
			double speedMbps = 0;
			try {
				endTraffic = getTraffic();
				endTime = System.currentTimeMillis();
				deltaTraffic = endTraffic - startTraffic;
				// Example: 7,500,000 bytes over 12,400 ms gives 60,000,000 bits divided by 12
				// whole seconds, because the long division drops the fraction, so 5,000,000 bps
				// and 5.0 Mbps. Under 1000 ms the divisor is zero, the ArithmeticException is
				// caught and the result is 0.
				deltaTime = endTime - startTime;
				// bits per second: bytesElapsed * 8 / secondsElapsed
				double speed = deltaTraffic * 8 / (deltaTime / 1000);
				// Mbps
				speedMbps = speed / 1000 / 1000;

				toLog(String.format("Uploaded: %d Kb. Time: %d s. Speed: %d bps/ %.2f", (deltaTraffic / 1024), deltaTime / 1000, (long)speed, speedMbps));

				// Server bandwidth limits are divided by 1,000,000 to compare with speedMbps; the
				// verdict is only logged and is not passed to the listener.
				float ldBandwidth = (float) CommonSingleton.getInstance().getServerSetting().getVideoBandwidthLd() / 1000 / 1000;
				float sdBandwidth = (float) CommonSingleton.getInstance().getServerSetting().getVideoBandwidthMd() / 1000 / 1000;
				float hdBandwidth = (float) CommonSingleton.getInstance().getServerSetting().getVideoBandwidthHd() / 1000 / 1000;

				if (speedMbps < ldBandwidth) {
					toLog(context.getString(R.string.speedtest_insufficient_bandwidth));
				} else if (speedMbps > ldBandwidth && speedMbps < sdBandwidth) {
					toLog(context.getString(R.string.speedtest_ld));
				} else if (speedMbps > sdBandwidth && speedMbps < hdBandwidth) {
					toLog(context.getString(R.string.speedtest_sd));
				} else if (speedMbps > hdBandwidth) {
					toLog(context.getString(R.string.speedtest_hd));
				}
			} catch (Exception e) {
				// Any failure here reports zero speed and zero traffic through onFinish instead of
				// an error.
				speedMbps = 0;
				deltaTraffic = 0;
			}
			onResultListener.onFinish(speedMbps, deltaTraffic);
		}
	}

	public void toLog(String msg) {
		Log.d("WowzaConnectTest", msg);
	}

	public interface OnResultListener {
		void onStart();
		void onFinish(double speed, long deltaTraffic);
		void onError(String message);
	}
}
