/*
 * Stand-in for ARCore (not served): tracking is plain. The simulated device starts at the world origin, 1.4 m
 * above a floor, looking 30 degrees down; on the first update with plane finding on, it detects that floor as one
 * horizontal plane (8 x 8 m, centred 2.4 m ahead). The device stays where it is until setCameraPose moves it.
 */
package com.google.ar.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final float FLOOR_Y = -1.4f;
    private static final float START_PITCH_DEGREES = -30f;

    private Config config = new Config();
    private final List<Plane> planes = new ArrayList<>();
    private Pose cameraPose;
    private int viewportWidth;
    private int viewportHeight;

    /**
     * It never throws here, unlike ARCore when that is missing, too old or unsupported.
     */
    public Session(Context context) throws UnavailableArcoreNotInstalledException, UnavailableApkTooOldException,
            UnavailableSdkTooOldException, UnavailableDeviceNotCompatibleException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewportWidth = metrics.widthPixels;
        viewportHeight = metrics.heightPixels;
        double half = Math.toRadians(START_PITCH_DEGREES) / 2;
        cameraPose = new Pose(new float[]{0, 0, 0}, new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half)});
    }

    public Config getConfig() {
        return new Config(config);
    }

    public void configure(Config config) {
        this.config = new Config(config);
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    // The simulated camera needs no starting or stopping
    public void resume() {
    }

    public void pause() {
    }

    /**
     * The rotation is ignored here, unlike ARCore.
     */
    public void setDisplayGeometry(int displayRotation, int widthPx, int heightPx) {
        if (widthPx > 0 && heightPx > 0) {
            viewportWidth = widthPx;
            viewportHeight = heightPx;
        }
    }

    // Stand-in only: moves the simulated device; later frames see the world from there
    public void setCameraPose(Pose pose) {
        cameraPose = pose;
    }

    public Frame update() {
        if (planes.isEmpty() && config.getPlaneFindingMode() != Config.PlaneFindingMode.DISABLED) {
            planes.add(new Plane(new Pose(new float[]{0, FLOOR_Y, -2.4f}, new float[]{0, 0, 0, 1}), 8f, 8f));
        }
        return new Frame(new Camera(cameraPose, viewportWidth, viewportHeight), new ArrayList<>(planes));
    }
}
