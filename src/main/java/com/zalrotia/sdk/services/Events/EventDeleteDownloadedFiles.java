/*
 * Writes a debug log line, then posts a new EventDeleteDownloadedFiles on the default EventBus;
 * the event has no fields, so only its type reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventDeleteDownloadedFiles {

    private static final String TAG = "EventDeleteDownloaded";

    public static void postStartProcessFile() {
        Log.d(TAG, "EventDeleteDownloadedFiles.class -> postStartProcessFile()");
        EventBus.getDefault().post(new EventDeleteDownloadedFiles());
    }
}
