/* Stand-in for Sceneform's HitTestResult (not served): a ray hit and the node that was hit (null if none). */
package com.google.ar.sceneform;

import com.google.ar.sceneform.collision.RayHit;

public class HitTestResult extends RayHit {
    private Node node;

    public Node getNode() {
        return node;
    }

    void setNode(Node node) {
        this.node = node;
    }
}
