package camera2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.FileNameHelper;
import com.zalrotia.sdk.helpers.online.AudioStatusEnum;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.ValidateFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Back camera of the offline camera screen (camera2): preview in a TextureView, JPEG snapshots
 * and video recording to a local file that becomes an upload file. A recording cut by a pause is
 * saved, and the screen is asked whether to record again when the camera reopens.
 */
public class CameraFragment extends Fragment {

    private static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * Recordings end after 60 minutes, like streams.
     */
    private static final int MAX_RECORD_MINUTES = 60;
    private static final int VIDEO_BITRATE = 3_000_000;
    private static final int VIDEO_FPS = 30;
    private static final int AUDIO_BITRATE = 64_000;
    private static final int AUDIO_SAMPLE_RATE = 44_100;
    /**
     * Video is capped at 1280x720. The preview then takes the largest size up to 1920x1080 with
     * the same aspect as the video.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 720;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * All three callbacks are delivered on the main thread.
     */
    public interface CameraCallback {
        /**
         * @param PREVIEW_SURFACE_EXIST true when the camera reopened on an existing preview after a
         *                              pause that ended a recording
         */
        void onCameraOpened(boolean PREVIEW_SURFACE_EXIST);

        void onRecordStarted();

        void onRecordStopped();
    }

    /**
     * False until setUpCameraOutputs has read the chosen camera's characteristics.
     */
    public boolean flashSupported = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    private String cameraId;
    private Size previewSize;
    private Size videoSize;
    private int sensorOrientation;

    private CameraCallback recordListener;
    private BaseCameraActivity.SnapshotCallback pendingSnapshot;
    private boolean isFlashEnabled;
    /**
     * Becomes true only after mediaRecorder.start succeeded, in onRecordingStarted. Cleared first
     * thing in stopRecordingVideo.
     */
    private boolean isRecording;
    /**
     * Set on the first open and never cleared, so the first open of the screen never offers a
     * resume.
     */
    private boolean isPreviewSurfaceCreated;
    /**
     * Set by onPause while recording. Cleared by startRecording, resetStreamState and
     * discardPendingRecord.
     */
    private boolean isRecordInterrupted;
    private File videoFile;
    private UploadFiles videoUploadFile;
    private final TimerManager timerManager = new TimerManager();

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
            // Read before the flag is set below, so only a reopen can ask for a resume.
            boolean resumeAsked = isPreviewSurfaceCreated && isRecordInterrupted;
            isPreviewSurfaceCreated = true;
            // The listener is called on the main thread; the state callback itself runs on the
            // background thread.
            mainHandler.post(() -> {
                if (recordListener != null) {
                    recordListener.onCameraOpened(resumeAsked);
                }
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            // Cleared so a later openCamera, which returns early while a device is held, can open
            // again.
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public CameraFragment() {
        // Timer ticks drive the duration display and the 60-minute limit.
        timerManager.setOnTimer(this::onTimer);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        textureView = new TextureView(inflater.getContext());
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must come before openCamera, since the camera callbacks are delivered on
        // backgroundHandler.
        startBackgroundThread();
        // After a pause the surface is often still there and the listener would not fire again, so
        // the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Also called by the activity before its own pause, so a second call finds everything closed.
     * A running recording is saved and remembered as interrupted.
     */
    @Override
    public void onPause() {
        if (isRecording) {
            // Set before stopping, so the next onOpened asks whether to record again.
            isRecordInterrupted = true;
            stopRecordingVideo();
        }
        // The camera is closed while the background thread still runs. quitSafely then lets queued
        // callbacks finish.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setRecordListener(CameraCallback recordListener) {
        this.recordListener = recordListener;
    }

    //region snapshot

    /**
     * Takes a JPEG; the callback gets it on the main thread with the id of the video being
     * recorded, which links the photo to that video. A camera that is not ready reports a save
     * error.
     */
    public void takePicture(BaseCameraActivity.SnapshotCallback callback) {
        if (cameraDevice == null || captureSession == null || imageReader == null) {
            EventUpdateUI.postSaveSnapshotError();
            return;
        }
        try {
            // Only one snapshot can be pending. A second call before the image arrives replaces
            // the callback, and the first one never hears back.
            pendingSnapshot = callback;
            // While recording, the video snapshot template fits the capture into the running
            // record session.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(isRecording
                    ? CameraDevice.TEMPLATE_VIDEO_SNAPSHOT : CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The torch setting is reused, so the flash stays lit rather than firing once.
            builder.set(CaptureRequest.FLASH_MODE, isFlashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // Same rotation as the video's orientation hint.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getRecordOrientation());
            // No capture callback is used. The JPEG arrives through onImageAvailable on the
            // background thread.
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "takePicture failed: " + e.getMessage());
            pendingSnapshot = null;
            EventUpdateUI.postSaveSnapshotError();
        }
    }

    private void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        // acquireNextImage returns null when no image is queued.
        if (image == null) {
            return;
        }
        byte[] bytes;
        try {
            // A JPEG image has a single plane holding the whole encoded file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
        } finally {
            // The image is closed before the callback. The reader holds at most 2 images and would
            // stall otherwise.
            image.close();
        }
        // Taken and cleared together, so an image without a pending request is dropped.
        BaseCameraActivity.SnapshotCallback callback = pendingSnapshot;
        pendingSnapshot = null;
        // Read when the image arrives. A photo links to the video only if recording is still on at
        // that moment.
        Long videoLinkId = isRecording && videoUploadFile != null ? videoUploadFile.getId() : null;
        if (callback != null) {
            mainHandler.post(() -> callback.onSnapshot(bytes, videoLinkId));
        }
    }

    //endregion

    //region flash

    public void setFlashEnabled(boolean enable) {
        isFlashEnabled = enable;
        // The choice is kept and applied by the next startPreview or startRecording.
        if (previewRequestBuilder == null || captureSession == null) {
            return;
        }
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, enable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            // The flash mode only takes effect once it is in the repeating request.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "setFlashEnabled failed: " + e.getMessage());
        }
    }

    //endregion

    //region recording

    /**
     * Starts recording into a new video file. The upload row is saved first (status -4) so that
     * snapshots taken meanwhile can link to it.
     */
    public void startRecording() {
        // Does nothing while already recording or before the camera and preview are ready.
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null || isRecording) {
            return;
        }
        isRecordInterrupted = false;
        try {
            Claims ticket = Claims.getSelectedCurrentTicket();
            Demonstrations demonstration = CommonSingleton.getInstance().startOfflineDemonstration(ticket);
            videoFile = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.VIDEO);
            // Without an output file no upload row is saved and the error is reported.
            if (videoFile == null) {
                EventUpdateUI.postStartVideoRecorderError();
                return;
            }
            videoUploadFile = new UploadFiles();
            videoUploadFile.setStatus(UploadFiles.STATUS_PREPARE_VIDEO_LINK);
            videoUploadFile.setDemonstration(demonstration);
            videoUploadFile.setClaims(ticket);
            // Saved before the recorder starts, so its id exists for snapshots taken while
            // recording.
            videoUploadFile.save();

            StreamActivityResult result = CommonSingleton.getInstance().getStreamActivityResult();
            if (result != null) {
                result.incVideoCount();
            }

            // The preview session is closed before the recorder surface goes into a new session.
            closeSession();
            // The recorder is prepared first, because MediaRecorder.getSurface is only valid after
            // prepare.
            setUpMediaRecorder();

            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface recorderSurface = mediaRecorder.getSurface();
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            previewRequestBuilder.addTarget(previewSurface);
            previewRequestBuilder.addTarget(recorderSurface);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, isFlashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);

            // The image reader stays in the session so snapshots still work while recording.
            List<Surface> surfaces = new ArrayList<>(Arrays.asList(previewSurface, recorderSurface, imageReader.getSurface()));
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                        // Frames are flowing before the recorder starts.
                        mediaRecorder.start();
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "recording start failed: " + e.getMessage());
                        mainHandler.post(() -> onRecordingFailed());
                        return;
                    }
                    // isRecording turns true only here, on the main thread.
                    mainHandler.post(() -> onRecordingStarted());
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    mainHandler.post(() -> onRecordingFailed());
                }
            }, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "startRecording failed: " + e.getMessage());
            // A synchronous failure is handled on the calling thread, not posted.
            onRecordingFailed();
        }
    }

    private void onRecordingStarted() {
        isRecording = true;
        CommonSingleton.getInstance().setRecording(true);
        timerManager.prepare();
        timerManager.start();
        if (recordListener != null) {
            recordListener.onRecordStarted();
        }
    }

    private void onRecordingFailed() {
        // The placeholder row is deleted so no snapshot stays linked to a video that never
        // started.
        releaseMediaRecorder();
        if (videoUploadFile != null) {
            videoUploadFile.delete();
            videoUploadFile = null;
        }
        CommonSingleton.getInstance().setRecording(false);
        EventUpdateUI.postStartVideoRecorderError();
        // Back to the plain preview, since the record attempt closed the previous session.
        startPreview();
    }

    /**
     * Ends a running recording (the file is kept when it is a valid video of more than 4 s) and
     * goes back to the plain preview.
     */
    public void resumePreview() {
        if (isRecording) {
            stopRecordingVideo();
        }
        startPreview();
    }

    /**
     * The user declined to record again after the pause: the interrupted session is over.
     */
    public void resetStreamState() {
        isRecordInterrupted = false;
        // Clears the offline demonstration and recording flag that an interrupted recording left
        // in place.
        CommonSingleton.getInstance().clearOfflineDemonstration();
        CommonSingleton.getInstance().setRecording(false);
    }

    /**
     * Leaving the screen: a running recording is saved and no resume is offered later.
     */
    public void discardPendingRecord() {
        if (isRecording) {
            stopRecordingVideo();
        }
        // Cleared after stopping, so the next open never offers a resume.
        isRecordInterrupted = false;
    }

    private void onTimer(TimerManager.TimerMessage message) {
        CommonSingleton.getStreamInfo().setDuration(message.minutes);
        // Session duration arrives in milliseconds and is stored in whole seconds.
        CommonSingleton.getInstance().setVideoTimerValue((int) (message.sessionDuration / 1000));
        EventUpdateUI.postUpdateStreamInfo(message.durationStr, message.seconds, null);
        // Fires on every tick from minute 60 on, until something stops the recording.
        if (message.minutes >= MAX_RECORD_MINUTES) {
            EventStopStream.stopStream(EventStopStream.Reason.TIMEOUT_ACTION_REASON, EventStopStream.Source.TIMER);
        }
    }

    private void stopRecordingVideo() {
        // Cleared first, so images arriving from now on are not linked to this video.
        isRecording = false;
        timerManager.stop();
        // The session is closed before the recorder stops, so no frame reaches a stopped recorder.
        closeSession();
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no valid video.
            stopped = false;
        }
        releaseMediaRecorder();
        CommonSingleton.getInstance().setRecording(false);
        // Checked only after release, when the file is complete.
        saveFile(stopped);
        if (recordListener != null) {
            mainHandler.post(() -> recordListener.onRecordStopped());
        }
    }

    /**
     * Keeps the video only if it validates, reads as media and is longer than 4 seconds; otherwise
     * the placeholder row is deleted.
     */
    private void saveFile(boolean stopped) {
        if (videoUploadFile == null) {
            return;
        }
        // Stored whether or not the file is kept.
        CommonSingleton.getInstance().setOfflineLastRecord(System.currentTimeMillis());
        // Whole seconds of the timer. For example, 4999 ms gives 4 and the video is dropped; 5000
        // ms gives 5 and it is kept.
        long durationSeconds = timerManager.getValue() / 1000;
        if (!stopped || ValidateFile.validationFile(videoFile) != ValidateFile.FilesStatus.VALID_FILE
                || ValidateFile.validateAsMediaFile(LvgApplication.getContext(), videoFile) != ValidateFile.FilesStatus.VALID_FILE
                || durationSeconds <= 4) {
            videoUploadFile.delete();
        } else {
            // The demonstration is stopped only for a kept video.
            CommonSingleton.getInstance().stopOfflineDemonstration();
            // Snapshots linked during the recording carry this same id.
            UploadFiles.saveVideoAsUploadFile(videoFile, videoUploadFile.getId(), null);
            if (CommonSingleton.getInstance().isManualManualStoppedRecord()) {
                CommonSingleton.getInstance().clearOfflineDemonstration();
            }
        }
        // Cleared in both branches, so a second call does nothing.
        videoUploadFile = null;
    }

    private void setUpMediaRecorder() throws java.io.IOException {
        mediaRecorder = new MediaRecorder();
        // Audio is recorded only with the microphone permission granted and audio not disabled in
        // the settings.
        boolean withAudio = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && CommonSingleton.getInstance().getOfflineAudioStatus() != AudioStatusEnum.DISABLE_AUDIO;
        if (withAudio) {
            // MediaRecorder needs sources before the output format, and sizes and encoders after
            // it; this order must be kept.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // videoFile is non-null here; startRecording returns before this when it is null.
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        mediaRecorder.setVideoEncodingBitRate(VIDEO_BITRATE);
        mediaRecorder.setVideoFrameRate(VIDEO_FPS);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (withAudio) {
            mediaRecorder.setAudioEncodingBitRate(AUDIO_BITRATE);
            mediaRecorder.setAudioSamplingRate(AUDIO_SAMPLE_RATE);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Only marks the rotation in the MP4 container; the frames are not turned.
        mediaRecorder.setOrientationHint(getRecordOrientation());
        mediaRecorder.prepare();
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // Reset before release returns the recorder to its idle state first.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    //endregion

    //region camera

    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        Activity activity = getActivity();
        // Does nothing without an activity, with a device already open, or without the camera
        // permission.
        if (activity == null || cameraDevice != null
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Sizes must be known before configureTransform and the first preview.
            if (!setUpCameraOutputs(manager)) {
                Log.e(TAG, "no back camera");
                return;
            }
            configureTransform(width, height);
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera failed: " + e.getMessage());
        }
    }

    /**
     * Picks the back camera (the first camera when none faces back) and the preview, video and
     * snapshot sizes.
     */
    private boolean setUpCameraOutputs(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        if (ids.length == 0) {
            return false;
        }
        // Falls back to the first camera when none faces back.
        cameraId = ids[0];
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                cameraId = id;
                break;
            }
        }
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Assumes 90 degrees when the camera does not report its sensor orientation.
        sensorOrientation = orientation == null ? 90 : orientation;
        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        flashSupported = flashAvailable != null && flashAvailable;

        // Video is chosen first so the preview can match its aspect. For example, video 1280x720
        // (16:9) gives a 16:9 preview such as 1920x1080.
        videoSize = chooseSize(map.getOutputSizes(MediaRecorder.class), MAX_VIDEO_WIDTH, MAX_VIDEO_HEIGHT, null);
        previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT, videoSize);

        // The snapshot limits are taken as landscape, larger side as width. A setting of 1080x1920
        // becomes a 1920x1080 limit.
        int snapshotWidth = Math.max(CommonSingleton.getInstance().getSnapshotWidth(), CommonSingleton.getInstance().getSnapshotHeight());
        int snapshotHeight = Math.min(CommonSingleton.getInstance().getSnapshotWidth(), CommonSingleton.getInstance().getSnapshotHeight());
        Size jpegSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), snapshotWidth, snapshotHeight, null);
        // On a reopen the old reader is closed before it is replaced.
        if (imageReader != null) {
            imageReader.close();
        }
        // At most 2 JPEGs can be held at once.
        imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(this::onImageAvailable, backgroundHandler);
        return true;
    }

    /**
     * The largest size within the limits (with the aspect of the given size when there is one
     * that fits); the smallest size when none fits.
     */
    private static Size chooseSize(Size[] choices, int maxWidth, int maxHeight, @Nullable Size aspect) {
        List<Size> fitting = new ArrayList<>();
        List<Size> fittingAspect = new ArrayList<>();
        for (Size size : choices) {
            if (size.getWidth() <= maxWidth && size.getHeight() <= maxHeight) {
                fitting.add(size);
                // The aspect is compared by cross-multiplying in long, with no rounding. For
                // example, 1920x1080 against 1280x720: 1920*720 = 1080*1280 = 1382400.
                if (aspect != null && (long) size.getWidth() * aspect.getHeight() == (long) size.getHeight() * aspect.getWidth()) {
                    fittingAspect.add(size);
                }
            }
        }
        List<Size> candidates = !fittingAspect.isEmpty() ? fittingAspect : fitting;
        if (candidates.isEmpty()) {
            // Compared by area. An empty array ends in NoSuchElementException here.
            return Collections.min(Arrays.asList(choices), (a, b) -> Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight()));
        }
        return Collections.max(candidates, (a, b) -> Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight()));
    }

    private void startPreview() {
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        try {
            // A camera device runs one session at a time, so the old one is closed first.
            closeSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, isFlashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // The image reader is in the session so snapshots need no session of their own.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "preview failed: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "preview session not configured");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    private void closeCamera() {
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        releaseMediaRecorder();
    }

    private void startBackgroundThread() {
        // Repeated starts keep the one thread.
        if (backgroundThread != null) {
            return;
        }
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread == null) {
            return;
        }
        backgroundThread.quitSafely();
        try {
            // Waits until queued camera callbacks have finished.
            backgroundThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Rotation of the recorded picture for the current display rotation.
     */
    private int getRecordOrientation() {
        Activity activity = getActivity();
        int rotation = activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
        // The ROTATION_* values are 0 to 3, so multiplying by 90 gives degrees. With sensor 90:
        // rotation 0 gives 90, ROTATION_90 gives 0, ROTATION_270 gives (90-270+360)%360 = 180.
        int degrees = rotation * 90;
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * Scales and rotates the preview so it fills the view upright in every display rotation.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (textureView == null || previewSize == null || activity == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped, since the camera buffer is landscape while the view is
        // portrait.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Takes the larger ratio, so the preview fills the view and the overflow is cropped.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) turns by -90 degrees and ROTATION_270 (3) by +90. ROTATION_0 keeps
            // the identity matrix.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    //endregion
}
