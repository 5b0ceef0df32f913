/*
 * Stand-in for Sceneform's Quaternion (not served): real rotation math; quaternions are kept normalized, and an
 * all-zero one becomes the identity.
 */
package com.google.ar.sceneform.math;

import java.util.Locale;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (length < 1e-12f) {
            return;
        }
        this.x = x / length;
        this.y = y / length;
        this.z = z / length;
        this.w = w / length;
    }

    // Rotation of the given degrees about the axis (normalized first)
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(degrees) / 2;
        float sin = (float) Math.sin(half);
        return new Quaternion(n.x * sin, n.y * sin, n.z * sin, (float) Math.cos(half));
    }

    // Hamilton product: rotating by the result rotates by rhs first, then by lhs
    public static Quaternion multiply(Quaternion lhs, Quaternion rhs) {
        return new Quaternion(
                lhs.w * rhs.x + lhs.x * rhs.w + lhs.y * rhs.z - lhs.z * rhs.y,
                lhs.w * rhs.y - lhs.x * rhs.z + lhs.y * rhs.w + lhs.z * rhs.x,
                lhs.w * rhs.z + lhs.x * rhs.y - lhs.y * rhs.x + lhs.z * rhs.w,
                lhs.w * rhs.w - lhs.x * rhs.x - lhs.y * rhs.y - lhs.z * rhs.z);
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    public Vector3 rotateVector(Vector3 v) {
        float ix = w * v.x + y * v.z - z * v.y;
        float iy = w * v.y + z * v.x - x * v.z;
        float iz = w * v.z + x * v.y - y * v.x;
        float iw = -x * v.x - y * v.y - z * v.z;
        return new Vector3(
                ix * w - iw * x - iy * z + iz * y,
                iy * w - iw * y - iz * x + ix * z,
                iz * w - iw * z - ix * y + iy * x);
    }

    // The rotation that turns forward (-Z) to forwardInWorld, with local Y as close to desiredUpInWorld as it can be
    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        Vector3 back = forwardInWorld.normalized().negated();
        Vector3 right = Vector3.cross(desiredUpInWorld, back).normalized();
        if (right.lengthSquared() < 1e-12f) {
            // up is parallel to forward: any perpendicular right will do
            right = Vector3.cross(Math.abs(back.y) < 0.9f ? Vector3.up() : new Vector3(1, 0, 0), back).normalized();
        }
        Vector3 up = Vector3.cross(back, right);
        return fromAxes(right, up, back);
    }

    // From the columns of a rotation matrix
    private static Quaternion fromAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
        float m00 = xAxis.x, m10 = xAxis.y, m20 = xAxis.z;
        float m01 = yAxis.x, m11 = yAxis.y, m21 = yAxis.z;
        float m02 = zAxis.x, m12 = zAxis.y, m22 = zAxis.z;
        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            return new Quaternion((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, 0.25f * s);
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
            return new Quaternion(0.25f * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
            return new Quaternion((m01 + m10) / s, 0.25f * s, (m12 + m21) / s, (m02 - m20) / s);
        } else {
            float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
            return new Quaternion((m02 + m20) / s, (m12 + m21) / s, 0.25f * s, (m10 - m01) / s);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[x=%f, y=%f, z=%f, w=%f]", x, y, z, w);
    }
}
