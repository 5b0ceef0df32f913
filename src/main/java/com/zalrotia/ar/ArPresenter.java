/*
 * Drives the AR measuring screen. It turns measurement geometry from ArInteractor into on-screen
 * lines, points and distance labels, and manages screen recording or streaming through a
 * UIDisplay. Events from the lifecycle, the UI, the battery, phone calls and the stream go through
 * this presenter to a lazily built ArInteractor, to the current UIDisplay, or back to the activity
 * through ArPresenterCallback. Most callback-forwarding methods first check getActivity(), so they
 * do nothing unless a callback is set and its activity is RESUMED. setOnlineMode must run before
 * any code that uses uiDisplay without a null check.
 */
package com.zalrotia.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.zalrotia.ar.helpers.ArFiles;
import com.zalrotia.ar.helpers.Triangle;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.DebugStream;
import com.zalrotia.sdk.helpers.ScreenCaptureService;
import com.zalrotia.sdk.helpers.online.stream.DisplayRecord;
import com.zalrotia.sdk.helpers.online.stream.DisplayStream;
import com.zalrotia.sdk.helpers.online.stream.UIDisplay;
import com.zalrotia.sdk.managers.BatteryChargerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.NativeSoundHandler;
import com.zalrotia.sdk2.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes three roles: a lifecycle observer for the activity, a callback for ArInteractor and
 * ArFiles, and a bridge to the view through ArPresenterCallback.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ArPresenter
        implements LifecycleObserver, ArInteractor.ArInteractorCallback, ArFiles.ArFilesCallback {
    private static final String TAG = ArPresenter.class.getSimpleName() + "Debug";
    /**
     * Request code passed to startActivityForResult for the stream permission intent.
     * permissionRequestResult ignores results carrying any other code.
     */
    public static final int REQUEST_CODE_STREAM = 1025;

    /**
     * Set true only after the permission result comes back OK, not when the start button is
     * pressed. It is cleared on stop, on a manual stop and in onStop, and is also re-read from the
     * stream display in checkIsRecordingActive.
     */
    private boolean isRecordingActive;
    /**
     * Cached status of the metric system, read once from CommonSingleton on first use
     */
    private AtomicBoolean isMetricEnabled;
    private boolean isOnlineModeEnabled;

    private ArPresenter mInstance;
    private ArInteractor mInteractor;
    private ArPresenterCallback mCallback;

    private UIDisplay uiDisplay;
    /**
     * Holds the permission result from the last accepted request so that onResume can hand it to
     * uiDisplay again during a running demonstration.
     */
    private Intent storedPermissionData;

    public void onToggleStreamEvent(EventToggleStream toggleStream) {
        if (uiDisplay == null) return;
        // Both callers set isRecordingActive before calling this. After an accepted permission
        // result it is true and sound 2 plays; after a stop from the record button it is false and
        // sound 3 plays.
        NativeSoundHandler.playSound(isRecordingActive ? 2 : 3);
        if(uiDisplay instanceof DisplayStream){
            ((DisplayStream) uiDisplay).updateAuth();
        }
        uiDisplay.toggleStream(toggleStream);
    }

    public void onProcessStopEvent(EventStopStream stopStream) {
        if (uiDisplay == null) return;
        uiDisplay.processStopStream(stopStream);
    }

    /**
     * Writes the frame size in pixels into the interactor's custom plane before passing it to
     * ArFiles, so the saved snapshot carries the plane together with the image dimensions. Expects
     * setOnlineMode to have set uiDisplay.
     */
    public void processSnapshot(LvgArFragment arFragment, final Size frameSize) {
        CustomPlaneWrapper plane = getInteractor().getCustomPlane();
        plane.imageWidthInPx = frameSize.getWidth();
        plane.imageHeightInPx = frameSize.getHeight();
        Log.d(TAG, " customPlane: " + plane.toString() );
        ArFiles.snapshotTaken(
                this,
                arFragment,
                frameSize,
                uiDisplay.getVideoIdFromDB(),
                isOnlineModeEnabled,
                plane);

    }

    /**
     * Only OFFHOOK and IDLE change state. OFFHOOK marks a call, mutes the display and posts
     * ON_CALL; IDLE clears the flag, posts OFF_CALL, restores audio and lets the display resume.
     * RINGING and state 3 only log.
     */
    public void onProcessPhoneCallStateEvent(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                DebugStream.toLog("Call state is ringing, disable audio");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugStream.toLog("Call state is off hook, disable audio");
                CommonSingleton.getInstance().setCall(true);
                uiDisplay.disableAudio();
                EventUpdateUI.postCallState(EventUpdateUI.CallState.ON_CALL_STATUS);
                break;
            case 3: // rejected call
                DebugStream.toLog("Call state is reject, enable audio");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                DebugStream.toLog("Call state is idle, enable audio");
                CommonSingleton.getInstance().setCall(false);
                EventUpdateUI.postCallState(EventUpdateUI.CallState.OFF_CALL_STATUS);
                uiDisplay.enableAudio();
                uiDisplay.processGSMCall();
                break;
        }
    }

    public void onBatteryEvent(BatteryEvent event) {
        if (event == null || mCallback == null) return;
        BatteryChargerManager.isLow();
        boolean critical = BatteryChargerManager.isCritical();
        // A critical battery while recording posts a toggle event, which stops the recording
        // through the same path as a user toggle.
        if (critical && isRecordingActive) EventToggleStream.postToggleStream();
    }

    public void onHeartBeatEvent(EventHeartbeat heartbeat) {
        if (uiDisplay == null) return;
        uiDisplay.processHeartBeat(heartbeat);
    }

    /**
     * Reads the setting from CommonSingleton once per presenter. A later change to the setting is
     * not seen until a new presenter is built.
     */
    private boolean isMetricSystemEnabled() {
        if (isMetricEnabled == null)
            isMetricEnabled = new AtomicBoolean(CommonSingleton.getInstance().isMetricEnabled());
        return isMetricEnabled.get();
    }

    /**
     * Once the callback is null, getActivity returns null, so every forwarding method and getter
     * here becomes a no-op or returns null.
     */
    public void clear() {
        mCallback = null;
    }


    /**
     * Applies only to a DisplayStream. For a DisplayRecord the flag keeps its current value.
     */
    public void checkIsRecordingActive() {
        if (uiDisplay != null && uiDisplay instanceof DisplayStream)
            isRecordingActive = ((DisplayStream)uiDisplay).getRTMPDisplay().z();
    }



    public interface ArPresenterCallback {
        void updateLine(
                String name,
                float ax,
                float ay,
                int lengthSideC,
                float startLineOffset,
                float textMarginOffset,
                float angle,
                float textAngle,
                String textLabel);

        void canShowInterface(boolean show);
        void showOrHidePlaneDiscovery(boolean show );
        void updateAimLine(
                String aimLineName,
                String textLabel,
                float ax,
                float ay,
                int lengthSideC,
                float startLineOffset,
                float textMarginOffset,
                float angle,
                float textAngle);

        void updatePoint(String pointName, float x, float y, int index);

        void clearAll();

        void clearAimLine();

        void setFocusButtonState(boolean enable);

        ArSceneView getArSceneView();

        AppCompatActivity getActivity();

        TransformationSystem getTransformationSystem();

        Camera getCamera();

        Scene getScene();

        Session getSession();

        Size getScreenSize();

        int getPointOffset();

        void needToDestroyActivity();

        void onSnapshotTaken();
    }

    public ArPresenter(ArPresenterCallback callback) {
        mCallback = callback;
    }

    /**
     * Show or hide all interfaces, helpers, etc.
     *
     * @param flag true - show all interfaces, false - hide all
     */
    private void canShowInterface(boolean flag) {
        // The callback may be gone, but the interactor is still told, so its helpers stay in step
        // with the visibility of the view.
        if (mCallback != null) mCallback.canShowInterface(flag);
        getInteractor().canShowInterface(flag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Deletes every upload record still in the preparing state when the activity is destroyed.
        if (UploadFiles.getPreparingUploadFiles().size() > 0) {
            for (UploadFiles item : UploadFiles.getPreparingUploadFiles()) {
                item.delete();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // Redundant with the class-level API 24 requirement, but it keeps the support check
        // explicit.
        boolean isCheckApi24AboveOsVersion = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(LvgApplication.getContext());
        // A transient availability means ARCore is still being queried. The check is retried every
        // 200 ms through retryOnResume until a final answer arrives.
        if (availability.isTransient()) {
            Handler h = new Handler();
            h.postDelayed(this::retryOnResume, 200);
            return; // Continue polling for ARCore availability.
        }
        if (!availability.isSupported() || !isCheckApi24AboveOsVersion) {
            if (mCallback != null) mCallback.needToDestroyActivity();
            return; // Stop polling for ARCore availability.
        }
        // getScreenSize returns null unless the activity is RESUMED and has a callback, so the
        // screen is closed if either is missing.
        if (mCallback == null || getScreenSize() == null) {
            if (mCallback != null) mCallback.needToDestroyActivity();
            return;
        }
        // Clears old drawings before the interactor resumes, so no lines from an earlier session
        // stay on screen.
        getInteractor().clearAll();
        getInteractor().onResume();

        boolean isRealDemonstration = CommonSingleton.getInstance().isStreaming() && CommonSingleton.getInstance().isValidDemonstration();

        // Reapplies the stored permission result only while a valid demonstration is streaming.
        // Otherwise resuming does not touch the stream.
        if (!isRealDemonstration || storedPermissionData == null ) return;
        if (uiDisplay instanceof DisplayStream){
            ((DisplayStream)uiDisplay).updateAuth();
        }
        uiDisplay.setIntentResult(Activity.RESULT_OK, storedPermissionData);

    }

    private void retryOnResume() {
        onResume();
    }

    protected void onCreate() {
        getInteractor();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        // Only an offline recording is stopped here. An online stream keeps running while the
        // activity is stopped.
        if (isRecordingActive && !isOnlineModeEnabled) uiDisplay.stop(false);
        isRecordingActive = false;
        getInteractor().onStop();
        // The interactor is dropped so that the next getInteractor call builds a fresh one with
        // its flag reset.
        mInteractor = null;

    }

    @Override
    public void updateLine(
            String name, Triangle triangle, float cameraDistance) {
        // A null activity also means a null callback, so the later mCallback calls run only with a
        // callback present and the activity resumed.
        if (getActivity() == null) return;

        // The suffix keeps the line's view name apart from the point name it is built from.
        String lineName = name + "line";
        // The start coordinates are shifted back by the callback's point offset, and the same
        // offset is passed as the line's start length and text margin.
        float ax = triangle.getAx() - mCallback.getPointOffset();
        float ay = triangle.getAy() - mCallback.getPointOffset();
        int lengthSideC = (int) triangle.getLengthSideC();
        float startLineLength = 0 + mCallback.getPointOffset();
        float textMarginWidth = 0 + mCallback.getPointOffset();
        float angle = getRotationAngle(triangle);
        float textAngle = getRotationAngleForText(triangle);
        String textDistance = getTextLabelDistance(cameraDistance);
        mCallback.updateLine(lineName, ax, ay, lengthSideC, startLineLength, textMarginWidth, angle, textAngle, textDistance);
    }

    /**
     * @param triangle
     * @return value of angle in degrees, which will be used for rotating top view in line with text,
     * should be in range [0; 180]. Because if value less then 0 and more then 180, text will be readed
     * bottom-top, that is hard to read manually
     */
    private float getRotationAngleForText(Triangle triangle) {
        // Triangles facing right are given 180 degrees and those facing left are given 0. The
        // getRotationAngle value for each direction is not used here.
        float angle = 0f;
        if (triangle == null) return angle;
        switch (triangle.getDirection()) {

            case TOP_RIGHT:
                angle += 180f;
                break;
            case TOP_LEFT:
                break;
            case BOTTOM_RIGHT:
                angle += 180f;
                break;
            case BOTTOM_LEFT:
                break;
        }
        return angle;
    }

    @Override
    public void updateAimLine(Triangle triangle, float cameraDistance) {
        if (getActivity() == null) return;

        // A null triangle means no aim target, so the aim line is removed and the focus button is
        // disabled.
        if (triangle == null) {
            mCallback.clearAimLine();
            mCallback.setFocusButtonState(false);
            return;
        }
        String textDistance = getTextLabelDistance(cameraDistance);
        float ax = triangle.getAx() - mCallback.getPointOffset();
        float ay = triangle.getAy() - mCallback.getPointOffset();
        int lengthSideC = (int) triangle.getLengthSideC();
        float startLineLength = 0 + mCallback.getPointOffset();
        float textMarginWidth = 0 + mCallback.getPointOffset();
        float angle = getRotationAngle(triangle);
        float textAngle = getRotationAngleForText(triangle);
        // The focus button is enabled only while an aim line is drawn.
        mCallback.setFocusButtonState(true);
        mCallback.updateAimLine("aimLineName", textDistance, ax, ay, lengthSideC, startLineLength, textMarginWidth, angle, textAngle);
    }

    private String getTextLabelDistance(float cameraDistance) {
        // Rounds the distance to three decimals before formatting. For example, 1.23456 becomes
        // Math.round(1234.56) / 1000 = 1.235.
        double reducedDistance = Math.round(cameraDistance * 1000d) / 1000d;
        String textDistance = isMetricSystemEnabled()
                ? distanceInMetricSystem((float) reducedDistance)
                : distanceInImperialSystem((float) reducedDistance);
        return textDistance;
    }

    /**
     * @param triangle
     * @return value of angle in degrees, which will be used for Rotation scene
     */
    private float getRotationAngle(Triangle triangle) {
        // Defaults to 90 degrees, used for a null triangle. TOP_RIGHT adds alpha to 90, so alpha
        // 30 gives 120. TOP_LEFT uses betta, BOTTOM_RIGHT uses betta minus 180, and BOTTOM_LEFT
        // uses alpha minus 90.
        float rotationAngle = 90f;
        if (triangle == null) return rotationAngle;

        switch (triangle.getDirection()) {

            case TOP_RIGHT:
                rotationAngle += triangle.getAlpha();
                break;
            case TOP_LEFT:
                rotationAngle = triangle.getBetta();
                break;
            case BOTTOM_RIGHT:
                rotationAngle = triangle.getBetta() - 180f;
                break;
            case BOTTOM_LEFT:
                rotationAngle = triangle.getAlpha() - 90f;
                break;
        }
        return rotationAngle;
    }

    /*
    * Calculate height in inches and feet and create a label text
    *
    * */
    private String distanceInImperialSystem(float distanceInMeters) {
        // Example: 1.0 m gives 39.37 inches, 39 / 12 = 3 feet and 39 % 12 = 3 inches left over, so
        // the result is "~3ft 3in".
        float distanceInInches = 39.37f * distanceInMeters;
        int feet = (int) distanceInInches / 12;
        int inches = (int) distanceInInches % 12;
        // textInches is used only when feet is 0, and then inches is the whole-inch part, so this
        // tests the fractional inch. For 0.2 m, 7.874 - 7 = 0.874, which is above 0.5.
        boolean isContainedHalfInch = distanceInInches - inches > 0.5f;
        Log.d(TAG, "inches = " + distanceInInches + ", feet = " + feet + ", leftover = " + inches);
        // With no whole inches the number is left out. The character with code 189 is added only
        // when the half-inch test passes, so 0.2 m gives "~7" plus that character plus "in".
        String textInches = String.format(
                Locale.ENGLISH,
                "%s%sin",
                inches > 0 ? inches : "",
                isContainedHalfInch ? (char) 189 : "");
        String textFeet;
        // With at least one foot the fraction is dropped, and the inches are printed only when the
        // remainder is non-zero, for example "~2ft".
        if (feet > 0)
            textFeet = String.format(
                    Locale.ENGLISH,
                    "~%dft%s",
                    feet,
                    inches != 0 ? " " + inches + "in" : "");
        else
            textFeet = String.format(
                    Locale.ENGLISH,
                    "~%s",
                    textInches);
        return textFeet;
    }

    private String distanceInMetricSystem(float distanceInMeters) {
        // Serves as the meter value if formatting fails. realCentimetersString then keeps "0 cm".
        int meters = (int) distanceInMeters;
        String realCentimetersString = "0 cm";

        try {
            // Formats metres to two decimals, so 1.235 becomes "1.24cm"; the part after the dot,
            // "24cm", is kept as the centimetre text. The metres come from the same rounded text,
            // so 0.996 m reads "~1m 0cm".
            String centimetersStr = String.format(Locale.ENGLISH, "%.2fcm", distanceInMeters);
            String[] mfd = centimetersStr.split("\\.");
            meters = Integer.parseInt(mfd[0]);
            realCentimetersString = mfd[1];
            // Drops one leading zero so single-digit centimeters read "5cm" rather than "05cm".
            if (realCentimetersString.startsWith("0"))
                realCentimetersString = realCentimetersString.replaceFirst("0", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below one meter only "~" is written, so 0.05 m gives "~ 5cm".
        String textDistance = meters > 0
                ? String.format(Locale.ENGLISH, "~%dm", meters)
                : "~";
        textDistance += " " + realCentimetersString;

        return textDistance;
    }

    @Override
    public void updatePoint(String name, float[] translation, @ColorRes int tick) {
        if (getActivity() == null) return;
        float x, y;
        x = translation[0] - mCallback.getPointOffset();
        y = translation[1] - mCallback.getPointOffset();
        mCallback.updatePoint(name, x, y, tick);
    }






    @NonNull
    private ArInteractor getInteractor() {
        // Built on first use and again after onStop. Each new interactor starts with 3D turned
        // off.
        if (mInteractor == null) {
            mInteractor = new ArInteractor(this);
            mInteractor.is3dEnabled = false;
        }
        return mInteractor;
    }

    @Override
    public void clearAll() {
        if (getActivity() != null) mCallback.clearAll();
    }

    @Override
    public void setFocusButtonState(boolean enable) {
        if (getActivity() != null) mCallback.setFocusButtonState(enable);
    }

    @Override
    public ArSceneView getArSceneView() {
        return getActivity() == null ? null : mCallback.getArSceneView();
    }

    private AppCompatActivity getActivity() {
        if (mCallback == null) return null;
        // Returns null whenever the activity is not RESUMED, so callback work is skipped while
        // paused, stopped or on the way to being destroyed.
        if (mCallback.getActivity().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
            return null;
        else return mCallback.getActivity();
    }

    @Override
    public Size getScreenSize() {
        return getActivity() == null ? null : mCallback.getScreenSize();
    }

    @Override
    public TransformationSystem getTransformationSystem() {
        return getActivity() == null ? null : mCallback.getTransformationSystem();
    }

    @Override
    public Camera getCamera() {
        return getActivity() == null ? null : mCallback.getCamera();
    }

    @Override
    public Scene getScene() {
        return getActivity() == null ? null : mCallback.getScene();
    }

    @Override
    public Session getSession() {
        return getActivity() == null ? null : mCallback.getSession();
    }


    //------------------------------- LISTENERS --------------------
    void onFocusLongClick() {
        getInteractor().onFocusLongClick();
    }

    void onSceneUpdated(FrameTime frameTime) {
        getInteractor().onSceneUpdated(frameTime);
    }

    void onFocusButtonClicked() {
        getInteractor().onFocusButtonClicked();
    }

    void onCancelAllButtonClicked() {
        // Removes all lines and points first, then turns the aim back on so measuring can start
        // again.
        getInteractor().disableLinesAndPoints();
        getInteractor().enableAim();
    }

    public void onStartRecordButtonClicked(AppCompatActivity activity, boolean isResetDisabled) {
        if (activity == null || uiDisplay == null) return;
        // On Android O and later the screen capture foreground service is started before any
        // recording begins.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, ScreenCaptureService.class));
        }

        uiDisplay.getDemonstrationManager().setIgnoreReset(isResetDisabled);
        // A press while recording stops it. For an offline recording the stop is also marked as
        // manual in CommonSingleton.
        if (isRecordingActive) {
            if(!isOnlineModeEnabled) CommonSingleton.getInstance().setManualStoppedRecord(true);
            isRecordingActive = false;
            onToggleStreamEvent(new EventToggleStream());
        } else {
            if (mCallback != null) {
                clearAll();
            }
            onCancelAllButtonClicked();
            // Starts the permission activity. Recording becomes active only when
            // permissionRequestResult receives RESULT_OK.
            uiDisplay.setStartForResult(true);
            activity.startActivityForResult(uiDisplay.sendIntent(), REQUEST_CODE_STREAM);
        }
    }

    public void onBackButtonClicked() {
        // Leaving during a recording stops it, ends the demonstration and asks for the demo flow
        // to be chosen again.
        if (isRecordingActive && uiDisplay != null) {
            uiDisplay.stop(false);
            CommonSingleton.getInstance().setNeedChooseDemoFlow(true);
            CommonSingleton.getInstance().stopDemonstration();
            NativeSoundHandler.playSound(3);
        }
        // Camera settings are cleared only when no demo flow choice is pending, so a back press
        // during a recording keeps them.
        if(!CommonSingleton.getInstance().isNeedChooseDemoFlow()) LvgApplication.clearCameraSettings();
    }

    public void onPhotoButtonClicked() {
        getInteractor().onPhotoButtonClicked();
    }

    @Override
    public void onSnapshotTaken() {
        if (mCallback != null) mCallback.onSnapshotTaken();
        // The view is told first, then the interactor resets its state, and then sound 0 plays.
        getInteractor().onSnapshotTaken();
        NativeSoundHandler.playSound(0);
    }


    public void onScreenTouchAction(int action) {
        // Hides the interface while a finger is down and shows it on release. All other touch
        // actions are ignored.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canShowInterface(false);
                break;
            case MotionEvent.ACTION_UP:
                canShowInterface(true);
                break;
        }
    }
    //-----------------------------------------------------------------

    //------------------------------- GETTERS ---------------------------
    public boolean isOnlineModeEnabled() {
        return isOnlineModeEnabled;
    }

    public boolean isRecordingActive() {
        return isRecordingActive;
    }

    public boolean isPlaneDetected() {
      // Reads mInteractor directly instead of through getInteractor, so no interactor is created
      // here.
      return   mInteractor.isPlaneDetected();
    }
    //-----------------------------------------------------------------

    public void setOnlineMode(boolean isOnlineMode, AppCompatActivity activity) {
        Log.d(TAG, "new mode for ArPresenter = " + (isOnlineMode ? "ONLINE" : "OFFLINE"));
        // Replaces any earlier display. Online mode uses a DisplayStream and offline mode uses a
        // DisplayRecord.
        uiDisplay = isOnlineMode ? new DisplayStream(activity) : new DisplayRecord(activity);
        isOnlineModeEnabled = isOnlineMode;
    }

    public void permissionRequestResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_STREAM != requestCode) return;
        // On success the data is both passed on and kept in storedPermissionData for the next
        // onResume. The toggle then starts the display with isRecordingActive already true.
        if (Activity.RESULT_OK == resultCode) {
            isRecordingActive = true;
            storedPermissionData = data;
            uiDisplay.setIntentResult(resultCode, data);
            onToggleStreamEvent(new EventToggleStream());
        } else {
            if (mCallback != null) {
                Toast.makeText(mCallback.getActivity(), LvgApplication.toString(R.string.no_permissions_available), Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void stopStream() {
        uiDisplay.stop(false);
    }

    @Override
    public void setFlagIsPlaneTextureUpdated(boolean isPlaneTextureUpdated) {
        getInteractor().setFlagIsPlaneTextureUpdated(isPlaneTextureUpdated);
    }

    @Override
    public void showOrHidePlaneDiscovery(boolean show) {
        if(mCallback != null) {
            mCallback.showOrHidePlaneDiscovery(show);
        }
    }
}
