/*
 * Writes a debug log line, then posts a new field-less EventDeleteOfflineFiles on the default
 * EventBus, where only the event type reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventDeleteOfflineFiles {

    private static final String TAG = "EventDeleteOffline";

    public static void postStartProcessFile() {
        Log.d(TAG, "EventDeleteOfflineFiles.class -> postStartProcessFile()");
        EventBus.getDefault().post(new EventDeleteOfflineFiles());
    }

}
