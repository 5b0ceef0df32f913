/* Stand-in for Sceneform's FrameTime (not served): when the current frame started and how long since the last one. */
package com.google.ar.sceneform;

public class FrameTime {
    private final long startNanos;
    private final long deltaNanos;

    FrameTime(long startNanos, long deltaNanos) {
        this.startNanos = startNanos;
        this.deltaNanos = deltaNanos;
    }

    public float getStartSeconds() {
        return startNanos / 1_000_000_000f;
    }

    public float getDeltaSeconds() {
        return deltaNanos / 1_000_000_000f;
    }
}
