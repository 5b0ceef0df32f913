/* Stand-in for ARCore (not served): a fixed pose in the world; tracking is plain, so it never drifts. */
package com.google.ar.core;

public class Anchor {
    private final Pose pose;
    private TrackingState trackingState = TrackingState.TRACKING;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    // No longer tracked once detached
    public void detach() {
        trackingState = TrackingState.STOPPED;
    }
}
