/*
 * Follows the phone's call state to tell answered, outgoing, ended and rejected calls apart, and
 * posts a call-state event for each step. On each PHONE_STATE broadcast the receiver registers an
 * inner listener with TelephonyManager. The listener keeps the previous state in prev_state across
 * callbacks and updates the shared in-call flag in CommonSingleton. Answering a ringing call also
 * stops any active VoIP call.
 */
package com.zalrotia.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.voip.VoipController;

public class PhoneStateReceiver extends BroadcastReceiver {
    private final static String TAG = "PhoneStateReceiver";
    /**
     * Created lazily on the first broadcast and reused, so later broadcasts register the same
     * listener instance again.
     */
    private PhoneStateListener mCustomPhoneListener;
    Context mContext;
    String incoming_nr;
    private int prev_state;
    @NonNull
    public static IntentFilter getIntentFilter() {
        return new IntentFilter("android.intent.action.PHONE_STATE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (mCustomPhoneListener == null) {
            mCustomPhoneListener = new PhoneStateListener();
        }

        try {
            telephony.listen(mCustomPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            Bundle bundle = intent.getExtras();
            // If the intent has no extras, the catch absorbs the exception and mContext keeps its
            // old value, although the listener is already registered by then.
            String phoneNmber = bundle.getString("incoming_number");
            Log.v(TAG, "incoming phone number: " + phoneNmber);
            mContext = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PhoneStateListener extends android.telephony.PhoneStateListener {
        private static final String TAG = "PhoneStateListener";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A null or empty number keeps the last known one, so the end-of-call logs can still
            // name the number.
            if (incomingNumber != null && incomingNumber.length() > 0)
                incoming_nr = incomingNumber;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    prev_state = state;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CommonSingleton.getInstance().setCall(true);
                    // OFFHOOK right after RINGING means an incoming call was answered, and the
                    // return skips the generic post at the end, so only 5 is posted for this step.
                    if (prev_state == TelephonyManager.CALL_STATE_RINGING) {
                        prev_state = state;
                        Log.d(TAG, "ANSWERED_CALL_IS_ACTIVE");

                        //if user has answered the call -> stop VoIP call
                        VoipController.stopVoIPCallIfActive();
                        EventPhoneCallState.post(5);
                        return;
                    } else {
                        //if user call somebody
                        Log.d(TAG, "CALL_STATE_OFFHOOK");
                        prev_state = state;
                        break;
                    }
                case TelephonyManager.CALL_STATE_IDLE:
                    CommonSingleton.getInstance().setCall(false);
                    // The first check moves prev_state to IDLE, so the second check cannot also
                    // fire and at most one of 4 or 3 is posted. Trace: RINGING, OFFHOOK, IDLE
                    // posts 1, 5, 4 and 0, while RINGING then IDLE posts 1 and 3, because the
                    // rejected branch returns before the generic post.
                    if ((prev_state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        //Talking
                        prev_state = state;
                        Log.d(TAG, "ANSWERED_CALL_WAS_ENDED ==>" + incoming_nr);
                        EventPhoneCallState.post(4);
                    }
                    if ((prev_state == TelephonyManager.CALL_STATE_RINGING)) {
                        //Ringing
                        prev_state = state;
                        Log.d(TAG, "INCOMING_CALL_WAS_REJECTED ==>" + incoming_nr);
                        EventPhoneCallState.post(3);
                        return;
                    }
                    break;
            }
            // Reached for RINGING, for outgoing OFFHOOK and for IDLE that did not follow RINGING,
            // and posts the raw TelephonyManager state value.
            EventPhoneCallState.post(state);
        }
    }
}
