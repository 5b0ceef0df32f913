/*
 * Builds UI update events and posts them on the default EventBus for whichever screen is
 * subscribed. Each static post method creates an event tagged with one UI element and fills only
 * the fields that element needs through chained setters. A subscriber switches on element and
 * reads just those fields; the others stay zero, false or null. LatencyIndicator maps a numeric
 * level to a color, and the snapshot posts read the stored photo count.
 */
package com.zalrotia.sdk.activities.events;

import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.singletons.CommonSingleton;

import org.greenrobot.eventbus.EventBus;

public class EventUpdateUI {

    /**
     * Tells subscribers which view to refresh, and so which payload fields are set.
     */
    public UI element;

    public boolean isNoMessage;
    public boolean isFlashlight;
    public boolean isSnapshotSuccess;

    /**
     * In the three download events, attachmentId identifies the file; progress is set only for
     * DOWNLOAD_FILE_PROGRESS.
     */
    public int attachmentId;
    public int timerSec;
    public int progress;

    public String message;
    public CallState callState;
    public String timer;
    public String code;
    public LatencyIndicator level;

    public int snapshotCount;
    public StreamState streamState;

    /**
     * Only the element is set here; every other field keeps its default until a setter fills it.
     */
    public EventUpdateUI(UI element) {
        this.element = element;
    }

    public static void postCallState(CallState callState) {
        EventBus.getDefault().post(new EventUpdateUI(UI.ICON_CALL).setCallSate(callState));
    }

    public static void postDownloadFileError(int attachmentId) {
        EventBus.getDefault().post(new EventUpdateUI(UI.DOWNLOAD_FILE_ERROR).setAttachmentId(attachmentId));
    }

    /**
     * Progress is sent together with the attachment id so a subscriber can tell which download it
     * belongs to.
     */
    public static void postDownloadFileProgress(int attachmentId, int progress) {
        EventBus.getDefault().post(new EventUpdateUI(UI.DOWNLOAD_FILE_PROGRESS)
                .setAttachmentId(attachmentId)
                .setProgress(progress));
    }

    public static void postDownloadFileResult(int attachmentId) {
        EventBus.getDefault().post(new EventUpdateUI(UI.DOWNLOAD_FILE_RESULT).setAttachmentId(attachmentId));
    }

    /**
     * The flashlight event carries both the new state and a message; isHasMessages lets the
     * subscriber skip null or empty text.
     */
    public static void postFlashState(boolean isFlashlightOn, String message) {
        EventBus.getDefault().post(new EventUpdateUI(UI.BTN_FLESH_LIGHT)
                .setFlashlight(isFlashlightOn)
                .setMessage(message));
    }

    public static void postRefreshWorkMode() {
        EventBus.getDefault().post(new EventUpdateUI(UI.REFRESH_APP_WORK_MODE));
    }

    public static void postReleaseTakeSnapshotButton() {
        EventBus.getDefault().post(new EventUpdateUI(UI.TAKE_SNAPSHOT_RELEASE));
    }

    public static void postSaveSnapshotError() {
        EventBus.getDefault().post(new EventUpdateUI(UI.SAVE_SNAPSHOT_ERROR));
    }

    public static void postSaveVideoError() {
        EventBus.getDefault().post(new EventUpdateUI(UI.SAVE_VIDEO_ERROR));
    }

    /**
     * Posts only when the app type is BASE or ApplicationType reports 5, and only when at least
     * one stored photo exists, so a zero count shows no dialog.
     */
    public static void postShowDialogSnapshotUploadAlert() {
        if (CommonSingleton.getInstance().getAppType() == LibraryVariants.BASE || ApplicationType.getApplicationType() == 5) {
            int count = PhotoFiles.getCount();
            if (count != 0)
                EventBus.getDefault().post(new EventUpdateUI(UI.SNAPSHOT_UPLOAD_ALERT).setSnapshotCount(count));
        }
    }

    public static void postStartVideoRecorderError() {
        EventBus.getDefault().post(new EventUpdateUI(UI.START_VIDEO_ROCORDER_ERROR));

    }

    public static void postTakeSnapshot() {
        EventBus.getDefault().post(new EventUpdateUI(UI.TAKE_SNAPSHOT_START));
    }

    public static void postTakeSnapshotResult(boolean success) {
        // The success argument is stored in isSnapshotSuccess through setSnapshotError.
        EventBus.getDefault().post(new EventUpdateUI(UI.TAKE_SNAPSHOT_RESULT).setSnapshotError(success));
    }

    public static void postUIAdjustStreamStart() {
        EventBus.getDefault().post(new EventUpdateUI(UI.ADJUST_STREAM_START));
    }

    public static void postUIAdjustStreamStop() {
        EventBus.getDefault().post(new EventUpdateUI(UI.ADJUST_STREAM_STOP));
    }

    public static void postUISaveFileStarted() {
        EventBus.getDefault().post(new EventUpdateUI(UI.FILE_SAVE_STARTED));
    }

    public static void postUISaveFileStopped(String message) {
        EventBus.getDefault().post(new EventUpdateUI(UI.FILE_SAVE_STOPPED).setMessage(message));
    }

    /**
     * BTN_STREAM events carry the StreamState the stream button should reflect.
     */
    public static void postUIUpdateStreamBtn(StreamState val) {
        EventBus.getDefault().post(new EventUpdateUI(UI.BTN_STREAM).setStreamSate(val));
    }

    /**
     * The level arrives already mapped; a subscriber can read its color through getColor.
     */
    public static void postUpdateLatency(LatencyIndicator level) {
        EventBus.getDefault().post(new EventUpdateUI(UI.LATENCY).setLevel(level));
    }

    /**
     * Unlike the upload alert, this posts even when the stored photo count is zero.
     */
    public static void postUpdateSnapshotUploadCount() {
        EventBus.getDefault().post(new EventUpdateUI(UI.SNAPSHOT_UPLOAD_COUNT).setSnapshotCount(PhotoFiles.getCount()));
    }

    /**
     * INFO_STREAM carries the formatted timer text, the same time in seconds, and the code
     * together.
     */
    public static void postUpdateStreamInfo(String timer, int sec, String code) {
        EventBus.getDefault().post(new EventUpdateUI(UI.INFO_STREAM)
                .setCode(code)
                .setTimer(timer)
                .setTimerSec(sec));
    }

    public int getTimerSec() {
        return timerSec;
    }

    /**
     * False for null or empty text, true otherwise.
     */
    public boolean isHasMessages() {
        return message != null && !message.isEmpty();
    }

    /**
     * Setters return this so a post method can build and fill an event in one expression; most are
     * private, so payloads are filled only inside this class, except through the public
     * setStreamSate and setTimerSec.
     */
    private EventUpdateUI setCallSate(CallState callSate) {
        this.callState = callSate;
        return this;
    }

    private EventUpdateUI setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
        return this;
    }

    private EventUpdateUI setCode(String code) {
        this.code = code;
        return this;
    }

    private EventUpdateUI setFlashlight(boolean flashlight) {
        isFlashlight = flashlight;
        return this;
    }

    private EventUpdateUI setLevel(LatencyIndicator level) {
        this.level = level;
        return this;
    }

    private EventUpdateUI setMessage(String message) {
        this.message = message;
        return this;
    }

    private EventUpdateUI setNoMessage(boolean noMessage) {
        isNoMessage = noMessage;
        return this;
    }

    private EventUpdateUI setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    private EventUpdateUI setSnapshotCount(int snapshotCount) {
        this.snapshotCount = snapshotCount;
        return this;
    }

    private EventUpdateUI setSnapshotError(boolean isError) {
        this.isSnapshotSuccess = isError;
        return this;
    }

    private EventUpdateUI setTimer(String timer) {
        this.timer = timer;
        return this;
    }

    public EventUpdateUI setStreamSate(StreamState val) {
        this.streamState = val;
        return this;
    }

    public EventUpdateUI setTimerSec(int timerSec) {
        this.timerSec = timerSec;
        return this;
    }

    /**
     * Payload of ICON_CALL events, set by postCallState.
     */
    public enum CallState {
        OFF_CALL_STATUS, ON_CALL_STATUS
    }

    /**
     * Each constant pairs a numeric latency level with the color int returned by getColor;
     * LATENCY_UNK, level 0, shares LATENCY_LOW's color.
     */
    public enum LatencyIndicator {

        LATENCY_HIG(1, 0xffeb0716),
        LATENCY_MED(2, 0xffffc000),
        LATENCY_LOW(3, 0xff5fbd22),
        LATENCY_UNK(0, 0xff5fbd22);

        private int latency;
        private int color;

        LatencyIndicator(int latency, int color) {
            this.latency = latency;
            this.color = color;
        }

        /**
         * Linear scan over values returning the first match: 2 gives LATENCY_MED, while 0 or any
         * unmatched number such as 7 gives LATENCY_UNK.
         */
        public static LatencyIndicator getByValue(int value) {
            for (LatencyIndicator level : values()) {
                if (level.latency == value) {
                    return level;
                }
            }
            return LatencyIndicator.LATENCY_UNK;
        }

        public int getColor() {
            return color;
        }

        public int getValue() {
            return latency;
        }

    }

    /**
     * Target views of an update; each post method picks one, and the subscriber's switch decides
     * which fields to read.
     */
    public enum UI {
        BTN_FLESH_LIGHT,
        BTN_STREAM,
        ICON_CALL,
        INFO_STREAM,
        LATENCY,
        TAKE_SNAPSHOT_START,
        TAKE_SNAPSHOT_RELEASE,
        TAKE_SNAPSHOT_RESULT,
        REFRESH_APP_WORK_MODE,
        PROGRESS,
        SNAPSHOT_UPLOAD_ALERT,
        SNAPSHOT_UPLOAD_COUNT,
        SAVE_VIDEO_ERROR,
        SAVE_SNAPSHOT_ERROR,
        START_VIDEO_ROCORDER_ERROR,
        DOWNLOAD_FILE_RESULT,
        DOWNLOAD_FILE_PROGRESS,
        DOWNLOAD_FILE_ERROR,
        ADJUST_STREAM_START,
        ADJUST_STREAM_STOP,
        FILE_SAVE_STARTED,
        FILE_SAVE_STOPPED
    }
}
