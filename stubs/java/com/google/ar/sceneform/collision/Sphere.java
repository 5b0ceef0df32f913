/* Stand-in for Sceneform's Sphere (not served): a sphere given by its radius and center. */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Sphere extends CollisionShape {
    private final float radius;
    private final Vector3 center;

    public Sphere(float radius, Vector3 center) {
        this.radius = radius;
        this.center = new Vector3(center);
    }

    @Override
    public float rayIntersection(Vector3 origin, Vector3 direction) {
        Vector3 oc = Vector3.subtract(origin, center);
        float a = Vector3.dot(direction, direction);
        float b = 2 * Vector3.dot(oc, direction);
        float c = Vector3.dot(oc, oc) - radius * radius;
        float discriminant = b * b - 4 * a * c;
        if (a < 1e-12f || discriminant < 0) {
            return Float.NaN;
        }
        float root = (float) Math.sqrt(discriminant);
        float t1 = (-b - root) / (2 * a);
        float t2 = (-b + root) / (2 * a);
        if (t2 < 0) {
            return Float.NaN;
        }
        return t1 >= 0 ? t1 : t2;
    }
}
