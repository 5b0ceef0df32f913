/*
 * Stand-in for Sceneform's Camera (not served): the scene's camera node. In an AR scene it takes the ARCore
 * camera's pose every frame. Projection as Sceneform does it: perspective (ARCore's vertical field of view over
 * the viewport), divide by w without clipping, y down from the top of the view, z = 0.
 */
package com.google.ar.sceneform;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.ar.core.Pose;
import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

/**
 * Its parent can be changed here, while Sceneform's Camera throws on setParent.
 */
public class Camera extends Node {
    private final Scene scene;
    private int viewportWidth;
    private int viewportHeight;

    Camera(Scene scene) {
        this.scene = scene;
        setName("Camera");
    }

    @Override
    public Scene getScene() {
        return scene;
    }

    void updateTrackedPose(com.google.ar.core.Camera arCamera) {
        Pose pose = arCamera.getPose();
        float[] q = pose.getRotationQuaternion();
        setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        setLocalRotation(new Quaternion(q[0], q[1], q[2], q[3]));
        viewportWidth = arCamera.getViewportWidth();
        viewportHeight = arCamera.getViewportHeight();
    }

    private int[] viewport() {
        if (viewportWidth > 0 && viewportHeight > 0) {
            return new int[]{viewportWidth, viewportHeight};
        }
        SceneView view = scene.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private static float focal() {
        return (float) (1.0 / Math.tan(Math.toRadians(com.google.ar.core.Camera.VERTICAL_FOV_DEGREES) / 2));
    }

    public Vector3 worldToScreenPoint(Vector3 point) {
        int[] size = viewport();
        float aspect = (float) size[0] / size[1];
        Vector3 p = getWorldRotation().inverted().rotateVector(Vector3.subtract(point, getWorldPosition()));
        float w = -p.z;
        float ndcX = focal() / aspect * p.x / w;
        float ndcY = focal() * p.y / w;
        return new Vector3((ndcX + 1) / 2 * size[0], size[1] - (ndcY + 1) / 2 * size[1], 0);
    }

    // The ray from the camera through a view pixel
    public Ray screenPointToRay(float x, float y) {
        int[] size = viewport();
        float aspect = (float) size[0] / size[1];
        float ndcX = 2 * x / size[0] - 1;
        float ndcY = 1 - 2 * y / size[1];
        Vector3 direction = getWorldRotation().rotateVector(new Vector3(ndcX * aspect / focal(), ndcY / focal(), -1));
        return new Ray(getWorldPosition(), direction);
    }
}
