/*
 * Writes a debug log line, then posts a new field-less EventPrepareOfflineFiles on the default
 * EventBus, where only the event type reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventPrepareOfflineFiles {

    private static final String TAG = "EventPrepareOffline";

    public static void postStartProcessFile() {
        Log.d(TAG, "EventPrepareOfflineFiles.class -> postStartProcessFile()");
        EventBus.getDefault().post(new EventPrepareOfflineFiles());
    }

}
