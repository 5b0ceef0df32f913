/*
 * Extends the Sceneform AR fragment with a full-size ConstraintLayout overlay for extra views, a
 * custom instruction layout in place of the hand animation, optional immersive mode and its own
 * handling of ARCore session errors. onCreateView builds the view tree and caches the scene view,
 * the overlay and the root layout. addView, removeView and the drawing-cache methods rely on those
 * cached views afterwards. Session failures are sorted into four kinds and shown as dialogs.
 * isErrorDialogShowing links those dialogs to onStop, which finishes the host activity if it stops
 * while the flag is still set.
 */
package com.zalrotia.ar;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.ux.ArFragment;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk2.R;

public class LvgArFragment extends ArFragment {

    private static final String TAG = LvgArFragment.class.getSimpleName() + "Debug";
    private boolean isErrorDialogShowing;

    private boolean isFullScreenEnabled = false;

    private ArSceneView arSceneView;

    private ConstraintLayout clRoot;

    private FrameLayout frameLayout;

    /**
     * Any failure, such as getActivity returning null after the fragment is detached, is
     * swallowed, so dialog callbacks can call this at any time.
     */
    private void finishActivity() {
        try {
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    private void goToArCorePlayMarket() {
        if ((getActivity() == null) || (getActivity().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)) {
            return;
        }

        String urlMarket = getActivity().getString(R.string.ar_core_in_google_play);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlMarket));
        getActivity().startActivity(i);
    }

    public void addView(@NonNull View view) {
        // Before onCreateView the overlay does not exist and the view is not added.
        if (clRoot != null) {
            clRoot.addView(view);
        }
    }

    @Override
    public ArSceneView getArSceneView() {
        // Returns the view found in onCreateView, so it is null until the view has been created.
        return this.arSceneView;
    }

    public Bitmap getDrawingCache() {
        // frameLayout is assigned only in onCreateView; enable the cache with
        // setDrawingCacheEnabled before reading it.
        return this.frameLayout.getDrawingCache();
    }

    @Override
    protected void handleSessionException(UnavailableException sessionException) {
        // Errors that arrive while the host is not resumed show no dialog and leave
        // isErrorDialogShowing unchanged.
        if ((getActivity() == null) || (getActivity().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)) {
            return;
        }

        // Same mapping as in ArStarter: 0 for any other failure, 1 for ARCore missing, 2 for
        // ARCore too old, and 3 for SDK too old or device incompatible.
        int type = 0;
        if (sessionException instanceof UnavailableArcoreNotInstalledException) {
            type = 1;
        } else if (sessionException instanceof UnavailableApkTooOldException) {
            type = 2;
        } else if ((sessionException instanceof UnavailableSdkTooOldException) || (sessionException instanceof UnavailableDeviceNotCompatibleException)) {
            type = 3;
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        String title = getString(R.string.alert);
        String message = "";
        String positive = "";
        String negative = "";

        // Set before any dialog appears. Only the ok and cancel callbacks of the two-button
        // dialogs clear it, so after types 0 and 3 it stays true.
        isErrorDialogShowing = true;

        switch (type) {
            case 0:
                message = "Something went wrong. Please retry.";

                LvgDialogs.showArError(activity, message, this::finishActivity);
                break;
            case 1:
                message = "ARCore software is required for this function. Proceed with the install?";
                positive = getString(R.string.install);
                negative = getString(R.string.cancel);

                LvgDialogs.showArError(activity, title, message, positive, negative, new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void ok() {
                        // Cleared before leaving for the store so that the onStop caused by the
                        // store opening does not finish the activity.
                        isErrorDialogShowing = false;

                        goToArCorePlayMarket();
                    }

                    @Override
                    public void cancel() {
                        isErrorDialogShowing = false;

                        // Unlike ArStarter, cancelling here closes the host activity.
                        finishActivity();
                    }
                });
                break;
            case 2:
                message = "Please update ARCore to the latest version.";
                positive = getString(R.string.update);
                negative = getString(R.string.cancel);

                LvgDialogs.showArError(activity, title, message, positive, negative, new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void ok() {
                        isErrorDialogShowing = false;

                        goToArCorePlayMarket();
                    }

                    @Override
                    public void cancel() {
                        isErrorDialogShowing = false;

                        finishActivity();
                    }
                });
                break;
            case 3:
                message = "This device does not support AR";

                LvgDialogs.showArError(activity, message, this::finishActivity);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast assumes the superclass returns a FrameLayout. Its scene view is cached for
        // getArSceneView.
        frameLayout = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        arSceneView = frameLayout.findViewById(R.id.sceneform_ar_scene_view);
        // The overlay fills the root and is added after the scene view, so views added through
        // addView draw above the camera image.
        clRoot = new ConstraintLayout(frameLayout.getContext());
        clRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutTransition layoutTransition = new LayoutTransition();
        // With the disappearing animation off, views removed through removeView vanish at once,
        // while added views still animate in.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);

        clRoot.setLayoutTransition(layoutTransition);
        frameLayout.addView(clRoot);

        ViewGroup handLayout = frameLayout.findViewById(R.id.sceneform_hand_layout);
        // The default hand animation is cleared and replaced with the custom instruction layout.
        handLayout.removeAllViews();

        getLayoutInflater().inflate(R.layout.custom_instruction_view,
                handLayout, true);

        return frameLayout;
    }

    @Override
    public void onStop() {
        super.onStop();

        // If an error dialog is still unanswered when the fragment stops, for example because the
        // user leaves the app, the host activity is finished.
        if (isErrorDialogShowing) {
            finishActivity();
        }
    }

    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {
        // The superclass is not called, so the window goes immersive only after
        // setFullScreenEnabled(true). The flags are applied again each time the window regains
        // focus.
        if (isFullScreenEnabled) {
            Activity activity = getActivity();
            if (hasFocus && activity != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    public void removeView(@NonNull View view) {
        // Before onCreateView there is no overlay and nothing is removed.
        if (clRoot != null) {
            clRoot.removeView(view);
        }
    }

    public void setDrawingCacheEnabled(boolean enabled) {
        if (this.frameLayout != null) {
            this.frameLayout.setDrawingCacheEnabled(enabled);
        }
    }

    public void setFullScreenEnabled(boolean isFullScreenEnabled) {
        // Takes effect at the next focus change, not immediately.
        this.isFullScreenEnabled = isFullScreenEnabled;
    }
}
