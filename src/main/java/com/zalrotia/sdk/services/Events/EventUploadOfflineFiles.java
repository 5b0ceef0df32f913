/*
 * Writes a debug log line, then posts a new field-less EventUploadOfflineFiles on the default
 * EventBus, where only the event type reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventUploadOfflineFiles {

    private static final String TAG = "EventUploadOffline";

    public static void postStartProcessFile() {
        Log.d(TAG, "EventUploadOfflineFiles.class -> postStartProcessFile()");
        EventBus.getDefault().post(new EventUploadOfflineFiles());
    }

}
