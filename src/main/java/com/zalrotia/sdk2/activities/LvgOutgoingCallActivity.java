/*
 * Places an outgoing voice call for a ticket and shows its progress. start() puts the claim,
 * ticket, callee details and profile into static fields and opens the screen; onCreate reads them
 * back and requests a call token for the ticket id and phone. The reply comes back as a sticky net
 * event, and onNewStickyNetEvent connects the call through VoipController. A listener turns the
 * call callbacks into VOIPStatus values, which are stored in the shared CommonSingleton and posted
 * on EventBus. onVOIPEventHandler then updates the status label and call state. The camera button
 * opens a stream screen, and a successful result refreshes the claim detail.
 */
package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventRefreshClaimDetail;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.managers.EventHeadsetState;
import com.zalrotia.sdk.services.notification.Notification;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHeartBeat;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.NetworkConnectivityChangeEvent;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.ClaimStatus;
import com.zalrotia.sdk2.utils.LvgCommonUtils;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.NetMetaData;
import restmodule.models.VoipActiveCall;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Contact;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.TwilioObject;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LvgOutgoingCallActivity extends LvgCallActivity {

	private static final String TAG = "OutgoingCallActivity";
	/**
	 * These fields are static because start() fills them before the activity exists. onCreate and
	 * later callbacks read them, so another start() call replaces the values under any instance
	 * still on screen.
	 */
	private static String name;
	private static String phone;
	private static String type;
	private static UserProfile userProfile;
	private static Claims claim;
	private static TicketDetailed ticketDetailed;
	private ImageView voipSOType;
	private Handler  handler = new Handler();
	private TextView callStatusView;
	private TextView voipSOText;

	/**
	 * Turns off the streaming and recording flags in CommonSingleton and drops any offline
	 * demonstration before the call screen is opened.
	 */
	private static void clearDemonstration() {
		CommonSingleton.getInstance().setStreaming(false);
		CommonSingleton.getInstance().setRecording(false);
		CommonSingleton.getInstance().clearOfflineDemonstration();
	}

	/**
	 * This is the entry point the screen relies on. The static fields are set before
	 * startActivity, and onCreate treats a null ticketDetailed as a launch that did not come
	 * through here.
	 */
	public static void start(AppCompatActivity activity, Claims claim, TicketDetailed ticketDetailed, String phone, String name, String type, UserProfile userProfile) {
		clearDemonstration();
		LvgOutgoingCallActivity.name          = name;
		LvgOutgoingCallActivity.type          = type;
		LvgOutgoingCallActivity.phone         = phone;
		LvgOutgoingCallActivity.userProfile   = userProfile;
		LvgOutgoingCallActivity.claim         = claim;
		LvgOutgoingCallActivity.ticketDetailed = ticketDetailed;
		activity.startActivity(new Intent(activity, LvgOutgoingCallActivity.class));
	}



	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lvg_call_activity);

		// A null ticket means start() never ran in this process. Any global VoIP session is
		// stopped and notifications are cancelled. If a splash activity is configured, it is
		// opened in a cleared task. The activity then finishes without building its views.
		if (ticketDetailed == null){
			VoipController.globalStop();
			Notification.cancelAll();
			Class splashActivityClass = CommonSingleton.getInstance().getLvgConf().getSplashActivityClass();
			if(splashActivityClass != null) {
				Intent intent = new Intent(this, splashActivityClass);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			finish();
			return;
		}

		voipSOType = (ImageView) findViewById(R.id.voipSOType);
		callStatusView = (TextView) findViewById(R.id.call_status);
		voipSOText = (TextView) findViewById(R.id.voipSOText);
		TextView officerType = (TextView) findViewById(R.id.officer_type);
		TextView officerName = (TextView) findViewById(R.id.officer_name);
		CircleImageView officerAvatar = (CircleImageView) findViewById(R.id.officer_avatar);

		findViewById(R.id.endCallBox).setOnClickListener(v -> onEndCallClicked(v));
		findViewById(R.id.voipSO).setOnClickListener(v -> onSpeakerClicked(v));
		findViewById(R.id.cameraBox).setOnClickListener(v -> onCameraClicked(v));

		callStatusView.setText(getString(R.string.call_status_calling));

		ImageUtils.loadSmallUserAvatar(officerAvatar, userProfile, R.drawable.ic_user_vector, R.drawable.ic_user_vector);
		officerName.setText(name);
		if (type != null) {
			// type must be non-empty, because substring(0, 1) throws on an empty string. For
			// example, "officer" becomes "Officer".
			String ucType = type.substring(0, 1).toUpperCase() + type.substring(1);
			// An owner-type contact shows the point-of-contact label instead of its capitalised
			// type.
			String ownerActualName = Contact.OWNER.equalsIgnoreCase(type) ?
					getString(R.string.point_of_contact) :
					ucType;
			officerType.setText(ownerActualName);
		}

		// This flag permits the call. onConnected hangs up if the flag has been cleared, and
		// onVOIPEventHandler clears it on onDisconnected.
		com.zalrotia.sdk2.utils.CommonSingleton.getInstance().setCanCall(true);
		// Only a fresh launch resets the speaker and asks for a token. After recreation, the last
		// VOIP status is repeated from CommonSingleton instead of dialling again.
		if (savedInstanceState == null) {
			VoipController.setSpeakerOn(false);
			// GET_VOIP_FOR_TICKET is the request id that onNewStickyNetEvent matches to pick up
			// the token reply.
			getNet().getCapabilityTokenByTicketId(new NetMetaData(ReqId.GET_VOIP_FOR_TICKET, hashCode),
					ticketDetailed.getId(), phone);
		} else {
			com.zalrotia.sdk2.utils.CommonSingleton.getInstance().repeatLastVoipStatus();
		}
	}

	@Subscribe(priority = 0)
	public void onEventHeadsetStateChanged(EventHeadsetState state) {
		updateSO(voipSOType, voipSOText);
	}

	/**
	 * The call is stopped before finish(), so closing the screen always ends the call and writes
	 * its end audit.
	 */
	private void onEndCallClicked(View view) {
		stopCall();
		finish();
	}

	private void onSpeakerClicked(View view) {
		VoipController.setSpeakerOn(!VoipController.isSpeakerOn());
		updateSO(voipSOType, voipSOText);
	}

	/**
	 * Records the status in CommonSingleton before posting it, so the stored value already matches
	 * when onVOIPEventHandler receives it on the main thread.
	 */
	private void postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus newStatus) {
		com.zalrotia.sdk2.utils.CommonSingleton.getInstance().setVoipStatus(newStatus);
		EventBus.getDefault().post(newStatus);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkConnectivityChanged(NetworkConnectivityChangeEvent event) {
		checkInternetConnection();
	}

	/**
	 * Runs on every connectivity change and on every resume. When there is no connection, the call
	 * is ended and an alert is shown.
	 */
	public void checkInternetConnection() {
		if (!LvgCommonUtils.isHasInternetConnection()) {
			stopCall();
			showAlert(null, getString(R.string.no_internet_connection), true);
		}
	}

	private void onCameraClicked(View view) {
		startStream();
	}

	/**
	 * Non-null only between the call_start audit in onNewStickyNetEvent and the call_end audit in
	 * stopCall. Because stopCall clears it, repeated stopCall calls write call_end only once.
	 */
	private TwilioObject twilioObject = null;

	@Override
	public void stopCall() {
		if (twilioObject != null) {
			Audit.add(JSONAudit.create()
					.objectType("audio")
					.objectId(String.valueOf(twilioObject.getId()))
					.eventType("call_end")
					.eventStatus("success")
					.level("tenant")
			);
			twilioObject = null;
		}
		super.stopCall();
	}

	@Override
	protected void onNewStickyNetEvent(NetEvent event) {
		// Only the token reply is handled here. The call_start audit is added after twilioConnect
		// returns.
		if (event.getMetaData().getRequestId() == ReqId.GET_VOIP_FOR_TICKET) {
			twilioObject = (TwilioObject) event.getPayload();
			twilioConnect(twilioObject.getAccessToken());

			Audit.add(JSONAudit.create()
					.objectType("audio")
					.objectId(String.valueOf(twilioObject.getId()))
					.eventType("call_start")
					.eventStatus("success")
					.level("tenant")
			);
		}
	}

	public void twilioConnect(String access_token) {
		// A missing token posts onDisconnectedError. onVOIPEventHandler answers that by resetting
		// the call state and stopping the call.
		if (access_token == null) {
			postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus.onDisconnectedError);
			return;
		}

		final FCM sharedInstance = FCM.getInstance();
		final String token = sharedInstance.getToken();
		// With a non-empty push token, getActiveCalls is sent with the getRefCode() value and
		// "busy". Its result is ignored either way, and the call does not wait for it.
		if (!TextUtils.isEmpty(token)) {
			RestManager.getRestVOIP().getActiveCalls(VoipController.getPrefs().getRefCode(), token, "busy", new Callback<VoipActiveCall>() {
				@Override
				public void success(VoipActiveCall voipActiveCall, Response response) {
					// do nothing
				}

				@Override
				public void failure(RetrofitError error) {
					// do nothing
				}
			});
		}


		// onConnecting is posted before dialling, so the label reads "calling" while the
		// connection is pending.
		postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus.onConnecting);

		EventCallState.send(3);

		Call.Listener twilio2CallListener = twilio2CallListener();
		VoipController.twilio2call(access_token, twilio2CallListener);
	}

	/**
	 * A push token is required before streaming. If obtaining one fails, an error dialog is shown
	 * and the stream screen is not opened: GCMNotRegistry gets its own dialog, and any other error
	 * gets an internet-required alert.
	 */
	private void startStream() {

		FCM.getInstance().requestFirebaseToken(new FCM.FirebaseTokenListener() {
			@Override
			public void onError(Throwable e) {
				if (e instanceof FCM.GCMNotRegistry) {
					LvgDialogs.showErrorAlert(LvgOutgoingCallActivity.this, "GCMNotRegistryDialog", "Error", e.getMessage(), new LvgDialogs.OnOk() {
						@Override
						public void ok() {
						}
					});
				} else {
					LvgDialogs.showErrorAlert(LvgOutgoingCallActivity.this, "internet_alert", getString(R.string.alert), getString(R.string.internet_connection_required), null);
				}
			}

			@Override
			public void onSuccess(String token) {
				FCM.registerFirebaseDatabaseByToken(getApplicationContext(), token);
				// Turns the speaker on for the stream and sets the disclaimer's return target
				// before launching it.
				VoipController.setSpeakerOn(true);
				LvgBaseDisclaimerActivity.backToActivity = StreamActivityPRO.class;

				final String pictureTagByClaimDetail =
						ClaimStatus.getPictureTagByClaimDetail(ticketDetailed);
				StreamActivityConf streamActivityConf =
						new StreamActivityConf.Builder()
								.setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
								.setUserProfile(userProfile)
								.setPictureTag(pictureTagByClaimDetail)
								.addFlag(1)
								.build();

				// Request code 300 is the one onActivityResult checks. claim comes from the static
				// set in start(), and its ticket id is widened to long.
				StreamActivityPRO.start(LvgOutgoingCallActivity.this,
						300, streamActivityConf, (long) claim.getTicketId(), WorkStatus.ONLINE_MODE);
			}
		});
	}

	private Call.Listener twilio2CallListener() {
		return new Call.Listener() {

			@Override
			public void onConnected(Call call) {
				Log.d(TAG, "Connected");
				VoipController.setActiveCall(call);
				// If calling was disallowed while connecting, for example by onDisconnected, the
				// call that just connected is ended instead of started.
				if (com.zalrotia.sdk2.utils.CommonSingleton.getInstance().isCanCall()) {
					VoipHeartBeat.getInstance().start();
					postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus.onConnected);
				} else {
					stopCall();
				}
			}

			@Override
			public void onConnectFailure(Call call, CallException error) {
				// The failure is only logged. onDisconnected is then posted, which also clears the
				// calling flag in onVOIPEventHandler, and the screen closes.
				Log.d(TAG, "Connect failure");
				error.getMessage();
				Log.d(TAG, "printStackTrace -> ----------");
				error.printStackTrace();
				postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus.onDisconnected);
				stopCall();
				finish();
			}

			@Override
			public void onDisconnected(Call call, CallException error) {
				// Posts onDisconnectedError, which resets the call state but, unlike
				// onDisconnected, leaves the calling flag set.
				Log.d(TAG, "Disconnected");
				postVOIPEvent(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus.onDisconnectedError);
				stopCall();
				finish();
			}
		};
	}


	@Override
	public void onBackPressed() {
		// When getApplicationType() returns 5, back presses are ignored: the call continues and
		// the screen stays open.
		if (5 != ApplicationType.getApplicationType()) {
			stopCall();
		}
		if (5 != ApplicationType.getApplicationType()) {
			super.onBackPressed();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVOIPEventHandler(com.zalrotia.sdk2.utils.CommonSingleton.VOIPStatus status) {
		switch (status) {
			case receivePresenceEvents:
				// A presence event ends the call only when calling is allowed and a VoIP call is
				// active.
				if (com.zalrotia.sdk2.utils.CommonSingleton.getInstance().isCanCall() && VoipController.isActiveVoip()) {
					stopCall();
				}
				break;
			case onConnecting:
				VoipController.setCallState(2);
				callStatusView.setText(getString(R.string.call_status_calling));
				break;
			case onConnected:
				VoipController.setCallState(2);
				callStatusView.setText(getString(R.string.call_status_connected));
				break;
			case onDisconnected:
				VoipController.setCallState(0);
				callStatusView.setText(getString(R.string.call_status_disconnected));
				// Clearing the flag makes a late onConnected hang up instead of starting the
				// heartbeat.
				com.zalrotia.sdk2.utils.CommonSingleton.getInstance().setCanCall(false);
				stopCall();
				break;
			case onDisconnectedError:
				VoipController.setCallState(0);
				stopCall();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the audio output views and re-checks connectivity, so resuming while offline
		// ends the call.
		updateSO(voipSOType, voipSOText);
		checkInternetConnection();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the stream screen, opened with request code 300, refreshes
		// the claim detail.
		if (requestCode == 300) {
			if (resultCode == AppCompatActivity.RESULT_OK) {
				EventRefreshClaimDetail.post();
			}
		}
	}
}
