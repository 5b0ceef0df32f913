/*
 * Builds upload-progress events and posts them on the default EventBus, for either backup files or
 * claim-linked upload files. Each postEventUploadInfo overload reads a total and an uploaded count
 * (from the app settings for backups, from the file's Claims for uploads), works out the current
 * file's percentage from the bytes written, and builds an immutable event. That event is either
 * posted at once or passed through a throttle kept in the static lastTime, which both overloads
 * share. notifyUi posts a simpler event with zero ids, and three static helpers forward count
 * queries to BackupFiles and UploadFiles.
 */
package com.zalrotia.sdk.services.Events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventUploadInfo {
    /**
     * Wall-clock time in ms before which delayed posts are skipped; it starts at 0, so the first
     * delayed post always goes through, and both overloads read and write it.
     */
    private static long lastTime;
    private static final long DELAY_POST_EVENT = 2000;
    public static final String TAG = EventUploadInfo.class.getName();

    public final int totalFilesCountCurrentTicket;
    public final int totalUploadedFilesCountInCurrentTicket;
    public final int currentUploadFileProgress;
    /**
     * Boxed so they can be null: the ticket id is null for backup events and for uploads with no
     * Claims, while notifyUi events carry 0 in both.
     */
    public final Long currentDBUploadFileID;
    public final Long currentDBTicketID;


    /**
     * Backup variant: the file id comes from the backup record and the ticket id stays null;
     * unlike the upload variant it writes no log lines.
     */
    private EventUploadInfo(int totalFilesCount, int totalFilesUploaded, int currentFileUploadProgress, @NonNull BackupFiles currentUploadBackupFiles) {
        this.totalFilesCountCurrentTicket = totalFilesCount;
        this.totalUploadedFilesCountInCurrentTicket = totalFilesUploaded;
        this.currentUploadFileProgress = currentFileUploadProgress;
        this.currentDBUploadFileID = currentUploadBackupFiles.getId();
        this.currentDBTicketID = null;
    }

    private EventUploadInfo(int totalFilesCount, int totalFilesUploaded, int currentFileUploadProgress, @NonNull UploadFiles currentUploadFile) {
        this.totalFilesCountCurrentTicket = totalFilesCount;
        this.totalUploadedFilesCountInCurrentTicket = totalFilesUploaded;
        this.currentUploadFileProgress = currentFileUploadProgress;
        this.currentDBUploadFileID = currentUploadFile.getId();
        // Null when the upload file has no Claims.
        this.currentDBTicketID = currentUploadFile.getClaims() != null ? currentUploadFile.getClaims().getId() : null;

        Log.i(TAG, "File total: " + totalFilesCount + ", File uploaded: " + totalFilesUploaded + ", Current file upload progress:" + currentFileUploadProgress);
        Log.i(TAG, "Current file ID: " + currentDBUploadFileID + ", Current ticket ID: " + currentDBTicketID);
    }

    /**
     * Used by notifyUi; the second argument fills both the uploaded-count and the progress fields,
     * e.g. (10, 40) gives total 10, uploaded 40 and progress 40, with both ids set to 0L rather
     * than null.
     */
    public EventUploadInfo(int totalFilesCountCurrentTicket, int currentUploadFileProgress) {
        this.totalFilesCountCurrentTicket = totalFilesCountCurrentTicket;
        this.totalUploadedFilesCountInCurrentTicket = currentUploadFileProgress;
        this.currentUploadFileProgress = currentUploadFileProgress;
        this.currentDBUploadFileID = 0L;
        this.currentDBTicketID = 0L;
    }


    /**
     * Get total backup files count.
     * This is simple static helper for the EventUploadInfo
     */
    public static int getTotalBackupFiles() {
        return BackupFiles.getTotalBackupFiles();
    }

    /**
     * Get total upload files count.
     * This is simple static helper for the EventUploadInfo
     */
    public static int getTotalUploadFile() {
        return UploadFiles.getTotalUploadingFile();
    }

    /**
     * Get total upload files count for the given user.
     * This is simple static helper for the EventUploadInfo
     */
    public static int getTotalUploadFile(@Nullable Users user) {
        // The user is forwarded unchanged, null included.
        return UploadFiles.getTotalUploadingFile(user);
    }

    /**
     * Posts a progress event to update the UI.
     */
    public static void notifyUi(int totalFilesCountCurrentTicket, int currentUploadFileProgress) {
        EventUploadInfo eventUploadInfo = new EventUploadInfo(totalFilesCountCurrentTicket, currentUploadFileProgress);
        EventBus.getDefault().post(eventUploadInfo);
    }

    /**
     * This method post information about current backup files upload process to UI.
     */
    @NonNull
    public static EventUploadInfo postEventUploadInfo(boolean doDelay, @NonNull BackupFiles currentBackupFile, long currentWrittenBytes) {

        int totalFilesCount = CommonSingleton.getInstance().getAppSetting().getBackupTotalFilesCount();
        int totalFilesUploaded = CommonSingleton.getInstance().getAppSetting().getBackupTotalUploadedFileCount();
        // Whole percent, truncated: 512 of 2048 bytes gives 51200 / 2048 = 25. The multiply is
        // done in long because currentWrittenBytes is long, and a zero file size yields 0 instead
        // of dividing by zero.
        int currentFileUploadProgress = currentBackupFile.getFileSize() != 0
                ? (int) ((currentWrittenBytes * 100) / currentBackupFile.getFileSize())
                : 0;

        EventUploadInfo eventUploadInfo = new EventUploadInfo(totalFilesCount, totalFilesUploaded, currentFileUploadProgress, currentBackupFile);
        // Without delay the event is always posted and lastTime is left as it was.
        if (!doDelay) {
            EventBus.getDefault().post(eventUploadInfo);
        } else {
            // While the last delayed post's window is open, the event is built and returned but
            // not posted; a delayed post at t=10000 sets lastTime to 12000, so delayed calls
            // before 12000 are dropped and one at exactly 12000 posts again.
            if (lastTime > System.currentTimeMillis()) {
                return eventUploadInfo;
            }
            lastTime = System.currentTimeMillis() + DELAY_POST_EVENT;
            EventBus.getDefault().post(eventUploadInfo);
        }
        return eventUploadInfo;
    }

    /**
     * This method post information about current files upload process to UI.
     */
    @NonNull
    public static EventUploadInfo postEventUploadInfo(boolean doDelay, @NonNull UploadFiles currentUploadFile, long currentWrittenBytes) {

        // Both counts stay 0 when the upload file has no Claims.
        int totalFilesCount = 0;
        int totalFilesUploaded = 0;
        Claims claim = currentUploadFile.getClaims();
        if (claim != null) {
            totalFilesCount = claim.getTotalFiles();
            totalFilesUploaded = claim.getUploadedFiles();
        }

        int currentFileUploadProgress = currentUploadFile.getFileSize() != 0
                ? (int) ((currentWrittenBytes * 100) / currentUploadFile.getFileSize())
                : 0;
        // This constructor logs the counts and ids at info level on every call, throttled ones
        // included, since it runs before the throttle check.
        EventUploadInfo eventUploadInfo = new EventUploadInfo(totalFilesCount, totalFilesUploaded, currentFileUploadProgress, currentUploadFile);
        if (!doDelay) {
            EventBus.getDefault().post(eventUploadInfo);
        } else {
            // Same static lastTime as the backup overload, so a recent delayed backup post also
            // suppresses this one, and the reverse.
            if (lastTime > System.currentTimeMillis()) {
                return eventUploadInfo;
            }
            lastTime = System.currentTimeMillis() + DELAY_POST_EVENT;
            EventBus.getDefault().post(eventUploadInfo);
        }
        return eventUploadInfo;
    }
}
