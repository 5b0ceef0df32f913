package com.zalrotia.sdk.activities;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalrotia.sdk.LogsAdapter;
import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.DateUtilities;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stream screen layer for debugging: with debug mode on (debug menu), the stream's debug events
 * (bitrate, Wi-Fi level, heartbeats, quality and stream status, messages) are listed over the
 * camera picture.
 */
public abstract class LvgDebugStreamActivity extends LvgStreamActivity {

	/**
	 * Only the newest lines are kept.
	 */
	private static final int MAX_LOG_LINES = 50;

	private final List<String> debugLogs = new ArrayList<>();
	private LogsAdapter logsAdapter;

	@Override
	protected void initViews() {
		super.initViews();
		// The overlay is built only if debug mode is on when the views are created. Otherwise
		// logsAdapter stays null and events are dropped.
		if (!CommonSingleton.getDebug().isDebuggable()) {
			return;
		}
		ListView logsView = new ListView(this);
		// An alpha of 96 out of 255 is about 38% black, so the camera picture stays visible
		// underneath.
		logsView.setBackgroundColor(Color.argb(96, 0, 0, 0));
		logsView.setDivider(null);
		// Keeps the newest line in view as lines are added.
		logsView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		logsAdapter = new LogsAdapter(this, debugLogs);
		logsView.setAdapter(logsAdapter);

		// The overlay is half the screen width and a third of the height. For example, 1080x1920
		// gives 540x640.
		int width = getResources().getDisplayMetrics().widthPixels / 2;
		int height = getResources().getDisplayMetrics().heightPixels / 3;
		addContentView(logsView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL | Gravity.START));
	}

	/**
	 * Delivered on the main thread, because the list and adapter are only touched there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventDebugLog(EventDebugLog event) {
		// A null adapter means the overlay is off.
		if (logsAdapter == null || event.getValue() == null) {
			return;
		}
		String line;
		switch (event.getValue()) {
			case VALUE_BITRATE:
				// Locale.US keeps a decimal point whatever the device locale.
				line = String.format(Locale.US, "Bitrate: %.2f", event.getBitrate());
				break;
			case VALUE_WIFI_SIGNAL:
				// %.0f rounds and %% prints a literal percent sign. For example, 72.6 gives "Wi-Fi
				// signal: 73%".
				line = String.format(Locale.US, "Wi-Fi signal: %.0f%%", event.getWiFiSignalLevel());
				break;
			case VALUE_QUALITY_STATUS:
				line = "Quality: " + event.getStreamQuality();
				break;
			case VALUE_STREAM_STATUS:
				line = "Stream: " + event.getStreamStatus();
				break;
			case VALUE_HEARTBEAT_INFO:
				line = "Heartbeat: " + event.getHeartbeatStatus() + ", " + event.getHeartbeatTime() + " ms";
				break;
			default:
				line = event.getMessage();
				break;
		}
		debugLogs.add(DateUtilities.getLongDateAsString(DateUtilities.TIME_FORMAT, System.currentTimeMillis()) + " " + line);
		// Each event adds one line, and the oldest lines are dropped from the front. At most
		// MAX_LOG_LINES remain.
		while (debugLogs.size() > MAX_LOG_LINES) {
			debugLogs.remove(0);
		}
		logsAdapter.notifyDataSetChanged();
	}

	/**
	 * After a snapshot result the button shows "busy" while the stream still processes a snapshot
	 * and becomes usable again otherwise.
	 */
	protected void updateTakeSnapshotButtonState() {
		setTakeSnapshotButtonState(isProcessingSnapshot()
				? LvgBaseStreamActivity.ButtonTakeSnapshotState.TAKING_SNAPSHOT
				: LvgBaseStreamActivity.ButtonTakeSnapshotState.ENABLE);
	}

	protected abstract void setTakeSnapshotButtonState(LvgBaseStreamActivity.ButtonTakeSnapshotState state);
}
