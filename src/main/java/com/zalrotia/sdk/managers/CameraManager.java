/*
 * Turns a tap rectangle in a SurfaceView into a camera focus area and starts auto focus on it. It
 * returns early when there is no camera or the camera supports no focus areas. The parameters are
 * applied only if auto focus mode is supported, and any failure marks auto focus as unsupported in
 * the app setting.
 */
package com.zalrotia.sdk.managers;

import android.graphics.Rect;
import android.hardware.Camera;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.streaming.surfacehandler.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    public static void submitFocusAreaRect(SurfaceView surfaceView, Rect tapRect, Camera camera) {
        if (camera == null) {
            return;
        }

        Camera.Parameters cameraParameters = camera.getParameters();

        if (cameraParameters.getMaxNumFocusAreas() == 0) {
            return;
        }

        // Map view coordinates to the camera focus range -1000..1000
        Rect focusArea = new Rect();
        // Each edge maps linearly: on a 1080-pixel-wide view, a left edge of 0 gives -1000 and 540
        // gives 0. The view must have a nonzero width and height.
        focusArea.set(tapRect.left * 2000 / surfaceView.getWidth() - 1000,
                tapRect.top * 2000 / surfaceView.getHeight() - 1000,
                tapRect.right * 2000 / surfaceView.getWidth() - 1000,
                tapRect.bottom * 2000 / surfaceView.getHeight() - 1000);

        List<Camera.Area> areaList = new ArrayList<>();
        // 1000 is the highest weight a Camera.Area accepts.
        areaList.add(new Camera.Area(focusArea, 1000));
        cameraParameters.setFocusAreas(areaList);

        List<String> FocusModes = camera.getParameters().getSupportedFocusModes();
        if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                camera.setParameters(cameraParameters);
                camera.autoFocus((boolean success, Camera camera1) -> {
                });
            } catch (Throwable t) {
                // Any Throwable from setParameters or autoFocus lands here and turns the auto
                // focus flag off.
                CommonSingleton.getInstance().getAppSetting().setSupportAutoFocus(false);
            }
        }
    }
}
