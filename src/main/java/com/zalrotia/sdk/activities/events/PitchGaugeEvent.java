package com.zalrotia.sdk.activities.events;

/**
 * Event posted when the pitch gauge button is pressed; it carries the state the gauge switches to.
 */
public class PitchGaugeEvent {

    /**
     * The state after the press: true means the gauge turns on.
     */
    private final boolean newEnabledState;

    public PitchGaugeEvent(boolean newEnabledState) {
        this.newEnabledState = newEnabledState;
    }

    public boolean isNewEnabledState() {
        return newEnabledState;
    }
}
