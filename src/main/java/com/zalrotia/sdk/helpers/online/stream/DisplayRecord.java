/*
 * Records the device screen to a local video file and turns each finished recording into an upload
 * entry in the database. toggleStream either stops or calls startRecording, which creates the
 * output file and an UploadFiles row, configures audio and video on RTMPDisplay, and maps its
 * status callbacks to stream-button UI events, starting the shared timer once recording runs.
 * Stopping resets the timer and calls stopRecording, which hands off to saveFile to keep or delete
 * the row; this happens on a user stop, an activity pause or a phone call. The isNeedCheckState
 * flag is set on ON_STOP or a call, and it makes the next resume offer to resume recording.
 */
package com.zalrotia.sdk.helpers.online.stream;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.FileNameHelper;
import com.zalrotia.sdk.helpers.ScreenCaptureService;
import com.zalrotia.sdk.helpers.UIStream;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityHelper;
import com.zalrotia.sdk.helpers.online.stream.demonstration.BaseDemonstrationManager;
import com.zalrotia.sdk.helpers.online.stream.demonstration.DisplayStreamDemonstrationManager;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.ValidateFile;

import d.d.b.camera.VideoConfiguration;
import d.d.c.e.b_2;

import java.io.File;

public class DisplayRecord extends UIStream implements b_2, LifecycleObserver, UIDisplay {
    private AppCompatActivity activity;
    private boolean isRecording = false;
    /**
     * Set on ON_STOP and in processGSMCall; onLiveCycleResume clears it first, so the resume check
     * runs at most once per setting.
     */
    private boolean isNeedCheckState = false;
    /**
     * When true, onLiveCyclePause leaves an active recording running; it changes only through
     * setStartForResult.
     */
    private boolean isStartForResult;
    private d.d.c.b_2 RTMPDisplay;
    /**
     * Database row for the latest recording, created by startRecording with status -4 and later
     * either deleted or filled by saveFile; it stays null until the first start.
     */
    private UploadFiles uploadFile;
    private File videoFile;
    /**
     * Static, so each new DisplayRecord replaces the timer and its callback for every instance.
     */
    protected static TimerManager timerManager;
    protected BaseDemonstrationManager demonstrationManager;
    /**
     * Encoding settings actually applied to the current recording; saveFile stores them with the
     * video.
     */
    private VideoConfiguration.ProfiledEncoding recordingCfg;

    public DisplayRecord(AppCompatActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        demonstrationManager = new DisplayStreamDemonstrationManager();
        // When the stream must start for AR, the demonstration manager skips its resume dialog and
        // its reset.
        if (CommonSingleton.getInstance().isNeedStartStreamForAR()) {
            demonstrationManager.setIgnoreShowResumeStreamDialog(true);
            demonstrationManager.setIgnoreReset(true);
        }
        RTMPDisplay = new d.d.c.b_2(activity, false, this);
        timerManager = new TimerManager();
        // Each tick publishes minutes and session seconds and updates the UI; for example, a
        // sessionDuration of 125000 ms sets the timer value to 125. Once minutes reach 60, every
        // tick posts a timeout stop event.
        timerManager.setOnTimer(message -> {
            CommonSingleton.getStreamInfo().setDuration(message.minutes);
            CommonSingleton.getInstance().setVideoTimerValue((int) (message.sessionDuration / 1000));
            EventUpdateUI.postUpdateStreamInfo(message.durationStr, message.seconds, null);
            if (message.minutes >= 60) {
                EventStopStream.stopStream(EventStopStream.Reason.TIMEOUT_ACTION_REASON, EventStopStream.Source.TIMER);
            }
        });
    }

    /**
     * Reads the file's duration metadata in milliseconds and returns whole seconds, for example
     * 4900 ms gives 4; it returns 0 when the metadata is empty or any step throws.
     */
    private int getDuration(File video) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(LvgApplication.getContext(), Uri.fromFile(video));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(time)) {
                return 0;
            }
            long timeInMillisec = Long.parseLong(time);
            retriever.release();
            return (int) timeInMillisec / 1000;
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Does nothing if no recording was ever started. Otherwise it stamps the last-record time,
     * then keeps the video only if it passes both validations and lasts more than 4 seconds, so a
     * 4-second clip is deleted with its row.
     */
    private void saveFile() {
        if (uploadFile != null) {
            CommonSingleton.getInstance().setOfflineLastRecord(System.currentTimeMillis());
            ValidateFile.FilesStatus fileStatus = ValidateFile.validationFile(videoFile);
            if (fileStatus != ValidateFile.FilesStatus.VALID_FILE || ValidateFile.validateAsMediaFile(LvgApplication.getContext(), videoFile) != ValidateFile.FilesStatus.VALID_FILE || getDuration(videoFile) <= 4) {
                uploadFile.delete();
            } else {
                // A valid file ends the offline demonstration, and the video is attached to the
                // existing row id together with recordingCfg.
                CommonSingleton.getInstance().stopOfflineDemonstration();
                UploadFiles.saveVideoAsUploadFile(videoFile, uploadFile.getId(), recordingCfg);
                // Only a manual stop clears the stored demonstration; after other stops it remains
                // for the isOfflineDemonstrationValid check in onLiveCycleResume.
                if (CommonSingleton.getInstance().isManualManualStoppedRecord()) {
                    CommonSingleton.getInstance().clearOfflineDemonstration();
                }
            }
        }
    }

    /**
     * The recording flag and r0 run only when RTMPDisplay.y() holds, but saveFile runs every time,
     * so the row from the last start is still validated.
     */
    private void stopRecording() {
        if (RTMPDisplay.y()) {
            CommonSingleton.getInstance().setRecording(false);
            RTMPDisplay.r0();
        }
        saveFile();
    }

    @Override
    public void disableAudio() {
        RTMPDisplay.c();
    }

    @Override
    public void enableAudio() {
        RTMPDisplay.i();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void onStopStream() {

    }

    @Override
    public BaseDemonstrationManager getDemonstrationManager() {
        return demonstrationManager;
    }

    @Override
    public Intent sendIntent() {
        return RTMPDisplay.Y();
    }

    @Override
    public void setIntentResult(int requestCode, Intent data) {
        // Hands the activity result back to RTMPDisplay under its request code.
        RTMPDisplay.d0(requestCode, data);
    }

    @Override
    public Long getVideoIdFromDB() {
        if (uploadFile != null) {
            return uploadFile.getId();
        }
        return null;
    }

    @Override
    public void takePhotoAction(String tag) {

    }

    @Override
    public boolean isFlashlight() {
        return false;
    }

    @Override
    public void turnFlashlight(boolean enable) {

    }

    @Override
    public void processStopStream(EventStopStream event) {

    }

    /**
     * Makes the same call as enableAudio, then the disableAudio call during a phone call. Unless a
     * for-result launch is marked, it then resets the timer and stops an active recording.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLiveCyclePause() {
        RTMPDisplay.i();
        if (CommonSingleton.getInstance().isCall()) {
            RTMPDisplay.c();
        }
        if (!isStartForResult) {
            if (RTMPDisplay.y()) {
                timerManager.stop();
                timerManager.prepare();
                stopRecording();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLiveCycleResume() {
        // The dialog is offered only once per ON_STOP or call, and only when CommonSingleton
        // reports a valid offline demonstration for the selected ticket.
        if (isNeedCheckState) {
            isNeedCheckState = false;
            if (CommonSingleton.getInstance().isOfflineDemonstrationValid(Claims.getSelectedCurrentTicket())) {
                LvgDialogs.showResumeRecordingDialog(activity, "ResumeStreamDialog", new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void cancel() {
                        EventUpdateUI.postUIUpdateStreamBtn(StreamState.NOT_STREAM);
                        CommonSingleton.getInstance().clearOfflineDemonstration();
                        CommonSingleton.getInstance().setRecording(false);
                    }

                    @Override
                    public void ok() {
                        // On API 26 and later, ScreenCaptureService is started in the foreground
                        // before the capture request is launched.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent(activity, ScreenCaptureService.class);
                            activity.startForegroundService(intent);
                        }
                        activity.startActivityForResult(sendIntent(), 1025);
                    }
                });
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onLiveCycleStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLiveCycleStop() {
        // Marks that the next ON_RESUME must check for an interrupted recording.
        isNeedCheckState = true;
    }


    @Override
    public void processGSMCall() {
        // With an active recording during a call, it saves the file before resetting the timer,
        // then runs the resume check immediately instead of waiting for ON_RESUME.
        if (RTMPDisplay.y()) {
            isNeedCheckState = true;
            if (RTMPDisplay.y()) {
                stopRecording();
                timerManager.stop();
                timerManager.prepare();
            }
            onLiveCycleResume();
        }
    }

    @Override
    public void processHeartBeat(EventHeartbeat event) {

    }

    @Override
    public void takePhotoAction(Bundle arguments) {

    }

    @Override
    public boolean isStartForResult() {
        return isStartForResult;
    }


    @Override
    public void setStartForResult(boolean isStartForResult) {
        this.isStartForResult = isStartForResult;
    }

    @Override
    public void onConnectionSuccessRtmp() {

    }

    @Override
    public void onConnectionFailedRtmp(String reason) {

    }

    @Override
    public void onNewBitrateRtmp(long bitrate) {

    }

    @Override
    public void onDisconnectRtmp() {

    }

    @Override
    public void onAuthErrorRtmp() {

    }

    @Override
    public void onAuthSuccessRtmp() {

    }

    @Override
    public boolean isProcessingSnapshot() {
        return false;
    }


    /**
     * The output file and the status -4 row, linked to the new offline demonstration and the
     * selected ticket, exist before capture begins, so saveFile always has a row to update or
     * delete. Any exception is printed and the steps already taken stay as they are.
     */
    protected void startRecording() {
        try {
            Claims ticket = Claims.getSelectedCurrentTicket();
            Demonstrations demonstrations = CommonSingleton.getInstance().startOfflineDemonstration(ticket);
            videoFile = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.VIDEO);
            uploadFile = new UploadFiles();
            uploadFile.setStatus(-4);
            uploadFile.setDemonstration(demonstrations);
            uploadFile.setClaims(ticket);
            uploadFile.save();

            // The video is counted as soon as it starts, even if saveFile later discards it.
            CommonSingleton.getInstance().getStreamActivityResult().incVideoCount();

            isRecording = true;
            CommonSingleton.getInstance().setRecording(isRecording);

            CommonSingleton.getInstance().isCall();
            final CamcorderProfile camcorderProfile = StreamQualityHelper.getOptimalProfile();

            // Audio settings come from the optimal camcorder profile. Video is fixed at 1280x720
            // and 3,000,000 bit/s, using only the profile's frame rate.
            d.d.b.f.b_2 audio = new d.d.b.f.b_2(camcorderProfile.audioSampleRate, camcorderProfile.audioBitRate);
            recordingCfg = new VideoConfiguration.ProfiledEncoding(1280, 720, camcorderProfile.videoFrameRate, 3_000_000, audio);

            RTMPDisplay.F(audio.b, audio.a, true, false, false);
            // The activity-adjusted config is tried first. recordingCfg is replaced only when M
            // accepts it, so saveFile records the settings in use.
            VideoConfiguration.ProfiledEncoding updatedCfg = updateRecordVideoConfig(activity, recordingCfg);
            if (RTMPDisplay.M(updatedCfg.width, updatedCfg.height, recordingCfg.fps, recordingCfg.bitrate, 0, 360)) {
                recordingCfg = updatedCfg;
            } else {
                // Fall back to the base config when the adjusted one is rejected
                RTMPDisplay.M(recordingCfg.width, recordingCfg.height, recordingCfg.fps, recordingCfg.bitrate, 0, 360);
            }

            // STARTED shows starting, RECORDING starts the timer and shows streaming, STOPPED
            // shows not streaming, and any other status posts nothing.
            RTMPDisplay.o0(videoFile.getAbsolutePath(), (status) -> {
                StreamState streamState;
                switch (status) {
                    case STARTED:
                        streamState = StreamState.STARTING_STREAM;
                        break;
                    case RECORDING:
                        timerManager.start();
                        streamState = StreamState.STREAMING;
                        break;
                    case STOPPED:
                        streamState = StreamState.NOT_STREAM;
                        break;
                    default:
                        return;
                }
                EventUpdateUI.postUIUpdateStreamBtn(streamState);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {

    }

    /**
     * With stopTimer true, the button shows STOPPING_STREAM before the save and NOT_STREAM after
     * it; with false, the stop posts no UI events.
     */
    @Override
    public void stop(boolean stopTimer) {
        if (stopTimer) {
            EventUpdateUI.postUIUpdateStreamBtn(StreamState.STOPPING_STREAM);
        }
        timerManager.stop();
        timerManager.prepare();
        stopRecording();
        if (stopTimer) {
            EventUpdateUI.postUIUpdateStreamBtn(StreamState.NOT_STREAM);
        }
    }

    @Override
    public void toggleStream(EventToggleStream event) {
        if (RTMPDisplay.y()) {
            stop(true);
        } else {
            EventUpdateUI.postUIUpdateStreamBtn(StreamState.STARTING_STREAM);
            startRecording();
        }
    }

    @Override
    public void start(Quality quality, String endpoint) {

    }
}
