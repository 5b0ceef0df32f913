/*
 * Stand-in for Sceneform UX's ArFragment (not served): a fragment holding an ArSceneView and the plane discovery
 * hint, built in code. Their ids, sceneform_ar_scene_view and sceneform_hand_layout, are the app's resource ids
 * of those names. The session is made on resume; if that fails, handleSessionException is called.
 */
package com.google.ar.sceneform.ux;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private static final String TAG = "ArFragment";

    private ArSceneView arSceneView;
    private FrameLayout handLayout;
    private TransformationSystem transformationSystem;
    private PlaneDiscoveryController planeDiscoveryController;
    private boolean sessionFailed;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        arSceneView = new ArSceneView(context);
        arSceneView.setId(appId(context, "sceneform_ar_scene_view"));
        frameLayout.addView(arSceneView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        handLayout = new FrameLayout(context);
        handLayout.setId(appId(context, "sceneform_hand_layout"));
        frameLayout.addView(handLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Not fed the scene's touches here, so no node gets gestures, unlike Sceneform's fragment.
        transformationSystem = new TransformationSystem(getResources().getDisplayMetrics());
        planeDiscoveryController = new PlaneDiscoveryController(handLayout);
        frameLayout.getViewTreeObserver().addOnWindowFocusChangeListener(this::onWindowFocusChanged);
        return frameLayout;
    }

    private static int appId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArSceneView sceneView = getArSceneView();
        if (sceneView == null || sessionFailed) {
            return;
        }
        if (sceneView.getSession() == null) {
            // No camera permission is asked and no ARCore install is requested first, unlike
            // Sceneform's fragment.
            try {
                sceneView.setupSession(new Session(requireContext()));
            } catch (UnavailableException e) {
                sessionFailed = true;
                handleSessionException(e);
                return;
            }
        }
        sceneView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getArSceneView() != null) {
            getArSceneView().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getArSceneView() != null) {
            getArSceneView().destroy();
        }
    }

    protected void handleSessionException(UnavailableException sessionException) {
        Log.e(TAG, "Failed to create the AR session", sessionException);
        Toast.makeText(requireActivity(), "This device does not support AR", Toast.LENGTH_LONG).show();
    }

    // Full screen while the window has focus
    protected void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
