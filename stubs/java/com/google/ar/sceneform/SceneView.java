/*
 * Stand-in for Sceneform's SceneView (not served): a SurfaceView that owns a Scene. Nothing is drawn; while
 * resumed it runs the frame loop on the main thread (about 30 frames a second), calling the scene's update
 * listeners.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private static final long FRAME_MILLIS = 33;

    private final Scene scene = new Scene(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::doFrame;
    private boolean resumed;
    private long lastFrameNanos;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            lastFrameNanos = SystemClock.elapsedRealtimeNanos();
            // Frames come from this 33 ms timer, not from the display's frame callbacks as in
            // Sceneform.
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    public void destroy() {
        pause();
    }

    // Called at the start of each frame, before the update listeners
    void onBeginFrame(long frameTimeNanos) {
    }

    private void doFrame() {
        if (!resumed) {
            return;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        onBeginFrame(now);
        scene.dispatchUpdate(new FrameTime(now, now - lastFrameNanos));
        lastFrameNanos = now;
        if (resumed) {
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }
}
