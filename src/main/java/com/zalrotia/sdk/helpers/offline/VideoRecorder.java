/*
 * Records offline video as a UIStream: toggleStream alternates between startRecording, which
 * creates an output file path, starts the shared timer and keeps a placeholder upload record, and
 * stopRecording, which stops the timer and saves the file's details through
 * saveFileInfoToDatabase. A non-null emptyVideoFile is what marks a recording as in progress.
 * Timer ticks reach handleTimerMessage, which publishes elapsed time to CommonSingleton and the UI
 * and requests a stop after sixty minutes. Each saved record is tied to the selected claim, the
 * session user and the current location, and file processing is then triggered by an event.
 */
package com.zalrotia.sdk.helpers.offline;

import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.helpers.FileNameHelper;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.helpers.UIStream;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.Events.EventPrepareOfflineFiles;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.ValidateFile;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class VideoRecorder extends UIStream {

    public static long MINIMAL_FILE_SIZE = 2048;

    private TimerManager.TimerMessage timerMessage;

    private static TimerManager timerManager;

    private String mOutputFilePath;

    private String previewPath;

    private AppCompatActivity activity;

    /**
     * Placeholder upload record created when recording starts and cleared when it stops;
     * toggleStream reads null as not recording, and photos saved meanwhile are linked to its id.
     */
    private UploadFiles emptyVideoFile = null;

    public VideoRecorder(AppCompatActivity activity) {
        this.activity = activity;
        // The timer is created once and shared across instances because the field is static;
        // rebinding the callback below sends its ticks to the most recently constructed recorder.
        if (timerManager == null) {
            timerManager = new TimerManager();
        }
        timerManager.setOnTimer(this::handleTimerMessage);
    }

    @Override
    public void processGSMCall() {

    }

    @Override
    public void onStartStream() {
        super.onStartStream();
    }

    @Override
    public void onStopStream() {

    }

    /**
     * Stores the latest tick and writes the elapsed seconds to both the stream info and the
     * singleton video timer value, which later becomes a photo's position in the video; then posts
     * the formatted duration to the UI.
     */
    private void handleTimerMessage(TimerManager.TimerMessage message) {
        timerMessage = message;

        CommonSingleton.getStreamInfo().setDuration(message.seconds);

        CommonSingleton.getInstance().setVideoTimerValue(timerMessage.seconds);
        EventUpdateUI.postUpdateStreamInfo(message.durationStr, message.seconds, null);

        // Once the timer reports sixty minutes the recording is stopped with the timeout reason,
        // capping a single file at one hour.
        if (message.minutes == 60) {
            EventStopStream.stopStream(EventStopStream.Reason.TIMEOUT_ACTION_REASON, EventStopStream.Source.TIMER);
        }
    }

    private UploadFiles prepareVideoFileInfoForDatabase(String video, String preview) {

        UploadFiles uf = UploadFiles.createEmptyOfflineVideoUploadFile();
        return uf;
    }

    /**
     * Saves a finished capture as an upload record; type 0 is the recording itself, and any other
     * type is a capture that is linked to the recording while one is in progress. Missing or empty
     * files post an error event instead of saving.
     */
    private void saveFileInfoToDatabase(String filePath, int type, int duration, String thumbnail, String tags) {
        if (!isStreaming()) {
            if (!(ValidateFile.validationFile(filePath) == ValidateFile.FilesStatus.VALID_FILE)) {
                if (emptyVideoFile != null) emptyVideoFile.delete();
                return;
            }
        }

        if (Users.getUserBySession(SessionPrefs.getSession()) == null) {
            Users.updateUserBySession(SessionPrefs.getSession(), null);
        }

        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            // For a failed video, photos already linked to the placeholder are detached by
            // clearing their link id and position before the placeholder is deleted, so they
            // remain as standalone records.
            if (type == 0) {
                List<UploadFiles> linkPhotos = emptyVideoFile.getLinkPhotos();
                if (!linkPhotos.isEmpty()) {
                    for (UploadFiles linkPhoto : linkPhotos) {
                        linkPhoto.setVideoLinkId(0);
                        linkPhoto.setPosition(null);
                        linkPhoto.save();
                    }
                }
                emptyVideoFile.delete();
                emptyVideoFile = null;
                EventUpdateUI.postSaveVideoError();
            } else {
                EventUpdateUI.postSaveSnapshotError();
            }
            return;
        }

        // A thumbnail is optional, but when one is given it must exist and be non-empty or nothing
        // is saved.
        if (thumbnail != null) {
            File thumbFile = new File(thumbnail);
            if (!(thumbFile.exists() && thumbFile.length() != 0)) {
                EventUpdateUI.postSaveSnapshotError();
                return;
            }
        }

        Claims ticket = Claims.getSelectedCurrentTicket();
        if (ticket != null) {
            ticket.setThumbnailPath(thumbnail);
            ticket.setRefreshedAtSync(System.currentTimeMillis());
            ticket.save();
        }

        UploadFiles vUploadFile;
        // A video reuses the placeholder made at start, so photos linked to its id during the
        // recording stay linked; a new record is made only when no placeholder exists.
        if (type == 0) {
            if (emptyVideoFile == null)
                vUploadFile = new UploadFiles();
            else
                vUploadFile = emptyVideoFile;
        } else {
            vUploadFile = new UploadFiles();
            if (emptyVideoFile != null) {
                vUploadFile.setVideoLinkId(emptyVideoFile.getId());
                // Position is the video timer value in seconds at capture time; a photo taken 42
                // seconds into the recording gets position "42".
                long position = CommonSingleton.getInstance().getVideoTimerValue();
                vUploadFile.setPosition(String.valueOf(position));
            }
        }
        if (2 == type) {
            vUploadFile.setAttachmentType("image");
        }

        vUploadFile.setStatus(-3);
        vUploadFile.setClaims(ticket);
        if (ticket != null) {
            vUploadFile.setClaimId(ticket.getTicketId());
        }
        vUploadFile.setDemonstration(CommonSingleton.getInstance().stopOfflineDemonstration(ticket));
        vUploadFile.setUser(Users.getUserBySession(SessionPrefs.getSession()));
        vUploadFile.setType(type);
        vUploadFile.setFilePath(filePath);
        vUploadFile.setThumbnailPath(thumbnail);
        vUploadFile.setCreateDateTime(new Date());
        vUploadFile.setContentCreatedAt(new Date().getTime());
        vUploadFile.setFileSize(file.length());
        vUploadFile.setSyncTimestamp(System.currentTimeMillis());
        vUploadFile.setCallStatus(CommonSingleton.getInstance().isCall());

        vUploadFile.addFileTag(tags);

        Location loc = LvgLocationManager.getCurrentLocation();
        if (loc != null) {
            vUploadFile.setLongitude(loc.getLongitude());
            vUploadFile.setLatitude(loc.getLatitude());
        }

        vUploadFile.save();
        CommonSingleton.getInstance().setCurrentUploadFile(null);
        // The claim's file count is increased only after the record is saved, so the counter
        // follows stored records.
        if (ticket != null) {
            ticket.setTotalFiles(ticket.getTotalFiles() + 1);
            ticket.save();
        }

        EventPrepareOfflineFiles.postStartProcessFile();
    }

    @Override
    public void disableAudio() {

    }

    @Override
    public void enableAudio() {

    }

    @Override
    public void toggleStream(EventToggleStream event) {
        // Recording state is decided by the placeholder, so a start that failed to create an
        // output file leaves the next toggle trying to start again.
        if (emptyVideoFile != null) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        Claims.setIsChange(false);
        CommonSingleton.getInstance().getStreamActivityResult().incVideoCount();

        // Waits up to two seconds before preparing the output file
        Semaphore semaphore = new Semaphore(0);
        try {
            // The semaphore is local and starts with zero permits, so nothing can release it; the
            // call returns only after the two-second timeout or on interrupt.
            semaphore.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ErrorHandler.getInstance().setError(e, "Thumbnail video Preview failure - interrupt");
        }

        File mOutputMediaFile = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.VIDEO);
        // When no output file can be created, nothing is started, the placeholder stays null and
        // the failure goes to both the UI and the error handler.
        if (mOutputMediaFile != null) {
            mOutputFilePath = mOutputMediaFile.getAbsolutePath();

            CommonSingleton.getInstance().startOfflineDemonstration(Claims.getSelectedCurrentTicket());

            timerManager.prepare();
            timerManager.start();

            CommonSingleton.getInstance().setRecording(true);

            EventBus.getDefault().post(new EventUpdateUI(EventUpdateUI.UI.BTN_STREAM).setStreamSate(StreamState.STREAMING));

            // Assigned last, after timer and UI state are set, so toggleStream sees a recording
            // only once setup has run.
            emptyVideoFile = prepareVideoFileInfoForDatabase(mOutputFilePath, previewPath);
        } else {
            EventUpdateUI.postStartVideoRecorderError();
            ErrorHandler.getInstance().setError(new Exception(), "Start video recorder failure - output media file path is null");
        }
    }

    @Override
    public void stop() {
    }

    private void stopRecording() {
        CommonSingleton.getInstance().setOfflineLastRecord(System.currentTimeMillis());
        timerManager.stop();
        // The cast applies to the millisecond value before the division, so 125400 ms becomes 125
        // seconds.
        int duration = (int)timerManager.stopAndGetValue() / 1000;
        // The placeholder must still be set during the save so photo links and the deletion path
        // can reach it; it is cleared only afterwards.
        saveFileInfoToDatabase(mOutputFilePath, 0, duration, previewPath, null);
        emptyVideoFile = null;
        EventBus.getDefault().post(new EventUpdateUI(EventUpdateUI.UI.BTN_STREAM).setStreamSate(StreamState.NOT_STREAM));
    }

    /**
     * Writes the current timer value as whole seconds into a video record; null records and
     * records of other types are left untouched.
     */
    private void updateVideoFileInfoForDatabase(UploadFiles uf) {
        if (uf != null && uf.getType() == 0) {
            uf.setDuration((int)timerManager.getValue().longValue()/1000);
            uf.save();
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void processHeartBeat(EventHeartbeat event) {

    }

    @Override
    public void processStopStream(EventStopStream event) {

    }

    @Override
    public boolean isProcessingSnapshot() {
        return false;
    }

    @Override
    public void turnFlashlight(boolean isOn) {

    }

    @Override
    public boolean isFlashlight() {
        return true;
    }

    public Camera getCamera() {
        return null;
    }

    @Override
    public void takePhotoAction(Bundle bundle) {
        // Reads the tag and the attachment flag from the bundle, falling back to null and false
        // when absent.
        final String tag = PhotoHelper.getArgumentFromBundle(bundle, "PHOTO_TAG", String.class, null);
        final boolean isAttachment = PhotoHelper.getArgumentFromBundle(bundle, "TAKE_PHOTO_AS_ATTACHMENT", Boolean.class, false);
    }

    @Override
    public void takePhotoAction(String tag) {
        // Wraps the tag under the same "PHOTO_TAG" key the bundle overload reads, so both
        // overloads take one path.
        Bundle bundle = PhotoHelper.makeArgumentsByTag("PHOTO_TAG", tag, null);
        takePhotoAction(bundle);
    }
}
