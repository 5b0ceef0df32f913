/*
 * Camera screen that records or streams, takes snapshots, toggles the flash and reacts to battery,
 * rotation and tips events. Camera2View draws the controls and calls back through CameraCallbacks,
 * while this activity drives that view's message, button, snapshot and stream states. onCreate
 * must run init, then initViews, then initListeners, because the last two use the view that init
 * creates. Starting or stopping a recording blocks the UI for a fixed time, and unblocking
 * re-checks the battery. Recording and demo flags live in CommonSingleton, and EventBus events for
 * assistance, stream stop and the pitch gauge arrive on the main thread.
 */
package com.zalrotia.sdk2.activities.camera2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import camera2.BaseCameraActivity;
import camera2.Camera2View;

import com.zalrotia.ar.ArStarter;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.AssistanceEvent;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.events.PitchGaugeEvent;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.AssistanceController;
import com.zalrotia.sdk.managers.BatteryChargerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.NativeSoundHandler;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Sdk3CameraActivity extends BaseCameraActivity implements Camera2View.CameraCallbacks
{
    private static final String TAG = Sdk3CameraActivity.class.getSimpleName();
    /**
     * How long blockUi keeps buttons and snapshots locked after a recording starts or stops.
     */
    private static final long BLOCK_UI_MILLIS = 3000;

    private Camera2View mCameraView;
    private AssistanceController assistanceController;

    /**
     * The value of event.timerSec at which an INFO_STREAM event re-enables the snapshot button.
     */
    public static final int START_BLOCK_SNAPSHOT_DELAY_SECONDS = 2;

    /**
     * Main-looper handler used for the unblock and flash-message timers, so their runnables touch
     * views on the UI thread.
     */
    Handler handlerMainThread = new Handler(Looper.getMainLooper());

    /**
     * Shows the message if one is given, updates the buttons, disables snapshots and schedules
     * unblockUi after the delay.
     */
    private void blockUi(long delay, String message)
    {
        if(message != null)
            mCameraView.setMessage(true, message);
        mCameraView.updateButtonsVisibility(true);
        mCameraView.setSnapshotState(Camera2View.SnapshotState.DISABLE);
        handlerMainThread.postDelayed(this::unblockUi, delay);
    }

    private void checkVOIPCallStatus()
    {
    }

    private void unblockUi()
    {
        mCameraView.setMessage(false, null);
        mCameraView.updateButtonsVisibility(false);
        mCameraView.setSnapshotState(Camera2View.SnapshotState.ENABLE);

        // Re-checking here stops recording if the battery turned critical while the UI was
        // blocked.
        processBatteryEvent();
    }

    /**
     * When recording, this stops the stream, clears the flag and shows a spinner, then waits 1500
     * ms before opening measurements. Otherwise it clears the offline demonstration and waits 600
     * ms. openMeasurements dismisses the spinner either way.
     */
    private void onRecordButtonClicked(View v)
    {
        long delay = 600;
        if(CommonSingleton.getInstance().isRecording())
        {
            delay = 1500;
            onStreamButtonClicked(false);
            CommonSingleton.getInstance().setRecording(false);
            showSpinnerDialog();
        }
        else
        {
            CommonSingleton.getInstance().clearOfflineDemonstration();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::openMeasurements, delay);
    }

    private void openMeasurements()
    {
        ArStarter.onMeasurementsClick(this, WorkStatus.OFFLINE_MODE);
        dismissSpinnerDialog();
    }

    private void initTipsFeature()
    {
        if(CommonSingleton.getInstance().getLvgConf().isTipsFeatureEnabled())
        {
            // In take-photo-as-attachment mode, or with tips disabled, assistanceController stays
            // null, which is why later callers null-check it.
            if(this.conf !=null && this.conf.isTakePhotoAsAttachment())
                return;
            assistanceController = new AssistanceController(findViewById(android.R.id.content));
            getLifecycle().addObserver(assistanceController);
        }
    }

    private void clearFlashMessage()
    {
        mCameraView.setMessage(false, null);
    }

    @Override
    protected void cancelRecordingAfterPause()
    {
        super.cancelRecordingAfterPause();
        mCameraView.setStreamActivated(false);
    }

    @Override
    @Nullable
    public StreamActivityConf getStreamConfig()
    {
        return conf;
    }

    @Override
    protected void handleEventUpdateUI(EventUpdateUI event)
    {
        // True unless the snapshot succeeded and the element is not SAVE_SNAPSHOT_ERROR. For
        // example, TAKE_SNAPSHOT_RESULT with success gives false and no dialog, while
        // SAVE_SNAPSHOT_ERROR always gives true. It is read only in that branch.
        boolean isFailed = !(event.isSnapshotSuccess && event.element != EventUpdateUI.UI.SAVE_SNAPSHOT_ERROR);
        // The battery is checked on every UI update event, before the element is handled.
        processBatteryEvent();
        switch(event.element)
        {
            case TAKE_SNAPSHOT_START:
                mCameraView.setMessage(true, getString(R.string.message_snapshot_taken));
                mCameraView.setSnapshotState(Camera2View.SnapshotState.TAKING_SNAPSHOT);
                break;
            case TAKE_SNAPSHOT_RESULT:
            case SAVE_SNAPSHOT_ERROR:
                mCameraView.setMessage(false, null);
                mCameraView.setSnapshotState(Camera2View.SnapshotState.ENABLE);
                NativeSoundHandler.playSound(0);
                if(isFailed)
                    LvgDialogs.showErrorAlert(this, "SnapshotError", "", getString(R.string.snapshot_not_taken), null);
                break;
            case INFO_STREAM:
                mCameraView.setTimerAndDemoCode(event.timer, event.code);
                // Exact match, so only the tick where timerSec equals 2 re-enables snapshots.
                if(event.timerSec == START_BLOCK_SNAPSHOT_DELAY_SECONDS)
                {
                    mCameraView.setSnapshotState(Camera2View.SnapshotState.ENABLE);
                }
                break;
        }
    }

    protected void hideHangUpButton()
    {
        if(2 != VoipController.getCallState())
            mCameraView.hideHangUpBox();
    }

    @Override
    protected void init()
    {
        // The view is created first; initViews and initListeners rely on it existing.
        mCameraView = new Camera2View(this);
        getLifecycle().addObserver(mCameraView);
        initTipsFeature();
    }

    @Override
    protected void initListeners()
    {
        mCameraView.setClickListener(this::onRecordButtonClicked);
    }

    @Override
    protected void initViews()
    {
        mCameraView.bindViews(findViewById(android.R.id.content), this);
    }

    @Override
    protected int obtainResLayout()
    {
        return R.layout.activity_sdk3_camera2;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAssistanceEvent(AssistanceEvent event)
    {
        // Only an opening HELPS event hides the rotate warning; closing it or other types leave
        // the warning as it is.
        if("HELPS".equals(event.type))
        {
            if(event.isOpened)
            {
                mCameraView.setRotateWarningVisible(false);
            }
        }
    }

    @Override
    public void onBackButtonClicked()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
        initViews();
        initListeners();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStopStream(EventStopStream event)
    {
        // Other reasons are ignored. On timeout, the false call also resets the stream toggle and
        // runs stopRecording.
        if(event.reason == EventStopStream.Reason.TIMEOUT_ACTION_REASON)
        {
            LvgDialogs.showErrorAlert(this, "DialogMaxLengthDemo", getString(R.string.warning), getString(R.string.max_length_demo_reached), null);
            onStreamButtonClicked(false);
        }
    }

    @Override
    public void onFlashButtonChecked(boolean isChecked)
    {
        // Without flash support, the toggle is forced back off and a notice is shown for 500 ms.
        if(isFlashSupported())
            setFlashEnabled(isChecked);
        else
        {
            mCameraView.setFlashActivated(false);
            mCameraView.setMessage(true, "Device is not supported flashlight.");
            handlerMainThread.postDelayed(() -> clearFlashMessage(), 500);
        }
    }

    @Override
    protected void onPause()
    {
        // Resets the stream toggle and the manual-stop flag before the base class handles the
        // pause.
        mCameraView.setStreamActivated(false);
        CommonSingleton.getInstance().setManualStoppedRecord(false);
        super.onPause();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPitchGaugeClicked(PitchGaugeEvent event)
    {
        if(assistanceController != null)
        {
            assistanceController.onPitchGaugeEvent(event.isNewEnabledState());
        }
    }

    @Override
    public void onRecordStarted()
    {
        mCameraView.showTimerBox();
    }

    @Override
    public void onRecordStopped()
    {
        mCameraView.hideTimerBox();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(mCameraView != null)
        {
            // Returns snapshots to ENABLE on resume, whatever state blockUi or an earlier snapshot
            // left them in.
            mCameraView.setSnapshotState(Camera2View.SnapshotState.ENABLE);
        }
        checkVOIPCallStatus();
    }

    @Override
    public void onSnapshotButtonClicked()
    {
        // The configured picture tag is passed only when conf exists and the tag is non-empty;
        // otherwise null.
        takeSnapshotIfGranted(conf != null && !TextUtils.isEmpty(conf.getPictureTag()) ? conf.getPictureTag() : null);
    }

    @Override
    protected void onStop()
    {
        mCameraView.setMessage(false, null);
        super.onStop();
    }

    @Override
    public void onStreamButtonClicked(boolean isChecked)
    {
        // Turning on sets the toggle and clears the manual-stop flag. If a demo choice is pending,
        // a dialog appears and recording starts only once the user answers. Both buttons start
        // recording, but ok first stops and clears the offline demonstration.
        if(isChecked)
        {
            mCameraView.setStreamActivated(true);
            CommonSingleton.getInstance().setManualStoppedRecord(false);

            if(CommonSingleton.getInstance().isNeedChooseDemoFlow())
            {
                LvgDialogs.showResumeDemonstration(this, "ResumeStreamDialog", new LvgDialogs.OnOkAndCancel()
                {
                    @Override
                    public void cancel()
                    {
                        startRecording();
                    }

                    @Override
                    public void ok()
                    {
                        CommonSingleton.getInstance().stopOfflineDemonstration();
                        CommonSingleton.getInstance().clearOfflineDemonstration();
                        startRecording();
                    }
                });
                // Cleared as soon as the dialog is shown, so the choice is offered once.
                CommonSingleton.getInstance().setNeedChooseDemoFlow(false);
            }
            else
                startRecording();
        }
        else
        {
            mCameraView.setStreamActivated(false);
            stopRecording();
        }
    }

    @Override
    protected void processBatteryEvent()
    {
        mCameraView.updateBatteryState();
        // Calls super.stopRecording directly, so a critical battery while not charging stops
        // recording without this class's UI block or sound.
        if(!CommonSingleton.getInstance().isBatteryCharging() && BatteryChargerManager.isCritical())
        {
            super.stopRecording();
        }
    }

    @Override
    protected void resumeRecordingAfterPause()
    {
        mCameraView.setStreamActivated(true);
        startRecording();
    }

    @Override
    protected void setRotationWarningForSdk2(int degree)
    {
        //do nothing
    }

    @Override
    protected void setRotationWarningForSdk3(int degree)
    {
        // While the tips help is showing, the rotate warning stays hidden and rotation updates are
        // skipped.
        if(assistanceController != null && assistanceController.isHelpsShowing())
        {
            mCameraView.setRotateWarningVisible(false);
            return;
        }
        mCameraView.updateRotation(degree);
    }

    protected void showHangUpButton()
    {
        final int i = ApplicationType.getApplicationType();
        if(5 == i)
        {
            mCameraView.showHangUpBox();
        }
    }

    @Override
    public void startRecording()
    {
        // The UI is blocked with a message before the base class starts recording.
        blockUi(BLOCK_UI_MILLIS, getString(R.string.recording_starting));
        NativeSoundHandler.playSound(2);
        super.startRecording();
    }

    @Override
    public void stopRecording()
    {
        blockUi(BLOCK_UI_MILLIS, getString(R.string.recording_stopping));
        NativeSoundHandler.playSound(3);
        super.stopRecording();
        // This runs after blockUi disabled snapshots, so snapshots become available again at once
        // while the buttons stay blocked until unblockUi.
        mCameraView.setSnapshotState(Camera2View.SnapshotState.ENABLE);
    }
}
