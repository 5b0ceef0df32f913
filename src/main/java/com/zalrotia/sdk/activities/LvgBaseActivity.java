package com.zalrotia.sdk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.error.GlobalErrorObserver;
import com.zalrotia.sdk.helpers.PhoneEventHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.ui.SpinnerDialog;
import com.zalrotia.sdk.utils.NetworkUtils;
import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHelper;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for SDK screens. It registers with EventBus only while the screen is visible, and shows the
 * spinner, progress and incoming-call dialogs.
 */
public abstract class LvgBaseActivity extends AppCompatActivity implements GlobalErrorObserver.Callback {
    protected Dialog mDialog;
    public AlertDialog mCommonAlert;

    private ProgressDialog confDialog;
    protected DialogFragment incomingCallFragment;
    private boolean isVoipWasActiveBeforeStop;

    protected void addEventObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(new PhoneEventHelper());
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    protected abstract void init();

    protected abstract void initListeners();

    protected abstract void initViews();

    public boolean isVoipWasActiveBeforeStop() {
        return isVoipWasActiveBeforeStop;
    }

    /**
     * Call-state events are handled only while resumed. State 1 shows the incoming-call view; 3
     * and 4 hide it and stop the ringtone; 0 only hides it.
     */
    protected void onCallStateChanged(EventCallState event) {
        Lifecycle.State state = getLifecycle().getCurrentState();
        if (Lifecycle.State.RESUMED == state) {
            switch (event.state) {
                case 1:
                    if (VoipController.isCheckedIn()) {
                        VoipController.getActiveVOIPCalls(VoipController.getPrefs().getRefCode());
                    }
                    showIncomingCallView();
                    break;
                case 3:
                case 4:
                    hideIncomingCallView();
                    VoipHelper.playIncomingCallSound(this, false);
                    break;
                case 0:
                    hideIncomingCallView();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Must come before super.onCreate(), because AppCompat sets up its window there.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Lifecycle lifecycle = getLifecycle();
        lifecycle.addObserver(new GlobalErrorObserver(this));
        addEventObserver(lifecycle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlert(EventAlert event) {
        switch (event.type) {
            case SPINNER_SHOW:
                showSpinnerDialog();
                break;
            case SPINNER_HIDE:
                dismissSpinnerDialog();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallState(EventCallState event) {
        onCallStateChanged(event);
    }

    @Override
    protected void onPause() {
        CommonSingleton.getInstance().setIsForeground(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonSingleton.getInstance().setIsForeground(true);
    }

    /**
     * The isRegistered check keeps a second registration from happening, since EventBus throws on
     * registering the same subscriber twice.
     */
    @Override
    protected void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    /**
     * Unregistered before super.onStop(), so no MAIN-thread events reach a stopped activity.
     */
    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public void processErrorAfterMessage(EventAlert event) {

    }

    public void replaceFragment(Fragment fragment, int containerId) {
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }



    public void setVoipWasActiveBeforeStop(boolean voipWasActiveBeforeStop) {
        isVoipWasActiveBeforeStop = voipWasActiveBeforeStop;
    }

    protected void hideIncomingCallView() {
        if (incomingCallFragment != null) {
            incomingCallFragment.dismiss();

        }
    }

    protected void showIncomingCallView() {
        VoipHelper.playIncomingCallSound(this, true);
        incomingCallFragment = LvgDialogs.showIncomingCall(this, new LvgDialogs.OnOkAndCancel() {
            @Override
            public void cancel() {
                hideIncomingCallView();
                VoipHelper.playIncomingCallSound(LvgBaseActivity.this, false);
                VoipController.incomingCallDecline();
            }

            @Override
            public void ok() {
                if (CommonSingleton.getInstance().isRecording() || CommonSingleton.getInstance().isStreaming()) {
                    // Stop the running stream or recording before answering
                    EventToggleStream.postAdjustStop();
                }
                hideIncomingCallView();
                VoipHelper.playIncomingCallSound(LvgBaseActivity.this, false);
                // We change sound from communication mode to normal sound mode
                VoipController.setSpeakerOn(false);
                // The call screen is opened only if a network is available; otherwise all VoIP is
                // stopped.
                if (NetworkUtils.isNetworkConnection(getApplicationContext())) {
                    // The incoming call screen is configured by the app
                    Class<?> incomingCallClass = CommonSingleton.getInstance().getLvgConf().getIncomingCallClass();
                    // Apps that set no call class get no call screen, but the call has still been
                    // accepted.
                    if (incomingCallClass != null) {
                        Intent intent = new Intent(LvgBaseActivity.this, incomingCallClass);
                        startActivity(intent);
                    }
                } else {
                    LvgDialogs.showErrorAlert(LvgBaseActivity.this, "error_alert_abstract_activity", getString(R.string.alert), getString(R.string.internet_connection_required), null);
                    VoipController.globalStop();
                }
            }
        });
    }

    /**
     * Dismisses any previous dialog first, so only one progress dialog is ever referenced.
     */
    protected void showProgressDialog(String message) {
        dismissProgressDialog();
        confDialog = new ProgressDialog(this);
        confDialog.setCancelable(false);
        confDialog.setMessage(message);
        confDialog.setCanceledOnTouchOutside(false);
        confDialog.show();
    }

    protected void dismissProgressDialog() {
        if (confDialog != null && confDialog.isShowing()) {
            confDialog.dismiss();
            confDialog = null;
        }
    }

    /**
     * Dismisses any earlier spinner before replacing mDialog, so only one spinner is ever
     * referenced.
     */
    protected void showSpinnerDialog() {
        dismissSpinnerDialog();
        mDialog = new SpinnerDialog(this);
        // Colour 0 is fully transparent, so only the spinner itself is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Exceptions are caught because dismissing can throw once the window has been detached, for
     * example when the activity is finishing.
     */
    protected void dismissSpinnerDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissCommonAlert() {
        if (mCommonAlert != null && mCommonAlert.isShowing()) {
            mCommonAlert.dismiss();
            mCommonAlert = null;
        }
    }
}
