/*
 * Lifecycle observer that receives EventBus phone-call state events only between ON_START and
 * ON_STOP. On start, and on call states 0, 3 and 4, it reapplies the VoIP speaker setting when
 * VoipController reports call state 2. It then passes each state to an optional callback.
 */
package com.zalrotia.sdk.helpers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.voip.VoipController;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneEventHelper implements LifecycleObserver
{
	public interface IPhoneCallbackEvent
	{
		void cellPhoneChangeState ( final int state );
	}

	private IPhoneCallbackEvent callback;

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	private void onStart ( )
	{
		// The check avoids registering twice, which EventBus rejects with an exception.
		if ( !(EventBus.getDefault()).isRegistered(this))
		{
			(EventBus.getDefault()).register(this);
		}
		switchSoundSpeakerIfCallActive();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	private void onStop ( )
	{
		if ( (EventBus.getDefault()).isRegistered(this))
		{
			(EventBus.getDefault()).unregister(this);
		}
	}

	private void switchSoundSpeakerIfCallActive() {
		if (VoipController.getCallState() == 2) {
			// Writes the current speaker flag back to VoipController.
			VoipController.setSpeakerOn(VoipController.isSpeakerOn());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void phoneCallStateReceived(EventPhoneCallState event)
	{
		int currentState = event.getCurrentState();
		// Only states 0, 3 and 4 reapply the speaker setting; every state is still passed to the
		// callback.
		switch (currentState) {
			case 0:
			case 3:
			case 4: {
				switchSoundSpeakerIfCallActive();
			}
		}

		// The callback is optional and is set through setCallbackActivity; with the MAIN thread
		// mode it runs on the main thread.
		if (null != callback)
			callback.cellPhoneChangeState( event.getCurrentState() );
	}

	public void setCallbackActivity ( IPhoneCallbackEvent callback )
	{
		this.callback = callback;
	}
}
