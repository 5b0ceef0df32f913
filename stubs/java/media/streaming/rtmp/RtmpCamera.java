/*
 * Stand-in for the RTMP library's camera streamer (not served). The camera is plain: the preview runs on the
 * OpenGlView without frames, a photo is a small grey JPEG of the snapshot size, and the back camera has a torch.
 * Publishing is RtmpPublisher's.
 */
package media.streaming.rtmp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;

import com.zalrotia.streamingV2.rtplibrary.view.OpenGlView;

import java.io.ByteArrayOutputStream;

import media.streaming.rtmp.encoder.codec.CodecSelector;
import media.streaming.rtmp.encoder.video.settings.EncodingMode;

public class RtmpCamera {
    public interface SnapshotCallback {
        void onSnapshot(byte[] jpeg);
    }

    private final OpenGlView openGlView;
    private final RtmpPublisher publisher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String user;
    private String password;
    private int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    private CodecSelector.Type[] codecTypes = {CodecSelector.Type.HARDWARE, CodecSelector.Type.SOFTWARE};
    private EncodingMode encodingMode = EncodingMode.SYNC;
    private int width = 640;
    private int height = 480;
    private int snapshotWidth;
    private int snapshotHeight;
    private SnapshotCallback snapshotCallback;
    private Camera.CameraInfo openCamera;
    private boolean flashlight;

    public RtmpCamera(OpenGlView openGlView, ConnectCheckerRtmp connectChecker) {
        this.openGlView = openGlView;
        publisher = new RtmpPublisher(connectChecker);
    }

    public void setAuthorization(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setFpsListener(FpsListener listener) {
        publisher.setFpsListener(listener);
    }

    // CameraCharacteristics.LENS_FACING_FRONT (0) or LENS_FACING_BACK (1)
    public void setCameraFacing(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    // The encoders are tried in this order
    public void forceCodecTypes(CodecSelector.Type first, CodecSelector.Type second) {
        codecTypes = new CodecSelector.Type[]{first, second};
    }

    public void setEncodingMode(EncodingMode mode) {
        encodingMode = mode;
    }

    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation) {
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0) {
            return false;
        }
        this.width = width;
        this.height = height;
        publisher.setFps(fps);
        publisher.setVideoBitrate(bitrate);
        return true;
    }

    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler, boolean noiseSuppressor) {
        if (bitrate <= 0 || sampleRate <= 0) {
            return false;
        }
        publisher.setAudioBitrate(bitrate);
        return true;
    }

    // The photo size; the callback gets each photo as JPEG bytes
    public void setSnapshotCallback(int width, int height, SnapshotCallback callback) {
        snapshotWidth = width;
        snapshotHeight = height;
        snapshotCallback = callback;
    }

    // The photo comes from the next preview frame, so only while the preview runs
    public void takePhoto() {
        if (!isOnPreview() || snapshotCallback == null) {
            return;
        }
        SnapshotCallback callback = snapshotCallback;
        int w = snapshotWidth > 0 ? snapshotWidth : width;
        int h = snapshotHeight > 0 ? snapshotHeight : height;
        handler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            callback.onSnapshot(jpeg.toByteArray());
        });
    }

    // The open camera, null while the preview is stopped
    public Camera.CameraInfo getCamera() {
        return openCamera;
    }

    public boolean isFlashSupported() {
        return lensFacing == CameraCharacteristics.LENS_FACING_BACK;
    }

    // Kept while the camera is closed and applied when it opens
    public void setFlashlight(boolean on) {
        flashlight = on && isFlashSupported();
    }

    public boolean isFlashlightOn() {
        return flashlight && openCamera != null;
    }

    public void enableAudio() {
        publisher.setAudioEnabled(true);
    }

    public void disableAudio() {
        publisher.setAudioEnabled(false);
    }

    public void startPreview() {
        if (openCamera == null) {
            openCamera = new Camera.CameraInfo();
            openCamera.facing = lensFacing == CameraCharacteristics.LENS_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    public void stopPreview() {
        openCamera = null;
    }

    public boolean isOnPreview() {
        return openCamera != null;
    }

    public void startStream(String url) {
        publisher.start(url);
    }

    public void stopStream() {
        publisher.stop();
    }

    public boolean isStreaming() {
        return publisher.isStreaming();
    }
}
