package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.c_2;

/**
 * Carries a message string; it is stored as given, so it may be null.
 */
public class EventUploadBackupFailed {

    public final String message;

    public EventUploadBackupFailed(String message) {
        this.message = message;
    }

    public static void post(String message) {
        c_2.f().q(new EventUploadBackupFailed(message));
    }
}
