/*
 * Stand-in for ARCore (not served): a rigid transform, a rotation (unit quaternion x, y, z, w) followed by a
 * translation, from the object's local frame to world.
 */
package com.google.ar.core;

public class Pose {
    private final float tx, ty, tz;
    private final float qx, qy, qz, qw;

    // The quaternion is normalized; an all-zero one is taken as no rotation
    public Pose(float[] translation, float[] rotation) {
        tx = translation[0];
        ty = translation[1];
        tz = translation[2];
        float len = (float) Math.sqrt(rotation[0] * rotation[0] + rotation[1] * rotation[1]
                + rotation[2] * rotation[2] + rotation[3] * rotation[3]);
        if (len < 1e-9f) {
            qx = 0;
            qy = 0;
            qz = 0;
            qw = 1;
        } else {
            qx = rotation[0] / len;
            qy = rotation[1] / len;
            qz = rotation[2] / len;
            qw = rotation[3] / len;
        }
    }

    public float tx() {
        return tx;
    }

    public float ty() {
        return ty;
    }

    public float tz() {
        return tz;
    }

    public float[] getTranslation() {
        return new float[]{tx, ty, tz};
    }

    public float[] getRotationQuaternion() {
        return new float[]{qx, qy, qz, qw};
    }

    // q * v * q^-1
    public float[] rotateVector(float[] v) {
        float ix = qw * v[0] + qy * v[2] - qz * v[1];
        float iy = qw * v[1] + qz * v[0] - qx * v[2];
        float iz = qw * v[2] + qx * v[1] - qy * v[0];
        float iw = -qx * v[0] - qy * v[1] - qz * v[2];
        return new float[]{
                ix * qw + iw * -qx + iy * -qz - iz * -qy,
                iy * qw + iw * -qy + iz * -qx - ix * -qz,
                iz * qw + iw * -qz + ix * -qy - iy * -qx};
    }

    // R * p + t
    public float[] transformPoint(float[] point) {
        float[] r = rotateVector(point);
        return new float[]{r[0] + tx, r[1] + ty, r[2] + tz};
    }

    public Pose inverse() {
        Pose rotation = new Pose(new float[]{0, 0, 0}, new float[]{-qx, -qy, -qz, qw});
        float[] t = rotation.rotateVector(new float[]{-tx, -ty, -tz});
        return new Pose(t, new float[]{-qx, -qy, -qz, qw});
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "t:[x:%.3f, y:%.3f, z:%.3f], q:[x:%.2f, y:%.2f, z:%.2f, w:%.2f]",
                tx, ty, tz, qx, qy, qz, qw);
    }
}
