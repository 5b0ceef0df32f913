/*
 * Static geometry helpers for the AR measuring screens: distances between 3D or screen points,
 * projection of world points to screen coordinates through the Sceneform camera, and visibility
 * checks against the screen size with a 50 px margin. findFirstEntry and findLastEntry search a
 * list of world points for ones whose projection is visible, and getCustomPlaneFromArPlane turns
 * an ARCore plane into a CustomPlaneWrapper holding its polygon and centre in world and screen
 * coordinates plus a four-corner reference object. Camera and screen size come from
 * ArInteractor.ArInteractorCallback, and several helpers return null, 0, false or an empty wrapper
 * when these are missing.
 */
package com.zalrotia.ar.helpers;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.zalrotia.ar.ArInteractor;
import com.zalrotia.ar.CustomPlaneWrapper;
import com.zalrotia.sdk.utils.Log;

import java.util.ArrayList;

public class ArMathCalculations {
    private static final String TAG = ArMathCalculations.class.getSimpleName() + "Debug";

    public static int dpToPx(int dp) {
        // Truncates toward zero using the system display density; at density 2.625, 10 dp gives 26
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Get the first entry screen point in camera
     *
     * @param defaultScreenPoint - default screen point if camera don't have not found entries
     * @param vectors            - array of 3d points
     * @param TAG                - tag for logs
     * @param arInteractorCallback      - interactor clas
     * @return Vector3
     */
    public static Vector3 findFirstEntry(Vector3 defaultScreenPoint, ArrayList<Vector3> vectors, String TAG, ArInteractor.ArInteractorCallback arInteractorCallback) {
        // Linear scan in list order, where the first point whose projection passes
        // isPointEnteredInCamera wins.
        for (int i = 0; i < vectors.size(); i++) {
            Vector3 screenPoint = arInteractorCallback.getCamera().worldToScreenPoint(vectors.get(i));
            if (isPointEnteredInCamera(screenPoint, arInteractorCallback)) {
                Log.d(TAG, "found point position = " + i + ", " + screenPoint);
                return screenPoint;
            }
        }

        // Returned unchanged for an empty list or when no point is visible.
        return defaultScreenPoint;
    }

    /**
     * Narrows toward the last visible point by halving: a visible current point moves the search
     * halfway toward rightPosition, a hidden one halfway back toward leftPosition. With ten
     * points, current 4, left 0, right 9: 4 is visible so the next index is 6 in [4, 9]; 6 is
     * hidden so it is 5 in [4, 6]; 5 is visible with diff 1, so the next call uses 5 with left 5
     * and returns point 5's projection.
     */
    public static Vector3 findLastEntry(ArrayList<Vector3> vectors, int currentPosition, int leftPosition, int rightPosition, String TAG, ArInteractor.ArInteractorCallback arInteractorCallback) {
        if (currentPosition < 0 || currentPosition > vectors.size()) {
            throw new IllegalArgumentException("current position must be in vectors list size");
        }

        // Swapping makes leftPosition always the smaller bound.
        if (leftPosition > rightPosition) {
            int buff = rightPosition;
            rightPosition = leftPosition;
            leftPosition = buff;
        }

        Vector3 screenPoint = worldToScreen(vectors.get(currentPosition), arInteractorCallback);

        // Stops when the index reaches either bound, or when worldToScreen returned null because
        // there is no camera.
        if (currentPosition == leftPosition || currentPosition == rightPosition || screenPoint == null) {
            return screenPoint;
        }

        if (isPointEnteredInCamera(screenPoint, arInteractorCallback)) {
            int diff = rightPosition - currentPosition;
            if (diff <= 0) {
                return screenPoint;
            }

            return findLastEntry(vectors, currentPosition + diff / 2, currentPosition, rightPosition, TAG, arInteractorCallback);
        } else {
            int diff = currentPosition - leftPosition;
            // With a gap of one or less, the hidden point's own projection is returned.
            if (diff <= 1) {
                return screenPoint;
            }

            return findLastEntry(vectors, leftPosition + diff / 2, leftPosition, currentPosition, TAG, arInteractorCallback);
        }
    }

    public static CustomPlaneWrapper getCustomPlaneFromArPlane(Plane plane, ArInteractor.ArInteractorCallback arInteractorCallback){
        // Without a plane or a camera, an empty wrapper is returned.
        if(plane == null || arInteractorCallback.getCamera() == null)return new CustomPlaneWrapper();

        Camera cam = arInteractorCallback.getCamera();
        // The ARCore polygon holds x,z pairs, so the vertex count is half the float count.
        Vector3[] customPlanesWrapper = new Vector3[plane.getPolygon().array().length / 2];
        CustomPlaneWrapper customPlaneWrapper = new CustomPlaneWrapper();

        customPlaneWrapper.planes = new CustomPlaneWrapper.Planes[1];
        customPlaneWrapper.planes[0] = new CustomPlaneWrapper.Planes();
        customPlaneWrapper.planes[0].worldPolygon = customPlanesWrapper;
        customPlaneWrapper.planes[0].worldCenter = new Vector3();
        customPlaneWrapper.planes[0].worldCenter.x = plane.getCenterPose().tx();
        customPlaneWrapper.planes[0].worldCenter.y = plane.getCenterPose().ty();
        customPlaneWrapper.planes[0].worldCenter.z = plane.getCenterPose().tz();

        // Only x and y of the projected centre are copied, so screenCenter.z stays at its default.
        Vector3 screenCenterPoint = cam.worldToScreenPoint(new Vector3(
                plane.getCenterPose().tx(),
                plane.getCenterPose().ty(),
                plane.getCenterPose().tz()));

        customPlaneWrapper.planes[0].screenPolygon = new Vector3[plane.getPolygon().array().length / 2];
        customPlaneWrapper.planes[0].screenCenter = new Vector3();
        customPlaneWrapper.planes[0].screenCenter.x = screenCenterPoint.x;
        customPlaneWrapper.planes[0].screenCenter.y = screenCenterPoint.y;

        float[] polygon = plane.getPolygon().array();
        for (int i = 0; i < polygon.length; i+=2) {
            float[] planeData = new float[3];
            planeData[0] = polygon[i];
            // Each vertex lies in the X-Z plane of the centre pose at y = 0; transformPoint moves
            // it into world coordinates before projection.
            planeData[1] = 0;
            planeData[2] = polygon[i + 1];
            planeData = plane.getCenterPose().transformPoint(planeData);
            customPlaneWrapper.planes[0].worldPolygon[i / 2] = new Vector3();
            customPlaneWrapper.planes[0].worldPolygon[i / 2].x = planeData[0];
            customPlaneWrapper.planes[0].worldPolygon[i / 2].y = planeData[1];
            customPlaneWrapper.planes[0].worldPolygon[i / 2].z = planeData[2];

            customPlaneWrapper.planes[0].screenPolygon[i / 2] = new Vector3();
            Vector3 screenPoint = getScreenPoint(planeData, cam);
            customPlaneWrapper.planes[0].screenPolygon[i / 2].x = screenPoint.x;
            customPlaneWrapper.planes[0].screenPolygon[i / 2].y = screenPoint.y;
        }


// reference object built from two opposite polygon points and their two mixed corners
        Vector3[] planesPolygonData = customPlaneWrapper.planes[0].worldPolygon;
        if (planesPolygonData.length < 2) {// not enough points for a reference object
            customPlaneWrapper.planes[0].referenceObject = new CustomPlaneWrapper.CustomRefObject();
            return customPlaneWrapper;
        }

        Vector3 firstPoint = planesPolygonData[0];
        // The opposite vertex is index n/2+1 when that exists, otherwise n/2; with 6 vertices it
        // is 4, and with 2 vertices it is 1.
        Vector3 lastPoint = planesPolygonData[planesPolygonData.length / 2 + 1 < planesPolygonData.length ? planesPolygonData.length / 2 + 1 : planesPolygonData.length / 2];

        Vector3 firstNewPoint = new Vector3();
        Vector3 lastNewPoint = new Vector3();

        // The mixed corners take x from one point and y, z from the other, so first (0,0,0) and
        // last (1,0,2) give (0,0,2) and (1,0,0).
        firstNewPoint.x = firstPoint.x;
        firstNewPoint.y = lastPoint.y;
        firstNewPoint.z = lastPoint.z;

        lastNewPoint.x = lastPoint.x;
        lastNewPoint.y = firstPoint.y;
        lastNewPoint.z = firstPoint.z;

        Vector3 screenFirstPoint = getScreenPoint(firstPoint, cam);
        Vector3 screenSecondPoint = getScreenPoint(lastPoint, cam);
        Vector3 screenThirdPoint = getScreenPoint(firstNewPoint, cam);
        Vector3 screenFourthPoint = getScreenPoint(lastNewPoint, cam);

        customPlaneWrapper.planes[0].referenceObject = new CustomPlaneWrapper.CustomRefObject(
                firstPoint, lastPoint, firstNewPoint,lastNewPoint,
                screenFirstPoint, screenSecondPoint, screenThirdPoint, screenFourthPoint);


        return customPlaneWrapper;
    }

    /**
     * Find the length between two screen points
     *
     * @param x1 - point 1 x position
     * @param y1 - point 1 y position
     * @param x2 - point 2 x position
     * @param y2 - point 2 y position
     * @return float
     */
    public static float getDistanceBetweenScreenPoints(float x1, float y1, float x2, float y2) {
        // Both screen points get z = 0, so this is the plain 2D Euclidean distance.
        return ArMathCalculations.getDistanceBetweenVectors(new Vector3(x1, y1, 0), new Vector3(x2, y2, 0));
    }

    /**
     * Find the length between two 3d points
     *
     * @param v1 - point 1 Vector3
     * @param v2 - point 2 Vector3
     * @return float
     */
    public static float getDistanceBetweenVectors(Vector3 v1, Vector3 v2) {
        // A null argument yields 0 instead of an exception.
        if (v1 == null || v2 == null) return 0;

        // Calculate the difference between the two positions.
        float dx = v1.x - v2.x;
        float dy = v1.y - v2.y;
        float dz = v1.z - v2.z;

        // Find the magnitude of the difference vector.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Convert 3d point to 2d point
     *
     * @param v   - points data Vector3
     * @param cam - Camera
     * @return Vector3
     */
    public static Vector3 getScreenPoint(Vector3 v, Camera cam) {
        return cam.worldToScreenPoint(v);
    }

    /**
     * Convert 3d point to 2d point
     *
     * @param v   - points data float[]
     * @param cam - Camera
     * @return Vector3
     */
    public static Vector3 getScreenPoint(float[] v, Camera cam) {
        return getScreenPoint(new Vector3(v[0], v[1], v[2]), cam);
    }

    private float getY_FromLine(float x, float x1, float x2, float y1, float y2) {
        float k = (y1 - y2) / (x1 - x2);
        //y = kx + b;
        float b = y2 - k * x2;
        float result = k * x + b;
        if (result < 0) {
            result = result * -1;
        }
        return result;
    }

    /**
     * Check if screen point within the limits of the camera
     *
     * @param screenPoint - Vector3
     * @param arInteractor   - Interactor clas
     * @return boolean
     */
    public static boolean isPointEnteredInCamera(Vector3 screenPoint, ArInteractor.ArInteractorCallback arInteractor) {
        if (screenPoint == null || arInteractor == null || arInteractor.getScreenSize() == null)
            return false;
        // A 50 px tolerance applies on every side; on a 1080 px wide screen x passes from just
        // above -50 up to 1130.
        return screenPoint.x > -50 && screenPoint.x <= arInteractor.getScreenSize().getWidth() + 50 &&
                screenPoint.y > -50 && screenPoint.y <= arInteractor.getScreenSize().getHeight() + 50;
    }

    public static boolean isPointEnteredInCamera(Pose pose, ArInteractor.ArInteractorCallback arInteractor) {
        if (pose == null || arInteractor == null || arInteractor.getCamera() == null)
            return false;
        // Only the pose translation is projected; its rotation is ignored.
        return isPointEnteredInCamera(arInteractor.getCamera().
                worldToScreenPoint(
                new Vector3(pose.tx(), pose.ty(), pose.tz())), arInteractor);
    }


    /**
     * Pose takes a translation array and an x, y, z, w rotation array, in that order.
     */
    public static Pose makePose(@NonNull Vector3 position, @NonNull Quaternion rotation) {
        float[] p = {position.x, position.y, position.z};
        float[] r = {rotation.x, rotation.y, rotation.z, rotation.w};

        return new Pose(p, r);
    }

    @NonNull
    public static Quaternion quaternionFromArray(float[] orientation) {
        // A null array becomes four zeros instead of throwing, while an array shorter than four
        // throws ArrayIndexOutOfBoundsException.
        if (orientation == null) {
            orientation = new float[] {0, 0, 0, 0};
        }

        return new Quaternion(orientation[0], orientation[1], orientation[2], orientation[3]);
    }

    public static Vector3 worldToScreen(@NonNull Vector3 _tv, ArInteractor.ArInteractorCallback arInteractorCallback) {
        // Null signals that there is no camera, and findLastEntry passes it straight back.
        if (arInteractorCallback == null || arInteractorCallback.getCamera() == null) {
            return null;
        }

        return arInteractorCallback.getCamera().worldToScreenPoint(_tv);
    }
}
