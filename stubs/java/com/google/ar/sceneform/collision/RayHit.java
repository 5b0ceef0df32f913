/* Stand-in for Sceneform's RayHit (not served): where a ray hit; with no hit the distance is Float.MAX_VALUE and the point is zero. */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class RayHit {
    private float distance = Float.MAX_VALUE;
    private final Vector3 point = new Vector3();

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Vector3 getPoint() {
        return new Vector3(point);
    }

    public void setPoint(Vector3 point) {
        this.point.x = point.x;
        this.point.y = point.y;
        this.point.z = point.z;
    }
}
