/*
 * Passes Sdk3CameraActivity's class to the CameraLauncher constructor and adds no behaviour of its
 * own.
 */
package com.zalrotia.sdk2.starters;

import camera2.CameraLauncher;

import com.zalrotia.sdk2.activities.camera2.Sdk3CameraActivity;

public class Sdk3CameraStarter extends CameraLauncher {
    public Sdk3CameraStarter() {
        super(Sdk3CameraActivity.class);
    }
}
