/*
 * The private constructor makes postEventUploadComplete the only way to create and post this
 * field-less event.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadComplete {
    private EventUploadComplete() {
    }

    public static void postEventUploadComplete() {
        EventBus.getDefault().post(new EventUploadComplete());
    }
}
