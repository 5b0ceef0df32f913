/*
 * Stand-in for ARCore (not served): the device camera of one frame, its pose in the world (looking along its
 * local -Z, Y up) and a pinhole projection with a fixed vertical field of view over the display size.
 */
package com.google.ar.core;

public class Camera {
    // Stand-in only: the vertical field of view of the simulated camera
    public static final float VERTICAL_FOV_DEGREES = 60f;

    private final Pose pose;
    private final int viewportWidth;
    private final int viewportHeight;

    Camera(Pose pose, int viewportWidth, int viewportHeight) {
        this.pose = pose;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    public Pose getPose() {
        return pose;
    }

    // Stand-in only: the display size in pixels that the projection covers
    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    // The ray through a view pixel: origin and unit direction in world space
    float[][] pixelRay(float x, float y) {
        float f = (float) (1.0 / Math.tan(Math.toRadians(VERTICAL_FOV_DEGREES) / 2));
        float aspect = (float) viewportWidth / viewportHeight;
        float ndcX = 2f * x / viewportWidth - 1f;
        float ndcY = 1f - 2f * y / viewportHeight;
        float[] dir = pose.rotateVector(new float[]{ndcX * aspect / f, ndcY / f, -1f});
        float len = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        return new float[][]{pose.getTranslation(), {dir[0] / len, dir[1] / len, dir[2] / len}};
    }
}
