/* Stand-in for Sceneform's ModelRenderable (not served): a 3D shape, as made by ShapeFactory. */
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.CollisionShape;

public class ModelRenderable extends Renderable {
    ModelRenderable(CollisionShape collisionShape, Material material) {
        super(collisionShape, material);
    }

    private ModelRenderable(ModelRenderable other) {
        super(other);
    }

    @Override
    public ModelRenderable makeCopy() {
        return new ModelRenderable(this);
    }
}
