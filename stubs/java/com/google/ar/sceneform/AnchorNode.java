/* Stand-in for Sceneform's AnchorNode (not served): a node that sits at its ARCore anchor's pose. */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        setAnchor(anchor);
    }

    public Anchor getAnchor() {
        return anchor;
    }

    // The node moves to the anchor's pose; its scale is its own
    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public Vector3 getLocalPosition() {
        if (anchor == null) {
            return super.getLocalPosition();
        }
        Pose pose = anchor.getPose();
        Vector3 world = new Vector3(pose.tx(), pose.ty(), pose.tz());
        Node p = getParent();
        return p == null ? world : p.worldToLocalPoint(world);
    }

    @Override
    public Quaternion getLocalRotation() {
        if (anchor == null) {
            return super.getLocalRotation();
        }
        float[] q = anchor.getPose().getRotationQuaternion();
        Quaternion world = new Quaternion(q[0], q[1], q[2], q[3]);
        Node p = getParent();
        return p == null ? world : Quaternion.multiply(p.getWorldRotation().inverted(), world);
    }

    @Override
    boolean isTracked() {
        return anchor != null && anchor.getTrackingState() == TrackingState.TRACKING && super.isTracked();
    }
}
