package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

/**
 * Event with the battery state after a battery or power broadcast; screens re-check the low and
 * critical levels when it arrives.
 */
public class BatteryEvent {

    public final boolean isCharging;
    public final int level;

    private BatteryEvent(boolean isCharging, int level) {
        this.isCharging = isCharging;
        this.level = level;
    }

    /**
     * Goes to the default EventBus as a plain post, so only subscribers registered at that moment
     * get it.
     */
    public static void post(boolean isCharging, int level) {
        EventBus.getDefault().post(new BatteryEvent(isCharging, level));
    }
}
