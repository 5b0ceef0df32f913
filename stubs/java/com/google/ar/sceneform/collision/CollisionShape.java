/* Stand-in for Sceneform's CollisionShape (not served): the shape that Scene.hitTest tests a node's renderable against. */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public abstract class CollisionShape {
    // Ray parameter t of the first hit of origin + t * direction, both in the shape's own frame; NaN if none
    public abstract float rayIntersection(Vector3 origin, Vector3 direction);
}
