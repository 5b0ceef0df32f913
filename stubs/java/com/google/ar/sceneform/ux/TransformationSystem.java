/* Stand-in for Sceneform UX's TransformationSystem (not served): the gesture handling for nodes; no gestures are simulated. */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;

public class TransformationSystem {
    private final DisplayMetrics displayMetrics;

    /**
     * Takes no selection visualizer and sets up no gesture recognizers, unlike Sceneform's.
     */
    public TransformationSystem(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }
}
