/*
 * Stand-in for Sceneform's ArSceneView (not served): a SceneView bound to an ARCore Session. Each frame it
 * updates the session, keeps the frame for hit tests and moves the scene camera to the ARCore camera.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The first frame is taken at once, so getArFrame is not null once a session is set
    public void setupSession(Session session) {
        this.session = session;
        updateSession();
    }

    public Session getSession() {
        return session;
    }

    /**
     * This is never null once a session is set here, while Sceneform's can be null until its first
     * frame.
     */
    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    @Override
    public void resume() {
        if (session != null) {
            session.resume();
        }
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if (session != null) {
            session.pause();
        }
    }

    @Override
    void onBeginFrame(long frameTimeNanos) {
        updateSession();
    }

    private void updateSession() {
        if (session == null) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            session.setDisplayGeometry(getDisplay() != null ? getDisplay().getRotation() : 0, getWidth(), getHeight());
        }
        arFrame = session.update();
        getScene().getCamera().updateTrackedPose(arFrame.getCamera());
    }
}
