package camera2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.ar.ArStarter;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.PitchGaugeEvent;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.log.audit3.mobile.AuditMobileConnectivityLog;
import com.zalrotia.sdk.managers.BatteryChargerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.LvgSensorManager;
import com.zalrotia.sdk.utils.StorageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class Camera2View implements LifecycleObserver {

    public enum SnapshotState {
        ENABLE(R.drawable.ic_photo, true),
        DISABLE(R.drawable.ic_photo_press, false),
        TAKING_SNAPSHOT(R.drawable.ic_photo_disable_press, false);

        public final int iconRes;
        public final boolean enabled;

        SnapshotState(int res, boolean enabled) {
            this.iconRes = res;
            this.enabled = enabled;
        }
    }

    private View backButton;
    private TextView backText;
    private View flashLight;
    private View torchBox;
    private View streamButton;
    private ImageView streamButtonImage;
    private View snapshotButton;
    private ImageView snapshotImage;
    private boolean flashOn = false;
    private View hintBox;
    private TextView hintText;
    private View hangUpBox;
    private CameraCallbacks callbacks;
    private TextView rotateScreenWarning;
    private TextView batteryWarning;
    private View timerBox;
    private TextView timerText;
    private ImageView audioStatusImage;
    private View pitchGaugeView;
    private TextView pitchGaugeValue;
    private TextView pitchGaugeValueDecimal;
    private TextView pitchGaugeDegree;

    private View gaugeButton;
    private View gaugeButtonBox;
    private View demoCodeBox;
    private TextView demoCodeText;

    private RadioGroup pitchGaugeModeGroup;
    private RadioButton pitchGaugeStandardButton;
    private RadioButton pitchGaugeMetricButton;
    private TextView messageBox;

    private View.OnClickListener clickListener;

    private ImageView speedTestButton;
    private TextView customerNameText;
    private CircleImageView customerAvatar;
    private View leftMenuLayout;

    private View dummyStreamButton;
    private View dummySnapshotButton;
    private View avatarLayout;
    private View avatarSeparator;

    private final Handler mainHandler;

    public Camera2View(@Nullable CameraCallbacks callbacks) {
        this.callbacks = callbacks;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null root is ignored, and every field stays unset. Later public setters such as
     * setSnapshotState or showTimerBox dereference those fields without null checks, so they need
     * bindViews to have run with a real root first.
     */
    public void bindViews(View rootView, final AppCompatActivity activity) {
        if (rootView == null) {
            return;
        }

        initialize(rootView);

        // The start-stream hint is shown only until the user dismisses it or presses the stream
        // button; both set hintSeen, which persists in app settings.
        if (!CommonSingleton.getInstance().getAppSetting().isHintSeen()) {
            updateHintText();
        }
        setupProfileAndSpeedTest();
        applyBackButtonLabel();
        checkArSupport(rootView);
        bindClickListeners(activity);
        applyPhotoButtonBackground();
        setupPitchGauge();
    }

    private void initialize(View rootView) {
        initializeToggles(rootView);
        initializeIndicators(rootView);
        // The medium typeface loaded for the timer is reused for the customer name, so
        // initializeTimerBox has to run before initializeProfile.
        final Typeface typeface = initializeTimerBox(rootView);
        initializeProfile(rootView, typeface);
    }

    private void initializeProfile(View rootView, Typeface typeface) {
        speedTestButton = rootView.findViewById(R.id.btnSdk3SpeedTest);
        customerNameText = rootView.findViewById(R.id.tvSdk3CustomerName);
        customerAvatar = rootView.findViewById(R.id.civSdk3ProfileAvatar);
        avatarSeparator = rootView.findViewById(R.id.vSeparator);
        avatarLayout = rootView.findViewById(R.id.rlAvatar);
        customerNameText.setTypeface(typeface);
        hangUpBox = rootView.findViewById(R.id.hang_up_box_with_torch);
    }

    private Typeface initializeTimerBox(View rootView) {
        timerBox = rootView.findViewById(R.id.timer_box);
        demoCodeBox = rootView.findViewById(R.id.demo_code_box);
        demoCodeText = rootView.findViewById(R.id.demo_code_txt);

        // timerText is assigned in initializeIndicators, which initialize runs before this method.
        // Reordering those calls would leave timerText null here.
        TextFormatterUtils.setTextNormalSize(timerText, R.dimen.camera_screen_corner_element_padding_text_size);
        TextFormatterUtils.setTextNormalSize(demoCodeText, R.dimen.camera_screen_corner_element_padding_text_size);
        final Typeface avenirNextLtProMedium = Typeface.createFromAsset(getAppContext().getAssets(), getAppContext().getString(R.string.typeface_avenir_next_ltpro_medium));
        // The bold typeface is loaded but never applied to any view in this class.
        final Typeface avenirNextLTProBold = Typeface.createFromAsset(getAppContext().getAssets(), getAppContext().getString(R.string.typeface_avenir_next_ltpro_bold));

        timerText.setTypeface(avenirNextLtProMedium);
        demoCodeText.setTypeface(avenirNextLtProMedium);
        return avenirNextLtProMedium;
    }

    private void initializeIndicators(View rootView) {
        rotateScreenWarning = rootView.findViewById(R.id.rotate_screen_warning);

        batteryWarning = rootView.findViewById(R.id.battery_warning);
        messageBox = rootView.findViewById(R.id.message_box);
        timerText = rootView.findViewById(R.id.timer_txt);
        audioStatusImage = rootView.findViewById(R.id.audio_status);
    }

    private void initializeToggles(View rootView) {
        backButton = rootView.findViewById(R.id.btnBack);
        backText = rootView.findViewById(R.id.back_txt);

        streamButton = rootView.findViewById(R.id.stream_btn);
        streamButtonImage = rootView.findViewById(R.id.stream_btn_img);
        // The stream button visibility comes from the stream config. It is applied again in
        // updateButtonsVisibility and used for the hint box, so all three stay consistent.
        streamButton.setVisibility(getStreamConfig2().getStartStreamVisibility());

        snapshotButton = rootView.findViewById(R.id.snapshot_btn);
        snapshotImage = rootView.findViewById(R.id.snapshot);

        hintBox = rootView.findViewById(R.id.hint_box);
        hintBox.setVisibility(View.GONE);
        hintText = rootView.findViewById(R.id.hint_tv);

        dummyStreamButton = rootView.findViewById(R.id.dummy_stream_btn);
        dummySnapshotButton = rootView.findViewById(R.id.dummy_snapshot_btn);

        leftMenuLayout = rootView.findViewById(R.id.left_menue_layout);
        torchBox = rootView.findViewById(R.id.torch_box);
        torchBox.setOnClickListener(this::onTorchClicked);

        flashLight = rootView.findViewById(R.id.flash_light);
        flashLight.setOnClickListener(this::onFlashLightClicked);

        gaugeButtonBox = rootView.findViewById(R.id.gauge_btn);
        gaugeButton = rootView.findViewById(R.id.gauge);
        pitchGaugeView = rootView.findViewById(R.id.pitch_gauge_view);
        final TextView gaugeDescription = rootView.findViewById(R.id.pitch_gauge_description);
        CommonUtils.setTextNormalSize(gaugeDescription, R.dimen.pitch_gauge_description_text_size);

        pitchGaugeValue = rootView.findViewById(R.id.pitch_gauge_value);
        pitchGaugeValueDecimal = rootView.findViewById(R.id.pitch_gauge_value_decimal);
        pitchGaugeDegree = rootView.findViewById(R.id.pitch_gauge_degree);
        pitchGaugeModeGroup = rootView.findViewById(R.id.pitch_gauge_mode_group);
        pitchGaugeStandardButton = rootView.findViewById(R.id.pitch_gauge_mode_standard);
        pitchGaugeMetricButton = rootView.findViewById(R.id.pitch_gauge_mode_metric);

        pitchGaugeStandardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.pxNotScaledByDimension(R.dimen.pitch_gauge_button_text_size));
        pitchGaugeMetricButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.pxNotScaledByDimension(R.dimen.pitch_gauge_button_text_size));

        final View headerSdk3 = rootView.findViewById(R.id.view_pro3_top_bar);
        headerSdk3.setVisibility(View.VISIBLE);
    }

    private void setupPitchGauge() {
        // With the pitch gauge feature on, the torch box is replaced by the left menu. The gauge
        // button's visibility is then left to the stream config.
        if (CommonSingleton.getInstance().getLvgConf().isEnablePitchGaugeFeature()) {
            torchBox.setVisibility(View.GONE);
            leftMenuLayout.setVisibility(View.VISIBLE);
        }
        if (CommonSingleton.getInstance().getLvgConf().isEnablePitchGaugeFeature()) {
            gaugeButtonBox.setVisibility(getStreamConfig2().getPitchGaugeVisibility());
        }

        final RadioButton checked;
        if (CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric()) {
            checked = pitchGaugeMetricButton;
        } else {
            checked = pitchGaugeStandardButton;
        }
        // The radio selection is restored from the stored unit setting before the change listener
        // is attached, so the initial check does not write the setting back.
        checked.setChecked(true);

        // This click listener toggles the stored unit. Checked changes are handled separately by
        // onPitchModeChanged, which sets the value explicitly.
        pitchGaugeModeGroup.setOnClickListener(v -> CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(!CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric()));

        pitchGaugeModeGroup.setOnCheckedChangeListener(this::onPitchModeChanged);
    }

    private void applyPhotoButtonBackground() {
        if (getStreamConfig2().isPhotoButtonBackgroundEnabled()) {
            snapshotButton.setBackground(getAppContext().getDrawable(R.drawable.bg_camera_selector));
        }
    }

    private void setupProfileAndSpeedTest() {

        speedTestButton.setVisibility(getStreamConfig2().getSpeedTestVisibility());
        if (speedTestButton.getVisibility() == View.GONE) {
            avatarSeparator.setVisibility(View.GONE);
        }
        // The avatar is hidden and the ticket or config title is shown instead when there is no
        // user profile or the app is offline.
        if (getStreamConfig2().getUserProfile() == null || (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE)) {
            avatarLayout.setVisibility(View.GONE);
            customerNameText.setVisibility(View.VISIBLE);
            setTitleText(customerNameText);
        } else {
            ImageUtils.loadSmallUserAvatar(customerAvatar, getStreamConfig2().getUserProfile(), R.drawable.ic_user_vector, R.drawable.ic_user_vector);
            customerNameText.setText(TextFormatterUtils.userProfileDisplayedShortName(getStreamConfig2().getUserProfile()));
        }

        customerNameText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        customerNameText.setSingleLine(true);
        customerNameText.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setTitleText(TextView titleTextView) {
        final Claims ticket = Claims.getSelectedCurrentTicket();
        // A config title takes precedence over the ticket name. If both are missing, the view
        // keeps its existing text.
        if ((ticket != null) && TextUtils.isEmpty(getStreamConfig2().getTitle())) {
            titleTextView.setText(TextFormatterUtils.ticketName(ticket));
        } else if (!TextUtils.isEmpty(getStreamConfig2().getTitle())) {
            titleTextView.setText(getStreamConfig2().getTitle());
        }
    }


    private void setBackLabel(String label) {
        // Labels are passed through maxLength with a limit of 8 characters before being shown on
        // the back button.
        final String displayLabel = TextFormatterUtils.maxLength(label, 8);
        backText.setText(displayLabel);
    }

    private void applyBackButtonLabel() {
        if (CommonSingleton.getInstance().getLvgConf().isRenameBackButtonEnabled()) {
            String backButtonText = CommonSingleton.getInstance().getServerSetting().getBackButtonLabel();
            Claims ticket = Claims.getSelectedCurrentTicket();
            // A non-empty ticket-specific label overrides the server-wide back button label. An
            // empty result leaves the default text in place.
            if (ticket != null && !android.text.TextUtils.isEmpty(ticket.getBackButtonLabel())) {
                backButtonText = ticket.getBackButtonLabel();
            }
            if (!TextUtils.isEmpty(backButtonText)) {
                setBackLabel(backButtonText);
            }
        }
    }

    private void checkArSupport(View rootView) {
        View measurementBoxView = rootView.findViewById(R.id.measurement_box);
        if (measurementBoxView == null) {
            return;
        }
        // AR support is checked asynchronously; the result callback sets the measurement button
        // visibility. If the layout has no measurement box, the check is skipped.
        ArStarter.checkDeviceSupportAr(result -> updatePremiumButtonVisibility(measurementBoxView, result));
    }

    private void updatePremiumButtonVisibility(View measurementBoxView, Boolean result) {
        int resultModifier = View.GONE;

        if ((result != null && result)) {
            final boolean serverIsMeasurementsEnabled = CommonSingleton.getInstance().getServerSetting().isMeasurementsEnabled();
            final Claims selectedCurrentTicket = Claims.getSelectedCurrentTicket();
            // Local tickets and the no-ticket case follow the server setting. Synced tickets carry
            // their own measurements flag.
            final boolean displayMeasure = (selectedCurrentTicket == null || selectedCurrentTicket.isLocal())
                    ? serverIsMeasurementsEnabled
                    : selectedCurrentTicket.isMeasurementsEnabled();

            if (displayMeasure) {
                // The measurement button stays hidden while photos are being taken as attachments,
                // even when measurements are enabled.
                resultModifier = (getStreamConfig2().isTakePhotoAsAttachment()) ? View.GONE : View.VISIBLE;
                measurementBoxView.setVisibility(resultModifier);
                measurementBoxView.setOnClickListener(this::onMeasurementClicked);
            }
        }
        // Every path ends here, so the box is hidden unless AR is supported, measurements are
        // allowed, and photo-as-attachment is off. A null result counts as unsupported.
        measurementBoxView.setVisibility(resultModifier);
    }

    private void bindClickListeners(AppCompatActivity activity) {
        streamButton.setOnClickListener(view -> onStreamClicked(activity, view));
        backButton.setOnClickListener(view -> onBackClicked(view));
        snapshotButton.setOnClickListener(view -> onSnapshotClicked(view));
        hintBox.setOnClickListener(view -> onHintDismissed(view));
        gaugeButton.setOnClickListener(new PitchGaugeClickListener(this));
        hangUpBox.setOnClickListener(view -> onHangUpClicked(view));
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setRotateWarningVisible(boolean visible) {
        if (rotateScreenWarning != null) {
            rotateScreenWarning.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    private void toggleFlash() {
        setFlashActivated(!(flashOn));
        if (callbacks != null) {
            callbacks.onFlashButtonChecked(flashOn);
        }
    }

    public void setSnapshotState(SnapshotState snapshotState) {
        snapshotImage.setImageResource(snapshotState.iconRes);
        snapshotImage.setEnabled(snapshotState.enabled);
        snapshotButton.setClickable(snapshotState.enabled);
    }

    public void setFlashActivated(boolean activated) {
        torchBox.setActivated(activated);
        flashLight.setActivated(activated);
        // flashOn mirrors the activated state of both flash views. toggleFlash reads it after this
        // call to report the new state.
        if (flashOn != activated) {
            flashOn = activated;
        }
    }

    private void hideHintBox() {
        hintBox.setVisibility(View.GONE);
    }

    public void showHangUpBox() {
        hangUpBox.setVisibility(View.VISIBLE);
    }

    public void hideHangUpBox() {
        hangUpBox.setVisibility(View.GONE);
    }

    /**
     * The visibility always follows display. A null or empty message keeps the previous text
     * rather than clearing it.
     */
    public void setMessage(boolean display, String message) {
        messageBox.setVisibility(display ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        messageBox.setText(message);
    }

    public void updateRotation(int rotation) {
        if (rotateScreenWarning != null) {
            // The rotation warning is shown, rotated to match, only when the helper returns 90 or
            // 270. Any other value hides it.
            int portrait = CommonUtils.isPortrait(rotation);

            if ((portrait == 90) || (portrait == 270)) {
                rotateScreenWarning.setRotation(portrait);
                setRotateWarningVisible(true);
            } else {
                setRotateWarningVisible(false);
            }
        }

    }

    public void showTimerBox() {
        timerBox.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.ONLINE_MODE) {
            demoCodeBox.setVisibility(View.VISIBLE);
            demoCodeText.setVisibility(View.VISIBLE);
        } else {
            demoCodeBox.setVisibility(View.INVISIBLE);
            demoCodeText.setVisibility(View.INVISIBLE);
        }

        // The mic icon is hidden by default. It switches to the mobile icon during a call, and it
        // is shown in offline mode too.
        audioStatusImage.setVisibility(View.GONE);
        audioStatusImage.setImageResource(R.drawable.ic_mic);
        if (CommonSingleton.getInstance().isCall()) {
            audioStatusImage.setVisibility(View.VISIBLE);
            audioStatusImage.setImageResource(R.drawable.ic_mobile);
        }
        if (CommonSingleton.getInstance().getAppWorkStatus() == WorkStatus.OFFLINE_MODE) {
            audioStatusImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When visible is true, the real stream and snapshot buttons are swapped for their dummy
     * placeholders; the dummy stream button follows the config's visibility.
     */
    public void updateButtonsVisibility(boolean visible) {
        streamButton.setVisibility(visible ? View.GONE : getStreamConfig2().getStartStreamVisibility());
        snapshotButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        dummyStreamButton.setVisibility(visible ? getStreamConfig2().getStartStreamVisibility() : View.GONE);
        dummySnapshotButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimerAndDemoCode(String timerValue, String demoCode) {
        timerText.setText(timerValue);
        if (demoCode != null) {
            demoCodeText.setText(demoCode);
        }
    }

    public void hideTimerBox() {
        timerBox.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        demoCodeBox.setVisibility(View.INVISIBLE);
        demoCodeText.setVisibility(View.INVISIBLE);
    }

    public void setStreamActivated(boolean activated) {
        streamButton.setActivated(activated);
        streamButton.setBackgroundResource(activated ?
                R.drawable.camera_on_bg_selector : R.drawable.bg_camera_selector);
    }

    /**
     * The battery warning applies only while not charging. A critical level swaps the real buttons
     * for the dummies, and the stream button is deactivated unless recording is in progress.
     */
    public void updateBatteryState() {
        final boolean isCharging = CommonSingleton.getInstance().isBatteryCharging();
        if (!isCharging) {
            final boolean isLowBattery = BatteryChargerManager.isLow();
            final boolean isLowCriticalBattery = BatteryChargerManager.isCritical();
            batteryWarning.setVisibility(isLowBattery ? View.VISIBLE : View.GONE);
            batteryWarning.setText(isLowCriticalBattery ? R.string.lvgLowBatteryCritical : R.string.lvgLowBatteryWarning);
            if (!CommonSingleton.getInstance().isRecording()) {
                setStreamActivated(false);
            }
            updateButtonsVisibility(isLowCriticalBattery);
        } else {
            batteryWarning.setVisibility(View.GONE);
            updateButtonsVisibility(false);
        }
    }

    private void onSnapshotClicked(View view) {
        if (callbacks != null) {
            callbacks.onSnapshotButtonClicked();
        }
    }

    private void onHangUpClicked(View view) {
        VoipController.callDrop();
        AuditMobileConnectivityLog.stopVOIPCall();
        // Only application type 5 also stops VoIP globally. With config flag 1 it then leaves the
        // screen through the back callback.
        if (5 == ApplicationType.getApplicationType()) {
            VoipController.globalStop();

            if (getStreamConfig2().isContainFlag(1)) {
                if (callbacks != null) {
                    callbacks.onBackButtonClicked();
                }
            }
        }
    }

    private void onHintDismissed(View view) {
        hideHintBox();
        CommonSingleton.getInstance().getAppSetting().setHintSeen(true);
    }

    private void onTorchClicked(View view) {
        toggleFlash();
    }

    private void onFlashLightClicked(View view) {
        toggleFlash();
    }

    private void onMeasurementClicked(View view) {
        if (clickListener != null) {
            // While recording, a flag asks for the stream to be restarted after AR measurement.
            // Nothing happens without a registered click listener.
            final boolean isRecordStartedManually = CommonSingleton.getInstance().isRecording();
            if (isRecordStartedManually) {
                CommonSingleton.getInstance().setNeedStartStreamForAR(true);

            }
            clickListener.onClick(view);
        }
    }

    private void onBackClicked(View view) {
        if (callbacks != null) {
            callbacks.onBackButtonClicked();
        }
    }

    private void onStreamClicked(AppCompatActivity activity, View view) {
        // Streaming is refused, with an error dialog, when free storage is below the device limit.
        // No state changes in that case.
        if (!StorageUtils.checkDeviceLowMemoryLimit()) {
            LvgDialogs.showErrorAlert(activity, "DeviceMemoryLimit", "",
                    LvgApplication.toString(R.string.lack_free_space), null);
            return;
        }
        setSnapshotState(SnapshotState.DISABLE);
        CommonSingleton.getInstance().getAppSetting().setHintSeen(true);
        hideHintBox();
        // The button's activated state is flipped first, and the new state is what the callback
        // receives.
        streamButton.setActivated(!streamButton.isActivated());
        if (CommonSingleton.getInstance().isRecording()) {
            // Stopping a recording through this button is marked as manual.
            CommonSingleton.getInstance().setManualStoppedRecord(true);
        }
        if (callbacks != null) {
            callbacks.onStreamButtonClicked(streamButton.isActivated());
        }
    }

    private void updateHintText() {
        String message;
        if (LibraryVariants.PRO == CommonSingleton.getInstance().getAppType() && WorkStatus.OFFLINE_MODE == CommonSingleton.getInstance().getAppWorkStatus()) {
            message = LvgApplication.getContext().getString(R.string.click_orange_camera_record);
        } else {
            message = LvgApplication.getContext().getString(R.string.click_orange_camera);
        }
        hintText.setText(message);
        // The hint box follows the start-stream button visibility, so it is not shown when
        // streaming cannot be started.
        hintBox.setVisibility(getStreamConfig2().getStartStreamVisibility());
    }

    private void updatePitch(final float pitch) {
        pitchGaugeDegree.setVisibility(View.VISIBLE);

        float final_pitch = pitch;
        if (!CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric()) {
            // Non-metric mode shows rise per 12 units of run, not degrees: 12 * tan(pitch).
            // Example: a 30° pitch gives 12 * 0.577 = 6.93, shown as "6." and "9". The degree sign
            // is hidden because the value is no longer an angle.
            final double TO_RAD = (Math.PI / 180);
            final double _12_INCH = 12;
            double val = _12_INCH * Math.tan(TO_RAD * final_pitch);
            final_pitch = (float) val;
            pitchGaugeDegree.setVisibility(View.INVISIBLE);
        }

        // The value is split into an integer part and one rounded decimal digit. Casting truncates
        // toward zero, so -2.36 gives before = -2 and after = round(-0.36 * 10) = -4, shown
        // through abs as "2." and "4". The sign is never displayed.
        int before = (int) final_pitch;
        // A fraction of .95 or more rounds to 10, so the decimal field can show "10" (2.97 gives
        // "2." and "10").
        int after = Math.abs(Math.round((final_pitch - before) * 10));
        pitchGaugeValue.setText(String.format(Locale.US, "%s%s", String.valueOf(Math.abs(before)), "."));
        pitchGaugeValueDecimal.setText(String.valueOf(after));
    }


    @NonNull
    private StreamActivityConf getStreamConfig2() {
        StreamActivityConf conf = new StreamActivityConf();
        if (this.callbacks != null && this.callbacks.getStreamConfig() != null) {
            conf = this.callbacks.getStreamConfig();
        }
        return conf;
    }

    @NonNull
    private Context getAppContext() {
        return LvgApplication.getContext();
    }


    private void onPitchModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.pitch_gauge_mode_standard) {
            CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(false);
            pitchGaugeStandardButton.setChecked(true);
        } else if (checkedId == R.id.pitch_gauge_mode_metric) {
            CommonSingleton.getInstance().getAppSetting().setPitchGaugeMetric(true);
            pitchGaugeMetricButton.setChecked(true);
        }
    }

    private static class PitchGaugeClickListener implements View.OnClickListener {

        private Camera2View cameraView;

        public PitchGaugeClickListener(Camera2View cameraView) {
            this.cameraView = cameraView;
        }

        @Override
        public void onClick(View v) {
            // The metric button is synced with the stored setting before toggling the gauge.
            cameraView.pitchGaugeMetricButton.setChecked(CommonSingleton.getInstance().getAppSetting().isPitchGaugeMetric());
            final boolean showState = !CommonSingleton.getInstance().isPitchGauge();

            // The event carries the new state, computed before the singleton flag is flipped
            // below.
            EventBus.getDefault().post(new PitchGaugeEvent(showState));
            if (!CommonSingleton.getInstance().isPitchGauge()) {
                // switch on
                cameraView.gaugeButton.setActivated(true);
                CommonSingleton.getInstance().setIsPitchGauge(true);
                cameraView.pitchGaugeView.setVisibility(View.VISIBLE);
                // The rotation warning is hidden while the gauge is open. It reappears only on a
                // later rotation update.
                cameraView.rotateScreenWarning.setVisibility(View.GONE);
                LvgSensorManager.getInstance(cameraView.getAppContext()).onResume(); // re-register sensor listener
            } else {
                // switch off
                CommonSingleton.getInstance().setIsPitchGauge(false);
                cameraView.gaugeButton.setActivated(false);
                cameraView.pitchGaugeView.setVisibility(View.GONE);
                LvgSensorManager.getInstance(cameraView.getAppContext()).onPause();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // The sensor callback is rebound on every resume. Sensors are restarted only if the gauge
        // was left open.
        LvgSensorManager.getInstance(getAppContext()).sensorUtilEvents = this::updatePitch;
        if (CommonSingleton.getInstance().isPitchGauge()) {
            LvgSensorManager.getInstance(getAppContext()).onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
    }

    public interface CameraCallbacks {

        void onSnapshotButtonClicked();

        void onStreamButtonClicked(boolean activated);

        void onBackButtonClicked();

        void onFlashButtonChecked(boolean state);
        StreamActivityConf getStreamConfig();
    }

}
