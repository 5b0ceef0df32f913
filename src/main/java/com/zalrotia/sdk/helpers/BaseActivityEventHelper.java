/*
 * Observes an owner's lifecycle and holds an EventBus subscription only between start and stop. On
 * each phone call state event it may re-apply the current speaker setting through VoipController,
 * then passes the state to an optional callback.
 */
package com.zalrotia.sdk.helpers;

import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.voip.VoipController;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
    Lifecycle observer that subscribes to phone call events
    while its owner is started and forwards them to a callback.
 */
public class BaseActivityEventHelper implements LifecycleObserver {

    private IPhoneCallbackEvent callback;

    /**
     * The isRegistered check avoids the exception EventBus throws when the same subscriber
     * registers twice. Speaker routing is re-applied right away in case a call is already active.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        switchSoundSpeakerIfCallActive();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /*
    Re-applies the current speaker setting while a call is off-hook.
     */
    private void switchSoundSpeakerIfCallActive() {
        if (VoipController.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            VoipController.setSpeakerOn(VoipController.isSpeakerOn());
        }
    }

    /**
     * Delivered on the main thread. For CALL_STATE_IDLE and states 3 and 4, the speaker setting is
     * re-applied, which only acts while a call is off-hook. Every state, these included, is then
     * forwarded when a callback is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void phoneCallStateReceived(EventPhoneCallState event) {
        final int state = event.getCurrentState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
            case 3:
            case 4:
                switchSoundSpeakerIfCallActive();
                break;
        }
        if (callback != null) callback.cellPhoneChangeState(event.getCurrentState());
    }

    /**
     * Null detaches the callback; events still arrive but are not forwarded.
     */
    public void setCallbackActivity(IPhoneCallbackEvent callback) {
        this.callback = callback;
    }


    public interface IPhoneCallbackEvent {
        void cellPhoneChangeState(int state);
    }
}
