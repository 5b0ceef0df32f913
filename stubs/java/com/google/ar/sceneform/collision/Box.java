/* Stand-in for Sceneform's Box (not served): an axis-aligned box given by its size and center. */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box extends CollisionShape {
    private final Vector3 size;
    private final Vector3 center;

    public Box(Vector3 size, Vector3 center) {
        this.size = new Vector3(size);
        this.center = new Vector3(center);
    }

    // Slab test
    @Override
    public float rayIntersection(Vector3 origin, Vector3 direction) {
        float[] o = {origin.x - center.x, origin.y - center.y, origin.z - center.z};
        float[] d = {direction.x, direction.y, direction.z};
        float[] half = {size.x / 2, size.y / 2, size.z / 2};
        float near = Float.NEGATIVE_INFINITY, far = Float.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12f) {
                if (o[i] < -half[i] || o[i] > half[i]) {
                    return Float.NaN;
                }
                continue;
            }
            float t1 = (-half[i] - o[i]) / d[i];
            float t2 = (half[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        if (near > far || far < 0) {
            return Float.NaN;
        }
        return near >= 0 ? near : far;
    }
}
