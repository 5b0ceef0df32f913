/*
 * Stand-in for Sceneform's Node (not served): a real transform tree. A node's local position, rotation and
 * scale are relative to its parent node; with no parent node (a child of the Scene) they are world values.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    private NodeParent parent;
    private String name = "Node";
    private Vector3 localPosition = new Vector3();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = new Vector3(1, 1, 1);
    private Renderable renderable;
    private Light light;

    public Node() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // null takes the node out of the scene
    public void setParent(NodeParent parent) {
        // There is no cycle check here, unlike Sceneform, which refuses a descendant as parent. A
        // cycle would make getScene loop forever.
        if (this.parent == parent) {
            return;
        }
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public Node getParent() {
        return parent instanceof Node ? (Node) parent : null;
    }

    public Scene getScene() {
        NodeParent p = parent;
        while (p instanceof Node) {
            p = ((Node) p).parent;
        }
        return p instanceof Scene ? (Scene) p : null;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position);
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation.x, localRotation.y, localRotation.z, localRotation.w);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale = new Vector3(scale);
    }

    public Vector3 getWorldPosition() {
        Node p = getParent();
        return p == null ? getLocalPosition() : p.localToWorldPoint(getLocalPosition());
    }

    public void setWorldPosition(Vector3 position) {
        Node p = getParent();
        setLocalPosition(p == null ? position : p.worldToLocalPoint(position));
    }

    public Quaternion getWorldRotation() {
        Node p = getParent();
        return p == null ? getLocalRotation() : Quaternion.multiply(p.getWorldRotation(), getLocalRotation());
    }

    public void setWorldRotation(Quaternion rotation) {
        Node p = getParent();
        setLocalRotation(p == null ? rotation : Quaternion.multiply(p.getWorldRotation().inverted(), rotation));
    }

    public Vector3 getWorldScale() {
        Node p = getParent();
        return p == null ? getLocalScale() : multiply(p.getWorldScale(), getLocalScale());
    }

    public void setWorldScale(Vector3 scale) {
        Node p = getParent();
        if (p == null) {
            setLocalScale(scale);
        } else {
            Vector3 parentScale = p.getWorldScale();
            setLocalScale(new Vector3(scale.x / parentScale.x, scale.y / parentScale.y, scale.z / parentScale.z));
        }
    }

    // The node's -Z axis in world space
    public Vector3 getForward() {
        return getWorldRotation().rotateVector(Vector3.forward());
    }

    public Vector3 localToWorldPoint(Vector3 point) {
        return Vector3.add(getWorldPosition(), getWorldRotation().rotateVector(multiply(getWorldScale(), point)));
    }

    public Vector3 worldToLocalPoint(Vector3 point) {
        Vector3 rotated = getWorldRotation().inverted().rotateVector(Vector3.subtract(point, getWorldPosition()));
        Vector3 scale = getWorldScale();
        return new Vector3(rotated.x / scale.x, rotated.y / scale.y, rotated.z / scale.z);
    }

    public Vector3 worldToLocalDirection(Vector3 direction) {
        Vector3 rotated = getWorldRotation().inverted().rotateVector(direction);
        Vector3 scale = getWorldScale();
        return new Vector3(rotated.x / scale.x, rotated.y / scale.y, rotated.z / scale.z);
    }

    // Whether it is drawn: anchored nodes only while their anchor is tracked
    boolean isTracked() {
        Node p = getParent();
        return p == null || p.isTracked();
    }

    private static Vector3 multiply(Vector3 a, Vector3 b) {
        return new Vector3(a.x * b.x, a.y * b.y, a.z * b.z);
    }
}
