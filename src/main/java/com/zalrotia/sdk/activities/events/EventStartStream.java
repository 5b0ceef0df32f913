/*
 * Posts an empty marker event on the default EventBus; subscribers react to its type.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventStartStream {

    public static void post() {
        EventBus.getDefault().post(new EventStartStream());
    }

}
