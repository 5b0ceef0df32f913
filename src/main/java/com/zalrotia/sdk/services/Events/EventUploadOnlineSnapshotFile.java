/*
 * Posts a new field-less EventUploadOnlineSnapshotFile on the default EventBus; only its type
 * reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadOnlineSnapshotFile {
    public static void postStartProcessFile() {
        EventBus.getDefault().post(new EventUploadOnlineSnapshotFile());
    }

}
