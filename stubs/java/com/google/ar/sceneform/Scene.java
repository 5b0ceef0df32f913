/*
 * Stand-in for Sceneform's Scene (not served): the root of the node tree, its camera, the per-frame update
 * listeners, and hit tests against the collision shapes of the nodes' renderables.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final SceneView view;
    private final Camera camera;
    private final List<OnUpdateListener> onUpdateListeners = new ArrayList<>();

    Scene(SceneView view) {
        this.view = view;
        camera = new Camera(this);
    }

    public SceneView getView() {
        return view;
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        if (!onUpdateListeners.contains(listener)) {
            onUpdateListeners.add(listener);
        }
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        onUpdateListeners.remove(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(onUpdateListeners)) {
            listener.onUpdate(frameTime);
        }
    }

    // The nearest hit; with none the distance is Float.MAX_VALUE, the point zero and the node null
    public HitTestResult hitTest(Ray ray) {
        HitTestResult result = new HitTestResult();
        hitTest(getChildren(), ray, result);
        return result;
    }

    private static void hitTest(List<Node> nodes, Ray ray, HitTestResult result) {
        for (Node node : nodes) {
            if (!node.isTracked()) {
                continue;
            }
            CollisionShape shape = node.getRenderable() != null ? node.getRenderable().getCollisionShape() : null;
            if (shape != null) {
                // The shape is tested in the node's frame; the ray parameter is the same in both frames
                Vector3 origin = node.worldToLocalPoint(ray.getOrigin());
                Vector3 direction = node.worldToLocalDirection(ray.getDirection());
                float t = shape.rayIntersection(origin, direction);
                if (!Float.isNaN(t) && t < result.getDistance()) {
                    result.setDistance(t);
                    result.setPoint(ray.getPoint(t));
                    result.setNode(node);
                }
            }
            hitTest(node.getChildren(), ray, result);
        }
    }
}
