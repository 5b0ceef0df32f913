package com.zalrotia.sdk2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.error.GlobalErrorObserver;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.ui.SpinnerDialog;
import com.zalrotia.sdk.utils.NetworkUtils;
import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHelper;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.helpers.Sdk3GlobalErrorObserver;
import com.zalrotia.sdk2.net.Net;
import com.zalrotia.sdk2.net.NetEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the sdk2 screens. Net requests are tagged with a per-instance hashCode, and only the
 * (sticky) NetEvents carrying that tag reach onNewStickyNetEvent. Error alerts go through
 * Sdk3GlobalErrorObserver; an incoming VoIP call shows the answer/decline dialog while resumed.
 * The bus subscription lives from onStart to onStop.
 */
public abstract class LvgAbstractActivity extends AppCompatActivity implements GlobalErrorObserver.Callback {

    private static final String BUNDLE_HASH_CODE = "bundleHashCode";
    /**
     * Tag matched against NetMetaData of answers and alerts. It is not Object.hashCode.
     */
    protected String hashCode;
    protected Dialog mDialog;
    private DialogFragment incomingCallFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag survives recreation, so answers to requests in flight still match.
        hashCode = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_HASH_CODE) : null;
        if (hashCode == null) {
            hashCode = UUID.randomUUID().toString();
        }
        // The tag is set before super.onCreate, so it is ready for anything the super call starts.
        super.onCreate(savedInstanceState);
        // The observer follows this screen's lifecycle and calls back the processError methods.
        getLifecycle().addObserver(new Sdk3GlobalErrorObserver(this));
    }

    @Override
    protected void onStart() {
        // EventBus throws when an object registers twice. Registering also delivers sticky
        // NetEvents that were posted while this screen was stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Between onStop and onStart no event reaches this screen. Sticky answers wait on the bus
        // until it registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground flag is true only while a screen is resumed.
        CommonSingleton.getInstance().setIsForeground(true);
    }

    @Override
    protected void onPause() {
        CommonSingleton.getInstance().setIsForeground(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The spinner's window must not outlive the activity.
        dismissSpinnerDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(BUNDLE_HASH_CODE, hashCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    public String getHashCode() {
        return hashCode;
    }

    protected Net getNet() {
        return LvgBaseApplication.getApp(this).getNet();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewNetEvent(NetEvent event) {
        // Events of other screens stay on the bus for their owners.
        if (event.getMetaData() != null && TextUtils.equals(event.getMetaData().getHashCode(), hashCode)) {
            // The event is removed before handling, so it is handled once and not delivered again
            // at the next onStart.
            EventBus.getDefault().removeStickyEvent(event);
            onNewStickyNetEvent(event);
        }
    }

    /**
     * Hook for subclasses. It gets only this screen's answers, and they are already off the bus.
     */
    protected void onNewStickyNetEvent(NetEvent event) {
    }

    /**
     * Runs for every alert before any dialog; a failed request of this screen ends its spinner.
     */
    public void processErrorBeforeMessage(EventAlert event) {
        if (event.metaData != null && TextUtils.equals(hashCode, event.metaData.getHashCode())) {
            dismissSpinnerDialog();
        }
    }

    /**
     * Runs after the user has confirmed an error alert.
     */
    public void processErrorAfterMessage(EventAlert event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallState(EventCallState event) {
        // Several screens may be registered while started. Only the resumed one shows the call
        // dialog.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // States 1 show the dialog; 0, 3 and 4 hide it and stop the ring. Any other state leaves
        // the dialog as it is.
        switch (event.state) {
            case 1:
                if (VoipController.isCheckedIn()) {
                    VoipController.getActiveVOIPCalls(VoipController.getPrefs().getRefCode());
                }
                showIncomingCallView();
                break;
            case 0:
            case 3:
            case 4:
                hideIncomingCallView();
                VoipHelper.playIncomingCallSound(this, false);
                break;
        }
    }

    private void hideIncomingCallView() {
        if (incomingCallFragment != null) {
            // This does not throw after the state has been saved, which can happen when the call
            // ends while the screen goes away.
            incomingCallFragment.dismissAllowingStateLoss();
            incomingCallFragment = null;
        }
    }

    private void showIncomingCallView() {
        // At most one call dialog at a time; a repeated state 1 replaces it.
        hideIncomingCallView();
        VoipHelper.playIncomingCallSound(this, true);
        incomingCallFragment = LvgDialogs.showIncomingCall(this, new LvgDialogs.OnOkAndCancel() {
            @Override
            public void cancel() {
                hideIncomingCallView();
                VoipHelper.playIncomingCallSound(LvgAbstractActivity.this, false);
                VoipController.incomingCallDecline();
            }

            @Override
            public void ok() {
                hideIncomingCallView();
                VoipHelper.playIncomingCallSound(LvgAbstractActivity.this, false);
                VoipController.setSpeakerOn(false);
                // Without a connection the call is stopped and an alert shown instead of opening
                // the call screen.
                if (!NetworkUtils.isNetworkConnection(getApplicationContext())) {
                    LvgDialogs.showErrorAlert(LvgAbstractActivity.this, "error_alert_abstract_activity",
                            getString(R.string.alert), getString(R.string.internet_connection_required), null);
                    VoipController.globalStop();
                    return;
                }
                // The app's call screen answers the call.
                Class<?> incomingCallClass = CommonSingleton.getInstance().getLvgConf().getIncomingCallClass();
                // Without a configured call class, answering only closes the dialog.
                if (incomingCallClass != null) {
                    Intent intent = new Intent(LvgAbstractActivity.this, incomingCallClass);
                    // The call screen is told which screen to return to.
                    intent.putExtra(LvgIncomingCallActivity.EXTRA_RETURN_ACTIVITY, LvgAbstractActivity.this.getClass());
                    startActivity(intent);
                }
            }
        });
    }

    public void showSpinnerDialog() {
        // Only one spinner exists: a second call replaces the first.
        dismissSpinnerDialog();
        mDialog = new SpinnerDialog(this);
        // Color 0 is fully transparent, so only the spinner itself is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The user cannot close it. Only dismissSpinnerDialog removes it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void dismissSpinnerDialog() {
        // dismiss can throw once the window is gone. The failure is only printed, and the field is
        // cleared anyway.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog = null;
    }
}
