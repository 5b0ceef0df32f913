/*
 * Posts an empty, non-sticky marker event; subscribers react to its type alone.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventCloseStreamActivity {
    public static void postEventCloseStreamActivity(){
        EventBus.getDefault().post(new EventCloseStreamActivity());
    }
}
