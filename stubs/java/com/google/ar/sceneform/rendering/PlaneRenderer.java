/* Stand-in for Sceneform's PlaneRenderer (not served): whether detected planes are shown, and the material they are shown with. */
package com.google.ar.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class PlaneRenderer {
    private boolean enabled = true;
    private final CompletableFuture<Material> material = CompletableFuture.completedFuture(new Material());

    // Made by the ArSceneView it belongs to
    public PlaneRenderer() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CompletableFuture<Material> getMaterial() {
        return material;
    }
}
