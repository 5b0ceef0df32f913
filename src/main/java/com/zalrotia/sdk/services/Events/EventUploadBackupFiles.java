/*
 * Posts a new field-less EventUploadBackupFiles on the default EventBus; only its type matters.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadBackupFiles {
    public static void post() {
        EventBus.getDefault().post(new EventUploadBackupFiles());
    }
}
