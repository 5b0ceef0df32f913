package com.zalrotia.sdk2.location;

import android.location.Location;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

/**
 * Event holder for connect User Location with EventBus
 *
 * @see EventBus
 */
final public class LocationEvent {
    private final Location location;

    /**
     * Private, so instances come only from post and always carry a non-null location.
     */
    private LocationEvent(@NonNull Location location) {
        this.location = location;
    }

    /**
     * Post new value to EventBus of current User Location. This method notify all EventBus subscriber about
     * User Location update
     *
     * @param location - User Location
     * @see LocationEvent
     */
    public static void post(@NonNull Location location) {
        // Each call wraps one location in a new event instance.
        EventBus.getDefault().postSticky(new LocationEvent(location));
    }

    @NonNull
    public Location getLocation() {
        return location;
    }
}
