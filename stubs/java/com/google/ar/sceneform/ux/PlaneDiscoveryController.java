/* Stand-in for Sceneform UX's PlaneDiscoveryController (not served): shows or hides the "move your phone" hint. */
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private final View instructionsView;

    public PlaneDiscoveryController(View instructionsView) {
        this.instructionsView = instructionsView;
    }

    public void show() {
        instructionsView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        instructionsView.setVisibility(View.GONE);
    }
}
