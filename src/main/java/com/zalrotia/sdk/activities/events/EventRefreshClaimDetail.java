/*
 * Posts a sticky refresh marker, so a subscriber that registers later still receives it.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventRefreshClaimDetail {

    public static void post() {
        EventBus.getDefault().postSticky(new EventRefreshClaimDetail());
    }
}
