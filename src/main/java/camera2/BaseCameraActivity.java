/*
 * Abstract camera screen that hosts a CameraFragment, turns snapshot requests into saved photo
 * files registered for upload, and passes UI updates, battery events and orientation changes to
 * subclass hooks. onCreate adds the fragment only on a fresh start, reads the stream configuration
 * from the intent and starts a RotationListener; onStart then registers this activity as the
 * fragment's record listener. A snapshot takes one of two paths, chosen by the configuration's
 * attachment flag: a background thread grabs the preview bitmap, or the fragment's takePicture
 * callback delivers bytes. Both paths increment the shared photo count, save a full file and a
 * preview, and post result events. onStop records an idle start time that onStart checks on
 * return, and onBackPressed hands the stream result either to the caller or to the class set
 * through setReturnActivity.
 */
package camera2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.IdRes;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.LvgBaseActivity;
import com.zalrotia.sdk.activities.LvgBasePermissionActivity;
import com.zalrotia.sdk.activities.LvgDummyActivity;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.PhoneEventHelper;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.managers.BatteryChargerManager;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.LvgSensorManager;
import com.zalrotia.sdk.utils.PermissionUtil;
import com.zalrotia.sdk.utils.StorageUtils;
import com.zalrotia.sdk2.R;

import com.google.common.base.MoreObjects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseCameraActivity extends LvgBaseActivity implements CameraFragment.CameraCallback, PhoneEventHelper.IPhoneCallbackEvent {

    public static final int BLOCK_SNAPSHOT_DELAY_SECONDS = 1;
    /**
     * Key under which conf is saved in onSaveInstanceState and read back in restoreBundle.
     */
    public static final String BUNDLE_STREAM_CONFIG = "BUNDLE_STREAM_CONFIG";
    private static final String TAG = BaseCameraActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and outlives a single activity; onBackPressed
     * clears it after one use.
     */
    private static Class returnActivity;


    /**
     * Set only by getCameraFragment, which onCreate calls only on a fresh start; after recreation
     * from saved state it stays null and onStart finishes the activity.
     */
    private CameraFragment mCameraFragment;
    protected StreamActivityConf conf;
    private RotationListener orientationListener;


    private long lastPhotoTime;

    /**
     * Set in onStop and cleared in onStart, so the idle check runs only when the activity returns
     * from the stopped state, not on first start.
     */
    private boolean checkIdleTime = false;


    /**
     * Ties a PhoneEventHelper to the lifecycle with this activity as its callback, so phone state
     * changes reach cellPhoneChangeState.
     */
    @Override
    protected void addEventObserver(Lifecycle lifecycle) {
        PhoneEventHelper phoneEventHelper = new PhoneEventHelper();
        phoneEventHelper.setCallbackActivity(this);
        lifecycle.addObserver(phoneEventHelper);
    }

    public void takeSnapshot(SnapshotCallback snapshotCallback) {
        mCameraFragment.takePicture(snapshotCallback);
    }

    /**
     * Checks free space first and shows an error dialog instead of taking a photo when that check
     * fails. When the attachment flag is true, the preview frame is captured on a new thread;
     * otherwise the fragment is asked for a picture.
     */
    public void takeSnapshotIfGranted(@Nullable  String description) {
        Log.d(TAG, "taking snapshot!");

        if (!StorageUtils.checkDeviceLowMemoryLimit()) {
            LvgDialogs.showErrorAlert(this, "DeviceMemoryLimit", "", getString(R.string.lack_free_space), null);
            return;
        }

        boolean isSavePhotoAsEvidence = conf.isTakePhotoAsAttachment();

        if (isSavePhotoAsEvidence) {
            new Thread(() -> saveSnapshotAsEvidence(description)).start();

        } else {
            EventUpdateUI.postTakeSnapshot();
            boolean temp = (conf != null) && conf.isTakePhotoAsAttachment();
            // Copied into a final local so the lambda can still read it when the fragment calls
            // back later.
            final boolean isSavePhotoAsEvidence1 = temp;

            takeSnapshot((photoBytes, timestamp) -> savePhotoFromBytes(isSavePhotoAsEvidence1, description, photoBytes, timestamp));
        }
    }


    /**
     * Runs on the thread started in takeSnapshotIfGranted. getBitmap copies the current preview
     * frame, and createBitmap with the view's transform applies the rotation and scaling shown on
     * screen. A separate copy is kept for the preview file.
     */
    private void saveSnapshotAsEvidence(@Nullable  String description) {
        EventUpdateUI.postTakeSnapshot();

        TextureView textureView = this.mCameraFragment.getTextureView();

        Bitmap bitmap = textureView.getBitmap();
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), textureView.getTransform(null), true);
        Bitmap previewBitmap = rotated.copy(rotated.getConfig(), rotated.isMutable());

        // Reuses the shared result when one exists; a new object created here is not handed to
        // CommonSingleton in this method.
        StreamActivityResult streamActivityResult = CommonSingleton.getInstance().getStreamActivityResult() == null
                ? new StreamActivityResult() : CommonSingleton.getInstance().getStreamActivityResult();
        streamActivityResult.incPhotoCount();
        CommonSingleton.getInstance().startOfflineDemonstration(Claims.getSelectedCurrentTicket());

        String fileName = PhotoHelper.saveSnapshotFile(this, rotated);
        String fileNamePreview = PhotoHelper.saveSnapshotFilePreview(previewBitmap);

        // A null name means the full-size save failed: an error is posted and no upload record is
        // made. The preview name is passed on as it is.
        if (fileName == null) {
            EventUpdateUI.postSaveSnapshotError();
            return;
        }

        boolean isSavePhotoAsEvidence = false;

        if (conf != null) {
            isSavePhotoAsEvidence = conf.isTakePhotoAsAttachment();
        }
        // The upload type is 2 when the attachment flag is set and 1 otherwise. No timestamp is
        // passed on this path, unlike savePhotoFromBytes.
        UploadFiles.savePhotoAsUploadFile(fileName, isSavePhotoAsEvidence ? 2 : 1, fileNamePreview, description,null, null,null);
        EventUpdateUI.postTakeSnapshotResult(true);
    }

    /**
     * Called from the SnapshotCallback, on whatever thread the fragment uses for it. Both the full
     * file and the preview must save; if either name is null, an error event is posted and no
     * upload record is written.
     */
    private void savePhotoFromBytes(boolean isSavePhotoAsEvidence, @Nullable  String description, byte[] photoBytes, Long timestamp) {

        StreamActivityResult streamActivityResult = CommonSingleton.getInstance().getStreamActivityResult() == null
                ? new StreamActivityResult() : CommonSingleton.getInstance().getStreamActivityResult();
        boolean isSavePhotoAsEvidence_L = isSavePhotoAsEvidence;
        streamActivityResult.incPhotoCount();
        CommonSingleton.getInstance().startOfflineDemonstration(Claims.getSelectedCurrentTicket());

        String fileName = PhotoHelper.saveSnapshotFile(this, photoBytes);
        String fileNamePreview = PhotoHelper.saveSnapshotFilePreview(photoBytes);
        if (fileName == null) {
            EventUpdateUI.postSaveSnapshotError();
            return;
        }
        if (fileNamePreview == null) {
            EventUpdateUI.postSaveSnapshotError();
            return;
        }
        // Passes the timestamp delivered with the picture bytes.
        UploadFiles.savePhotoAsUploadFile(fileName, isSavePhotoAsEvidence_L ? 2 : 1, fileNamePreview, description, timestamp, null, null );
        EventUpdateUI.postTakeSnapshotResult(true);

    }

    public void startRecording() {
        mCameraFragment.startRecording();
    }

    /**
     * Resumes the fragment's preview rather than calling a stop method, and does nothing when no
     * fragment was created.
     */
    public void stopRecording() {
        if (mCameraFragment != null) {
            mCameraFragment.resumePreview();
        }
    }

    /**
     * Each call creates a new fragment and overwrites the field, so only the instance from the
     * latest call is driven by this activity.
     */
    protected CameraFragment getCameraFragment() {
        mCameraFragment = CameraFragment.newInstance();
        return mCameraFragment;
    }

    protected void setFlashEnabled(boolean enable) {
        mCameraFragment.setFlashEnabled(enable);
    }

    protected boolean isFlashSupported() {
        return mCameraFragment.flashSupported;
    }

    /**
     * Subclasses may override this; a value of zero makes onCreate call finish.
     */
    @IdRes
    protected int obtainFrameId() {
        return R.id.frame;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // finish() does not return early, so setContentView below still runs with the same layout
        // id.
        if (obtainResLayout() == 0 || obtainFrameId() == 0) {
            finish();
        }

        setContentView(obtainResLayout());

        // On recreation the fragment manager restores the earlier fragment itself, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(obtainFrameId(), getCameraFragment(), TAG)
                    .commit();
        }
        getLifecycle().addObserver(new BatteryChargerManager());
        conf = StreamActivityConf.getFromIntent(getIntent());

        // Delivers orientation updates at the UI sensor rate to
        // RotationListener.onOrientationChanged.
        orientationListener = new RotationListener(this, SensorManager.SENSOR_DELAY_UI);
        orientationListener.enable();
    }


    @Override
    protected void onPause() {
        // Pauses the fragment and the sensors, then asks LvgUploadJobService to start at once,
        // tagged with this class name.
        mCameraFragment.onPause();
        LvgSensorManager.getInstance(this.getApplicationContext()).onPause();
        LvgUploadJobService.startImmediately(TAG);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Permissions are rechecked after every resume; if any are missing, the permission screen
        // opens.
        if (!PermissionUtil.checkPermissions(this, LvgConf.permissions)) {
            LvgBasePermissionActivity.starter(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Example: onStop sets the flag and the idle start time; on return, if CameraController
        // reports the idle time expired, claim selection opens and this screen finishes.
        if (this.checkIdleTime && CameraController.isIdleTimeExpired()) {
            StartSelectClaimActivity.start(this);
            finish();
            return;
        }

        this.checkIdleTime = false;

        if (mCameraFragment == null) {
            finish();
            return;
        }
        mCameraFragment.setRecordListener(this);
    }

    @Override
    protected void onStop() {
        this.checkIdleTime = true;
        // Wall-clock milliseconds, read later through CameraController.isIdleTimeExpired.
        CommonSingleton.getInstance().getAppSetting().setIdleStartTime(System.currentTimeMillis());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disabling before the reference is dropped stops orientation callbacks from reaching a
        // destroyed activity.
        orientationListener.disable();
        orientationListener = null;
        LvgSensorManager.getInstance(this.getApplicationContext()).onDestroy();
        // Clears the event hook on the shared sensor singleton so it no longer holds this screen's
        // listeners.
        LvgSensorManager.getInstance(this.getApplicationContext()).sensorUtilEvents = null;
        CommonSingleton.getInstance().setNeedChooseDemoFlow(false);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(@Nullable  Bundle savedInstanceState) {
        // Runs before super, so a configuration from the bundle is attached to the intent before
        // the framework restores the rest.
        restoreBundle(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@Nullable Bundle outState) {
        if (conf != null) {
            outState.putSerializable(BUNDLE_STREAM_CONFIG, conf);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * When the intent holds no configuration but the bundle does, the bundle's copy is attached to
     * the intent; conf itself keeps the value read from the intent.
     */
    private void restoreBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            conf = StreamActivityConf.getFromIntent(getIntent());
            StreamActivityConf confFromBundle = (StreamActivityConf) savedInstanceState.getSerializable(BUNDLE_STREAM_CONFIG);
            if (conf == null && confFromBundle != null) {
                confFromBundle.attachToIntent(getIntent());
            }
        }
    }

    @LayoutRes
    protected int obtainResLayout() {
        return R.layout.activity_camera2_default_layout;
    }

    protected void cancelRecordingAfterPause() {
        mCameraFragment.resetStreamState();
    }

    public static void setReturnActivity(Class returnActivity) {
        BaseCameraActivity.returnActivity = returnActivity;
    }

    /**
     * The dialog appears only when a preview surface exists and the activity is RESUMED; ok calls
     * resumeRecordingAfterPause, and cancel resets the fragment's stream state.
     */
    @Override
    public void onCameraOpened(boolean PREVIEW_SURFACE_EXIST) {
        if (PREVIEW_SURFACE_EXIST && (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)) {
            LvgDialogs.showResumeRecordingDialog(this, "resume_recording", new LvgDialogs.OnOkAndCancel() {
                @Override
                public void cancel() {
                    cancelRecordingAfterPause();
                }

                @Override
                public void ok() {
                    resumeRecordingAfterPause();
                }
            });
        }
    }

    protected abstract void resumeRecordingAfterPause();


    /**
     * Acts only on states 0, 4 and 5 while a recording is running; any other state is ignored.
     */
    @Override
    public void cellPhoneChangeState(int state) {
        // Leave the stream screen when the phone state changes while recording
        if (CommonSingleton.getInstance().isRecording() && (state == 0 || state == 4 || state == 5)) {
            LvgDummyActivity.starter(this);
        }
    }

    /**
     * EventBus delivers on the main thread, so subclass UI handlers are safe to touch views even
     * when events are posted from the snapshot thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI event) {
        handleEventUpdateUI(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryEvent(BatteryEvent event) {
        processBatteryEvent();
    }

    protected abstract void handleEventUpdateUI(@Nullable EventUpdateUI event);

    protected abstract void processBatteryEvent();

    protected abstract void setRotationWarningForSdk2(int orientation);

    protected abstract void setRotationWarningForSdk3(int orientation);

    @Override
    public void onBackPressed() {
        CommonSingleton.getInstance().clearOfflineDemonstration();
        mCameraFragment.discardPendingRecord();
        // Falls back to a fresh default result when none is stored.
        StreamActivityResult streamActivityResult = MoreObjects.firstNonNull(CommonSingleton.getInstance().getStreamActivityResult(), new StreamActivityResult());
        setResult(streamActivityResult.getResultForActivity());
        // With no return class set, normal back handling runs. Otherwise that class is started
        // with the result in its intent, and the static field is cleared so a later screen does
        // not reuse it.
        if (returnActivity == null) {
            super.onBackPressed();
        } else {
            Intent returnIntent = streamActivityResult.putResultToIntent(new Intent(getApplicationContext(), returnActivity));
            startActivity(returnIntent);
            returnActivity = null;
            finish();
        }
    }

    /**
     * Declared static, so it holds the activity only through its explicit field.
     */
    private static class RotationListener extends OrientationEventListener {

        private BaseCameraActivity activity;

        private RotationListener(BaseCameraActivity activity, int rate) {
            super(activity, rate);
            this.activity = activity;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // While the pitch gauge is active, rotation warnings are suppressed.
            if (CommonSingleton.getInstance().isPitchGauge()) {
                return;
            }

            // Requires conf and its SDK type to be set; any type outside the three cases throws.
            switch (activity.conf.getStreamSdkType()) {
                case SDK2_BASE_STREAM:
                case SDK2_STREAM:
                    activity.setRotationWarningForSdk2(orientation);
                    break;
                case SDK3_STREAM:
                    activity.setRotationWarningForSdk3(orientation);
                    break;
                default:
                    throw new RuntimeException("Stream activity configuration: StreamSdkType must set ");
            }


        }
    }


    /**
     * Receives the picture bytes and their timestamp from CameraFragment.takePicture.
     */
    public interface SnapshotCallback {
        void onSnapshot(byte[] photoBytes, Long timestamp);
    }

}
