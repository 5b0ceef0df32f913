/*
 * Keeps placed anchor nodes in placement order. Each node has a Triangle built from the tap
 * position and the node's projected screen position, linked to the node by a random UUID stored as
 * its name.
 */
package com.zalrotia.ar.helpers;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ArPointsStore {

    /**
     * Anchors with models
     */
    private final ArrayList<AnchorNode> mAnchors = new ArrayList<>();
    /**
     * Keyed by the UUID each node receives as its name in add, and cleared together with mAnchors.
     */
    private final HashMap<String, Triangle> pointsTriangleMap = new HashMap<>();

    public void add(
            AnchorNode anchor,
            Camera camera,
            Pair<Integer, Integer> screenCoordinates
    ) {
        // A null anchor is ignored; otherwise camera must be non-null, because the node's world
        // position is projected through it.
        if (anchor != null) {
            ArScreenCoordinates arAnchorCoord = new ArScreenCoordinates(screenCoordinates);
            ArScreenCoordinates arWorldCoord = new ArScreenCoordinates(camera, anchor);
            Triangle anchorTriangle = new Triangle(arAnchorCoord, arWorldCoord);
            String anchorUUID = UUID.randomUUID().toString();
            anchor.setName(anchorUUID);
            mAnchors.add(anchor);
            pointsTriangleMap.put(anchorUUID, anchorTriangle);
        }
    }

    /**
     * Last added point
     */
    public AnchorNode getLastPoint() {
        if (mAnchors.size() > 0) {
            int lastIndex = mAnchors.size() - 1;
            return mAnchors.get(lastIndex);
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller alter the store.
     */
    public ArrayList<AnchorNode> getPoints() {
        return mAnchors;
    }

    public void removeAllPoints() {
        for (AnchorNode anchorNode : mAnchors) {
            // Detaches the ARCore anchor so it stops being tracked and unparents the node to
            // remove it from the scene, before both collections are emptied.
            if (anchorNode.getAnchor() != null) {
                anchorNode.getAnchor().detach();
            }
            anchorNode.setParent(null);
        }
        mAnchors.clear();
        pointsTriangleMap.clear();
    }

    @Nullable
    public Triangle getAnchorTriangle(String uuid) {
        if (pointsTriangleMap.containsKey(uuid)) {
            return pointsTriangleMap.get(uuid);
        }
        return null;
    }

    public int size() {
        return mAnchors.size();
    }
}
