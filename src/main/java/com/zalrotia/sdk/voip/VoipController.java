package com.zalrotia.sdk.voip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;
import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.services.notification.Notification;
import com.zalrotia.sdk.services.notification.NotificationByCmd;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

import restmodule.models.VoipActiveCall;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Owner of the VoIP call state of the whole app: the Twilio call, the call state (0 idle,
 * 1 ringing, 2 in a call), the speaker and the incoming-call flow started by a push.
 *
 * Call-state events: 1 ringing, 2 connected, 3 a call is being connected, 4 an incoming call was
 * declined, 0 the call is over (see EventCallState).
 */
public class VoipController {

    private static final String TAG = VoipController.class.getSimpleName();

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;

    /**
     * Completion types of EventCallState.sendComplete: ended here, ended by the other side.
     */
    public static final int CALL_COMPLETE_LOCAL = 1;
    public static final int CALL_COMPLETE_REMOTE = 2;

    /**
     * Error type of EventCallState.sendError: the call could not be connected.
     */
    public static final int CALL_ERROR_CONNECT = 1;

    private static final String AVAILABILITY_AVAILABLE = "available";

    private static Class<?> callScreenClass;
    private static boolean isActiveCallNotifyEnabled;
    private static VoipPrefs prefs;

    /**
     * Volatile because it is read and written from call callbacks and screens without a lock. Only
     * single reads and writes are atomic; check-then-set sequences are not.
     */
    private static volatile int callState = CALL_STATE_IDLE;
    /**
     * Written only under the class lock (setActiveCall, callDrop). isActiveVoip reads it without
     * the lock.
     */
    private static Call activeCall;
    private static boolean isSpeakerOn = false;

    private VoipController() {
    }

    /**
     * @param callScreen           screen opened from the call notifications
     * @param activeCallNotifyOn   whether a running call keeps an ongoing notification
     */
    public static void init(Class<?> callScreen, boolean activeCallNotifyOn) {
        callScreenClass = callScreen;
        isActiveCallNotifyEnabled = activeCallNotifyOn;
        // Builds the prefs at start instead of on first use.
        getPrefs();
    }

    @NonNull
    public static synchronized VoipPrefs getPrefs() {
        if (prefs == null) {
            prefs = new VoipPrefs(LvgApplication.getContext());
        }
        return prefs;
    }

    //region call state

    public static int getCallState() {
        return callState;
    }

    /**
     * Sets the raw value and sends no event.
     */
    public static void setCallState(int state) {
        callState = state;
    }

    public static boolean isActiveVoip() {
        return activeCall != null;
    }

    public static synchronized void setActiveCall(@Nullable Call call) {
        activeCall = call;
        // Mirrors the call's presence in CommonSingleton for code that asks it.
        CommonSingleton.getInstance().setVOIPCall(call != null);
        // The ongoing notification is only posted here. Clearing the call leaves cancelling to
        // clearCall.
        if (call != null && isActiveCallNotifyEnabled) {
            NotificationByCmd.notifyActiveCall(getCallScreenIntent(), LvgApplication.toString(R.string.app_name),
                    TextUtils.isEmpty(getPrefs().getNotificationMessage()) ? LvgApplication.toString(R.string.call_status_connected) : getPrefs().getNotificationMessage());
        }
    }

    /**
     * Stores the ref code of a check-in (a claim opened through a check-in link): calls to it
     * ring on this device until the check-in expires.
     */
    public static void checkIn(String refCode, @Nullable Integer ticketId) {
        // A null ticketId removes the stored ticket, so an old one never stays with a new ref
        // code.
        getPrefs().setCheckIn(refCode, ticketId);
        CommonSingleton.getInstance().updateCheckInTimestamp();
    }

    /**
     * Checked in: a ref code is stored and its last check-in has not expired.
     */
    public static boolean isCheckedIn() {
        return !TextUtils.isEmpty(getPrefs().getRefCode()) && !CommonSingleton.getInstance().isExpireCheckInTimestamp();
    }

    //endregion

    //region speaker

    public static boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    /**
     * The flag is kept even when there is no AudioManager.
     */
    public static void setSpeakerOn(boolean speakerOn) {
        isSpeakerOn = speakerOn;
        AudioManager audioManager = (AudioManager) LvgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerOn);
        }
    }

    //endregion

    //region outgoing and incoming calls

    /**
     * Connects to the call room of the access token; the listener gets the Twilio callbacks.
     */
    public static void twilio2call(String accessToken, Call.Listener listener) {
        AudioManager audioManager = (AudioManager) LvgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Communication mode is set before connecting. clearCall puts it back to normal.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        Voice.connect(LvgApplication.getContext(), new ConnectOptions.Builder(accessToken).build(), listener);
    }

    /**
     * Reports this device as available for the ref code and keeps the call that waits for it,
     * whose token answers it and whose cancel link declines it.
     */
    public static void getActiveVOIPCalls(String refCode) {
        if (TextUtils.isEmpty(refCode)) {
            return;
        }
        RestManager.getRestVOIP().getActiveCalls(refCode, FCM.getTokenIfExist(), AVAILABILITY_AVAILABLE, new Callback<VoipActiveCall>() {
            @Override
            public void success(VoipActiveCall voipActiveCall, Response response) {
                // Each fetched call renews the check-in.
                CommonSingleton.getInstance().updateCheckInTimestamp();
                // Replaces any earlier waiting call. Answer and decline read this value.
                CommonSingleton.getInstance().setVoipAudio(voipActiveCall);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "getActiveVOIPCalls failed: " + error.getMessage());
            }
        });
    }

    /**
     * A push announced a call while the app is in front: the screens show the ringing view.
     */
    public static void incomingCallReceived() {
        // Unlike showNotification, this does not fetch the waiting call.
        callState = CALL_STATE_RINGING;
        EventCallState.send(CALL_STATE_RINGING);
    }

    /**
     * A push announced a call while the app is in the background: it rings as a notification
     * that opens the call screen.
     */
    public static void showNotification() {
        callState = CALL_STATE_RINGING;
        // No screen is there to fetch the waiting call, as the screens do on ringing.
        if (isCheckedIn()) {
            getActiveVOIPCalls(getPrefs().getRefCode());
        }
        NotificationByCmd.showIncomingCallNotify(getCallScreenIntent());
    }

    /**
     * Joins the waiting call with its access token.
     */
    public static void incomingCallAnswer() {
        VoipActiveCall waitingCall = CommonSingleton.getInstance().getVoipAudio();
        // The ringing notification is cancelled whether or not the answer goes through.
        Notification.cancelNotifyById(Notification.ID_DEFAULT);
        if (waitingCall == null || TextUtils.isEmpty(waitingCall.getAccessToken())) {
            Log.e(TAG, "incomingCallAnswer: no waiting call");
            // Without a fetched call and token there is nothing to join, so the state goes back to
            // idle and an error is sent.
            callState = CALL_STATE_IDLE;
            EventCallState.sendError(CALL_ERROR_CONNECT);
            return;
        }
        // Set to in-call before the connection exists, so globalStop while connecting still
        // reports a completion.
        callState = CALL_STATE_OFFHOOK;
        // 3: a call is being connected.
        EventCallState.send(3);
        if (isActiveCallNotifyEnabled) {
            NotificationByCmd.showIncomingCallFixedStateNotify(getCallScreenIntent());
        }
        twilio2call(waitingCall.getAccessToken(), new Call.Listener() {
            @Override
            public void onConnected(Call call) {
                // The call is stored before the event so that listeners see isActiveVoip() as
                // true.
                setActiveCall(call);
                VoipHeartBeat.getInstance().start();
                EventCallState.send(CALL_STATE_OFFHOOK);
            }

            @Override
            public void onConnectFailure(Call call, CallException error) {
                Log.e(TAG, "incoming call connect failure: " + error.getMessage());
                callState = CALL_STATE_IDLE;
                // Releases audio mode, player, waiting call and notification.
                clearCall();
                EventCallState.sendError(CALL_ERROR_CONNECT);
            }

            @Override
            public void onDisconnected(Call call, CallException error) {
                // A hang-up here (globalStop) has already ended and reported the call.
                if (callState == CALL_STATE_IDLE) {
                    return;
                }
                callState = CALL_STATE_IDLE;
                clearCall();
                EventCallState.sendComplete(CALL_COMPLETE_REMOTE);
            }
        });
    }

    /**
     * Refuses the waiting call on the server and stops the ringing.
     */
    public static void incomingCallDecline() {
        VoipActiveCall waitingCall = CommonSingleton.getInstance().getVoipAudio();
        if (waitingCall != null && !TextUtils.isEmpty(waitingCall.getCancelUrl())) {
            RestManager.getRestVOIP().cancel(waitingCall.getCancelUrl(), new ResponseCallback() {
                @Override
                public void success(Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "incomingCallDecline failed: " + error.getMessage());
                }
            });
        }
        // The waiting call is dropped here whatever the server answers.
        CommonSingleton.getInstance().setVoipAudio(null);
        callState = CALL_STATE_IDLE;
        Notification.cancelNotifyById(Notification.ID_DEFAULT);
        // 4: an incoming call was declined.
        EventCallState.send(4);
    }

    //endregion

    //region ending calls

    /**
     * Hangs up the running call; the call state is left to the caller.
     */
    public static synchronized void callDrop() {
        // disconnect leads to onDisconnected, which reports a remote end only if callState is not
        // idle by then.
        if (activeCall != null) {
            activeCall.disconnect();
        }
        setActiveCall(null);
    }

    /**
     * Ends everything VoIP: the call, the call timer, the ringtone and the call notification.
     */
    public static void globalStop() {
        callDrop();
        clearCall();
        // The completion is sent once: a second globalStop finds the state idle and stays silent.
        if (callState != CALL_STATE_IDLE) {
            callState = CALL_STATE_IDLE;
            EventCallState.sendComplete(CALL_COMPLETE_LOCAL);
        }
    }

    /**
     * A regular phone call was answered: a running VoIP call gives way to it.
     */
    public static void stopVoIPCallIfActive() {
        // Also runs while only ringing, so a ringing VoIP call gives way too.
        if (isActiveVoip() || callState != CALL_STATE_IDLE) {
            globalStop();
        }
    }

    private static void clearCall() {
        setActiveCall(null);
        VoipHeartBeat.getInstance().stop();
        VoipHelper.releasePlayer();
        CommonSingleton.getInstance().setVoipAudio(null);
        // This is the same notification id the ringing and call notifications use.
        Notification.cancelNotifyById(Notification.ID_DEFAULT);
        AudioManager audioManager = (AudioManager) LvgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    //endregion

    /**
     * The app's incoming-call screen when it set one, else the screen given to init.
     */
    private static PendingIntent getCallScreenIntent() {
        // The screen set in LvgConf takes precedence over the one given to init.
        Class<?> screen = CommonSingleton.getInstance().getLvgConf() != null
                && CommonSingleton.getInstance().getLvgConf().getIncomingCallClass() != null
                ? CommonSingleton.getInstance().getLvgConf().getIncomingCallClass() : callScreenClass;
        Intent intent = new Intent(LvgApplication.getContext(), screen);
        // NEW_TASK is required when starting from a notification. REORDER_TO_FRONT brings a
        // running call screen forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // All call notifications share one request code, so FLAG_UPDATE_CURRENT makes the newest
        // intent replace the earlier one. Android 12 and later require the mutability flag.
        return PendingIntent.getActivity(LvgApplication.getContext(), NotificationByCmd.NOTIFICATION_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * VoIP values kept across app starts: the ref code the device is checked in with, the ticket
     * the calls belong to and the caller name of the last call push.
     */
    public static class VoipPrefs {
        private static final String PREFS_NAME = "VOIP_STORE";
        private static final String KEY_REF_CODE = "REF_CODE";
        private static final String KEY_TICKET_ID = "TICKET_ID";
        private static final String KEY_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

        private final SharedPreferences preferences;

        VoipPrefs(Context context) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @Nullable
        public String getRefCode() {
            return preferences.getString(KEY_REF_CODE, null);
        }

        /**
         * Null when no ticket is stored.
         */
        @Nullable
        public Integer getTicketId() {
            // contains() is checked first because the default 0 could be a real ticket id.
            return preferences.contains(KEY_TICKET_ID) ? preferences.getInt(KEY_TICKET_ID, 0) : null;
        }

        @Nullable
        public String getNotificationMessage() {
            return preferences.getString(KEY_NOTIFICATION_MESSAGE, null);
        }

        public void setNotificationMessage(String message) {
            // apply() writes in the background; a read right after already sees the new value.
            preferences.edit().putString(KEY_NOTIFICATION_MESSAGE, message).apply();
        }

        void setCheckIn(String refCode, @Nullable Integer ticketId) {
            // One editor, so the ref code and ticket are stored together in a single apply.
            SharedPreferences.Editor editor = preferences.edit().putString(KEY_REF_CODE, refCode);
            if (ticketId != null) {
                editor.putInt(KEY_TICKET_ID, ticketId);
            } else {
                editor.remove(KEY_TICKET_ID);
            }
            editor.apply();
        }
    }
}
