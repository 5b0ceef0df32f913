/*
 * Ends the current demonstration on stream start and on resume unless the reset flag is set.
 * Resume also marks streaming as off, resets the stream button and shows the snapshot upload
 * alert.
 */
package com.zalrotia.sdk.helpers.online.stream.demonstration;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.singletons.CommonSingleton;

public class DisplayStreamDemonstrationManager extends BaseDemonstrationManager {

	@Override
	public void onStartStream() {
		if (!reset) {
			CommonSingleton.getInstance().stopDemonstration();
			CommonSingleton.getInstance().setDemonstration(null);
		}
	}

	@Override
	public void onResume() {
		if (!reset) {
			CommonSingleton.getInstance().stopDemonstration();
			CommonSingleton.getInstance().setDemonstration(null);
		}
		// These steps run whatever the reset flag holds.
		CommonSingleton.getInstance().setStreaming(false);
		EventUpdateUI.postUIUpdateStreamBtn(StreamState.NOT_STREAM);
		EventUpdateUI.postShowDialogSnapshotUploadAlert();
	}
}
