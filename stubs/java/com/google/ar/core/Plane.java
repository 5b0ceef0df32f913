/*
 * Stand-in for ARCore (not served): a detected flat surface, a rectangle of extentX by extentZ metres around
 * its center pose, whose local Y axis is the surface normal.
 */
package com.google.ar.core;

import java.nio.FloatBuffer;

public class Plane implements Trackable {
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;

    Plane(Pose centerPose, float extentX, float extentZ) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    // The boundary as x, z pairs in the plane's local frame, counter-clockwise seen from above
    public FloatBuffer getPolygon() {
        float x = extentX / 2, z = extentZ / 2;
        return FloatBuffer.wrap(new float[]{-x, -z, -x, z, x, z, x, -z});
    }

    // Whether the pose's position, brought into the plane's frame, lies inside the rectangle
    public boolean isPoseInExtents(Pose pose) {
        float[] local = centerPose.inverse().transformPoint(pose.getTranslation());
        return Math.abs(local[0]) <= extentX / 2 && Math.abs(local[2]) <= extentZ / 2;
    }

    @Override
    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    /**
     * This is always tracking here, while ARCore planes can become paused or stopped.
     */
    @Override
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }
}
