/*
 * Posts a new field-less EventUploadBackupCancel on the default EventBus; only its type matters.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadBackupCancel {
    public static void post() {
        EventBus.getDefault().post(new EventUploadBackupCancel());
    }
}
