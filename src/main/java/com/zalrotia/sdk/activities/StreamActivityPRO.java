/*
 * Runs the streaming screen: it holds the online/offline record-mode switch and the share, AR
 * measurement, tips, sync-count and speed-test controls, and it reacts to VoIP call states. The
 * static start overloads store the return class in a static field, select the ticket and set the
 * global work status in CommonSingleton before launching, because the screen reads these from the
 * singleton. onStop stamps an idle start time, and the next onStart sends the user to claim
 * selection if more than an hour has passed. EventBus subscribers and overridden base hooks handle
 * remote commands and UI refreshes, and onBackPressed hands a StreamActivityResult back to the
 * caller or to the stored return class.
 */
package com.zalrotia.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.ar.ArStarter;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.activities.events.AssistanceEvent;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.activities.events.EventRemoteActivation;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.events.PitchGaugeEvent;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.AssistanceController;
import com.zalrotia.sdk.helpers.BaseActivityEventHelper;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.NetworkUtils;
import com.zalrotia.sdk.utils.PermissionUtil;
import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk.voip.VoipHelper;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;

import com.google.common.base.MoreObjects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StreamActivityPRO extends LvgBaseStreamActivity implements BaseActivityEventHelper.IPhoneCallbackEvent {

	public static final String FORCE_CLOSE_KEY = "FORCE_CLOSE_KEY";

	private static final String TAG = StreamActivityPRO.class.getSimpleName();
	/**
	 * Static so that the start methods can set it before any instance exists. onBackPressed reads
	 * it and resets it to null after navigating, so a later launch without a class does not reuse
	 * a stale one.
	 */
	private static Class returnActivity = null;
	/**
	 * The host app must assign this before the sync counter is tapped when the application type is
	 * 5, or openSyncStatusActivity throws.
	 */
	public static Class syncStatusActivity = null;

	/**
	 * Passed to the speed test screen and matched again in onActivityResult.
	 */
	private static final int SPEEDTEST_REQUEST_CODE = 999;

	private SwitchCompat switchRecordMode;
	private View vBtnShare;
	private View vBottomBarBox;
	/**
	 * Set true in onStop and used in onStart, so the idle timeout is checked only when the screen
	 * comes back from the stopped state and never on its first start.
	 */
	private boolean checkIdleTime = false;
	private TextView tvSyncCount;
	/**
	 * Stays null unless the tips feature is enabled and conf is not in take-photo-as-attachment
	 * mode, so every use checks it for null first.
	 */
	AssistanceController assistanceController;

	/**
	 * With ONLINE, the button is visible only if the app status is ONLINE_MODE at the moment this
	 * runs. A later mode change does not re-run this method.
	 */
	private void initShareButton() {
		LvgConf.WorkMode sharingWorkMode = CommonSingleton.getInstance().getLvgConf().getSpeedTestWorkMode();
		WorkStatus workStatus = CommonSingleton.getInstance().getAppWorkStatus();

		switch (sharingWorkMode) {
			case ALL:
				vBtnShare.setVisibility(View.VISIBLE);
				break;
			case ONLINE:
				vBtnShare.setVisibility(workStatus == WorkStatus.ONLINE_MODE ? View.VISIBLE : View.GONE);
				break;
			case DISABLE:
				vBtnShare.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Returns early in take-photo-as-attachment mode, which leaves assistanceController null.
	 * Registering the controller as a lifecycle observer lets it follow this activity's lifecycle.
	 */
	private void initTipsFeature() {
		if (CommonSingleton.getInstance().getLvgConf().isTipsFeatureEnabled()) {
			if (conf != null && conf.isTakePhotoAsAttachment()) {
				return;
			}

			View v = findViewById(android.R.id.content);
			assistanceController = new AssistanceController(v);
			getLifecycle().addObserver(assistanceController);
		}
	}

	/**
	 * The server label is the default and a non-empty label on the selected claim overrides it. If
	 * both are empty, the back button name is left unchanged.
	 */
	private void initBackButton() {
		if (CommonSingleton.getInstance().getLvgConf().isRenameBackButtonEnabled()) {
			String label = CommonSingleton.getInstance().getServerSetting().getBackButtonLabel();

			Claims claim = Claims.getSelectedCurrentTicket();
			if (claim != null && !TextUtils.isEmpty(claim.getBackButtonLabel())) {
				label = claim.getBackButtonLabel();
			}

			if (!TextUtils.isEmpty(label)) {
				setNameForBackButton(label);
			}
		}
	}

	/**
	 * The AR support check answers through a callback, and the view is touched only if the layout
	 * has a measurement box.
	 */
	private void initMeasureButton() {
		View measureBtn = findViewById(R.id.measurement_box);
		if (measureBtn != null) {
			ArStarter.checkDeviceSupportAr(isSupported -> {
				setMeasureButtonVisibility(measureBtn, isSupported);
			});
		}
	}

	/**
	 * A null answer counts as unsupported. Whenever a claim is selected, its flag replaces the
	 * server setting even when it is false: with the server set to true and the claim set to
	 * false, the button is hidden. In attachment mode the button is hidden but still gets its
	 * click listener.
	 */
	private void setMeasureButtonVisibility(View view, Boolean isSupported) {
		boolean isMeasureEnabled = isSupported != null && isSupported;
		if (isMeasureEnabled) {
			boolean isEnabledMeasureMode = CommonSingleton.getInstance().getServerSetting().isMeasurementsEnabled();

			Claims claim = Claims.getSelectedCurrentTicket();
			if (claim != null) {
				isEnabledMeasureMode = claim.isMeasurementsEnabled();
			}

			if (isEnabledMeasureMode) {
				view.setVisibility(conf != null && conf.isTakePhotoAsAttachment() ? View.GONE : View.VISIBLE);
				view.setOnClickListener(v -> this.onMeasurementsClick(v));
				return;
			}
		}
		view.setVisibility(View.GONE);
	}

	/**
	 * Checks AR support again at click time instead of relying on the result used for visibility.
	 */
	private void onMeasurementsClick(View v) {
		ArStarter.checkDeviceSupportAr(supported -> {
			handleArSupportResult(supported);
		});
	}

	/**
	 * The spinner stays up until launchArMeasurement dismisses it. When not streaming, AR opens
	 * after 600 ms. When streaming, the stream is stopped, the wait grows to 1600 ms and the
	 * singleton is flagged so the stream can start again after AR.
	 */
	private void handleArSupportResult(Boolean supported) {
		if (supported != null && supported) {
			showSpinnerDialog();
			long delay = 600;

			if (isStreaming()) {
				uiStream.stop();

				delay = 1600;

				CommonSingleton.getInstance().setNeedStartStreamForAR(true);
			}

			// Posting to the main looper runs the launch on the UI thread after the delay.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(() -> launchArMeasurement(), delay);
		} else {
			LvgDialogs.showArError(this, LvgApplication.getContext().getString(R.string.ar_error_phone), null);
		}
	}

	/**
	 * The return class is only logged here, and AR always opens with ONLINE_MODE whatever the
	 * current work status is.
	 */
	private void launchArMeasurement() {
		Class clazz = returnActivity != null ? returnActivity : null;
		Log.d(TAG, "return activity = " + (clazz == null ? "null" : clazz.getSimpleName()));

		ArStarter.onMeasurementsClick(this, WorkStatus.ONLINE_MODE);
		dismissSpinnerDialog();
	}

	/**
	 * Runs after a successful speed test and after call states 0 and 4. It clears camera settings
	 * and finishes only when conf carries flag 1.
	 */
	private void closeScreenIfOpenedByCall() {
		if (conf.isContainFlag(1)) {
			LvgApplication.clearCameraSettings();
			this.finish();
		}
	}

	/**
	 * Each start overload writes the ticket id and work status into shared state before launching,
	 * because the screen reads both from there and not from the intent.
	 */
	public static void start(Context context, Long roomId, WorkStatus workStatus) {
		returnActivity = null;
		Claims.setSelectCurrentTicketId(roomId);
		CommonSingleton.getInstance().setAppWorkStatus(workStatus);
		context.startActivity(new Intent(context, StreamActivityPRO.class));
	}

	public static void start(Context context, Long roomId, WorkStatus workStatus, Class clazz) {
		returnActivity = clazz;
		Claims.setSelectCurrentTicketId(roomId);
		CommonSingleton.getInstance().setAppWorkStatus(workStatus);
		context.startActivity(new Intent(context, StreamActivityPRO.class));
	}

	/**
	 * Same as the overload below, with no return class.
	 */
	public static void start(AppCompatActivity context, int requestCode, StreamActivityConf conf, Long roomId, WorkStatus workStatus) {
		start(context, requestCode, conf, roomId, workStatus, null);
	}

	/**
	 * Resets the stored StreamActivityResult so that onBackPressed reports a fresh result to the
	 * caller that started this screen for a result.
	 */
	public static void start(AppCompatActivity context, int requestCode, StreamActivityConf conf, Long roomId, WorkStatus workStatus, Class clazz) {
		returnActivity = clazz;
		Claims.setSelectCurrentTicketId(roomId);
		CommonSingleton.getInstance().setAppWorkStatus(workStatus);
		Intent intent = new Intent(context, StreamActivityPRO.class);

		if (conf != null) {
			conf.attachToIntent(intent);
		}

		CommonSingleton.getInstance().setStreamActivityResult(new StreamActivityResult());
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Clears the existing task and sets no ticket or work status, so whatever the singleton
	 * already holds is used. Builds an SDK2_STREAM conf with an empty picture tag.
	 */
	public static void start(AppCompatActivity context, Class clazz) {
		returnActivity = clazz;

		CommonSingleton.getInstance().setStreamActivityResult(new StreamActivityResult());

		Intent intent = new Intent(context, StreamActivityPRO.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		StreamActivityConf conf = new StreamActivityConf.Builder()
				.setStreamSdkType(StreamActivityConf.StreamSdkType.SDK2_STREAM)
				.setPictureTag("")
				.build();

		if (conf != null) {
			conf.attachToIntent(intent);
		}

		context.startActivity(intent);
	}

	//CHECKSTYLE.OFF: MethodLength
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("CustomLog", "onCreate " + this);
		super.onCreate(savedInstanceState);

		// Keeps the screen awake and fullscreen while the camera screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_stream_pro);

		// The order matters: views are found first, listeners are attached to them next, init then
		// configures the switch and bottom bar, and the feature set-ups follow.
		initViews();
		initListeners();
		init();
		initShareButton();
		initTipsFeature();
		initBackButton();
		initMeasureButton();
	}
	//CHECKSTYLE.ON: MethodLength

	@Override
	protected void onDestroy() {
		Log.d("CustomLog", "onDestroy " + this);
		super.onDestroy();
		// Clears the demo-flow flag so it does not carry over to later screens.
		CommonSingleton.getInstance().setNeedChooseDemoFlow(false);
	}

	/**
	 * The delay is 60 × 60 × 1000 = 3,600,000 ms, one hour. A zero start time, meaning never set,
	 * or a time in the future gives false. Stopped at 10:00 and restarted at 11:01, the result is
	 * true.
	 */
	private boolean isIdleTimeOut() {
		long idleStartTime = CommonSingleton.getInstance().getAppSetting().getIdleStartTime();
		long current = System.currentTimeMillis();
		long delay = 60 * 60 * 1000;
		return idleStartTime != 0 && idleStartTime < current && (current - idleStartTime > delay);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On timeout the user is sent to claim selection and this screen closes. Otherwise the
		// flag is cleared, so the check waits for the next stop.
		if (checkIdleTime && isIdleTimeOut()) {
			StartSelectClaimActivity.start(this);
			finish();
			return;
		} else {
			checkIdleTime = false;
		}

		setTakeSnapshotButtonState(ButtonTakeSnapshotState.ENABLE);
		updateUISwitch(CommonSingleton.getInstance().getAppWorkStatus());
	}

	@Override
	protected void onPause() {
		// Remembers that VoIP was active, so stopIfVoipWasDisabled can detect a call that ended
		// while the screen was away.
		if (VoipController.isActiveVoip()) {
			setVoipWasActiveBeforeStop(true);
		}
		super.onPause();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		// Opens the permission screen on every resume until all configured permissions are
		// granted.
		boolean hasPermissionsForVoip = PermissionUtil.checkPermissions(this, LvgConf.permissions);

		if (!hasPermissionsForVoip) {
			LvgBasePermissionActivity.starter(this);
		}
	}

	@Override
	protected void onStop() {
		checkIdleTime = true;
		CommonSingleton.getInstance().getAppSetting().setIdleStartTime(System.currentTimeMillis());

		// LD quality is not kept across a stop: it is raised to MD.
		boolean isLD = StreamQualityMode.LD_MODE == CommonSingleton.getInstance().getStreamQualityMode();
		if (isLD) {
			CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.MD_MODE);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the switch, which disableUI and actionStreaming may have left disabled.
		setSwitchRecordEnabled(true);
		dismissNotification();
		stopIfVoipWasDisabled();
	}

	@Override
	protected void enableUI() {
		super.enableUI();
		vBtnShare.setBackgroundResource(R.drawable.share_btn_selector);
		vBtnShare.setEnabled(true);
		setTakeSnapshotButtonState(ButtonTakeSnapshotState.ENABLE);
	}

	@Override
	protected void actionStreaming() {
		super.actionStreaming();
		// The mode switch is locked while streaming, so the work mode cannot change mid-stream.
		setSwitchRecordEnabled(false);
	}

	@Override
	protected void actionNotStream() {
		super.actionNotStream();
		setSwitchRecordEnabled(true);
	}

	@Override
	protected void disableUI() {
		super.disableUI();
		vBtnShare.setBackgroundResource(R.drawable.temp_share_img_press);
		vBtnShare.setEnabled(false);
		setSwitchRecordEnabled(false);
	}

	@Override
	protected void initViews() {
		super.initViews();

		switchRecordMode = findViewById(R.id.record_mode);
		switchRecordMode.setThumbResource(R.drawable.switch_thumb_inverted_selector);
		switchRecordMode.setTrackResource(R.drawable.switch_track);
		vBtnShare = findViewById(R.id.share_btn);
		vBottomBarBox = findViewById(R.id.bottom_bar_box);
		tvSyncCount = findViewById(R.id.tvSyncCount_pro3_bar);

		// conf may be null, so the snapshot background changes only when a conf enables it.
		if (conf != null && conf.isPhotoButtonBackgroundEnabled()) {
			findViewById(R.id.snapshot_btn).setBackground(getDrawable(R.drawable.bg_camera_selector));
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		vBtnShare.setOnClickListener(new ShareClickListener());
		switchRecordMode.setOnCheckedChangeListener(new RecordModeListener());
		tvSyncCount.setOnClickListener(view -> openSyncStatusActivity(view));
	}

	@Override
	protected void init() {
		super.init();
		ivAudioIcon.setVisibility(View.VISIBLE);

		// When record mode is hidden or recording is offline-only, the bar is hidden and the
		// listener removed, so the switch can no longer change the work status. Otherwise the
		// switch is checked whenever the status is not ONLINE_MODE.
		if (CommonSingleton.getInstance().getLvgConf().isForceHideRecordMode() || CommonSingleton.getInstance().getServerSetting().isOfflineRecordingOnly()) {
			vBottomBarBox.setVisibility(View.GONE);
			switchRecordMode.setOnCheckedChangeListener(null);
		} else {
			switchRecordMode.setChecked(CommonSingleton.getInstance().getAppWorkStatus() != WorkStatus.ONLINE_MODE);
			updateUISwitch(CommonSingleton.getInstance().getAppWorkStatus());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("CustomLog", "onActivityResult " + this);
		// Only a successful speed test result can close the screen here.
		if (RESULT_OK == resultCode && requestCode == SPEEDTEST_REQUEST_CODE) {
			closeScreenIfOpenedByCall();
		}
	}

	@Override
	protected void onCallStateChanged(EventCallState eventCallState) {
		// Call states arriving while the screen is not RESUMED are dropped. States 0 and 4 hide
		// the hang-up button and may close the screen, and states 3 and 4 stop the incoming ring.
		Lifecycle.State currentState = getLifecycle().getCurrentState();
		if (currentState == Lifecycle.State.RESUMED) {
			switch (eventCallState.state) {
				case 0:
					hideIncomingCallView();
					closeScreenIfOpenedByCall();
					hideHangUpButton();
					break;
				case 1:
					// Active calls are requested with the stored ref code only when VoIP is
					// checked in.
					if (VoipController.isCheckedIn()) {
						VoipController.getActiveVOIPCalls(VoipController.getPrefs().getRefCode());
					}
					showIncomingCallView();
					break;
				case 2:
					showHangUpButton();
					break;
				case 3:
					hideIncomingCallView();
					VoipHelper.playIncomingCallSound(this, false);
					showHangUpButton();
					break;
				case 4:
					hideIncomingCallView();
					VoipHelper.playIncomingCallSound(this, false);
					closeScreenIfOpenedByCall();
					hideHangUpButton();
					break;
			}
		}
	}

	@Override
	protected void showIncomingCallView() {
		// With no uiStream, this class rings and shows its own dialog. Otherwise the base class
		// handles the incoming call.
		if (uiStream == null) {
			VoipHelper.playIncomingCallSound(StreamActivityPRO.this, true);
			incomingCallFragment = LvgDialogs.showIncomingCall(StreamActivityPRO.this, new LvgDialogs.OnOkAndCancel() {
				@Override
				public void ok() {
					hideIncomingCallView();
					VoipHelper.playIncomingCallSound(StreamActivityPRO.this, false);
					VoipController.setSpeakerOn(false);
					// The call is answered only with a network connection. Without one, an alert
					// is shown and VoIP is stopped globally.
					if (NetworkUtils.isNetworkConnection(getApplicationContext())) {
						showHangUpButton();
						VoipController.incomingCallAnswer();
					} else {
						hideHangUpButton();
						LvgDialogs.showErrorAlert(
								StreamActivityPRO.this,
								"error_alert_abstract_activity",
								getString(R.string.alert),
								getString(R.string.internet_connection_required),
								null
						);
						VoipController.globalStop();
					}
				}

				@Override
				public void cancel() {
					hideIncomingCallView();
					VoipHelper.playIncomingCallSound(StreamActivityPRO.this, false);
					VoipController.incomingCallDecline();
					hideHangUpButton();
				}
			});
		} else {
			super.showIncomingCallView();
		}
	}

	@Override
	protected WorkStatus getWorkStatusFromUI() {
		return (CommonSingleton.getInstance().getLvgConf().isForceHideRecordMode() || CommonSingleton.getInstance().getServerSetting().isOfflineRecordingOnly()) ?
				CommonSingleton.getInstance().getAppWorkStatus() : WorkStatus.getStatus(switchRecordMode.isChecked());
	}

	/**
	 * Checks the stored work status at click time, not the switch position.
	 */
	private class ShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
				actionShare();
			} else {
				LvgDialogs.showErrorAlert(
						StreamActivityPRO.this,
						"SharingUnavailableOfflineMode",
						getString(R.string.warning),
						getString(R.string.sharing_unavailable_offline),
						null
				);
			}
		}
	}

	/**
	 * The listener detaches itself and disables the switch while updating, so changes made during
	 * the update cannot trigger it again. A new instance is attached afterwards.
	 */
	private class RecordModeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switchRecordMode.setOnCheckedChangeListener(null);
			switchRecordMode.setEnabled(false);
			CommonSingleton.getInstance().setAppWorkStatus(WorkStatus.getStatus(isChecked));
			updateUISwitch(CommonSingleton.getInstance().getAppWorkStatus());
			switchRecordMode.setEnabled(true);
			switchRecordMode.setOnCheckedChangeListener(new RecordModeListener());
		}
	}

	/**
	 * Finishes only when conf exists, VoIP was active before the stop, is no longer active and
	 * conf has flag 1. It runs on resume and after every UI update event.
	 */
	private void stopIfVoipWasDisabled() {
		boolean wasVolpStop = conf != null && isVoipWasActiveBeforeStop() && !VoipController.isActiveVoip() && conf.isContainFlag(1);
		if (wasVolpStop) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// A missing stored result is replaced by a default one, so setResult always gets a value.
		StreamActivityResult result = MoreObjects.firstNonNull(CommonSingleton.getInstance().getStreamActivityResult(), new StreamActivityResult());
		setResult(result.getResultForActivity());

		if (returnActivity == null) {
			super.onBackPressed();
		} else {
			// Starts the return class with the result put into its intent, then clears the static
			// field so the next back press uses the normal behaviour.
			Intent i = new Intent(getApplicationContext(), returnActivity);
			startActivity(result.putResultToIntent(i));
			returnActivity = null;
			finish();
		}
	}

	@Override
	protected void backAction() {
		onBackPressed();
	}

	private void updateUISwitch(WorkStatus workStatus) {
		// The hint is shown on each update until it has been marked as seen.
		if (!CommonSingleton.getInstance().getAppSetting().isHintSeen()) {
			selectButtonHintMessage();
		}

		switchRecordMode.setSwitchTextAppearance(this, workStatus == WorkStatus.ONLINE_MODE ? R.style.SwitchOnlineTextAppearance : R.style.SwitchOfflineTextAppearance);
	}

	private void openSyncStatusActivity(View view) {
		// For other application types a tap does nothing. For type 5, a missing syncStatusActivity
		// throws IllegalArgumentException.
		if (5 == ApplicationType.getApplicationType()) {
			if (syncStatusActivity == null) {
				throw new IllegalArgumentException("Sync Status Activity not set, set public static parameter 'syncStatusActivity' for this activity");
			}
			startActivity(new Intent(this, syncStatusActivity));
		}
	}

	@Override
	protected void processSpeedTestOnClick() {
		// The speed test is offered only in ONLINE_MODE, and its result comes back through
		// SPEEDTEST_REQUEST_CODE.
		if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
			LvgSpeedTestActivity.start(this, SPEEDTEST_REQUEST_CODE);
		} else {
			LvgDialogs.showErrorAlert(StreamActivityPRO.this, "SpeedTestUnavailableOfflineMode", this.getString(R.string.warning), this.getString(R.string.speedtest_unavailable_offline), null);
			dismissNotification();
		}
	}

	@Override
	protected void processInfoOnClick() {

	}

	@Override
	public void cellPhoneChangeState(int state) {
		// Opens the dummy activity only while recording, and only for states 0, 4 or 5.
		boolean startDummyActivity =
				CommonSingleton.getInstance().isRecording() && (
						state == 0 ||
								state == 4 ||
								state == 5);

		if (startDummyActivity) {
			LvgDummyActivity.starter(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAssistanceEvent(AssistanceEvent event) {
		// Hides the orientation warning when the HELPS panel opens. EventBus delivers this on the
		// main thread.
		if ("HELPS".equals(event.type) && event.isOpened) {
			setOrientationWarningVisibility(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRemoteActivation(EventRemoteActivation event) {
		// Each flag in the event is handled on its own, so one event can take a snapshot, ask for
		// GPS and change the flashlight. The flashlight changes only when its current state
		// differs.
		if (event.takeSnapshotAction) {
			takeSnapshotIfMemoryIsAvailable(null);
		}

		if (event.enableGPS && !LvgLocationManager.isEnabledGPS()) {
			LvgDialogs.showEnableGPSDialog(this, "EnableGPSDialog", null);
		}

		if (event.flashlightTurnOn && !isFlashlight()) {
			turnFlashlight(true);
		}

		if (event.flashlightTurnOff && isFlashlight()) {
			turnFlashlight(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPitchGaugeClicked(PitchGaugeEvent event) {
		// The controller exists only when the tips feature set it up.
		if (assistanceController != null) {
			assistanceController.onPitchGaugeEvent(event.isNewEnabledState());
		}
	}

	public void setSwitchRecordEnabled(boolean isEnabled) {
		this.switchRecordMode.setEnabled(isEnabled);
		// Dims the switch to half opacity while it is disabled.
		this.switchRecordMode.setAlpha(
				isEnabled ? 1.0F : 0.5F
		);
	}

	@Override
	void setOrientationForSdk3(int orientation) {
		// While help is showing, the orientation warning stays hidden instead of following the
		// base handling.
		if (assistanceController != null && assistanceController.isHelpsShowing()) {
			setOrientationWarningVisibility(false);
		} else {
			super.setOrientationForSdk3(orientation);
		}
	}

	@Override
	protected void addEventObserver(Lifecycle lifecycle) {
		// This activity implements IPhoneCallbackEvent, so the helper observing the lifecycle can
		// deliver cellPhoneChangeState to it.
		BaseActivityEventHelper helper = new BaseActivityEventHelper();
		helper.setCallbackActivity(this);
		lifecycle.addObserver(helper);
	}

	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, StreamActivityPRO.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance by clearing the activities above it,
		// instead of creating a second copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP );

		return intent;
	}

	@Override
	protected void processEventUpdateUI(EventUpdateUI event) {
		// Only REFRESH_APP_WORK_MODE syncs the switch with the stored status. Every event still
		// runs the VoIP stop check.
		switch (event.element) {
			case REFRESH_APP_WORK_MODE:
				switchRecordMode.setChecked(CommonSingleton.getInstance().getAppWorkStatus() != WorkStatus.ONLINE_MODE);
				updateUISwitch(CommonSingleton.getInstance().getAppWorkStatus());
				break;
			default:
				break;
		}
		stopIfVoipWasDisabled();
	}

	@Override
	public void processErrorAfterMessage(EventAlert errorAlert) {
		// Error code 401 sends the user to the auth screen. All other codes and a null alert are
		// ignored.
		if (errorAlert != null && errorAlert.errorCode == 401) {
			StartAuthActivity.run(this);
		}
	}
}
