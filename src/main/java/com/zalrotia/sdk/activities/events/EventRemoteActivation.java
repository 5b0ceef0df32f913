/*
 * Posts remote device commands (enable GPS, take a snapshot, switch the flashlight on or off) as
 * events on the default EventBus. Each static helper starts from an event with all four flags
 * cleared and sets exactly one, so subscribers test the flags to learn which action was requested.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventRemoteActivation {

    public boolean enableGPS;
    public boolean flashlightTurnOff;
    public boolean flashlightTurnOn;
    public boolean takeSnapshotAction;

    /**
     * Clearing every flag here means each posted event requests exactly one action.
     */
    public EventRemoteActivation() {
        takeSnapshotAction = false;
        flashlightTurnOn = false;
        flashlightTurnOff = false;
        enableGPS = false;
    }

    public static void postEnableGPS() {
        EventRemoteActivation e = new EventRemoteActivation();
        e.enableGPS = true;
        EventBus.getDefault().post(e);
    }

    public static void postTakeSnapshot() {
        EventRemoteActivation eventRemoteActivation = new EventRemoteActivation();
        eventRemoteActivation.takeSnapshotAction = true;
        EventBus.getDefault().post(eventRemoteActivation);
    }

    public static void postTurnOffFlashlight() {
        EventRemoteActivation e = new EventRemoteActivation();
        e.flashlightTurnOff = true;
        EventBus.getDefault().post(e);
    }

    public static void postTurnOnFlashlight() {
        EventRemoteActivation e = new EventRemoteActivation();
        e.flashlightTurnOn = true;
        EventBus.getDefault().post(e);
    }
}
