/*
 * Serializable holder for a camera's facing and orientation, filled through plain setters. Both
 * facing flags start false and orientation starts at 0, and nothing stops both flags from being
 * true at once.
 */
package com.zalrotia.sdk.beans;

import java.io.Serializable;

public class CameraInformation implements Serializable {
    private boolean isFrontCamera = false;
    private boolean isBackCamera = false;
    private int mOrientationCamera = 0;

    public int getmOrientationCamera() {
        return mOrientationCamera;
    }

    public boolean isBackCamera() {
        return isBackCamera;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setBackCamera(boolean isBackCamera) {
        this.isBackCamera = isBackCamera;
    }

    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    public void setmOrientationCamera(int mOrientationCamera) {
        this.mOrientationCamera = mOrientationCamera;
    }
}
