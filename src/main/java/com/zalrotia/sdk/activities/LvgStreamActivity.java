/*
 * Abstract base for streaming screens. It owns a UIStream, created as a VideoStream on the
 * surface_view layout view in initViews. Heartbeat, stop, toggle and phone-call EventBus events
 * are forwarded to that stream on the main thread. onResume marks the stream screen open and in
 * the foreground, registers Wi-Fi signal logging and location updates, checks the microphone and
 * seeds the call flag; onPause reverses most of this. When there is no internet connection and the
 * app is not already in offline mode, toggling the stream or taking a photo is held back: for
 * application type 1, a dialog first offers to switch to offline mode. Subclasses call the
 * protected helpers for photos, flashlight and sharing.
 */
package com.zalrotia.sdk.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.DebugStream;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.helpers.ShareHelper;
import com.zalrotia.sdk.helpers.UIStream;
import com.zalrotia.sdk.helpers.online.stream.VideoStream;
import com.zalrotia.sdk.log.audit3.mobile.AuditMobileConnectivityLog;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.services.Events.EventPrepareOfflineFiles;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LvgStreamActivity extends LvgBaseActivity {
    /**
     * Null until initViews runs. The EventBus handlers, turnFlashlight and takePhotoAction use it
     * without a null check, unlike isStreaming and isFlashlight.
     */
    public UIStream uiStream = null;
    /**
     * When true, onResume skips Wi-Fi logging, the location-service check and the audio probe, and
     * onPause skips the matching teardown.
     */
    public boolean isNotSupportDevice = false;
    private WifiStateReceiver mWiFiStateReceiver;

    /**
     * Logs the Wi-Fi signal on each RSSI change as a level from 0 to 100, since
     * calculateSignalLevel is asked for 101 levels. If the WifiManager is unavailable, it logs 0.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            int level = 0;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiManager) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                level = WifiManager.calculateSignalLevel(rssi, 101);
            }
            EventDebugLog.postLogWifiSignal(level);
        }
    }

    /**
     * Probes the microphone and stores the result in the singleton, so other code can read whether
     * audio is enabled; the result is also written to the debug log.
     */
    private void audioTest() {
        boolean isRecordingAudio = CommonUtils.getMicrophoneAvailable();
        CommonSingleton.getInstance().updateIsAudioEnable(isRecordingAudio);
        if (isRecordingAudio) {
            EventDebugLog.postLogMessage("Audio is recording");
        } else {
            EventDebugLog.postLogMessage("Audio is not recording. Internal error");
        }
    }

    @SuppressWarnings("SameReturnValue")
    protected WorkStatus getWorkStatusFromUI() {
        return WorkStatus.ONLINE_MODE;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        uiStream = new VideoStream(this, R.id.surface_view);
    }

    protected void actionShare() {
        new ShareHelper(this).actionShare(isStreaming());
    }

    protected boolean isFlashlight() {
        return (uiStream != null) && uiStream.isFlashlight();
    }

    /**
     * Dereferences uiStream directly, so it should only be called after initViews.
     */
    public boolean isProcessingSnapshot() {
        return uiStream.isProcessingSnapshot();
    }

    protected boolean isStreaming() {
        return (uiStream != null) && uiStream.isStreaming();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is only created here; it is registered in onResume and unregistered in
        // onPause.
        mWiFiStateReceiver = new WifiStateReceiver();
        EventPrepareOfflineFiles.postStartProcessFile();
    }

    @Override
    protected void onDestroy() {
        // Schedules the upload job as the screen is destroyed.
        LvgUploadJobService.planeJob();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeartbeat(EventHeartbeat eventHeartbeat) {
        uiStream.processHeartBeat(eventHeartbeat);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStopStream(EventStopStream eventStopStream) {
        uiStream.processStopStream(eventStopStream);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventToggleStream(final EventToggleStream event) {
        // The offline prompt appears only when the stream is not running, there is no connection,
        // the application type is 1 and the app is in online mode. In every other case, the toggle
        // goes straight to uiStream.
        if (!uiStream.isStreaming() &&
                !CommonUtils.isHasInternetConnection() &&
                ApplicationType.getApplicationType() == 1 &&
                CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
            LvgDialogs.showOfflineDialog(LvgStreamActivity.this, "OfflineDialog", new LvgDialogs.OnOkAndCancel() {
                @Override
                public void cancel() {
                }

                @Override
                public void ok() {
                    // Offline mode is stored and the UI refreshed before the toggle, so the stream
                    // starts in the new mode.
                    CommonSingleton.getInstance().setAppWorkStatus(WorkStatus.OFFLINE_MODE);
                    EventUpdateUI.postRefreshWorkMode();
                    uiStream.toggleStream(event);
                }
            });
            return;
        }
        uiStream.toggleStream(event);
    }

    @Override
    protected void onPause() {
        // Clears the open and foreground marks set in onResume.
        CommonSingleton.getInstance().streamActivityClose();
        CommonSingleton.getInstance().setIsForeground(false);
        if (!isNotSupportDevice) {
            LvgLocationManager.getInstance().removeLocationUpdates();
            try {
                if (mWiFiStateReceiver != null) {
                    unregisterReceiver(mWiFiStateReceiver);
                }
            } catch (Exception e) {
                // receiver may not be registered
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        CommonSingleton.getInstance().streamActivityOpen();
        CommonSingleton.getInstance().setIsForeground(true);
        if (!isNotSupportDevice) {
            LvgLocationManager.isLocationServiceEnabled(this);
            if (mWiFiStateReceiver != null) {
                registerReceiver(mWiFiStateReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
            }
            audioTest();
        }

        // Location updates are registered here whatever the value of isNotSupportDevice.
        LvgLocationManager.getInstance().registryLocationUpdates(this);

        // Seeds the singleton's call flag from the current telephony state. RINGING leaves the
        // flag as it was.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            int callState = tm.getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    CommonSingleton.getInstance().setCall(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CommonSingleton.getInstance().setCall(true);
                    break;
            }
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void phoneCallStateReceived(EventPhoneCallState eventPhoneCallState) {
        // IDLE clears the call flag, re-enables audio and lets the stream handle the ended call.
        // OFFHOOK sets the flag and disables audio. RINGING and state 3 only write to the log.
        switch (eventPhoneCallState.getCurrentState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugStream.toLog("Call state is idle, enable audio");
                CommonSingleton.getInstance().setCall(false);
                EventUpdateUI.postCallState(EventUpdateUI.CallState.OFF_CALL_STATUS);
                uiStream.enableAudio();
                uiStream.processGSMCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugStream.toLog("Call state is off hook, disable audio");
                CommonSingleton.getInstance().setCall(true);
                uiStream.disableAudio();
                EventUpdateUI.postCallState(EventUpdateUI.CallState.ON_CALL_STATUS);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugStream.toLog("Call state is ringing, disable audio");
                break;
            case 3: // rejected
                DebugStream.toLog("Call state is reject, enable audio");
                break;
        }
    }

    /**
     * Passes no configuration, so the photo is never marked as an attachment.
     */
    @Deprecated
    protected void takePhotoAction(final String tag) {
        takePhotoAction(tag, null);
    }

    protected void takePhotoAction(String photoTag, StreamActivityConf data) {
        // The snapshot is audited before the connectivity check, so it is logged even when the
        // photo is aborted.
        AuditMobileConnectivityLog.takeSnapshot();
        WorkStatus workStatus = CommonSingleton.getInstance().getAppWorkStatus();
        // Blocks the photo when there is no connection and the app is not already in offline mode.
        if ((!CommonUtils.isHasInternetConnection() && (WorkStatus.OFFLINE_MODE != workStatus))) {
            if (ApplicationType.getApplicationType() == 1) {
                LvgDialogs.showOfflineDialog(LvgStreamActivity.this, "OfflineDialog", new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void cancel() {
                        // Releasing the snapshot button lets the user try again after cancelling.
                        EventUpdateUI.postReleaseTakeSnapshotButton();
                    }

                    @Override
                    public void ok() {
                        CommonSingleton.getInstance().setAppWorkStatus(WorkStatus.OFFLINE_MODE);
                        EventUpdateUI.postRefreshWorkMode();
                        // After switching to offline mode, the photo is taken with the tag alone,
                        // without the argument bundle built below.
                        uiStream.takePhotoAction(photoTag);
                    }
                });
            } else {
                LvgDialogs.showErrorAlert(LvgStreamActivity.this,
                        "NotInternetConnectionAlert", null,
                        getString(R.string.error_no_network), null);
                EventUpdateUI.postReleaseTakeSnapshotButton();
            }
            return;
        }
        // Builds the photo arguments in steps: the tag goes into a new bundle, and the attachment
        // flag is added to that same bundle only when the configuration asks for it.
        Bundle args = PhotoHelper.makeArgumentsByTag("PHOTO_TAG", photoTag, null);
        if (data != null && data.isTakePhotoAsAttachment()) {
            args = PhotoHelper.makeArgumentsByTag("TAKE_PHOTO_AS_ATTACHMENT",
                    Boolean.TRUE, args);
        }
        uiStream.takePhotoAction(args);
    }

    protected void turnFlashlight(boolean enabled) {
        uiStream.turnFlashlight(enabled);
    }
}
