/*
 * Stand-in for the RTMP library (not served): local recording to an MP4 file. The device is plain: the file
 * gets the MP4 header boxes (ftyp, and moov whose mvhd carries the duration) and an mdat of the size that the
 * prepared bitrates would have filled over the recorded time.
 */
package media.streaming.rtmp;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordController {
    public enum Status {
        STARTED,
        RECORDING,
        STOPPED
    }

    public interface Listener {
        void onStatusChange(Status status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int videoBitrate;
    private int audioBitrate;
    private boolean audioEnabled = true;
    private String path;
    private Listener listener;
    private long startTime;
    private boolean recording;

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public boolean isRecording() {
        return recording;
    }

    // STARTED now; RECORDING once the first frame is written, on the next turn of the main looper
    public void startRecord(String path, Listener listener) {
        this.path = path;
        this.listener = listener;
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onStatusChange(Status.STARTED);
        }
        handler.post(() -> {
            if (recording && this.listener == listener && listener != null) {
                listener.onStatusChange(Status.RECORDING);
            }
        });
    }

    // Writes the file, then STOPPED
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        long durationMs = SystemClock.elapsedRealtime() - startTime;
        long payload = durationMs * (videoBitrate + (audioEnabled ? audioBitrate : 0)) / 8000;
        try {
            writeMp4(path, durationMs, payload);
        } catch (IOException e) {
            Log.e("RecordController", "can't write " + path, e);
        } finally {
            if (listener != null) {
                listener.onStatusChange(Status.STOPPED);
            }
        }
    }

    private static void writeMp4(String path, long durationMs, long payload) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(28);
            out.writeBytes("ftyp");
            out.writeBytes("isom");
            out.writeInt(512);
            out.writeBytes("isomiso2mp41");

            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                       // version, flags
            out.writeInt(0);                       // creation time
            out.writeInt(0);                       // modification time
            out.writeInt(1000);                    // timescale: ms
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000);              // rate 1.0
            out.writeShort(0x0100);                // volume 1.0
            out.write(new byte[10]);               // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int value : matrix) {
                out.writeInt(value);
            }
            out.write(new byte[24]);               // pre-defined
            out.writeInt(1);                       // next track id

            out.writeInt((int) (8 + payload));
            out.writeBytes("mdat");
            byte[] block = new byte[64 * 1024];
            for (long left = payload; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(block.length, left));
            }
        }
    }
}
