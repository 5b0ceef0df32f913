/*
 * Event holding one final message string; post wraps the given message unchecked and sends it on
 * the default EventBus.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadBackupFailed {

    public final String message;

    public EventUploadBackupFailed(String message) {
        this.message = message;
    }

    public static void post(String message) {
        EventBus.getDefault().post(new EventUploadBackupFailed(message));
    }
}
