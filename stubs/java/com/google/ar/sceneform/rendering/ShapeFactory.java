/* Stand-in for Sceneform's ShapeFactory (not served): simple shapes; each one's collision shape is its bounds. */
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.collision.Sphere;
import com.google.ar.sceneform.math.Vector3;

public final class ShapeFactory {
    private ShapeFactory() {
    }

    public static ModelRenderable makeCube(Vector3 size, Vector3 center, Material material) {
        return new ModelRenderable(new Box(size, center), material);
    }

    public static ModelRenderable makeSphere(float radius, Vector3 center, Material material) {
        return new ModelRenderable(new Sphere(radius, center), material);
    }

    // Upright along Y
    public static ModelRenderable makeCylinder(float radius, float height, Vector3 center, Material material) {
        return new ModelRenderable(new Box(new Vector3(radius * 2, height, radius * 2), center), material);
    }
}
