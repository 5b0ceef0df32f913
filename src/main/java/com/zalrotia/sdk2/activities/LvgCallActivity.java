package com.zalrotia.sdk2.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.managers.HeadsetManager;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHeartBeat;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.NetworkConnectivityChangeEvent;
import com.zalrotia.sdk2.utils.LvgCommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the VoIP call screens (lvg_call_activity): hang-up, the speaker indicator, and the call
 * ends when the connection is lost.
 */
public abstract class LvgCallActivity extends LvgAbstractActivity {

    /**
     * Ends the call and every VoIP activity, and stops the call timer.
     */
    public void stopCall() {
        VoipHeartBeat.getInstance().stop();
        VoipController.globalStop();
    }

    /**
     * Reacts only when the connection is gone. The call is stopped before the alert, and its OK
     * closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectivityChanged(NetworkConnectivityChangeEvent event) {
        if (!LvgCommonUtils.isHasInternetConnection()) {
            stopCall();
            showAlert(null, getString(R.string.no_internet_connection), true);
        }
    }

    /**
     * Shows the sound output: the speaker icon is active while the speaker is on; the label names
     * the speaker, the headset or the phone earpiece.
     */
    protected void updateSO(ImageView soType, TextView soText) {
        // If either view is null, nothing is updated.
        if (soType == null || soText == null) {
            return;
        }
        boolean isSpeakerOn = VoipController.isSpeakerOn();
        soType.setSelected(isSpeakerOn);
        // The icon is dimmed to half opacity while the speaker is off.
        soType.setAlpha(isSpeakerOn ? 1f : 0.5f);
        // The speaker takes precedence: with a headset connected and the speaker on, the label
        // names the speaker.
        if (isSpeakerOn) {
            soText.setText(R.string.sound_output_speaker);
        } else if (HeadsetManager.isHeadsetConnected()) {
            soText.setText(R.string.sound_output_headset);
        } else {
            soText.setText(R.string.sound_output_phone);
        }
    }

    /**
     * An alert with one OK button; with finishOnOk the screen closes after it.
     */
    protected void showAlert(String title, String message, boolean finishOnOk) {
        // The title may be null. Without finishOnOk, OK only dismisses the alert.
        LvgDialogs.showErrorAlert(this, "call_alert", title, message, () -> {
            if (finishOnOk) {
                finish();
            }
        });
    }
}
