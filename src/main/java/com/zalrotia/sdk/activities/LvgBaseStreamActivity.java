/*
 * Runs the camera streaming screen: it binds the overlay views and configures them from a
 * StreamActivityConf, which comes from the launching intent, from saved state or from a built
 * default. It then keeps those views in step with the stream through EventBus events. Stream,
 * snapshot, flash, gauge, info and speed-test clicks become events or calls to abstract hooks.
 * EventUpdateUI events drive processStreamState, which enables or disables controls and queues
 * text for the message box. Transient texts go through the inner HandlerActivity, which keeps one
 * shared message string and hides the box again after a delay set per message type. Battery level,
 * VoIP call state, device orientation and the pitch-gauge sensor each change which controls are
 * shown.
 */
package com.zalrotia.sdk.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.activities.events.EventCloseStreamActivity;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.events.PitchGaugeEvent;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.online.ServerStreamStatusNotify;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.log.audit3.mobile.AuditMobileConnectivityLog;
import com.zalrotia.sdk.managers.BatteryChargerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.LvgSensorManager;
import com.zalrotia.sdk.utils.NativeSoundHandler;
import com.zalrotia.sdk.utils.StorageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;

import com.google.common.base.MoreObjects;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LvgBaseStreamActivity extends LvgDebugStreamActivity {

	/**
	 * Compared with the INFO_STREAM timer text in offline mode; when the recording timer reads
	 * this value, actionStreaming re-enables the controls that were disabled when recording
	 * started.
	 */
	private static final String RECORD_UI_ENABLE_DELAY = "00:02";
	public static final String TAG_STREAM_UI = "VideoUI";

	/**
	 * Key under which onSaveInstanceState stores the configuration and restoreBundle reads it
	 * back.
	 */
	public static final String BUNDLE_STREAM_CONFIG = "BUNDLE_STREAM_CONFIG";

	protected ImageView mSnapshotImg;
	protected ImageView mBackImg;
	protected TextView mBackTxt;
	private TextView mTimerTxt;
	private TextView mDemoCodeTxt;
	protected TextView mMessageBox;
	/**
	 * Created in init with the no-argument Handler constructor, so it is bound to the looper of
	 * the thread that runs init; all queued notification texts are handled there.
	 */
	protected HandlerActivity mHandler;
	protected Handler mEnableHandler;
	protected View mSnapshotLayout;
	protected View mDummyStreamBtn;
	protected View mDummySnapshotBtn;
	protected View mStreamBtn;
	private View mInfoBtn;
	protected TextView batteryWarning;
	protected View mHangUpBtn;
	private TextView orientationLeftWarning;
	private TextView orientationRightWarning;
	private TextView orientationWarning;
	protected ImageView ivAudioIcon;
	private View vDialogInit;
	private CustomOrientationListener orientationListener;
	private View vLeftMenu;
	private View pitchGaugeLeftView;
	private View pitchGaugeView;
	protected TextView pitchGaugeDescription;
	protected TextView pitchGaugeValue;
	protected TextView pitchGaugeValueDecimal;
	protected TextView pitchGaugeDegree;
	private RadioGroup pitchGaugeMode;
	private RadioButton pitchGaugeModeStandard;
	private RadioButton pitchGaugeModeMetric;
	private ImageView pitchGaugeBtn;
	private View vFlashlightOldBtn;
	private View vFlashlightNewBtn;
	protected View vPro3TopBar;
	private View mDemoCodeBox;
	protected View vPro2TopBar;
	/**
	 * Not left null after initViews: when the intent carries no config, a default built for the
	 * current library variant is used instead.
	 */
	protected StreamActivityConf conf;
	protected CircleImageView civSdk3ProfileAvatar;
	protected View rlAvatar;
	protected View vSeparator;

	/**
	 * Milliseconds a CONF_MESSAGE stays visible before a NONE message is sent; onResume replaces
	 * the 15-second default with the value from conf.
	 */
	protected int confShowMessageTime = 15 * 1000;

	private TextView tvCustomerName;
	private TextView mPoweredByLvgTxt;
	private LinearLayout mBackBtn;
	private ImageView mStreamBtnImg;
	private TextView mHintTv;
	private View mHintBox;
	private View mTimerBox;
	private View mHangUpBtnWithTorch;
	private View mHangUpBoxWithTorch;
	private ImageView mTorchImg;
	private ImageView mSpeedTestBtn;
	private View mMeasurementBox;
	/**
	 * Wall-clock time of the last accepted snapshot click; it starts at 0, so the first click
	 * always passes the one-second guard.
	 */
	private long lastPhotoTime;

	/**
	 * Tapping the hint hides it and stores that it was seen, so init does not show it again.
	 */
	private final View.OnClickListener closeHintClickListener = (view) -> {mHintBox.setVisibility(View.GONE); CommonSingleton.getInstance().getAppSetting().setHintSeen(true);};
	/**
	 * Elapsed-realtime value of the last accepted stream-button click, used for the 1.5-second
	 * debounce in StartClickListener.
	 */
	private long doneButtonClickTime = 0;

	@Override
	protected void init() {
		super.init();
		// Both handlers are created here, so sendMessage, sendEmptyMessage and the snapshot
		// messages need init to have run first.
		mHandler = new HandlerActivity();
		mEnableHandler = new Handler();
		if(!CommonSingleton.getInstance().getLvgConf().isShowPoweredByLvg()) {
			mPoweredByLvgTxt.setVisibility(View.GONE);
		}else{
			mPoweredByLvgTxt.setVisibility(View.VISIBLE);
		}

		if(CommonSingleton.getInstance().getLvgConf().isBackBtnEnabled()) {
			mBackBtn.setVisibility(View.VISIBLE);
		}else{
			mBackBtn.setVisibility(View.GONE);
		}

		// The medium face is used for the timer, demo code, customer name and gauge texts; the
		// bold face is used only for the two gauge mode buttons.
		Typeface avenirNextLTMdTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_medium));
		Typeface avenirNextLTBoldTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_bold));
		mTimerTxt.setTypeface(avenirNextLTMdTypeface);
		mDemoCodeTxt.setTypeface(avenirNextLTMdTypeface);
		if (tvCustomerName != null) {
			tvCustomerName.setTypeface(avenirNextLTMdTypeface);
		}

		// The hint starts hidden, and selectButtonHintMessage shows it again only while the stored
		// flag says it has not been seen.
		mHintBox.setVisibility(View.GONE);
		if(!CommonSingleton.getInstance().getAppSetting().isHintSeen()) {
			selectButtonHintMessage();
		}

		pitchGaugeDescription.setTypeface(avenirNextLTMdTypeface);
		pitchGaugeValue.setTypeface(avenirNextLTMdTypeface);
		pitchGaugeValueDecimal.setTypeface(avenirNextLTMdTypeface);
		pitchGaugeDegree.setTypeface(avenirNextLTMdTypeface);
		pitchGaugeModeStandard.setTypeface(avenirNextLTBoldTypeface);
		pitchGaugeModeMetric.setTypeface(avenirNextLTBoldTypeface);
		(CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric() ? pitchGaugeModeMetric : pitchGaugeModeStandard).setChecked(true);
		// Clicks on the group itself flip the stored flag; selection changes go to
		// onPitchGaugeModeChanged instead.
		pitchGaugeMode.setOnClickListener(v -> {
			CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(!CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric());
		});

		pitchGaugeMode.setOnCheckedChangeListener(this::onPitchGaugeModeChanged);
		// The sensor singleton calls onChanged with an angle in degrees; this anonymous callback
		// refers to the activity until onDestroy clears it.
		LvgSensorManager.getInstance(getApplicationContext()).sensorUtilEvents = new LvgSensorManager.LvgSensorManagerEvents() {
			@Override
			public void onChanged(float orientation) {
				// The degree sign is shown by default and hidden again in standard mode, where the
				// value is a rise rather than an angle.
				pitchGaugeDegree.setVisibility(View.VISIBLE);
				if (!CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric()) {
					// standard mode: rise per 12 units of run
					orientation = (float) (Math.tan(orientation * Math.PI / 180) * 12);
					pitchGaugeDegree.setVisibility(View.INVISIBLE);
				}
				// Example in standard mode at 30 degrees: tan(30°)·12 ≈ 6.93, so value1 = 6 and
				// value2 = round(9.3) = 9, shown as "6." and "9". In metric mode the same angle
				// shows "30." and "0". A negative value such as -6.93 shows as "6." and "9",
				// because both parts are taken as absolute values.
				int value1 = (int) orientation;
				int value2 = Math.abs(Math.round(10 * (orientation - (int) orientation)));
				pitchGaugeValue.setText(String.format(Locale.US, "%s.", String.valueOf(Math.abs(value1))));
				pitchGaugeValueDecimal.setText(String.valueOf(value2));
			}
		};
		// If the gauge was left on, sensor updates start again right away.
		if (CommonSingleton.getInstance().isPitchGauge()) {
			LvgSensorManager.getInstance(getApplicationContext()).onResume();
		}

		// With the gauge feature enabled, the left menu takes the place of the old flashlight
		// button; the picture-tag check below can switch this back.
		if (CommonSingleton.getInstance().getLvgConf().isEnablePitchGaugeFeature()) {
			vFlashlightOldBtn.setVisibility(View.GONE);
			vLeftMenu.setVisibility(View.VISIBLE);
		}

		// Copies the picture tag onto the shared result, using "" when conf has none.
		if (CommonSingleton.getInstance().getStreamActivityResult() != null && conf != null) {
			CommonSingleton.getInstance().getStreamActivityResult().setTag(MoreObjects.firstNonNull(conf.getPictureTag(), ""));
		}

		// A config message replaces the hint; onResume shows that message through the handler.
		if (conf != null && !TextUtils.isEmpty(conf.getMessage())) {
			mHintBox.setVisibility(View.GONE);
		}

		// Both top bars start hidden, and the switch below shows at most one of them, according to
		// the SDK type chosen in initViews.
		vPro3TopBar.setVisibility(View.GONE);
		vPro2TopBar.setVisibility(View.GONE);
		// For these two picture tags, the old flashlight button is shown and the left menu is
		// hidden, overriding the gauge-feature setting above.
		if ("#ATR_PROCEED".equals(conf.getPictureTag()) || "#COS_PROCEED".equals(conf.getPictureTag())) {
			vFlashlightOldBtn.setVisibility(View.VISIBLE);
			vLeftMenu.setVisibility(View.GONE);
		}

		switch (conf.getStreamSdkType()) {
			case SDK2_BASE_STREAM:
				vPro2TopBar.setVisibility(View.GONE);
				vPro3TopBar.setVisibility(View.GONE);
				break;
			case SDK2_STREAM:
				vPro2TopBar.setVisibility(View.VISIBLE);

				mSpeedTestBtn.setVisibility(conf.getSpeedTestVisibility());
				tvCustomerName.setVisibility(View.VISIBLE);
				// A ticket name of up to 15 characters is centered. A non-empty conf title then
				// replaces the text but keeps the gravity chosen for the ticket name.
				String ticketName = getTicketName();
				if (ticketName.length() <= 15) {
					tvCustomerName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				}

				tvCustomerName.setText(ticketName);
				if (!TextUtils.isEmpty(conf.getTitle())) {
					tvCustomerName.setText(conf.getTitle());
				}

				break;
			case SDK3_STREAM:
				vPro3TopBar.setVisibility(View.VISIBLE);
				mSpeedTestBtn.setVisibility(conf.getSpeedTestVisibility());
				if (mSpeedTestBtn.getVisibility() == View.GONE) {
					vSeparator.setVisibility(View.GONE);
				}

				// The avatar and short profile name are used only when a profile exists and the
				// app is not offline. Otherwise the avatar block is hidden, and setCustomerName
				// falls back to the ticket name or the title.
				if (conf.getUserProfile() != null && CommonSingleton.getInstance().getAppWorkStatus() != WorkStatus.OFFLINE_MODE) {
					ImageUtils.loadSmallUserAvatar(civSdk3ProfileAvatar, conf.getUserProfile(), R.drawable.ic_user_vector, R.drawable.ic_user_vector);
					tvCustomerName.setText(TextFormatterUtils.userProfileDisplayedShortName(conf.getUserProfile()));
				}else{
					rlAvatar.setVisibility(View.GONE);
					tvCustomerName.setVisibility(View.VISIBLE);
					setCustomerName(tvCustomerName);
				}
				tvCustomerName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				tvCustomerName.setSingleLine(true);
				tvCustomerName.setEllipsize(TextUtils.TruncateAt.END);
				break;
			default:
				break;
		}

		if (CommonSingleton.getInstance().getLvgConf().isEnablePitchGaugeFeature()) {
			// Within the gauge feature, the config decides whether the gauge button shows.
			pitchGaugeLeftView.setVisibility(conf.getPitchGaugeVisibility());
		}

		// The button and its image both take the config's start-stream visibility.
		mStreamBtnImg.setVisibility(conf.getStartStreamVisibility());
		mStreamBtn.setVisibility(conf.getStartStreamVisibility());
		if (mInfoBtn != null) {
			mInfoBtn.setVisibility(conf.getInfoVisibility());
		}
	}

	/**
	 * The recording wording is chosen only for the PRO variant in offline mode. The hint box takes
	 * the same visibility the config gives the start-stream button.
	 */
	public void selectButtonHintMessage() {
		int hintStringId = R.string.click_orange_camera;

		if (LibraryVariants.PRO == CommonSingleton.getInstance().getAppType()
				&& WorkStatus.OFFLINE_MODE == CommonSingleton.getInstance().getAppWorkStatus()) {
			hintStringId = R.string.click_orange_camera_record;
		}
		mHintTv.setText(getString(hintStringId));
		mHintBox.setVisibility(conf.getStartStreamVisibility());
	}

	/**
	 * Builds "first L. #id". A last name longer than one character is cut to its initial plus a
	 * period, and the ticket number is added only for non-local tickets. Example: first "A", last
	 * "Bcd", id 42 gives "A B. #42". With no last name it gives "A #42", and with no selected
	 * ticket it returns "".
	 */
	@NonNull
	private String getTicketName() {
		Claims ticket = Claims.getSelectedCurrentTicket();
		if (ticket == null) {
			return "";
		}
		String fName = MoreObjects.firstNonNull(ticket.getFirstName(), "");
		String lName = MoreObjects.firstNonNull(ticket.getLastName(), "");
		String ticketNumber =MoreObjects.firstNonNull(Integer.toString(ticket.getTicketId()), ticket.getReferenceUID());

		if (lName.length() > 1) {
			lName = lName.substring(0, 1).toUpperCase() + ".";
		}

		StringBuilder displayName = new StringBuilder();

		displayName.append(fName);
		displayName.append(fName.length() != 0 ? " " : "");
		displayName.append(lName);
		if (!ticket.isLocal()) {
			displayName.append(lName.length() == 0 ? "#" : " #");
			displayName.append(ticketNumber);
		}

		return displayName.toString();
	}

	@Override
	protected void initViews() {
		super.initViews();

		mTimerTxt = findViewById(R.id.timer_txt);
		mDemoCodeTxt = findViewById(R.id.demo_code_txt);

		TextFormatterUtils.setTextNormalSize(mTimerTxt, R.dimen.camera_screen_corner_element_padding_text_size);
		TextFormatterUtils.setTextNormalSize(mDemoCodeTxt, R.dimen.camera_screen_corner_element_padding_text_size);

		mDemoCodeBox = findViewById(R.id.demo_code_box);
		mTimerBox = findViewById(R.id.timer_box);
		mMessageBox = findViewById(R.id.message_box);
		mSnapshotImg = findViewById(R.id.snapshot);
		mPoweredByLvgTxt = findViewById(R.id.powered_by_zalrotia);
		mStreamBtn = findViewById(R.id.stream_btn);
		mStreamBtnImg = findViewById(R.id.stream_btn_img);
		mSnapshotLayout = findViewById(R.id.snapshot_btn);
		mDummyStreamBtn = findViewById(R.id.dummy_stream_btn);
		mDummySnapshotBtn = findViewById(R.id.dummy_snapshot_btn);
		mBackBtn =findViewById(R.id.btnBack);
		mTorchImg = findViewById(R.id.torch);
		// The base-variant hang-up box is bound first and is replaced by the other box for every
		// non-BASE variant. Either way, a click stops all VoIP and logs that the call stopped.
		mHangUpBtn = findViewById(R.id.hang_up_box_base);
		if(LibraryVariants.BASE != CommonSingleton.getInstance().getAppType()){
			mHangUpBtn = findViewById(R.id.hang_up_box);
		}
		mHangUpBtn.setOnClickListener(view -> {
			VoipController.globalStop();
			AuditMobileConnectivityLog.stopVOIPCall();
		});
		mHangUpBoxWithTorch = findViewById(R.id.hang_up_box_with_torch);
		mHangUpBtnWithTorch = findViewById(R.id.hang_up_with_torch);
		// The hang-up button next to the torch has its own handler, onHangUpWithTorchClicked.
		mHangUpBtnWithTorch.setOnClickListener(this::onHangUpWithTorchClicked);

		ivAudioIcon = findViewById(R.id.audio_status);
		mBackImg = findViewById(R.id.back_img);
		mBackTxt = findViewById(R.id.back_txt);
		orientationLeftWarning = findViewById(R.id.left_rotate_screen);
		orientationRightWarning = findViewById(R.id.right_rotate_screen);
		orientationWarning = findViewById(R.id.rotate_screen_warning);
		batteryWarning = findViewById(R.id.battery_warning);
		mHintTv = findViewById(R.id.hint_tv);
		mHintBox = findViewById(R.id.hint_box);
		vDialogInit = findViewById(R.id.dialog_init);
		vLeftMenu = findViewById(R.id.left_menue_layout);
		pitchGaugeLeftView = findViewById(R.id.gauge_btn);
		pitchGaugeBtn = findViewById(R.id.gauge);
		vFlashlightOldBtn = findViewById(R.id.torch_box);
		vFlashlightNewBtn = findViewById(R.id.flash_light);
		pitchGaugeView = findViewById(R.id.pitch_gauge_view);
		pitchGaugeDescription = findViewById(R.id.pitch_gauge_description);
		CommonUtils.setTextNormalSize(pitchGaugeDescription, R.dimen.pitch_gauge_description_text_size);
		pitchGaugeValue = findViewById(R.id.pitch_gauge_value);
		pitchGaugeValueDecimal = findViewById(R.id.pitch_gauge_value_decimal);
		pitchGaugeDegree = findViewById(R.id.pitch_gauge_degree);
		pitchGaugeMode = findViewById(R.id.pitch_gauge_mode_group);
		pitchGaugeModeStandard = findViewById(R.id.pitch_gauge_mode_standard);
		pitchGaugeModeMetric = findViewById(R.id.pitch_gauge_mode_metric);
		pitchGaugeModeStandard.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.pxNotScaledByDimension(R.dimen.pitch_gauge_button_text_size));
		pitchGaugeModeMetric.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.pxNotScaledByDimension(R.dimen.pitch_gauge_button_text_size));

		vPro2TopBar = findViewById(R.id.view_pro2_top_bar);
		vPro3TopBar = findViewById(R.id.view_pro3_top_bar);
		mMeasurementBox = findViewById(R.id.measurement_box);

		// restoreBundle may already have put a saved config back on the intent. If there is still
		// none, a default with an empty picture tag is built for the library variant, and a fresh
		// StreamActivityResult is stored.
		conf = StreamActivityConf.getFromIntent(getIntent());
		if (conf == null) {
			StreamActivityConf.StreamSdkType streamSdkType = LibraryVariants.BASE == CommonSingleton.getInstance().getAppType() ? StreamActivityConf.StreamSdkType.SDK2_BASE_STREAM : StreamActivityConf.StreamSdkType.SDK2_STREAM;
			conf = new StreamActivityConf.Builder().setStreamSdkType(streamSdkType).
					setPictureTag("").
					build();
			CommonSingleton.getInstance().setStreamActivityResult(new StreamActivityResult());
		}

		// Some controls exist only for some SDK types. SDK2_BASE has no customer-name view and
		// SDK3 has no info button, so tvCustomerName and mInfoBtn can stay null; mInfoBtn is
		// null-checked wherever it is used.
		switch (conf.getStreamSdkType()) {
			case SDK2_BASE_STREAM:
				mSpeedTestBtn = findViewById(R.id.ivBaseSDK2SpeedTest);
				mInfoBtn = findViewById(R.id.btnBaseSDK2Info);
				break;
			case SDK2_STREAM:
				mSpeedTestBtn = findViewById(R.id.speed_test_btn);
				mInfoBtn = findViewById(R.id.info_btn);
				tvCustomerName = findViewById(R.id.tvSdk2CustomerName);
				break;
			case SDK3_STREAM:
				mSpeedTestBtn = findViewById(R.id.btnSdk3SpeedTest);
				tvCustomerName = findViewById(R.id.tvSdk3CustomerName);
				civSdk3ProfileAvatar = findViewById(R.id.civSdk3ProfileAvatar);
				vSeparator = findViewById(R.id.vSeparator);
				rlAvatar = findViewById(R.id.rlAvatar);
				break;
			default:
				// Any other SDK type stops view setup with an exception.
				throw new RuntimeException("Stream activity configuration: StreamSdkType must set ");
		}

		// Has to run after the switch, which is what assigns mSpeedTestBtn.
		initSpeedTest();
	}

	/**
	 * Sets visibility from the speed-test work mode. ONLINE shows the button only when the work
	 * status is online, ALL always shows it, and DISABLE hides it; any other mode leaves the
	 * inflated visibility.
	 */
	protected void initSpeedTest(){
		LvgConf.WorkMode streamWorkMode = CommonSingleton.getInstance().getLvgConf().getSpeedTestWorkMode();
		WorkStatus appWorkStatus = CommonSingleton.getInstance().getAppWorkStatus();

		switch (streamWorkMode){
			case ONLINE:
				mSpeedTestBtn.setVisibility((appWorkStatus == WorkStatus.ONLINE_MODE ? View.VISIBLE : View.GONE));
				break;
			case ALL:
				mSpeedTestBtn.setVisibility(View.VISIBLE);
				break;
			case DISABLE:
				mSpeedTestBtn.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Runs when the selection changes; it stores the metric flag and re-checks the chosen button.
	 * Ids other than the two mode buttons are ignored.
	 */
	private void onPitchGaugeModeChanged(RadioGroup radioGroup, int mode) {
		if (mode == R.id.pitch_gauge_mode_standard) {
			CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(false);
			pitchGaugeModeStandard.setChecked(true);
		} else if (mode == R.id.pitch_gauge_mode_metric) {
			CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(true);
			pitchGaugeModeMetric.setChecked(true);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Created and enabled here, then disabled in onPause and enabled again in onResume.
		orientationListener = new CustomOrientationListener(this, SensorManager.SENSOR_DELAY_UI);
		orientationListener.enable();
		if(mInfoBtn!=null) {
			mInfoBtn.setOnClickListener(new InfoClickListener());
		}
		mSpeedTestBtn.setOnClickListener(new SpeedTestClickListener());
		mBackBtn.setOnClickListener(this::onBackButtonClicked);
		mHintBox.setOnClickListener(closeHintClickListener);
		mSnapshotImg.setOnClickListener(new SnapshotClickListener());
		mStreamBtn.setOnClickListener(new StartClickListener());
		vFlashlightOldBtn.setOnClickListener(new FlashClickListener());
		vFlashlightNewBtn.setOnClickListener(new FlashClickListener());
		pitchGaugeBtn.setOnClickListener(new GaugeClickListener());

		// Buttons that the config does not mark VISIBLE lose their listener again, so taps on them
		// do nothing.
		if (conf != null) {
			if (conf.getSpeedTestVisibility() != View.VISIBLE) {
				mSpeedTestBtn.setOnClickListener(null);
			}
			if (conf.getPitchGaugeVisibility() != View.VISIBLE) {
				pitchGaugeBtn.setOnClickListener(null);
			}
			if (conf.getStartStreamVisibility() != View.VISIBLE) {
				mStreamBtn.setOnClickListener(null);
			}
		}
	}

	/**
	 * Sends NONE after 3 seconds, which hides the message box unless it holds the
	 * quality-decreased or processing-snapshot text.
	 */
	private void sendEmptyMessage() {
		mHandler.postDelayed(()-> {
			sendNoneMessage();
		}, 3000);
	}

	/**
	 * The text is put on the handler only when the delayed runnable runs. handleMessage reads that
	 * one shared text when it handles the message, so a later setMessage in between replaces it.
	 */
	private void sendMessage(final String message, final int time, final int messageType) {
		final Message msg1 = new Message();
		msg1.what = messageType;

		mHandler.postDelayed(()-> setMessageAndSend(message, msg1), time);
	}

	private void setMessageAndSend(String message, Message msg1) {
		mHandler.setMessage(message);
		mHandler.sendMessage(msg1);
	}

	/**
	 * Gives the controls their pressed, inactive look during transitions. The speed-test button is
	 * disabled here only when not streaming; enableUI already disables it while a stream runs.
	 */
	protected void disableUI() {
		if(mMeasurementBox!=null){
			mMeasurementBox.setEnabled(false);
		}
		mStreamBtn.setBackgroundResource(R.drawable.camera_bg_press);
		mStreamBtn.setEnabled(false);
		mStreamBtnImg.setImageResource(R.drawable.ic_camera_press_v4);
		if (mInfoBtn != null) {
			mInfoBtn.setBackgroundResource(R.drawable.ic_info_press);
			mInfoBtn.setEnabled(false);
		}
		mTorchImg.setImageResource(R.drawable.torch_press_img);
		setTakeSnapshotButtonState(ButtonTakeSnapshotState.DISABLE);

		if (!isStreaming()) {
			mSpeedTestBtn.setEnabled(false);
			mSpeedTestBtn.setImageResource(R.drawable.ic_speedtest_press);
		}
	}
	/**
	 * Info button listener
	 */
	private class InfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the info screen with the PRO or BASE stream class, chosen by library variant,
			// and then calls the subclass hook.
			LvgInfoActivity.startActivity(LvgBaseStreamActivity.this, LibraryVariants.PRO == CommonSingleton.getInstance().getAppType() ? StreamActivityPRO.class : StreamActivityBASE.class);
			processInfoOnClick();
		}
	}

	private class SnapshotClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final long now = System.currentTimeMillis();
			final long timeToWait = TimeUnit.SECONDS.toMillis(1);

			// Clicks within one second of the last accepted click are dropped. With a click
			// accepted at t, a click at t+800 ms returns here, while one at t+1000 ms passes,
			// because t+1000 > t+1000 is false.
			if (lastPhotoTime + timeToWait > now) {
				return;
			}

			lastPhotoTime = now;

			// An empty or missing tag is passed on as null.
			String tag = conf != null && !TextUtils.isEmpty(conf.getPictureTag()) ? conf.getPictureTag() : null;
			takeSnapshotIfMemoryIsAvailable(tag);
		}
	}

	/**
	 * Flash button listener
	 */
	private class FlashClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the current flash state, which initFlashLight inverts.
			initFlashLight(isFlashlight());
		}
	}

	/**
	 * Pitch Gauge button listener
	 */
	private class GaugeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Syncs the metric button with the stored setting, then posts the new gauge state
			// before the shared flag is flipped below.
			pitchGaugeModeMetric.setChecked(CommonSingleton.getInstance().
					getAppSetting().isPitchGaugeMetric());
			boolean isPitchGauge = CommonSingleton.getInstance().isPitchGauge();
			EventBus.getDefault().post(new PitchGaugeEvent(!isPitchGauge));

			// Turning the gauge on hides all rotation warnings, which the orientation listener
			// stops updating while the flag is set. Turning it off pauses the sensor.
			if (!CommonSingleton.getInstance().isPitchGauge()) {
				pitchGaugeBtn.setActivated(true);
				CommonSingleton.getInstance().setIsPitchGauge(true);
				pitchGaugeView.setVisibility(View.VISIBLE);
				orientationLeftWarning.setVisibility(View.GONE);
				orientationRightWarning.setVisibility(View.GONE);
				orientationWarning.setVisibility(View.GONE);
				LvgSensorManager.getInstance(getApplicationContext()).onResume();
			} else {
				CommonSingleton.getInstance().setIsPitchGauge(false);
				pitchGaugeBtn.setActivated(false);
				pitchGaugeView.setVisibility(View.GONE);
				LvgSensorManager.getInstance(getApplicationContext()).onPause();
			}
		}
	}

	/**
	 * Start button listener
	 */

	private class StartClickListener implements  View.OnClickListener {
		@Override
		public void onClick(View v) {
			final long time = SystemClock.elapsedRealtime();

			// Clicks within 1.5 seconds of the last accepted one are ignored; elapsedRealtime does
			// not change when the wall clock is changed.
			if (time - doneButtonClickTime < 1500) {
				return;
			}

			doneButtonClickTime = SystemClock.elapsedRealtime();

			// Low free storage blocks the toggle and shows an alert instead.
			if(!StorageUtils.checkDeviceLowMemoryLimit()) {
				LvgDialogs.showErrorAlert(LvgBaseStreamActivity.this, "DeviceMemoryLimit", "", getString(R.string.lack_free_space), null);
				return;
			}

			CommonSingleton.getInstance().getAppSetting().setHintSeen(true);
			mHintBox.setVisibility(View.GONE);
			// The sound depends on whether a stream is running now; the actual toggle is left to
			// whatever subscribes to EventToggleStream.
			NativeSoundHandler.playSound(CommonSingleton.getInstance().isStreaming() ? 3 : 2);
			EventBus.getDefault().post(new EventToggleStream());
		}
	}

	//Speed test button listener
	private class SpeedTestClickListener implements  View.OnClickListener {
		@Override
		public void onClick(View v) {
			processSpeedTestOnClick();
		}
	}

	/**
	 * Subclass action for the speed-test button; it runs only while the button still has its
	 * listener.
	 */
	protected abstract void processSpeedTestOnClick();

	protected abstract void processInfoOnClick();

	/**
	 * Sends NONE at once, with the same hiding rule as the delayed version.
	 */
	private void sendNoneMessage() {
		Message msg1 = new Message();
		msg1.what = 0;
		mHandler.sendMessage(msg1);
	}

	/**
	 * Empty here; the back button calls it, so subclasses override it to act on back.
	 */
	protected void backAction() {
	}

	/**
	 * Common end of a stream start: schedules the message box to clear, re-enables the controls
	 * with the stream button active, and syncs the flash buttons with the current flash state.
	 */
	protected void actionStreaming() {
		sendEmptyMessage();
		mStreamBtn.setActivated(true);
		enableUI();
		checkFlashlight();
	}

	/**
	 * Same as actionStreaming for a stopped stream, and it also hides the timer and demo-code
	 * boxes.
	 */
	protected void actionNotStream() {
		sendEmptyMessage();
		hideTimerBox();
		enableUI();
		mStreamBtn.setActivated(false);
		checkFlashlight();
	}

	protected void dismissNotification() {
		mMessageBox.setText("");
		mMessageBox.setVisibility(View.GONE);
	}

	/**
	 * While a dialog is showing, the box is cleared instead of filled.
	 */
	protected void showNotification(String message) {
		if (!LvgDialogs.isDialogShow()){
			mMessageBox.setText(message);
			mMessageBox.setVisibility(View.VISIBLE);
		} else {
			dismissNotification();
		}
	}

	/**
	 * The message argument is not used; only the init overlay is shown.
	 */
	@Override
	protected void showProgressDialog(String message) {
		vDialogInit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void dismissProgressDialog() {
		vDialogInit.setVisibility(View.GONE);
	}

	/**
	 * The back label is limited to 8 characters by maxLength.
	 */
	protected void setNameForBackButton(String value) {
		String userFullName = value;
		String cp = TextFormatterUtils.maxLength(userFullName, 8);
		mBackTxt.setText(cp);
	}

	/**
	 * The demo code is shown only in online mode, and INVISIBLE keeps its space otherwise. The
	 * audio icon shows the mic, or the phone while a call is active.
	 */
	private void showTimerBox() {
		mTimerBox.setVisibility(View.VISIBLE);
		mTimerTxt.setVisibility(View.VISIBLE);
		if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE){
			mDemoCodeBox.setVisibility(View.VISIBLE);
			mDemoCodeTxt.setVisibility(View.VISIBLE);
		} else {
			mDemoCodeBox.setVisibility(View.INVISIBLE);
			mDemoCodeTxt.setVisibility(View.INVISIBLE);
		}

		ivAudioIcon.setVisibility(View.VISIBLE);
		ivAudioIcon.setImageResource(R.drawable.ic_mic);
		if(CommonSingleton.getInstance().isCall()){
			ivAudioIcon.setVisibility(View.VISIBLE);
			ivAudioIcon.setImageResource(R.drawable.ic_mobile);
		}
		if(CommonSingleton.getInstance().getAppWorkStatus()==(WorkStatus.OFFLINE_MODE)){
			ivAudioIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the boxes keep their layout space.
	 */
	private void hideTimerBox() {
		mTimerBox.setVisibility(View.INVISIBLE);
		mTimerTxt.setVisibility(View.INVISIBLE);
		mDemoCodeBox.setVisibility(View.INVISIBLE);
		mDemoCodeTxt.setVisibility(View.INVISIBLE);
	}

	/**
	 * ON_CALL_STATUS shows the phone icon. OFF_CALL_STATUS hides the icon and falls through to the
	 * default, which sets the image back to the mic.
	 */
	private void processCallSate(EventUpdateUI.CallState callState) {
		switch (callState) {
			case ON_CALL_STATUS:
				ivAudioIcon.setVisibility(View.VISIBLE);
				ivAudioIcon.setImageResource(R.drawable.ic_mobile);
				break;
			case OFF_CALL_STATUS:
				ivAudioIcon.setVisibility(View.GONE);
			default:
				ivAudioIcon.setImageResource(R.drawable.ic_mic);
				break;
		}
	}

	/**
	 * Records the state used to filter snapshot results, then updates the UI. While
	 * restartStreamMsg is set, from ADJUST_STREAM_START until ADJUST_STREAM_STOP, the usual start
	 * and stop actions are skipped so the quality message stays.
	 */
	private void processStreamState(StreamState state) {
		switch (state) {
			case STREAMING:
				this.streamState = StreamState.STREAMING;
				// Offline mode means recording: the starting text is shown and the controls stay
				// disabled until the timer reaches RECORD_UI_ENABLE_DELAY.
				if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE) {
					sendMessage(getString(R.string.recording_starting), 0, HandlerActivity.STREAM_STATE);
					disableUI();
				} else {
					actionStreaming();
					showTimerBox();
					Log.d(TAG_STREAM_UI, "Streaming");
				}
				break;
			case STARTING_STREAM:
				this.streamState = StreamState.STARTING_STREAM;
				if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE) {
					disableUI();
				} else if(TextUtils.isEmpty(restartStreamMsg)){
					actionStartStream();
					Log.d(TAG_STREAM_UI, "Starting stream");
				}else{
					Log.d(TAG_STREAM_UI, "Starting stream - " + restartStreamMsg);
				}
				break;
			case STOPPING_STREAM:
				this.streamState = StreamState.STOPPING_STREAM;
				if(TextUtils.isEmpty(restartStreamMsg)){
					actionStopStream();
					mSpeedTestBtn.setColorFilter(null);
					Log.d(TAG_STREAM_UI, "Stream stopping");
				} else {
					disableUI();
					hideTimerBox();
					// During a quality restart, the text is shown after 3 seconds as
					// CHANGE_QUALITY. NONE messages leave that text in place.
					sendMessage(restartStreamMsg, 3000, HandlerActivity.CHANGE_QUALITY);
					Log.d(TAG_STREAM_UI, "Stream stopping - " + restartStreamMsg);
				}
				break;
			case NOT_STREAM:
				this.streamState = StreamState.NOT_STREAM;
				// The offline stop text is queued before the restart check, so it appears in both
				// branches.
				if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE){
					sendMessage(getString(R.string.recording_stopping), 0, HandlerActivity.STREAM_STATE);
				}
				if(TextUtils.isEmpty(restartStreamMsg)){
					Log.d(TAG_STREAM_UI, "Stream stop");
					actionNotStream();
					mSpeedTestBtn.setColorFilter(null);
				} else {
					Log.d(TAG_STREAM_UI, "Stream stop - " + restartStreamMsg);
				}
				break;
		}
	}


	/**
	 * Updates rotation warnings only while the gauge is off, and passes the work to the
	 * SDK-specific method.
	 */
	private class CustomOrientationListener extends OrientationEventListener {
		private CustomOrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int degrees) {
			if (CommonSingleton.getInstance().isPitchGauge()) {
				return;
			}

			switch (conf.getStreamSdkType()) {
				case SDK2_BASE_STREAM:
				case SDK2_STREAM:
					setOrientationForSdk2(degrees);
					break;
				case SDK3_STREAM:
					setOrientationForSdk3(degrees);
					break;
				default:
					throw new RuntimeException("Stream activity configuration: StreamSdkType must set ");
			}
		}
	}

	/**
	 * The rotation from CommonUtils.isPortrait decides the warning: 90 shows the left warning, 270
	 * the right one, and any other value hides both. The 270 branch returns early so the final
	 * hide does not undo it.
	 */
	void setOrientationForSdk2(int degrees) {
		if (orientationLeftWarning == null || orientationRightWarning == null) {
			return;
		}

		int rotation = CommonUtils.isPortrait(degrees);
		if (rotation == 90) {
			orientationLeftWarning.setRotation(rotation);
			orientationLeftWarning.setVisibility(View.VISIBLE);
		} else if (rotation == 270) {
			orientationRightWarning.setRotation(rotation);
			orientationLeftWarning.setVisibility(View.INVISIBLE);
			orientationRightWarning.setVisibility(View.VISIBLE);
			return;
		} else {
			orientationLeftWarning.setVisibility(View.INVISIBLE);
		}
		orientationRightWarning.setVisibility(View.INVISIBLE);
	}

	/**
	 * SDK3 has one warning view, rotated for either side.
	 */
	void setOrientationForSdk3(int degrees) {
		if (orientationWarning == null) {
			return;
		}

		int rotation = CommonUtils.isPortrait(degrees);
		if (rotation == 90 || rotation == 270) {
			orientationWarning.setRotation(rotation);
			setOrientationWarningVisibility(true);
		} else {
			setOrientationWarningVisibility(false);
		}
	}

	void setOrientationWarningVisibility(boolean visible) {
		if (orientationWarning != null) {
			orientationWarning.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Checks free storage first; only then does it post the take-snapshot update and pass the tag
	 * and conf to takePhotoAction.
	 */
	public void takeSnapshotIfMemoryIsAvailable(String tag) {
		// check memory
		if (!StorageUtils.checkDeviceLowMemoryLimit()) {
			LvgDialogs.showErrorAlert(this, "DeviceMemoryLimit", "", getString(R.string.lack_free_space), null);
			return;
		}

		EventUpdateUI.postTakeSnapshot();
		takePhotoAction(tag, conf);
	}

	/**
	 * The starting text is queued only for non-PRO variants or in online mode; PRO offline gets
	 * its recording text from processStreamState.
	 */
	private void actionStartStream() {
		if (CommonSingleton.getInstance().getAppType() != LibraryVariants.PRO
				|| CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
			sendMessage(getString(R.string.message_stream_starting), 0, HandlerActivity.STREAM_STATE);
		}
		disableUI();
	}

	/**
	 * Same rule as actionStartStream for the stopping text; the timer box is hidden first.
	 */
	private void actionStopStream() {
		hideTimerBox();
		if (CommonSingleton.getInstance().getAppType() != LibraryVariants.PRO
				|| CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
			sendMessage(getString(R.string.message_stopping_stream), 0, HandlerActivity.STREAM_STATE);
		}
		disableUI();
	}

	/**
	 * Restores the controls from the current streaming flag; while a stream runs, the speed-test
	 * and info buttons stay disabled.
	 */
	protected void enableUI() {
		if(mMeasurementBox!=null){
			mMeasurementBox.setEnabled(true);
		}
		mStreamBtnImg.setImageResource(R.drawable.stream_btn_selector);
		mStreamBtn.setEnabled(true);
		mStreamBtn.setActivated(isStreaming());
		mStreamBtn.setBackgroundResource(!isStreaming() ? R.drawable.bg_camera_selector : R.drawable.camera_on_bg_selector);
		mTorchImg.setImageResource(R.drawable.torch_selector);

		if (isStreaming()) {
			mSpeedTestBtn.setEnabled(false);
			mSpeedTestBtn.setImageResource(R.drawable.ic_speedtest_press);
		} else {
			mSpeedTestBtn.setEnabled(true);
			mSpeedTestBtn.setImageResource(R.drawable.speed_test_selector);
		}

		if (mInfoBtn != null) {
			if (isStreaming()) {
				mInfoBtn.setEnabled(false);
				mInfoBtn.setBackgroundResource(R.drawable.ic_info_press);
			} else {
				mInfoBtn.setEnabled(true);
				mInfoBtn.setBackgroundResource(R.drawable.info_btn_selector);
			}
		}

		vFlashlightOldBtn.setEnabled(true);
		vFlashlightNewBtn.setEnabled(true);
	}

	/**
	 * Inverts the given state and applies it to both flash buttons and the torch.
	 */
	private void initFlashLight(boolean isFlashlight) {
		isFlashlight = !isFlashlight;
		setFlashlightActivated(isFlashlight);
		turnFlashlight(isFlashlight);
	}

	/**
	 * Syncs both flash buttons with the current state without switching the torch.
	 */
	private void checkFlashlight() {
		boolean isFlashlight = isFlashlight();
		setFlashlightActivated(isFlashlight);
	}

	private void setFlashlightActivated(boolean isFlashlight) {
		vFlashlightNewBtn.setActivated(isFlashlight);
		vFlashlightOldBtn.setActivated(isFlashlight);
	}

	/**
	 * Enabled and clickable both follow the state, so the disabled states ignore taps.
	 */
	protected void setTakeSnapshotButtonState(ButtonTakeSnapshotState photoState) {
		mSnapshotImg.setImageResource(photoState.resource);
		mSnapshotImg.setEnabled(photoState.enabled);
		mSnapshotImg.setClickable(photoState.enabled);
	}

	/**
	 * While VoIP is active, shows hang-up and applies the current speaker setting again.
	 */
	private void checkVOIPCallStatus() {
		if(VoipController.isActiveVoip()) {
			showHangUpButton();
			VoipController.setSpeakerOn(VoipController.isSpeakerOn());
		}else{
			hideHangUpButton();
		}
	}

	/**
	 * The config switch hides both hang-up views. Otherwise the application type selects the
	 * torch-row box, the plain button, or neither when the type is 2.
	 */
	protected void showHangUpButton() {
		if (!CommonSingleton.getInstance().getLvgConf().isHangUpButtonEnabledOnCameraScreen()) {
			mHangUpBoxWithTorch.setVisibility(View.GONE);
			mHangUpBtn.setVisibility(View.GONE);
		} else {
			if (ApplicationType.getApplicationType() == 5) {
				mHangUpBoxWithTorch.setVisibility(View.VISIBLE);
			} else if (ApplicationType.getApplicationType() != 2) {
				mHangUpBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides both hang-up views unless getCallState returns 2.
	 */
	protected void hideHangUpButton() {
		if (2 != VoipController.getCallState()) {
			mHangUpBtn.setVisibility(View.GONE);
			mHangUpBoxWithTorch.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the call and logs it. For application type 5 it also stops all VoIP, and it goes back
	 * when conf contains flag 1.
	 */
	private void onHangUpWithTorchClicked(View v) {
		VoipController.callDrop();
		AuditMobileConnectivityLog.stopVOIPCall();
		if(ApplicationType.getApplicationType() == 5) {
			VoipController.globalStop();
			if(conf.isContainFlag(1)) {
				onBackPressed();
			}
		}
	}

	private void onBackButtonClicked(View view) {
		backAction();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBatteryEvent(BatteryEvent event) {
		processBatteryEvent();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateUI(EventUpdateUI data) {
		// At critical battery it forces the stopped UI and applies the battery layout, skipping
		// both the subclass hook and the switch below.
		if (BatteryChargerManager.isCritical()) {
			actionNotStream();
			processStreamState(StreamState.NOT_STREAM);
			processBatteryEvent();
			return;
		}

		processEventUpdateUI(data);

		Message msg1;
		switch (data.element) {
			case ADJUST_STREAM_START:
				setTakeSnapshotButtonState(ButtonTakeSnapshotState.DISABLE);

				// Setting restartStreamMsg changes how processStreamState handles the next
				// transitions until ADJUST_STREAM_STOP clears it.
				restartStreamMsg = getString(R.string.stream_quality_decreased);
				break;
			case ADJUST_STREAM_STOP:
				setTakeSnapshotButtonState(ButtonTakeSnapshotState.ENABLE);

				restartStreamMsg = null;
				break;
			case LATENCY:
				// Latency is shown only while streaming, by multiplying the icon with the level's
				// color; onResume and stop transitions clear the filter.
				if(isStreaming()) {
					mSpeedTestBtn.setImageResource(R.drawable.ic_latency_indicator);
					switch (data.level) {
						case LATENCY_UNK:
						case LATENCY_HIG:
						case LATENCY_MED:
						case LATENCY_LOW:
							mSpeedTestBtn.setColorFilter(data.level.getColor(), PorterDuff.Mode.MULTIPLY);
							break;
					}
				}
				break;
			case SAVE_SNAPSHOT_ERROR:
				// Error texts are sent at once, and the handler clears them again after 2 seconds.
				msg1 = new Message();
				msg1.what = HandlerActivity.ERROR_MESSAGE;

				mHandler.setMessage(getString(R.string.snapshot_not_taken));
				mHandler.sendMessage(msg1);
				break;
			case SAVE_VIDEO_ERROR:
				msg1 = new Message();
				msg1.what = HandlerActivity.ERROR_MESSAGE;

				mHandler.setMessage(getString(R.string.video_not_taken));
				mHandler.sendMessage(msg1);
				break;
			case TAKE_SNAPSHOT_RELEASE:
				setTakeSnapshotButtonState(ButtonTakeSnapshotState.ENABLE);
				sendEmptyMessage();
				break;
			case TAKE_SNAPSHOT_START:
				// The button shows the taking state; the handler plays the sound and keeps the
				// text for 3 seconds.
				setTakeSnapshotButtonState(ButtonTakeSnapshotState.TAKING_SNAPSHOT);

				msg1 = new Message();
				msg1.what = HandlerActivity.SNAPSHOT_TAKEN;

				mHandler.setMessage(getString(R.string.message_snapshot_taken));
				mHandler.sendMessage(msg1);
				break;
			case TAKE_SNAPSHOT_RESULT:
				// Results that arrive during a start or stop are ignored, so the snapshot button
				// is not re-enabled mid-transition.
				if (this.streamState == StreamState.STOPPING_STREAM
						|| this.streamState == StreamState.STARTING_STREAM) {
					return;
				}

				updateTakeSnapshotButtonState();

				dismissNotification();
				if(!data.isSnapshotSuccess){
					LvgDialogs.showErrorAlert(LvgBaseStreamActivity.this, "SnapshotError", "", getString(R.string.snapshot_not_taken), null);
				}
				break;
			case INFO_STREAM:

				if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE) {
					// Offline, each timer tick re-checks storage. Low storage posts a toggle to
					// stop recording and shows an alert, and the tick reading "00:02" re-enables
					// the controls.
					if (RECORD_UI_ENABLE_DELAY.equalsIgnoreCase(data.timer)) {
						actionStreaming();
					}
					if (!StorageUtils.checkDeviceLowMemoryLimit()){
						EventBus.getDefault().post(new EventToggleStream());
						LvgDialogs.showErrorAlert(this, "DeviceMemoryLimit", "", getString(R.string.lack_free_space), null);
					}
				}

				if(mTimerBox.getVisibility()!=View.VISIBLE){
					showTimerBox();
				}

				mTimerTxt.setText(data.timer);
				String code = data.code;
				if (code != null) {
					mDemoCodeTxt.setText(code);
				}

				// Called again while streaming, so the audio icon and demo code refresh on every
				// tick.
				if (isStreaming()) {
					showTimerBox();
				}
				break;

			case BTN_STREAM:
				// The message box is cleared before the new state runs.
				dismissNotification();
				processStreamState(data.streamState);
				break;
			case ICON_CALL:
				processCallSate(data.callState);
				break;
			case BTN_FLESH_LIGHT:
				setFlashlightActivated(data.isFlashlight);
				if(data.isHasMessages()){
					// Flash messages are shown as error messages after 500 ms.
					sendMessage(data.message, 500, HandlerActivity.ERROR_MESSAGE);
				}
				break;
		}
	}

	/**
	 * Subclass hook, called for each update except while the battery is critical.
	 */
	protected abstract void processEventUpdateUI(EventUpdateUI data);

	/**
	 * Low battery shows the warning, and critical battery switches its text. At critical, the real
	 * stream and snapshot buttons are replaced by dummy ones, and a running stream is toggled off.
	 */
	protected void processBatteryEvent() {
		boolean warning = BatteryChargerManager.isLow();
		boolean critical = BatteryChargerManager.isCritical();

		batteryWarning.setVisibility(warning ? View.VISIBLE : View.GONE);
		batteryWarning.setText(critical ? R.string.lvgLowBatteryCritical : R.string.lvgLowBatteryWarning);
		mStreamBtn.setVisibility(critical ? View.GONE : conf.getStartStreamVisibility());
		mSnapshotLayout.setVisibility(critical ? View.GONE : View.VISIBLE);
		mDummyStreamBtn.setVisibility(critical ? conf.getStartStreamVisibility() : View.GONE);
		mDummySnapshotBtn.setVisibility(critical ? View.VISIBLE : View.GONE);

		if (isStreaming() && critical) {
			EventToggleStream.postToggleStream();
		}
	}

	/**
	 * Non-null only between ADJUST_STREAM_START and ADJUST_STREAM_STOP; processStreamState checks
	 * it.
	 */
	private String restartStreamMsg = null;

	/**
	 * Each snapshot-button state carries the drawable to show and whether the button takes taps.
	 */
	public enum ButtonTakeSnapshotState {
		ENABLE(R.drawable.ic_photo, true), DISABLE(R.drawable.ic_photo_press, false), TAKING_SNAPSHOT(R.drawable.ic_photo_disable_press, false);

		public final int resource;
		public final boolean enabled;

		ButtonTakeSnapshotState(int resource, boolean enabled){
			this.resource = resource;
			this.enabled = enabled;
		}
	}

	/**
	 * Last state applied by processStreamState, starting as NOT_STREAM; TAKE_SNAPSHOT_RESULT
	 * checks it.
	 */
	private StreamState streamState = StreamState.NOT_STREAM;

	/**
	 * Message types travel in what, and the text comes separately through setMessage, so every
	 * type shares one text field.
	 */
	protected class HandlerActivity extends Handler {

		public static final int NONE = 0;
		public static final int ERROR_MESSAGE = 1;
		public static final int SNAPSHOT_TAKEN = 2;
		public static final int STREAM_STATE = 3;
		public static final int CHANGE_QUALITY = 4;
		public static final int STOP_CHANGE_QUALITY = 5;
		public static final int PROCESSING_SNAPSHOT = 6;
		public static final int CONF_MESSAGE = 7;

		private int mCurrentState = NONE;
		private String mMessage;

		protected HandlerActivity() {
			super();
		}

		public int getCurrentState() {
			return mCurrentState;
		}

		public Message getNoneMessage(){
			Message message = new Message();
			message.what = NONE;
			return message;
		}

		@Override
		public void handleMessage(final Message msg) {
			// The current state is recorded even while a dialog is showing, when nothing is
			// displayed at all.
			mCurrentState = msg.what;
			if (!LvgDialogs.isDialogShow()) {
				Log.v("STATE", Integer.toString(msg.what));
				switch (msg.what) {
					case ERROR_MESSAGE:
						showNotification(mMessage);
						// Uses the outer mHandler, which is this instance once init has created
						// it.
						mHandler.sendMessageDelayed(getNoneMessage(), 2000);
						break;
					case NONE:
						// NONE hides the box except when it holds the quality-decreased or
						// processing-snapshot text.
						if(!mMessageBox.getText().toString().equalsIgnoreCase(getString(R.string.stream_quality_decreased))
								&& !mMessageBox.getText().toString().equalsIgnoreCase(getString(R.string.processing_snapshot))) {
							mMessageBox.setVisibility(View.GONE);
						}
						break;
					case SNAPSHOT_TAKEN:
						NativeSoundHandler.playSound(0);
						showNotification(mMessage);
						sendMessageDelayed(getNoneMessage(), 3000);
						break;
					case STREAM_STATE:
					case CHANGE_QUALITY:
					case PROCESSING_SNAPSHOT:
						showNotification(mMessage);
						break;
					case STOP_CHANGE_QUALITY:
						mMessageBox.setVisibility(View.GONE);
						break;
					case CONF_MESSAGE:
						showNotification(mMessage);
						sendMessageDelayed(getNoneMessage(), confShowMessageTime);
						break;
					default:
						break;
				}
			}
		}

		public void setMessage(String message) {
			mMessage = message;
		}
	}

	/**
	 * Uses the ticket name only when there is no title, and the title otherwise; when there is
	 * neither, the view is left unchanged.
	 */
	private void setCustomerName(TextView nameTV) {
		Claims ticket = Claims.getSelectedCurrentTicket();
		if (ticket != null && TextUtils.isEmpty(conf.getTitle())) {
			String ticketName = TextFormatterUtils.ticketName(ticket);
			nameTV.setText(ticketName);
		} else {
			if (TextUtils.isEmpty(conf.getTitle())) {
				return;
			}
			nameTV.setText(conf.getTitle());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCloseStreamActivity(EventCloseStreamActivity obj) {
		// Lets other parts of the app close this screen through an event.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sensor and clears the callback, so the singleton no longer refers to the
		// anonymous listener that holds this activity.
		LvgSensorManager.getInstance(getApplicationContext()).onDestroy();
		LvgSensorManager.getInstance(getApplicationContext()).sensorUtilEvents = null;
	}

	@Override
	public void onBackPressed(){
		// PRO sends a stop event when a stream runs, clears the demonstration and uses the default
		// back; other variants just finish.
		if(CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO) {
			if (CommonSingleton.getInstance().isStreaming()) {
				ServerStreamStatusNotify.submitStopEvent(CommonSingleton.getInstance().getVideo(), "user_left_stream");
			}
			CommonSingleton.getInstance().setDemonstration(null);
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		// Foreground is logged before super.onStart, as background is before super.onStop.
		AuditMobileConnectivityLog.enterToForeground();
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sensor and orientation updates pause while the screen is not in the foreground.
		LvgSensorManager.getInstance(getApplicationContext()).onPause();
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	protected void onStop() {
		AuditMobileConnectivityLog.enterToBackground();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orientationListener != null) {
			orientationListener.enable();
		}
		// Resets to the not-streaming look whatever the earlier state: timer hidden, speed test
		// enabled and untinted, stream button inactive.
		enableUI();
		checkVOIPCallStatus();
		hideTimerBox();

		mSpeedTestBtn.setEnabled(true);
		mSpeedTestBtn.setColorFilter(null);
		mSpeedTestBtn.setImageResource(R.drawable.speed_test_selector);

		mStreamBtn.setActivated(false);
		mStreamBtn.setBackgroundResource(R.drawable.bg_camera_selector);
		if (mInfoBtn!=null) {
			mInfoBtn.setEnabled(true);
			mInfoBtn.setBackgroundResource(R.drawable.info_btn_selector);
		}

		dismissNotification();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		vFlashlightOldBtn.setActivated(CommonSingleton.getInstance().isFlashlight());
		ivAudioIcon.setVisibility(View.VISIBLE);
		ivAudioIcon.setImageResource(R.drawable.ic_mic);

		if(CommonSingleton.getInstance().isCall()){
			ivAudioIcon.setVisibility(View.VISIBLE);
			ivAudioIcon.setImageResource(R.drawable.ic_mobile);
		}

		if (CommonSingleton.getInstance().isPitchGauge()) {
			LvgSensorManager.getInstance(getApplicationContext()).onResume();
		}

		// confShowMessageTime is set after sendMessage, but the message comes from a runnable
		// posted to this thread's looper, which runs after onResume returns. The CONF_MESSAGE
		// delay therefore already uses conf's time.
		if (conf != null && !TextUtils.isEmpty(conf.getMessage())) {
			sendMessage(conf.getMessage(), 0, HandlerActivity.CONF_MESSAGE);
			confShowMessageTime = conf.getShowMessageTime();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so a saved config is already on the intent for the later
		// StreamActivityConf.getFromIntent calls.
		restoreBundle(savedInstanceState);
		super.onCreate(savedInstanceState);

		// The battery manager follows this activity's lifecycle as an observer.
		getLifecycle().addObserver(new BatteryChargerManager());
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // The config is saved only when non-null; restoreBundle then finds nothing under the key.
        if (conf != null) {
			outState.putSerializable(BUNDLE_STREAM_CONFIG, conf);
		}
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreBundle(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only when the intent has no config and saved state does is the saved one attached to the
	 * intent; an intent config wins when both exist.
	 */
	private void restoreBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.conf = StreamActivityConf.getFromIntent(getIntent());
			StreamActivityConf stateConfig = (StreamActivityConf) savedInstanceState.getSerializable(BUNDLE_STREAM_CONFIG);
			if (this.conf == null && stateConfig != null) {
				stateConfig.attachToIntent(getIntent());
			}
		}
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}
}
