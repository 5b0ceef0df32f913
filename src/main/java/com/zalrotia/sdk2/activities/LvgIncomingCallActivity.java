package com.zalrotia.sdk2.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHeartBeat;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.VOIPReturn;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Call screen of an incoming VoIP call: opening it answers the call. It shows the call status and
 * the speaker toggle; when the call ends it goes back to the home screen if that is where the call
 * was answered (VOIPReturn), otherwise it just closes.
 */
public class LvgIncomingCallActivity extends LvgCallActivity {

    /**
     * Extra with the class of the screen the call was answered on.
     */
    public static final String EXTRA_RETURN_ACTIVITY = "returnActivity";
    /**
     * Static so it outlives a recreated screen and can be read through getReturnActivity(). It is
     * set again only when the screen is freshly created.
     */
    private static Class returnActivity;
    private ImageView voipSOType;
    private TextView voipSOText;
    private TextView callStatusView;

    /**
     * The screen the last incoming call was answered on, or null when it is not known.
     */
    public static Class getReturnActivity() {
        return returnActivity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvg_call_activity);

        voipSOType = findViewById(R.id.voipSOType);
        voipSOText = findViewById(R.id.voipSOText);
        callStatusView = findViewById(R.id.call_status);
        findViewById(R.id.cameraBox).setVisibility(View.GONE);
        findViewById(R.id.endCallBox).setOnClickListener(v -> onEndCallClicked());
        findViewById(R.id.voipSO).setOnClickListener(v -> onSpeakerClicked());

        // Only on the first creation: a screen recreated after rotation must not answer the call
        // again or start a second heartbeat.
        if (savedInstanceState == null) {
            returnActivity = (Class) getIntent().getSerializableExtra(EXTRA_RETURN_ACTIVITY);
            VoipController.incomingCallAnswer();
            VoipHeartBeat.getInstance().start();
        }
        // On a recreated screen the call may already be connected, so the status is read from the
        // controller, not assumed.
        callStatusView.setText(VoipController.isActiveVoip() ? R.string.call_status_connected : R.string.call_status_calling);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSO(voipSOType, voipSOText);
    }

    private void onEndCallClicked() {
        stopCall();
        close();
    }

    private void onSpeakerClicked() {
        VoipController.setSpeakerOn(!VoipController.isSpeakerOn());
        updateSO(voipSOType, voipSOText);
    }

    /**
     * Once only: the hang-up and the end of the call it causes both lead here.
     */
    private void close() {
        // Hang-up calls this, and so does the idle state it then causes, so the second call must
        // do nothing.
        if (isFinishing()) {
            return;
        }
        // When VOIPReturn does not open the home screen, this screen only closes.
        if (!VOIPReturn.openMainScreen(this)) {
            finish();
        }
    }

    /**
     * Call states here are about this call: idle ends it.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallState(EventCallState event) {
        // State 0 (idle) ends the call here and state 2 shows it as connected. Other states leave
        // the status as it is.
        if (event.state == 0) {
            callStatusView.setText(R.string.call_status_disconnected);
            stopCall();
            close();
        } else if (event.state == 2) {
            callStatusView.setText(R.string.call_status_connected);
        }
    }

    @Override
    public void onBackPressed() {
        // The call goes on; back only leaves the screen.
        finish();
    }
}
