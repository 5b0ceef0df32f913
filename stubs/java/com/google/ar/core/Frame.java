/* Stand-in for ARCore (not served): one camera frame of a session; hit tests meet the session's planes. */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final Camera camera;
    private final List<Plane> planes;

    Frame(Camera camera, List<Plane> planes) {
        this.camera = camera;
        this.planes = planes;
    }

    public Camera getCamera() {
        return camera;
    }

    // Hits of the ray through view pixel (x, y) with the tracked planes, nearest first
    public List<HitResult> hitTest(float x, float y) {
        float[][] ray = camera.pixelRay(x, y);
        float[] o = ray[0], d = ray[1];
        List<HitResult> hits = new ArrayList<>();
        for (Plane plane : planes) {
            Pose center = plane.getCenterPose();
            float[] n = center.rotateVector(new float[]{0, 1, 0});
            float denominator = d[0] * n[0] + d[1] * n[1] + d[2] * n[2];
            if (Math.abs(denominator) < 1e-6f) {
                continue;
            }
            float t = ((center.tx() - o[0]) * n[0] + (center.ty() - o[1]) * n[1] + (center.tz() - o[2]) * n[2]) / denominator;
            if (t <= 0) {
                continue;
            }
            Pose hitPose = new Pose(new float[]{o[0] + t * d[0], o[1] + t * d[1], o[2] + t * d[2]},
                    center.getRotationQuaternion());
            if (plane.isPoseInExtents(hitPose)) {
                hits.add(new HitResult(plane, hitPose, t));
            }
        }
        Collections.sort(hits, (a, b) -> Float.compare(a.getDistance(), b.getDistance()));
        return hits;
    }
}
