/* Stand-in for ARCore (not served): something in the world that ARCore tracks and that anchors can be put on. */
package com.google.ar.core;

public interface Trackable {
    Anchor createAnchor(Pose pose);

    TrackingState getTrackingState();
}
