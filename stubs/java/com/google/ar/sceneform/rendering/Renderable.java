/* Stand-in for Sceneform's Renderable (not served): what a node shows; nothing is drawn, the settings are kept. */
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.CollisionShape;

public abstract class Renderable {
    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;
    private int renderPriority = 4;
    private final CollisionShape collisionShape;
    private final Material material;

    Renderable(CollisionShape collisionShape, Material material) {
        this.collisionShape = collisionShape;
        this.material = material;
    }

    Renderable(Renderable other) {
        this(other.collisionShape, other.material != null ? other.material.makeCopy() : null);
        shadowCaster = other.shadowCaster;
        shadowReceiver = other.shadowReceiver;
        renderPriority = other.renderPriority;
    }

    public abstract Renderable makeCopy();

    public void setShadowCaster(boolean castsShadows) {
        shadowCaster = castsShadows;
    }

    public void setShadowReceiver(boolean receivesShadows) {
        shadowReceiver = receivesShadows;
    }

    // 0 (drawn first) to 7
    public void setRenderPriority(int renderPriority) {
        this.renderPriority = Math.min(7, Math.max(0, renderPriority));
    }

    // What Scene.hitTest tests against; null means the renderable can't be hit
    public CollisionShape getCollisionShape() {
        return collisionShape;
    }
}
