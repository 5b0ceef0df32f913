package com.zalrotia.sdk.helpers.online.stream.demonstration;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.singletons.CommonSingleton;

/**
 * Demonstration rules of the camera stream: the demonstration outlives a stop, so a new start
 * reuses it while it is still valid and the resume dialog can continue it.
 */
public class VideoStreamDemonstrationManager extends BaseDemonstrationManager {

	/**
	 * The running demonstration is kept; the stream start checks its validity itself.
	 */
	@Override
	public void onStartStream() {
	}

	/**
	 * Runs when no resume dialog is shown: the stream is marked stopped and the UI follows, while
	 * the demonstration stays for the next start.
	 */
	@Override
	public void onResume() {
		CommonSingleton.getInstance().setStreaming(false);
		EventUpdateUI.postUIUpdateStreamBtn(StreamState.NOT_STREAM);
		EventUpdateUI.postShowDialogSnapshotUploadAlert();
	}
}
