package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.c_2;

/**
 * The constructor is private, so instances come only from postEventUploadInfoComplete's sibling
 * postEventUploadComplete.
 */
public class EventUploadComplete {
    private EventUploadComplete() {
    }

    public static void postEventUploadComplete() {
        c_2.f().q(new EventUploadComplete());
    }
}
