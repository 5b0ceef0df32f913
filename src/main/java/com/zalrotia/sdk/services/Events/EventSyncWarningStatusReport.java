/*
 * Posts a new field-less EventSyncWarningStatusReport on the default EventBus; only its type
 * reaches subscribers.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventSyncWarningStatusReport {
    public static void postStartProcessReport() {
EventBus.getDefault().post(new EventSyncWarningStatusReport());
    }

}
