/*
 * Holds an integer screen position, taken either directly from a pair or by projecting an anchor
 * node's world position through the camera.
 */
package com.zalrotia.ar.helpers;

import android.util.Pair;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.math.Vector3;

public class ArScreenCoordinates {

    private int screenX;
    private int screenY;

    public ArScreenCoordinates(
        Pair<Integer, Integer> screenCoordinate
    ) {
        // Both pair entries must be non-null, since unboxing a null Integer throws.
        screenX = screenCoordinate.first;
        screenY = screenCoordinate.second;
    }

    public ArScreenCoordinates(
        Camera camera,
        AnchorNode anchorNode
    ) {
        convertWorldPositionInScreenAndSet(camera, anchorNode.getWorldPosition());
    }

    private void setNewScreenCoordinates(Vector3 position) {
        // The cast truncates toward zero, so a projected x of 120.9 is stored as 120.
        setScreenX((int) position.x);
        setScreenY((int) position.y);
    }

    public void convertWorldPositionInScreenAndSet(Camera camera, Vector3 position) {
        // A null position falls back to the camera's own world position, so the stored point is
        // the camera projected onto the screen.
        position = (position == null) ? camera.getWorldPosition() : position;
        Vector3 newPosition = camera.worldToScreenPoint(position);
        setNewScreenCoordinates(newPosition);
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public void setScreenX(int screenX) {
        this.screenX = screenX;
    }

    public void setScreenY(int screenY) {
        this.screenY = screenY;
    }
}
