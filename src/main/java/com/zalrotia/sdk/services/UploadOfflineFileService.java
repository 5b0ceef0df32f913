/*
 * Runs a sticky background Android service that moves locally recorded files to the server and
 * AWS: offline upload records, online snapshot photos and backup files, plus periodic reports. A
 * handler thread wakes every 30 seconds and posts EventBus events. The @Subscribe methods do the
 * work on EventBus background threads; each is guarded by a static AtomicBoolean so a second event
 * arriving mid-run is dropped, and most also lock the service. Offline files first get checksums,
 * sync tasks and server objects (demonstration, video, photo or attachment) whose AWS key, policy
 * and signature are stored, then an AWS upload and a server completion check move their status on.
 * The service asks to stop itself through a broadcast once nothing countable remains.
 */
package com.zalrotia.sdk.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.activeandroid.ActiveAndroid;
import com.amazonaws.AmazonClientException;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.backup.JSONBackup;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.db.model.OfflineUploadStatistic;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.UploadFileETag;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.exceptions.LvgBackupCancelException;
import com.zalrotia.sdk.exceptions.LvgBackupFailException;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.managers.LvgFirebaseDatabaseManager;
import com.zalrotia.sdk.services.Events.EventDeleteDownloadedFiles;
import com.zalrotia.sdk.services.Events.EventDeleteOfflineFiles;
import com.zalrotia.sdk.services.Events.EventPrepareOfflineFiles;
import com.zalrotia.sdk.services.Events.EventPrepareOnlineSnapshotFile;
import com.zalrotia.sdk.services.Events.EventSortFiles;
import com.zalrotia.sdk.services.Events.EventSyncWarningStatusReport;
import com.zalrotia.sdk.services.Events.EventUploadBackupCancel;
import com.zalrotia.sdk.services.Events.EventUploadBackupComplete;
import com.zalrotia.sdk.services.Events.EventUploadBackupFailed;
import com.zalrotia.sdk.services.Events.EventUploadBackupFiles;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadOfflineFiles;
import com.zalrotia.sdk.services.Events.EventUploadOnlineSnapshotFile;
import com.zalrotia.sdk.services.exception.AwsClientNotReadyException;
import com.zalrotia.sdk.services.exception.AwsUploadException;
import com.zalrotia.sdk.services.exception.SyncOfflineDataError;
import com.zalrotia.sdk.services.notification.Notification;
import com.zalrotia.sdk.services.notification.NotificationByCmd;
import com.zalrotia.sdk.services.statistic.UploadStatistic;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.ValidateFile;

import com.google.common.base.MoreObjects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import exceptions.ThumbnailUnavailableException;
import exceptions.SessionInvalidException;
import exceptions.UserInvalidException;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.Attachment;
import restmodule.models.Demonstration;
import restmodule.models.Email;
import restmodule.models.Photo;
import restmodule.models.RestError;
import restmodule.models.Session;
import restmodule.models.Video;
import restmodule.models.sync.Sync;
import restmodule.models.sync.SyncListRequest;
import restmodule.net.RestManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uses isUpdateQueryNeeded, isBackupCanceled and the AWS, notification and progress helpers of
 * BaseUploadService. onCreate must run before the event handlers, because it creates
 * serviceSetting and the loop thread.
 */
public class UploadOfflineFileService extends BaseUploadService {

    public static final String TAG = "UploadService";
    public  static final String  SERVICE_NAME = "UploadOfflineFile";
    /**
     * The eight flags are static, so they guard across every instance of the service. Each handler
     * claims its flag with compareAndSet(false, true) and releases it in finally, so an event that
     * arrives while the same work runs skips that work instead of queueing behind it.
     */
    private static final AtomicBoolean isUploadFileBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isSendReportBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isCheckSumFileBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isSyncWarningStatusReportBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isUploadBackupBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isOnlinePrepareBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isOnlineUploadBusy = new AtomicBoolean(false);
    private static final AtomicBoolean isSyncTaskBusy = new AtomicBoolean(false);
    /**
     * 60 minutes, or 3,600,000 ms: the minimum gap between unforced Firebase info updates in
     * updateFirebaseReport.
     */
    public  static final long FIREBASE_REPORT_TIMEOUT = TimeUnit.MINUTES.toMillis(60);
    public  static final int POLING_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(5);
    /**
     * 2,000 ms pause after each successfully uploaded backup file in onEventSendBackupFiles.
     */
    public  static final long DELAY_UPDATE = TimeUnit.SECONDS.toMillis(2);
    /**
     * Sender and receiver only need the same string, which joins the package's toString with the
     * class's simple name.
     */
    private static final String LVG_STOP_UPLOAD_ACTION = UploadOfflineFileService.class.getPackage() + UploadOfflineFileService.class.getSimpleName() + " -> stop service";

    /**
     * StoreBox maps this interface onto the named preferences file; each getter shares its key
     * with the matching setter, and APPLY writes asynchronously.
     */
    @SaveOption(SaveMode.APPLY)
    @FilePreferences("UPLOAD_SERVICE_SETTING_PREFERENCES")
    private interface IServiceSetting {

        /**
         * UTC millis at which onEventPrepareOfflineFiles next sends the daily uploaded-files
         * report; a stored 0 skips the email on that pass but still schedules the next time.
         */
        @KeyByString("REF_SEND_REPORT_TIME")
        long getSendReportTime();

        /**
         * Time of the last sync warning report that succeeded or found nothing to send; the next
         * report waits one configured period after it.
         */
        @KeyByString("REF_SEND_SYNC_WARNING_STATUS_TIME")
        long getSendSyncWarningStatusTime();

        @KeyByString("REF_SEND_REPORT_TIME")
        void setSendReportTime(long value);

        @KeyByString("REF_SEND_SYNC_WARNING_STATUS_TIME")
        void setSendSyncWarningStatusTime(long value);
    }

    /**
     * Static and only assigned in onCreate; the handlers that read it depend on the service having
     * been created first.
     */
    private static IServiceSetting serviceSetting;

    /**
     * Pass count of the polling loop; ServiceHandler reads, increments and resets it, and the
     * local counter in processUploadFile is a separate value.
     */
    private int counter = 0;
    /**
     * Created by makeLoopThread; onStartCommand builds a new one only while this is null.
     */
    private ServiceHandler mServiceHandler;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver stopReceiver;
    /**
     * Instance field starting at 0, so the first unforced updateFirebaseReport after creation
     * always runs.
     */
    private long lastFirebaseReportTime;

    /**
     * Reports whether any backup record remains; onEventSendBackupFiles finalizes the backup once
     * this turns false.
     */
    private boolean chooseBackupFileToUpload() {
        List<BackupFiles> uploadFiles = BackupFiles.getBackupFiles();
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first record, in the order getUploadingFiles gives, that validateUploadApprove
     * accepts without a session check; null when none qualifies, which ends the upload loop in
     * onEventUploadOfflineFiles.
     */
    @Nullable
    private UploadFiles chooseFileToUpload() {
        List<UploadFiles> uploadFiles = UploadFiles.getUploadingFiles();

        for (UploadFiles uploadFile : uploadFiles) {
            if (validateUploadApprove(getApplicationContext(), false, uploadFile)) {
                return uploadFile;
            }
        }

        return null;
    }


    /**
     * Writes a JSON report into the backup directory, registers it as a backup record of file type
     * 4 and uploads it through sendBackUpReport. For both statuses the backup is then flagged
     * complete and EventUploadBackupComplete is posted; only SUCCESS also sends the backup email.
     * A null directory, a failed write or a failed upload flags the backup as failed and posts
     * EventUploadBackupFailed instead.
     */
    private void finalizingBackup(Context context, BackUpCompleteStatus status, long backupCreationTime) {
        Log.d(TAG, "BackUP start upload report");

        File dir = FileUtils.getBackUpStorageDir();

        if (dir == null) {
            CommonSingleton.getInstance().getAppSetting().setBackupFailed(true);
            EventUploadBackupFailed.post("Can't create backup report");
            return;
        }

        final String resultReportJson = JSONBackup.createResultFile(getApplicationContext(), status.getStatus());

        // A fixed name, so FileWriter overwrites any earlier report in that directory.
        final File report = new File(dir.getPath() + File.separator + "backup_report.json");
        FileWriter writer;
        try {
            writer = new FileWriter(report);
            writer.write(resultReportJson);
            writer.close();

        } catch (IOException e) {
            CommonSingleton.getInstance().getAppSetting().setBackupFailed(true);
            EventUploadBackupFailed.post("Can,t write backup report");
            e.printStackTrace();
            return;
        }

        try {
            // Registered as a backup record so sendBackUpReport can send it like the other backup
            // files; safetyDelete(1) is called on it only after the send and the notifications
            // succeed.
            final BackupFiles backupReport = BackupFiles.add(report.getAbsolutePath(), backupCreationTime, 4);
            sendBackUpReport(backupReport);
            NotificationByCmd.notifyFinishBackup();
            CommonSingleton.getInstance().getAppSetting().setBackupComplete(true);
            EventUploadBackupComplete.post();
            if (BackUpCompleteStatus.SUCCESS == status) {

                Email.sendBackupNotify();
            }


            backupReport.safetyDelete(1);
        } catch (AmazonClientException | AwsClientNotReadyException e) {
            CommonSingleton.getInstance().getAppSetting().setBackupFailed(true);
            EventUploadBackupFailed.post("Can't sent backup report file");
            Email.sendError("CRITICAL", "Can't sent backup report file", null, e);
        }


        Log.d(TAG, "BackUP finish upload report");
    }

    /**
     * Decides whether the sync override lets this file upload regardless of network type. Checks
     * run in order: override off gives false; when daily time mode is on it alone decides and
     * duration is ignored; duration mode passes a file older than the duration in seconds.
     * Example: 600 gives 600,000 ms, so a file created 11 minutes ago passes. A null duration
     * counts as 0, passing any file created before now.
     */
    private boolean isFileReadyForOverrideSync(UploadFiles uploadFile) {
        if (!CommonSingleton.getInstance().getServerSetting().isSyncOverrideEnabled())
            return false;

        if (CommonSingleton.getInstance().getServerSetting().isSyncOverrideDailyTimeEnabled()) {
            return DateUtilities.ifFileShouldBeUploaded(CommonSingleton.getInstance().getServerSetting().getSyncOverrideDailyTime(),
                    uploadFile.getCreateDateTimeAsLong());
        }

        if (CommonSingleton.getInstance().getServerSetting().isSyncOverrideDurationEnabled()) {
            Integer duration = MoreObjects.firstNonNull(CommonSingleton.getInstance().getServerSetting().getSyncOverrideDuration(), 0);

            if (uploadFile != null)
                if (System.currentTimeMillis() > uploadFile.getCreateDateTimeAsLong() + (duration * 1000))
                    return true;
        }

        return false;
    }

    /**
     * Starts a background-priority HandlerThread and posts one message;
     * ServiceHandler.handleMessage does not return until stop(), so that single message becomes
     * the 30-second polling loop.
     */
    private void makeLoopThread() {

        // Run Worker
        HandlerThread thread = new HandlerThread(SERVICE_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // Send the first message to start the polling loop
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 0;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Asks the server to confirm an AWS upload, only for status 0 or -1, and on success sets
     * status 1 and adds one to the claim's uploaded count. Any RetrofitError first stamps and
     * saves the sync time. HTTP 400 clears the stored AWS upload data and part ETags, sets status
     * -3 and deletes the object on AWS. A network error changes nothing more. Any other error
     * emails, queues a NOTIFY_UPLOAD_COMPLETE sync task and still marks the file uploaded.
     */
    private void notifyServerUploadComplete(UploadFiles uploadFile) {
        try {
            if(uploadFile.getStatus() == 0 || uploadFile.getStatus() == -1) {
                RestManager.getPublic().checkIfUploadCompleted(uploadFile.getTypeAsString(), uploadFile.getFileUUID(), uploadFile.getChecksum());
                setStatusUploadSuccess(uploadFile);
            }
        } catch (RetrofitError e) {
            uploadFile.setSyncTimestamp(System.currentTimeMillis());
            uploadFile.save();

            // getResponse() is only read for HTTP kind, where Retrofit supplies a response.
            if (RetrofitError.Kind.HTTP == e.getKind() && e.getResponse().getStatus() == 400) {
                Log.e(TAG, "400 error means that the file does not exist on AWS. We must reload it." + e.getMessage());

                try {
                    uploadFile.clearAwsUploadAndSave();
                    uploadFile.saveNewStatus(-3);
                    UploadFileETag.clearPartETags(uploadFile);
                    deleteFileAWS(uploadFile);
                } catch (AwsUploadException e1) {
                    Log.e(TAG, "Can't delete file: " + e1.getMessage());
                    e1.printStackTrace();
                }
            } else {
                // it isn't HTTP 400 error and it isn`t network, so we must inform the developers to editor about this file
                if (RetrofitError.Kind.NETWORK != e.getKind()) {
                    Email.sendError("CRITICAL", "Can,t check upload completed.", uploadFile, e);

                    // set file as checked for successful server uploading but add sync task about this file
                    SyncTasks.addTask(SyncTasks.Type.NOTIFY_UPLOAD_COMPLETE, uploadFile);
                    //file was uploaded on the AWS but it will be marked only as uploaded
                    setStatusUploadSuccess(uploadFile);
                }
            }
        }
    }

    /**
     * Creates the server attachment object for a type 2 record and stores the returned AWS key,
     * policy and signature with status -1. Records already at status -1, and other types, return
     * at once, so a repeated call after success does nothing. An empty checksum sets status -3 and
     * stops before any server call.
     */
    private void prepareAttachmentFile(UploadFiles uploadFile) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (uploadFile.getStatus() == -1) {
            return;
        }

        if (uploadFile.getType() != 2) {
            return;
        }

        if (TextUtils.isEmpty(uploadFile.getChecksum())) {
            uploadFile.saveNewStatus(-3);
            return;
        }

        if ("image".equals(uploadFile.getAttachmentType())) {
            FileUtils.replaceImageFileIfSizeBiggerThanAccepted(uploadFile);
        }

        // The request ID is saved in its own transaction before the server call and only generated
        // while null, so a retry after a failed call sends the same ID.
        if (uploadFile.getAttachmentRequestID() == null) {
            ActiveAndroid.beginTransaction();
            try {
                uploadFile.setAttachmentRequestID(FileUtils.getRequestUUID());
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        try {
            // A RetrofitError here goes to processError; the other declared exceptions reach
            // onEventPrepareOfflineFiles, which records them per file.
            Attachment attachment = RestManager.getAttachment().createAttachmentsObjectBackground(uploadFile);

            ActiveAndroid.beginTransaction();
            try {
                uploadFile.setAttachmentUUID(attachment.getUploading().getUuidHash());
                uploadFile.setStatus(-1);
                uploadFile.setAwsKey(attachment.getKey());
                uploadFile.setAwsPolicy(attachment.getPolicy());
                uploadFile.setAwsSignature(attachment.getSignature());
                // Both the demonstration ID and the remote ID take the attachment's ID.
                uploadFile.setDemonstrationId(attachment.getId());
                uploadFile.setRemoteId(attachment.getId());
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

        } catch (RetrofitError e) {
            processError(e, uploadFile);
        }
    }


    /**
     * Creates server objects for one snapshot photo not yet created: a request ID, a demonstration
     * when the photo has none and the shared singleton holds no valid one, then checksum, size,
     * thumbnail and the photo object, whose AWS fields are stored with isCreate set. Each step
     * saves at once, so a later call resumes after the last saved step. A non-network
     * RetrofitError turns the photo into an UploadFiles record with status -3 and deletes the
     * photo row in one transaction; a network error leaves everything for the next pass.
     */
    private synchronized void prepareFileToUpload(PhotoFiles photoFile) {
        try {


            if (!photoFile.isCreate()) {

                if (photoFile.getDemoRequestID() == null) {
                    photoFile.setDemoRequestID(FileUtils.getRequestUUID());
                    photoFile.save();
                }

                // If the photo has no demonstration UUID but the singleton's demonstration is
                // valid, nothing here assigns one, and the block below stays skipped until a UUID
                // is set.
                if (photoFile.getDemonstrationUUID() == null && !CommonSingleton.getInstance().isValidDemonstration()) {
                    String date = null;

                    if (CommonSingleton.getInstance().getDemonstration() != null) {
                        date = CommonSingleton.getInstance().getDemonstration().getCreatedAt();
                    }

                    Demonstration demonstration = RestManager.getDemonstration().getNew(photoFile.getDemoRequestID(), photoFile.getTicketId(), null, date);
                    photoFile.setDemonstrationUUID(demonstration.getDemonstrationUUID());
                    photoFile.setDemonstrationId(demonstration.getId());
                    photoFile.save();

                    Audit.add(
                            JSONAudit.create()
                                    .eventType("create")
                                    .objectType("Demonstration")
                                    .objectId(String.valueOf(demonstration.getId()))
                                    .level("tenant")
                                    .eventStatus("success")
                    );

                    // The new demonstration becomes the shared one, so later photos in the same
                    // pass skip creation while isValidDemonstration returns true.
                    CommonSingleton.getInstance().setDemonstration(demonstration);
                }

                if (photoFile.getDemonstrationUUID() != null) {
                    if (photoFile.getPhotoRequestID() == null) {
                        photoFile.setPhotoRequestID(FileUtils.getRequestUUID());
                        photoFile.save();
                    }

                    File file = new File(photoFile.getPath());
                    // Checksum and size are computed again on every call until isCreate is set.
                    photoFile.setCheckSum(FileUtils.getMD5(photoFile.getPath()));
                    photoFile.setFileSize(file.length());
                    photoFile.save();

                    // get thumbnail
                    byte[] thumbnail = FileUtils.createThumbnailForUpload(new File(file.getPath()), CommonSingleton.getInstance().getServerSetting());
                    // Only variants other than BASE touch the claim thumbnail.
                    if (CommonSingleton.getInstance().getAppType() != LibraryVariants.BASE) {
                        // if the claim has no thumbnail yet
                        Claims claim = Claims.getClaimById(photoFile.getTicketId());
                        if (TextUtils.isEmpty(claim.getThumbnailPath())) {
                            // save path to photo is thumbnail in claim
                            claim.setThumbnailPath(file.getPath());
                            claim.save();
                        }
                    }

                    Photo photo = RestManager.getPhoto().createPhotoObject(photoFile.getPhotoRequestID(),
                            photoFile.getDemonstrationUUID(),
                            photoFile.getVideoUUID(),
                            photoFile.geLatLng(),
                            String.valueOf(photoFile.getFileSize()),
                            photoFile.getCheckSum(),
                            photoFile.getPosition(),
                            thumbnail,
                            photoFile.getPath(),
                            photoFile.getTitle(),
                            DateUtilities.getDateTimeAsISOString(photoFile.getCreateDateTime()),
                            null);

                    // A null photo leaves isCreate false, so the next pass tries again with the
                    // same request ID.
                    if (photo != null) {
                        photoFile.setCreate(true);
                        photoFile.setPhotoUUID(photo.getPhotoUUID());
                        photoFile.setAwsKey(photo.getAwsKey());
                        photoFile.setAwsPolicy(photo.getAwsPolicy());
                        photoFile.setAwsSignature(photo.getAwsSignature());
                        photoFile.save();

                        Audit.add(JSONAudit.create()
                                .eventStatus("success")
                                .level("tenant")
                                .objectType("photo")
                                .objectId(String.valueOf(photo.getId()))
                                .eventStatus("success"));
                    }
                }
            }
        } catch (RetrofitError e) {
            if (RetrofitError.Kind.NETWORK != e.getKind()) {

                // Converted first so the error email and the new record carry the photo's data
                // before its row is deleted.
                final UploadFiles error = photoFile.convertPhotoToUploadFile();
                Email.sendError("CRITICAL", "Error when prepare online file", error, e);
                Log.e(TAG, e.getMessage());

                ActiveAndroid.beginTransaction();
                try {
                    error.setStatus(-3);
                    error.save();

                    photoFile.delete();

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

            }
        }
    }

    /**
     * Creates the server photo object for a type 1 record: saves a request ID first, then in one
     * transaction the photo UUID, AWS fields and status -1 with an audit entry. A photo linked to
     * a video that is still being prepared is left alone; prepareVideoFile prepares such photos
     * after copying the video's demonstration to them. Status -1 or another type returns at once,
     * and RetrofitErrors go to processError.
     */
    private void preparePhotoFile(UploadFiles uploadFile) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (uploadFile.getStatus() == -1) {
            return;
        }

        if (uploadFile.getType() != 1) {
            return;
        }

        if (uploadFile.getPhotoRequestID() == null) {
            ActiveAndroid.beginTransaction();
            try {
                uploadFile.setPhotoRequestID(FileUtils.getRequestUUID());
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        try {
            if (uploadFile.validateLinkVideo() != UploadFiles.LinkVideoValidateStatus.VIDEO_LINK_IN_PREPARE_MODE) {
                Photo photo = RestManager.getPhoto().createPhotoObjectBackground(uploadFile);

                ActiveAndroid.beginTransaction();
                try {
                    uploadFile.setPhotoUUID(photo.getPhotoUUID());
                    uploadFile.setStatus(-1);
                    uploadFile.setAwsKey(photo.getAwsKey());
                    uploadFile.setAwsPolicy(photo.getAwsPolicy());
                    uploadFile.setAwsSignature(photo.getAwsSignature());
                    uploadFile.save();

                    Audit.add(
                            JSONAudit
                                    .create()
                                    .eventStatus("success")
                                    .eventType("create")
                                    .objectId(String.valueOf(photo.getId()))
                                    .objectType("photo")
                                    .level("tenant")
                    );

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        } catch (RetrofitError e) {
            processError(e, uploadFile);
        }
    }

    /**
     * Creates the server video object for a type 0 record, stores its UUID, AWS fields and status
     * -1, then prepares every linked photo. The video's demonstration ID, UUID and code are copied
     * to each photo before preparePhotoFile runs, so the photo object is created under the same
     * demonstration. A RetrofitError raised here goes to processError with the video record; a
     * linked photo's own creation errors are handled inside preparePhotoFile against that photo.
     */
    private void prepareVideoFile(UploadFiles uploadFile) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (-1 == uploadFile.getStatus()) {
            return;
        }

        if (uploadFile.getType() != 0) {
            return;
        }

        if (uploadFile.getVideoRequestID() == null) {
            ActiveAndroid.beginTransaction();
            try {
                uploadFile.setVideoRequestID(FileUtils.getRequestUUID());
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        try {

            Video video = RestManager.getVideo().createVideoObjectBackground(uploadFile);

            ActiveAndroid.beginTransaction();
            try {
                uploadFile.setVideoUUID(video.getVideoUUID());
                uploadFile.setStatus(-1);
                uploadFile.setAwsKey(video.getAwsKey());
                uploadFile.setAwsPolicy(video.getAwsPolicy());
                uploadFile.setAwsSignature(video.getAwsSignature());

                uploadFile.save();

                Audit.add(
                        JSONAudit.create()
                                .level("tenant")
                                .objectType("Video")
                                .objectId(String.valueOf(video.getId()))
                                .eventType("create")
                                .eventStatus("success")
                );

                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // select linked photos
            List<UploadFiles> photos = uploadFile.getLinkPhotos();
            if (!photos.isEmpty()) {
                for (UploadFiles photoFile : photos) {
                    ActiveAndroid.beginTransaction();
                    try {
                        // The video's demonstration is set by processPrepareFile, which only calls
                        // this method once the demonstration ID is nonzero.
                        photoFile.setDemonstrationId(uploadFile.getDemonstration().getDemonstrationId());
                        photoFile.setDemonstrationUUID(uploadFile.getDemonstration().getDemonstrationUUID());
                        photoFile.setDemonstrationCode(uploadFile.getDemonstration().getCode());
                        photoFile.save();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }

                    preparePhotoFile(photoFile);
                }
            }
        } catch (RetrofitError e) {
            processError(e, uploadFile);
        }
    }

    /**
     * Counts the error, then routes a failed server-object request by Retrofit kind. 401 emails a
     * FAILURE; 404 or 400 deletes the claim's first demonstration, clears the file's demonstration
     * ID, UUID and code, sets status -2 and emails; other HTTP statuses email CRITICAL and raise
     * an error alert. Network errors leave the record as it is without email; conversion and
     * unexpected errors email CRITICAL.
     */
    private void processError(RetrofitError e, UploadFiles uploadFile) {
        // Defaults used only if reading the kind or response from the error throws; the UNEXPECTED
        // kind then takes the CRITICAL email branch.
        Response response = new Response("", 520, "", new ArrayList<>(), null);
        RetrofitError.Kind kind = RetrofitError.Kind.UNEXPECTED;

        UploadStatistic.getInstance().incError();

        try {
            kind = e.getKind();
            response = e.getResponse();
        } catch (Exception ue) {
            ue.printStackTrace();
            Log.e(TAG, "!!!! crash " + ue.getMessage());
        }

        switch (kind) {
            case HTTP:
                if (response.getStatus() == 401) {
                    String msg = uploadFile.getTypeAsString() + " object upload failure, user unauthorized, " +
                            "Ticket ID:" + uploadFile.getClaims().getTicketId() + ", Demo ID:" + uploadFile.getDemonstrationId();
                    Log.e(TAG, msg);
                    Email.sendError("FAILURE", msg, uploadFile, e);
                } else if (404 == response.getStatus() || 400 == response.getStatus()) {
                    String msg = uploadFile.getTypeAsString() + " object upload failure, reset demonstration, " +
                            "response HTTP_BAD_REQUEST, Ticket ID:" + uploadFile.getClaims().getTicketId() + ", Demo ID:" + uploadFile.getDemonstrationId();

                    // The reset runs only when the claim's demonstration list is non-null;
                    // otherwise only the email is sent. A failing delete of the first
                    // demonstration is logged and does not stop the reset.
                    if (uploadFile.getClaims().getDemonstrations() != null) {
                        if (uploadFile.getClaims().getDemonstrations().size() > 0) {
                            try {
                                uploadFile.getClaims().getDemonstrations().get(0).delete();
                            } catch (Exception se) {
                                se.printStackTrace();
                                Log.e(TAG, se.getMessage());
                            }
                        }
                        uploadFile.setDemonstrationCode("");
                        uploadFile.setDemonstrationUUID("");
                        uploadFile.setDemonstrationId(0);
                        uploadFile.setStatus(-2);
                        uploadFile.save();
                    }

                    Log.e(TAG, msg);
                    Email.sendError("FAILURE", msg, uploadFile, e);
                } else {//others types errors
                    String msg =
                            uploadFile.getTypeAsString() + " object upload failure, unhandled HTTP error, " +
                                    "HTTP status:" + response.getStatus() + ", Ticket ID:" + uploadFile.getClaims().getTicketId() +
                                    ", Demo ID:" + uploadFile.getDemonstrationId();
                    Log.e(TAG, "processError() -> " + msg);
                    Log.e(TAG, "processError() -> retrofit " + e.getMessage());

                    Email.sendError("CRITICAL", msg, uploadFile, e);
                    EventAlert.error(RestError.byRetrofit(e));
                }
                break;

            case NETWORK:
                //NO NEED TO SEND EMAIL
                break;
            // UNEXPECTED falls through to the CONVERSION branch.
            case UNEXPECTED:

            case CONVERSION:
            default:
                String msg = uploadFile.getTypeAsString() + " object upload failure, CONVERSION or UNEXPECTED error, " +
                        "Ticket ID:" + uploadFile.getClaims().getTicketId() + ", Demo ID:" + uploadFile.getDemonstrationId();
                Log.e(TAG, msg);
                Email.sendError("CRITICAL", msg, uploadFile, e);
                break;
        }
    }

    /**
     * Sends one offline file to AWS, then asks the server to confirm it, both inside one try so a
     * failing step stops the rest. A file that fails AWS validation is reset to offset 0 and
     * status -2 with a fresh sync stamp, and EventPrepareOfflineFiles is posted so preparation
     * runs again. Nothing runs while getFileCounter reports 0. Synchronized on the service, like
     * the handlers that call it.
     */
    private synchronized void processUploadFile(UploadFiles file) {
        int counter = getFileCounter();
        if(counter == 0)
            return;

        notifyProgressUpdate(counter, 100, 0);
        if (file.isAwsValidation()) {
            try {
                // isAwsIsUpload is read again after uploadFileAWS, so a file that just finished
                // goes straight to the server check in this call, and one uploaded on an earlier
                // pass skips the AWS step.
                if (!file.isAwsIsUpload()) {
                    file.saveNewStatus(0);
                    uploadFileAWS(file);
                }

                if (file.isAwsIsUpload()) {
                    UploadStatistic.getInstance().update();
                    notifyServerUploadComplete(file);
                }

                // EventUploadComplete is posted once this upload leaves no countable files.
                if(getFileCounter() == 0)
                    EventUploadComplete.postEventUploadComplete();

            } catch (AwsUploadException e) {
                Log.e(TAG, "AWS uploading exception!!!!: " + e.getMessage());
                Email.sendError("CRITICAL", "AWS Uploading Failed!", file, e);
            } catch (Exception e) {
                // Any other exception sets status 170 and aborts the multipart upload;
                // resetNetworkErrorState sets statuses above 100 back to -2 when the service is
                // next created.
                String tktID;
                file.saveNewStatus(170);
                abortMultipartUpload(file);

                if (file.getClaims() != null) {
                    tktID = String.valueOf(file.getClaims().getTicketId());
                } else {
                    tktID = "Undefine";
                }

                String msg = file.getTypeAsString() + "AWS upload failure, file unknown error, Ticket ID:" + tktID + ", Demo ID:" + file.getDemonstrationId();
                e.printStackTrace();

                Log.e(TAG, "file uploading to AWS has error: " + e.getMessage());
                Email.sendError("CRITICAL", msg, file, e);
            }
        } else {
            ActiveAndroid.beginTransaction();
            try {
                file.setOffset(0);
                file.setStatus(-2);
                file.setSyncTimestamp(System.currentTimeMillis());
                file.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            EventPrepareOfflineFiles.postStartProcessFile();
        }
    }

    /**
     * Called from onCreate: every uploading record with status above 100, such as 150 after a
     * thumbnail failure or 170 after an unknown AWS error, is set back to -2.
     */
    private void resetNetworkErrorState() {
        List<UploadFiles> uplodingList = UploadFiles.getAllUploadingFiles();

        for (UploadFiles file : uplodingList) {
            if (file.getStatus() > 100) {
                file.saveNewStatus(-2);
                Log.d(TAG, "File path:" + file.getFilePath());
                Log.d(TAG, "File type:" + file.getTypeAsString());
                Log.d(TAG, "File status:" + file.getStatus());
                Log.d(TAG, "File demonstration:" + file.getDemonstrationUUID());
            }
        }
    }

    /**
     * Sets status 1 and adds one to the claim's uploaded count; a null record is ignored, but the
     * record's claim must exist.
     */
    private static void setStatusUploadSuccess(UploadFiles uploadFiles) {
        if (uploadFiles == null)
            return;
        uploadFiles.saveNewStatus(1);
        Claims claims = uploadFiles.getClaims();
        claims.setUploadedFiles(claims.getUploadedFiles() + 1);
        claims.save();
    }

    /**
     * ContextCompat.startForegroundService obliges the service, from API level O on, to call
     * startForeground soon after; onCreate and onStartCommand do that through
     * startNotifyForegroundService on those levels. Any exception is logged and swallowed.
     */
    public static void startForeground(String starter) {
        Log.d(TAG, "UploadOfflineFileService -> startServiceForeground. Starter - " + starter);
        try {
            Context context = LvgApplication.getContext();
            ContextCompat.startForegroundService(context, new Intent(context, UploadOfflineFileService.class));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "UploadOfflineFileService -> startServiceForeground");
        }
    }

    /**
     * Unlike startForeground, exceptions from startService reach the caller.
     */
    public static void startService(String starter) {
        Log.d(TAG, "UploadOfflineFileService -> startService. Starter - " + starter);
        LvgApplication.getContext().startService(new Intent(LvgApplication.getContext(), UploadOfflineFileService.class));
    }

    /**
     * Only a request: the stop receiver registered in onCreate acts just when no uploading files
     * remain, and if no running instance has registered it the broadcast has no effect here.
     */
    public static void stopUploadService() {
        LvgApplication.getContext().sendBroadcast(new Intent(LVG_STOP_UPLOAD_ACTION));
    }

    /**
     * Adds one to the backup uploaded total, and to the photo count for file type 2 or the video
     * count for type 1; other types only raise the total. Called only from onEventSendBackupFiles,
     * which isUploadBackupBusy limits to one run at a time.
     */
    private void updateBackupProgress(BackupFiles backupFile) {
        int uploadTotal = CommonSingleton.getInstance().getAppSetting().getBackupTotalUploadedFileCount();
        int uploadPhotoTotal = CommonSingleton.getInstance().getAppSetting().getBackupPhotoCount();
        int uploadVideoTotal = CommonSingleton.getInstance().getAppSetting().getBackupVideoCount();

        CommonSingleton.getInstance().getAppSetting().setBackupTotalUploadedFileCount(uploadTotal + 1);

        if (backupFile.getFileType() == 2)
            CommonSingleton.getInstance().getAppSetting().setBackupPhotoCount(uploadPhotoTotal + 1);

        if (backupFile.getFileType() == 1)
            CommonSingleton.getInstance().getAppSetting().setBackupVideoCount(uploadVideoTotal + 1);
    }

    /**
     * Runs LvgFirebaseDatabaseManager.updateFirebaseInfo in an LvgAsyncTask when forced or when 60
     * minutes have passed; a run at time T holds off unforced calls until T + 3,600,000 ms. The
     * timestamp is set before the task runs, so a failed task still waits the full hour.
     */
    private void updateFirebaseReport(boolean force) {
        long nextUploadTime = System.currentTimeMillis();
        if (force || (lastFirebaseReportTime + FIREBASE_REPORT_TIMEOUT) < nextUploadTime) {
            lastFirebaseReportTime = nextUploadTime;

            try {
                (new LvgAsyncTask<>(() -> {
                    LvgFirebaseDatabaseManager.updateFirebaseInfo();

                    return null;
                })).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a file may upload now, checking in order: no app setting refuses; a running
     * backup refuses and sets isUpdateQueryNeeded; with createIfNeeded an invalid session refuses;
     * null refuses; priority 1000 passes; a ready sync override passes. Otherwise an active
     * network is needed: any type when Wi-Fi-only sync is off, only Wi-Fi when it is on. If the
     * override check throws, the error is emailed and the file passes.
     */
    @SuppressLint("MissingPermission")
    private boolean validateUploadApprove(Context context, boolean createIfNeeded, UploadFiles file) {
        if (CommonSingleton.getInstance().getAppSetting() == null) {
            return false;
        }

        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
            isUpdateQueryNeeded.set(true);
            return false;
        }

        if (createIfNeeded && !Session.sessionValidation()) {
            return false;
        }

        if (file == null) {
            return false;
        }

        // check upload file priority
        if (1000 == file.getUploadPriority())
            return true;


        boolean isSyncOverrideReadyState;
        try {

            isSyncOverrideReadyState = isFileReadyForOverrideSync(file);

        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, "validateUploadApprove() -> error: " + e.getMessage());
            Email.sendError("FAILURE", "WARNING - sync override failure, ignore sync override settings", file, e);
            return true;
        }

        if (isSyncOverrideReadyState) {
            return true;
        } else {
            // Starts true when Wi-Fi-only sync is off, so any active network is accepted; a Wi-Fi
            // network sets it true either way.
            boolean isValidWifi = !CommonSingleton.getInstance().getAppSetting().isWifiSync();
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                if (mWifi != null) {
                    if (ConnectivityManager.TYPE_WIFI == mWifi.getType()) {
                        isValidWifi = true;
                    }

                    return isValidWifi;
                }
            }
            return false;
        }
    }

    /**
     * Runs prepareFileToUpload over every snapshot photo, stopping early if a backup begins, then
     * posts the upload event unless streaming. Skipped entirely during a backup or while
     * streaming. The busy flag is claimed before the lock, so a second event returns at once
     * instead of waiting on the monitor.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void EventPrepareOnlineSnapshotFile(EventPrepareOnlineSnapshotFile event) {
        if (!isOnlinePrepareBusy.compareAndSet(false, true))
            return;

        synchronized (this) {
            try {
                if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress())
                    return;

                if (CommonSingleton.getInstance().isStreaming())
                    return;

                List<PhotoFiles> photos = PhotoFiles.selectAll();
                if (!photos.isEmpty()) {
                    for (PhotoFiles photoFile : photos) {
                        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
                            break;
                        }
                        prepareFileToUpload(photoFile);
                    }
                }

                // Streaming can start during the loop, so it is checked again before chaining to
                // the upload handler.
                if(!CommonSingleton.getInstance().isStreaming())
                    EventUploadOnlineSnapshotFile.postStartProcessFile();
            } finally {
                isOnlinePrepareBusy.set(false);
            }
        }
    }

    /**
     * Uploads snapshot photos one by one: a record whose file does not exist or is empty is
     * deleted and reported; others are prepared, sent to AWS and confirmed with the server. A
     * confirmed photo becomes an UploadFiles record with status -6, adds one to the claim's total
     * and uploaded counts, and its photo row is deleted. Any photo still waiting in finally calls
     * LvgUploadJobService.startImmediately.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void EventUploadOnlineSnapshotFile(EventUploadOnlineSnapshotFile event) {
        if (!isOnlineUploadBusy.compareAndSet(false, true))
            return;

        synchronized (this) {
            try {

                if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress())
                    return;

                // Set before the streaming check, so finally clears it on every exit from here on.
                CommonSingleton.getInstance().setOnlineDataUploading(true);

                if (CommonSingleton.getInstance().isStreaming() && CommonSingleton.getInstance().isStreamActivityOpen())
                    return;

                UploadStatistic.getInstance().update();

                List<PhotoFiles> uploadingList = PhotoFiles.selectAll();

                if (!uploadingList.isEmpty()) {
                    // Taken before the loop, so completion below fires only when this run took the
                    // count from above 0 to 0.
                    int counter = PhotoFiles.getCountUploadingFiles();

                    for (PhotoFiles file : uploadingList) {
                        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
                            break;
                        }

                        File checkedFile = new File(file.getPath());

                        if (!checkedFile.exists()) {
                            file.deleteRecAndFile();
                            ErrorHandler.getInstance().setError(new Exception("File not exist"), "");
                            continue;
                        }

                        if (checkedFile.length() == 0) {
                            file.deleteRecAndFile();
                            ErrorHandler.getInstance().setError(new Exception("File size is 0 byte"), "");
                            continue;
                        }

                        prepareFileToUpload(file);

                        // Leaves as soon as a stream activity is open; finally still clears the
                        // flags and calls the job for the photos left.
                        if (CommonSingleton.getInstance().isStreaming() && CommonSingleton.getInstance().isStreamActivityOpen()) {
                            return;
                        }

                        if (file.isCreate()) {

                            if (!file.isAwsUploaded()) {
                                try {
                                    awsUploadPhoto(file);
                                    // isAwsUploaded is saved right after the AWS step, so a
                                    // failing server check below does not repeat the AWS upload
                                    // later.
                                    file.setAwsIsUploaded(true);
                                    file.save();

                                    UploadStatistic.getInstance().update();
                                } catch (AwsUploadException e) {
                                } catch (AwsClientNotReadyException e) {
                                    e.printStackTrace();

                                    Email.sendError("CRITICAL", "Online upload photo service, AWS service critical error,", null, e);
                                }
                            }

                            if (file.isAwsUploaded()) {
                                try {
                                    // Only HTTP errors are emailed; other kinds leave the photo
                                    // with isAwsUploaded set, so it is checked again on a later
                                    // run.
                                    RestManager.getPublic().checkIfUploadCompleted(file);

                                    final UploadFiles file2 = file.convertPhotoToUploadFile();

                                    file2.setStatus(-6);
                                    file2.save();

                                    Claims claims = file2.getClaims();

                                    claims.setTotalFiles(claims.getTotalFiles() + 1);
                                    claims.setUploadedFiles(claims.getUploadedFiles() + 1);
                                    claims.save();

                                    file.delete();

                                    EventUpdateUI.postUpdateSnapshotUploadCount();

                                    if (CommonSingleton.getInstance().getAppType() != LibraryVariants.BASE) {
                                        // refresh ticket to display new online files
                                        Claims aimClaim = Claims.getClaimById(file.getTicketId());
                                        aimClaim.setRefreshedAtSync(System.currentTimeMillis());
                                        aimClaim.save();
                                    }
                                } catch (RetrofitError e) {
                                    if (e.getKind() == RetrofitError.Kind.HTTP) {
                                        Email.sendError("CRITICAL", "Online upload photo, Acme Server Error critical error,", null, e);
                                    }
                                }
                            }
                        }
                    }

                    // Example: 3 photos were waiting and all finished, so counter is 3 and the new
                    // count 0; the complete event is posted and, with getFileCounter at 0, the
                    // stop broadcast is sent.
                    if (counter > 0 && PhotoFiles.getCountUploadingFiles() == 0) {

                        EventUploadComplete.postEventUploadComplete();

                        if (getFileCounter() == 0) {
                            stopUploadService();
                        }
                    }
                }
            } finally {
                CommonSingleton.getInstance().setOnlineDataUploading(false);
                isOnlineUploadBusy.set(false);

                if (PhotoFiles.getCountUploadingFiles() > 0)
                    LvgUploadJobService.startImmediately("UploadOnlineSnapshotService -> itself");
            }
        }
    }

    /**
     * Counts files that could upload now. Application type 5 or no logged-in user counts all
     * uploading records, otherwise only those of the current user or with no user. Without
     * internet it returns that raw record count, with no approval check and no snapshot photos.
     * With internet only approved records count, plus PhotoFiles not yet uploaded. Example: 5
     * records, 2 approved and 3 pending photos give 5 online; offline the same records also give
     * 5.
     */
    @Override
    protected int getFileCounter() {
        List<UploadFiles> uplodingList;

        boolean showAllFiles = ApplicationType.getApplicationType() == 5;
        Users currentUserLogin = Users.getCurrentUserLogin();
        if (showAllFiles || currentUserLogin == null) {
            //GET ALL FILES NOT ONLY FOR CUR USER, CUR COMPANY AND CUR TICKET
            uplodingList = UploadFiles.getAllUploadingFiles();
        } else {
            uplodingList = UploadFiles.getUploadingFilesForCurrentUserOrNullUser(currentUserLogin);
        }

        if (!CommonUtils.isHasInternetConnection())
            return uplodingList.size();

        int fileCounter = 0;

        for (UploadFiles file : uplodingList) {
            if (validateUploadApprove(getApplicationContext(), false, file)) {
                fileCounter++;
            }
        }

        fileCounter += PhotoFiles.getCountFilesNotUploaded();

        return fileCounter;
    }

    /**
     * Sets up in this order: the foreground notification on API level O and later, EventBus
     * registration, a connectivity receiver, the stop receiver, a reset of statuses above 100, the
     * StoreBox settings and finally the loop thread, whose passes post events whose handlers read
     * those settings.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        UploadStatistic.getInstance().update();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startNotifyForegroundService();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            // Checked because onStartCommand registers too, and EventBus throws on a second
            // registration of the same subscriber.
            EventBus.getDefault().register(this);
        }

        // Every connectivity broadcast calls LvgUploadJobService.startImmediately, with no check
        // of the new network state.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LvgUploadJobService.startImmediately("offline service connectivityReceiver");
            }
        };

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Acts only when UploadFiles reports no uploading file: calls
        // LvgUploadJobService.planeJob, cancels notifications and forces a Firebase update. On API
        // level O and later it only leaves the foreground state and removes the notification; on
        // earlier levels it calls stopSelf.
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                boolean hasUploadingFiles = UploadFiles.getTotalUploadingFile() > 0;

                if(!hasUploadingFiles)
                {
                    LvgUploadJobService.planeJob();
                    Notification.cancelAll();

                    updateFirebaseReport(true);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        stopForeground(true);
                    } else {
                        stopSelf();
                    }
                }
            }
        };

        registerReceiver(stopReceiver, new IntentFilter(LVG_STOP_UPLOAD_ACTION));

        // Runs once per service creation, before the loop thread starts posting upload events.
        resetNetworkErrorState();

        serviceSetting = StoreBox.create(getApplicationContext(), IServiceSetting.class);

        makeLoopThread();
    }

    /**
     * The loop is stopped first, so no new events are posted while EventBus and the two receivers
     * are unregistered.
     */
    @Override
    public void onDestroy() {
        // This ends the polling loop and quits its handler thread.
        mServiceHandler.stop();

        EventBus.getDefault().unregister(this);

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }

        Log.d("test_service", "OnDestroy");

        super.onDestroy();
    }

    /**
     * Only sets isBackupCanceled; the backup loop reads it after each successful upload and throws
     * its cancel exception then.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventCancelBackup(EventUploadBackupCancel event) {
        isBackupCanceled.set(true);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventDeleteDownloadedFiles(EventDeleteDownloadedFiles event) {
        DownloadFiles.deleteDownloadedFiles();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventDeleteOfflineFiles(EventDeleteOfflineFiles event) {
        UploadFiles.deleteUploadedFiles();
    }

    /**
     * Runs three stages in order, each under its own busy flag, so a busy stage is skipped while
     * the others still run: the daily report, checksums for files being prepared, then sync tasks
     * and server preparation of each file. Nothing runs while getFileCounter returns 0.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventPrepareOfflineFiles(EventPrepareOfflineFiles event) {
        int fileCounter = getFileCounter();
        if(fileCounter == 0)
            return;

        notifyProgressUpdate(fileCounter, 100, 0);

        if (isSendReportBusy.compareAndSet(false, true)) {
            try {
                BaseDateTime currentDate = new DateTime(DateTimeZone.UTC);
                long sendReportTime = serviceSetting.getSendReportTime();

                // Example: at 15:20:37 UTC past the stored time, the report email goes out and the
                // next time becomes 11:00:37 UTC the following day, since only hour and minute are
                // replaced; the offline statistics are then cleared.
                if (currentDate.getMillis() > sendReportTime) {
                    if (sendReportTime != 0) {
                        Email.sendReportAboutSuccessUploadedFiles();
                    }

                    currentDate = new DateTime(DateTimeZone.UTC)
                            .plusDays(1)
                            .withMinuteOfHour(0)
                            .withHourOfDay(11);

                    serviceSetting.setSendReportTime(currentDate.getMillis());

                    OfflineUploadStatistic.clear();
                }
            } finally {
                isSendReportBusy.set(false);
            }
        }

        if (isCheckSumFileBusy.compareAndSet(false, true)) {
            try {
                List<UploadFiles> preparingFiles = UploadFiles.getPrepareFiles();

                for (UploadFiles prepareFile : preparingFiles) {
                    prepareFile.prepareFileCalcChecksum();
                }
            } finally {
                isCheckSumFileBusy.set(false);
            }
        }

        // Holds the service lock like the upload handler and processUploadFile, so server
        // preparation never runs alongside an offline upload.
        if (isSyncTaskBusy.compareAndSet(false, true)) {
            synchronized (this) {
                try {
                    SyncOfflineDataError errorObj = SyncTasks.runSyncTicketSyncTasks();
                    if(errorObj != null) {
                        // Only non-network sync task errors are emailed.
                        if (errorObj.getRetrofitError() != null && errorObj.getRetrofitError().getKind() != RetrofitError.Kind.NETWORK) {
                            Email.sendError("CRITICAL", errorObj.getSyncType().getErrorText(), null, errorObj.getRetrofitError());
                        }
                    }

                    try {
                        UploadStatistic.getInstance().update();
                        List<UploadFiles> prepareList = UploadFiles.getPrepareChecksumFiles();

                        for (UploadFiles file : prepareList) {
                            //check for serving user token for each ticket in each demo
                            Log.d("try prepare file id:" + file.getId());

                            // createIfNeeded true adds the session check that the other approval
                            // calls skip.
                            if (validateUploadApprove(getApplicationContext(), true, file)) {
                                try {
                                    // An invalid file path skips preparation, but the upload event
                                    // below is still posted.
                                    if (ValidateFile.validationFile(file.getFilePath()) != ValidateFile.FilesStatus.VALID_FILE)
                                        continue;

                                    processPrepareFile(file);
                                } catch (UserInvalidException e) {
                                    String uEmail = "unknown";

                                    if (file.getUser() != null) {
                                        if (!TextUtils.isEmpty(file.getUser().getEmail()))
                                            uEmail = file.getUser().getEmail();
                                    }
                                    Log.e("Uploader", " user: " + uEmail);
                                    UploadStatistic.getInstance().incError();
                                } catch (SessionInvalidException e) {
                                    Email.sendError("CRITICAL", "No User auth, user is logout or session lost", file, e);
                                    UploadStatistic.getInstance().incError();
                                } catch (ThumbnailUnavailableException e) {
                                    // Status 150 is above 100, so resetNetworkErrorState sets it
                                    // back to -2 at the next onCreate.
                                    file.saveNewStatus(150);
                                    Email.sendError("CRITICAL", "Skip file upload, file not exits on sd", file, e);
                                    UploadStatistic.getInstance().incError();
                                }
                            }

                            // Posted once per listed file, approved or not; isUploadFileBusy makes
                            // those that arrive during an active upload run return at once.
                            EventUploadOfflineFiles.postStartProcessFile();
                        }

                    } catch (Exception e) {
                        ErrorHandler.getInstance().setError(e, "Critical error");
                        Email.sendError("CRITICAL", "Unhandled exception, application crashed ", null, e);
                        UploadStatistic.getInstance().incError();
                        // Rethrown after reporting; the outer finally still clears isSyncTaskBusy.
                        throw e;
                    }
                } finally {
                    isSyncTaskBusy.set(false);
                }
            }
        }
    }

    /**
     * Uploads every backup file while a backup is in progress, rereading the list each pass and
     * finalizing with SUCCESS once none remain. Failures are counted since the last successful
     * upload, across passes; more than 10 after a pass aborts with EventUploadBackupFailed.
     * Cancelling finalizes with FAILURE, clears the backup records and posts the offline upload
     * event. Example: 4 files failing every pass give 4, 8, then 12 errors, so the third pass
     * aborts.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventSendBackupFiles(EventUploadBackupFiles event) {
        if (!isUploadBackupBusy.compareAndSet(false, true))
            return;

        try {
            try {
                if (!CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
                    return;
                }

                int error = 0;

                // repeat with a fresh backup list until nothing is left to upload
                while (true) {
                    final List<BackupFiles> backupList = BackupFiles.getBackupFiles();
                    // Totals are refreshed at the start of each pass so progress reflects records
                    // removed in the pass before.
                    CommonSingleton.getInstance().getAppSetting().setBackupTotalFilesCount(backupList.size());
                    CommonSingleton.getInstance().getAppSetting().setBackupTotalFilesSize(BackupFiles.getTotalBackupFilesSize());
                    CommonSingleton.getInstance().getAppSetting().setBackupTotalUploadedFileCount(BackupFiles.getTotalUploadBackupFiles());
                    CommonSingleton.getInstance().getAppSetting().setBackupTotalUploadedFilesSize(BackupFiles.getTotalUploadBackupFileSize());

                    for (BackupFiles backup : backupList) {
                        File file = new File(backup.getFilePath());

                        // A record whose file does not exist is deleted and the pass ends early,
                        // so the next pass works from a freshly read list.
                        if (!file.exists()) {
                            backup.delete();
                            break;
                        }

                        // The cancel setting is read before each upload; isBackupCanceled is
                        // cleared too, so a pending event flag does not cancel a later backup.
                        if (CommonSingleton.getInstance().getAppSetting().isBackupCancel()) {
                            isBackupCanceled.set(false);
                            final String msg = "Backup Canceled";
                            throw new LvgBackupCancelException(msg);
                        }

                        try {
                            uploadBackupFileAWS(backup);
                            updateBackupProgress(backup);
                            // safetyDelete runs only after the upload and progress update succeed,
                            // so a failed file stays for the next pass.
                            backup.safetyDelete(1);
                        } catch (AwsUploadException | AwsClientNotReadyException e) {
                            error++;
                            e.printStackTrace();
                            continue;
                        }

                        // Read only after a successful upload, so a cancel event during a run of
                        // failures waits for the next success or the setting check.
                        if (isBackupCanceled.compareAndSet(true, false)) {
                            isBackupCanceled.set(false);
                            final String msg = "Backup Canceled";
                            throw new LvgBackupCancelException(msg);
                        }

                        try {
                            // Completing the 2-second pause is what clears the error count.
                            Thread.sleep(DELAY_UPDATE);
                            error = 0;
                        } catch (InterruptedException e) {
                            // an interrupted pause restarts the error count at one
                            error = 1;
                            e.printStackTrace();
                        }
                    }

                    // Checked only after a full pass, so one pass can exceed 10 failures before
                    // aborting.
                    if (error > 10) {
                        throw new LvgBackupFailException("Upload backup failed");
                    }

                    if (!chooseBackupFileToUpload()) {
                        finalizingBackup(getApplicationContext(), BackUpCompleteStatus.SUCCESS, CommonSingleton.getInstance().getAppSetting().getBackupCreateTime());
                        return;
                    }
                }

            } catch (LvgBackupFailException e) {
                // A failed backup is not finalized, so its records stay.
                EventUploadBackupFailed.post("Internet connection problem");
                e.printStackTrace();

            } catch (LvgBackupCancelException e) {

                finalizingBackup(getApplicationContext(), BackUpCompleteStatus.FAILURE, CommonSingleton.getInstance().getAppSetting().getBackupCreateTime());

                BackupFiles.clearBackupFiles();


                EventUploadOfflineFiles.postStartProcessFile();
                e.printStackTrace();
            }
        } finally {
            isUploadBackupBusy.set(false);
        }
    }

    /**
     * Only sets isUpdateQueryNeeded; nothing in this class reorders files.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventSortFiles(EventSortFiles event) {
        isUpdateQueryNeeded.set(true);
    }

    /**
     * Sends the server one list of files that have waited longer than the configured sync period,
     * at most once per period and only with internet. Upload records qualify when not being
     * recorded, with a sync timestamp within the last 70 minutes and created more than one period
     * ago; every snapshot photo older than one period qualifies. The send time is stored after a
     * successful request or when the list is empty, so network and HTTP failures are retried on a
     * later poll.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventSyncWarningStatusReport(EventSyncWarningStatusReport event) {
        if (!CommonUtils.isHasInternetConnection()) {
            return;
        }

        if (isSyncWarningStatusReportBusy.compareAndSet(false, true)) {
            try {
                double deviceFilesSyncPeriod = CommonSingleton.getInstance().getServerSetting().getDeviceFilesSyncPeriod();
                // The period is in hours and may be fractional: 1.5 gives 3,600,000 × 1.5 =
                // 5,400,000 ms.
                double deviceFilesSyncPeriodAsMillis = TimeUnit.HOURS.toMillis(1) * deviceFilesSyncPeriod;

                long currentTime = System.currentTimeMillis();
                // Example: with a 2-hour period and the last report at T, nothing is sent before T
                // + 7,200,000 ms.
                if (currentTime < serviceSetting.getSendSyncWarningStatusTime() + deviceFilesSyncPeriodAsMillis)
                    return;

                Log.d(TAG, "onEventSyncWarningStatusReport -> try to send!");
                List<UploadFiles> erroredFilesList = UploadFiles.getNotSynchronizedFiles();

                SyncListRequest syncListRequest = new SyncListRequest();
                for (UploadFiles file : erroredFilesList) {

                    // Records whose sync timestamp is earlier than 70 minutes before now are
                    // skipped, as are files still being recorded.
                    long uploadingReady =  System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(70);
                    if (CommonSingleton.getInstance().isUploadFileRecording(file) || file.getSyncTimestamp() < uploadingReady)
                        continue;

                    if (currentTime > (file.getCreateDateTimeAsLong() + deviceFilesSyncPeriodAsMillis)) {
                        Sync sync = new Sync();
                        sync.setName(file.getFilePath());
                        sync.setSize(file.getFileSize());
                        sync.setType(file.getTypeAsString());
                        sync.setCreatedAt(file.getCreateDateTime());
                        sync.setError(file.getStatusAsString());

                        sync.getCustomField().put("File Status", file.getStatusAsString());

                        // A claim ID of 0 is filled from the claim's ticket ID and saved, so later
                        // reports read it directly.
                        if(file.getClaimId() == 0 && file.getClaims() != null)
                        {
                            file.setClaimId(file.getClaims().getTicketId());
                            file.save();
                        }

                        sync.setTicketId(file.getClaimId());

                        // Demonstration fields are sent only when the record has a demonstration
                        // and a nonzero demonstration ID.
                        if (file.getDemonstration() != null) {
                            if (file.getDemonstrationId() != 0) {
                                sync.setDemonstrationId(file.getDemonstrationId());
                                sync.setDemonstrationUuidHash(file.getDemonstrationUUID());
                            }
                        }

                        syncListRequest.files.add(sync);
                    }
                }

                final List<PhotoFiles> photos = PhotoFiles.selectAll();
                if (!photos.isEmpty()) {
                    for (PhotoFiles photoFile : photos) {
                        if (currentTime > (photoFile.getCreateDateTimeAsLong() + deviceFilesSyncPeriodAsMillis)) {
                            Sync sync = new Sync();
                            sync.setName(photoFile.getPath());
                            sync.setSize(photoFile.getFileSize());
                            sync.setType("Photo");
                            sync.setCreatedAt(photoFile.getCreateDateTime());
                            sync.setError("Undefined");

                            sync.setTicketId(photoFile.getTicketId());
                            if (photoFile.getDemonstrationId() != 0) {
                                sync.setDemonstrationId(photoFile.getDemonstrationId());
                            }

                            sync.setDemonstrationUuidHash(photoFile.getDemonstrationUUID());
                            syncListRequest.files.add(sync);
                        }
                    }
                }

                if (!syncListRequest.files.isEmpty()) {
                    try {
                        Log.d(TAG, "onEventSyncWarningStatusReport -> syncListRequest.files.size = " + syncListRequest.files.size());
                        RestManager.getPublic().uploadSyncError(syncListRequest);
                        serviceSetting.setSendSyncWarningStatusTime(System.currentTimeMillis());
                    } catch (RetrofitError e) {
                        if (e.getKind() == RetrofitError.Kind.NETWORK) {
                            // nothing
                        } else if (e.getKind() == RetrofitError.Kind.HTTP) {
                            Log.e(TAG, e.getMessage() == null ? "RetrofitError.Kind.HTTP error" : e.getMessage());
                            Email.sendError("CRITICAL", "Can't complete Sync Warning Status request", null, e);
                        }
                    }
                } else {
                    Log.i(TAG, "onEventSyncWarningStatusReport -> there are no files to request");
                    serviceSetting.setSendSyncWarningStatusTime(System.currentTimeMillis());
                }
            } catch (Exception e) {
                // LvgSettingIsNull is ignored; other exceptions go to ErrorHandler.
                if (!(e instanceof LvgSettingIsNull)) {
                    e.printStackTrace();
                    ErrorHandler.getInstance().setError(e, "Something wrong in onEventSyncWarningStatusReport");
                }
            } finally {
                isSyncWarningStatusReportBusy.set(false);
            }
        }
    }


    /**
     * Uploads approved offline files under the busy flag and the service lock: first a loop that
     * each time takes the first approved file from chooseFileToUpload, then one pass over records
     * in the checking state that are approved while internet is up. In finally the
     * offline-uploading flag is cleared and, if getFileCounter is 0, the stop broadcast is sent,
     * also after an exception, which is emailed and rethrown.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventUploadOfflineFiles(EventUploadOfflineFiles event) {
        if (!isUploadFileBusy.compareAndSet(false, true))
            return;

        synchronized (this) {
            try {
                CommonSingleton.getInstance().setOfflineDataUploading(true);

                int index = 0;
                // index++ <= 150 is tested before each further pick, so the body runs at most 152
                // times: once up front and once for each index 0 through 150. chooseFileToUpload
                // runs twice per pass, for the pick and in the condition, so a file still approved
                // after processing is picked again.
                do {
                    UploadFiles file = chooseFileToUpload();

                    if (file != null)
                    {
                        processUploadFile(file);
                    }
                } while (index++ <= 150 && chooseFileToUpload() != null);


                List<UploadFiles> filesChecking = UploadFiles.getUploadFilesChecking();

                for (UploadFiles file : filesChecking) {
                    if (validateUploadApprove(getApplicationContext(), false, file) && CommonUtils.isHasInternetConnection()) {
                        processUploadFile(file);
                    }
                }
            } catch (Exception e) {
                Email.sendError("CRITICAL", "Unhandled exception, application crashed ", null, e);
                e.printStackTrace();
                throw e;
            } finally {
                CommonSingleton.getInstance().setOfflineDataUploading(false);
                isUploadFileBusy.set(false);

                if (getFileCounter() == 0) {
                    stopUploadService();
                }
            }
        }
    }

    /**
     * Runs on every start: the foreground notification on API level O and later, a forced Firebase
     * update, EventBus registration and the loop thread if needed, then posts delete, backup,
     * prepare and upload events in that order. The ASYNC handlers run on separate threads, so
     * posting order does not fix the order they finish in. START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startNotifyForegroundService();
        }

        updateFirebaseReport(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if(mServiceHandler == null)
            makeLoopThread();

        EventDeleteOfflineFiles.postStartProcessFile();
        EventUploadBackupFiles.post();
        EventPrepareOfflineFiles.postStartProcessFile();
        EventUploadOfflineFiles.postStartProcessFile();



        return START_STICKY;
    }

    /**
     * Gets a file ready on the server side. Without a valid session and user it returns quietly. A
     * file without a claim takes the current ticket's claim, or throws SessionInvalidException if
     * none exists; a file without a user takes the claim's user. Nothing is sent for a local
     * claim. Attachments go to prepareAttachmentFile; other files first get a server
     * demonstration, then prepareVideoFile and preparePhotoFile, which each act only on their own
     * type.
     */
    protected void processPrepareFile(UploadFiles uploadFile) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (!Session.sessionAndUserValidation(uploadFile)) {
            return;
        }

        Claims claim = uploadFile.getClaims();

        if (claim == null) {
            claim = Claims.getClaimById(CommonSingleton.getInstance().getCurrentTicketId());

            if (claim == null) {
                throw new SessionInvalidException();
            }

            try {
                ActiveAndroid.beginTransaction();
                uploadFile.setClaims(claim);
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        if (uploadFile.getUser() == null && claim != null) {
            try {
                ActiveAndroid.beginTransaction();
                uploadFile.setUser(claim.getUser());
                uploadFile.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        if (!claim.isLocal()) {
            if (2 == uploadFile.getType()) {
                prepareAttachmentFile(uploadFile);
            } else {
                try {
                    // A file with no demonstration or only a local one gets it created on the
                    // server; the request ID is saved first so a retry reuses it.
                    if (uploadFile.getDemonstration() == null || uploadFile.getDemonstration().isLocal()) {

                        if (uploadFile.getDemoRequestID() == null) {
                            ActiveAndroid.beginTransaction();
                            try {
                                uploadFile.setDemoRequestID(FileUtils.getRequestUUID());
                                uploadFile.save();
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        Log.d(TAG, "processPrepareFile -> try to update demonstration!");

                        if (uploadFile.getDemonstration() == null) {
                            ActiveAndroid.beginTransaction();
                            try {
                                // Reuses the offline demonstration returned by
                                // stopOfflineDemonstration, starting one for this claim only when
                                // that is null.
                                Demonstrations demo = CommonSingleton.getInstance().stopOfflineDemonstration();

                                if (demo == null) {
                                    demo = CommonSingleton.getInstance().startOfflineDemonstration(claim);
                                }

                                uploadFile.setDemonstration(demo);
                                uploadFile.save();

                                ActiveAndroid.setTransactionSuccessful();

                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        final String cDate = uploadFile.getDemonstration().getCreateDateTimeAsISOString();

                        Demonstration demoUpdated = RestManager.getDemonstration().getNewBackground(
                                uploadFile.getUser(),
                                uploadFile.getDemoRequestID(),
                                claim.getTicketId(),
                                cDate
                        );

                        Audit.add(
                                JSONAudit.create()
                                        .eventStatus("success")
                                        .eventType("create")
                                        .objectId(String.valueOf(demoUpdated.getId()))
                                        .objectType("Demonstration")
                                        .level("tenant")
                        );

                        // syncLocalDemonstration combines the local record with the server
                        // response, and the file then points at the returned record.
                        Demonstrations updatedDemo = Demonstrations.syncLocalDemonstration(uploadFile.getDemonstration(), demoUpdated);

                        ActiveAndroid.beginTransaction();
                        try {
                            uploadFile.setDemonstration(updatedDemo);
                            uploadFile.save();

                            ActiveAndroid.setTransactionSuccessful();

                            Log.d(TAG, "processPrepareFile -> fileId " + uploadFile.getId() + " has received demonstration " + updatedDemo.getDemonstrationId() + " and now is it a local? " + updatedDemo.isLocal());
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }

                    // Copied on every call, also when the demonstration already came from the
                    // server.
                    ActiveAndroid.beginTransaction();
                    try {
                        uploadFile.setDemonstrationId(uploadFile.getDemonstration().getDemonstrationId());
                        uploadFile.setDemonstrationUUID(uploadFile.getDemonstration().getDemonstrationUUID());
                        uploadFile.setDemonstrationCode(uploadFile.getDemonstration().getCode());
                        uploadFile.save();

                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                } catch (RetrofitError e) {
                    String msg = "Demonstration creation failure";

                    Email.sendError("FAILURE", msg, uploadFile, e);
                    UploadStatistic.getInstance().incError();

                    // A 401 also posts an EventAlert with errorCode 401; every demonstration
                    // failure returns before video and photo preparation.
                    if (e.getResponse() != null && e.getResponse().getStatus() == 401) {
                        final EventAlert event = new EventAlert(EventAlert.Type.ERROR);

                        event.errorCode = 401;
                        EventBus.getDefault().post(event);
                    }
                    return;
                }

                // With a demonstration ID of 0 neither the video nor the photo object is created
                // on this pass.
                if (uploadFile.getDemonstrationId() != 0) {
                    prepareVideoFile(uploadFile);
                    preparePhotoFile(uploadFile);
                }
            }
        }
    }

    /**
     * getStatus supplies the text passed to JSONBackup.createResultFile for the backup report.
     */
    private enum BackUpCompleteStatus {
        SUCCESS("Success"),
        FAILURE("Failure");

        private String status;

        BackUpCompleteStatus(String msg) {
            status = msg;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * handleMessage does not return while isRunning is true, so the one message from
     * makeLoopThread keeps the handler thread busy as a polling loop. Each pass locks the handler
     * itself, not the service, so the 30-second sleep inside the lock does not block the service's
     * synchronized methods.
     */
    final class ServiceHandler extends Handler {

        /**
         * volatile so the value cleared by stop() on the calling thread is seen by the loop
         * thread.
         */
        volatile boolean isRunning = true;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Counter trace: the pass at 0 posts the sync warning report; at 1 nothing; at 2 the
            // report and the full cycle run and the counter resets to 0, then the sleep and
            // increment make it 1. After the first pass the report and the full cycle run every 60
            // seconds.
            while (isRunning) {
                try {
                    synchronized (this) {
                        Log.d("test_service", "Start Work === " + counter);

                        if (counter % 2 == 0) {
                            EventSyncWarningStatusReport.postStartProcessReport();
                        }

                        if (counter >= 2) {
                            counter = 0;
                            Log.d("test_service", "Start Working  === " + counter);

                            UploadOfflineFileService.this.updateFirebaseReport(false);
                            EventDeleteOfflineFiles.postStartProcessFile();
                            EventDeleteDownloadedFiles.postStartProcessFile();
                            OfflineUploadStatistic.updateStatistic(getApplicationContext());
                            EventUploadBackupFiles.post();

                            EventPrepareOnlineSnapshotFile.postStartProcessFile(null);
                            EventUploadOnlineSnapshotFile.postStartProcessFile();

                            // Offline preparation and upload are posted only when no backup runs;
                            // the foreground notification is refreshed on API level O and later
                            // while uploading records exist.
                            if (!CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
                                final boolean hasUploadingFiles = UploadFiles.getTotalUploadingFile() > 0;

                                if (hasUploadingFiles && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)) {
                                    startNotifyForegroundService();
                                }

                                EventPrepareOfflineFiles.postStartProcessFile();
                                EventUploadOfflineFiles.postStartProcessFile();
                            }
                        }
                        // The interrupt from stop() ends this sleep early.
                        Thread.sleep(30000L);
                        counter++;
                    }
                } catch (InterruptedException stopped) {
                    // woken by stop(): the loop ends with the service
                } catch (Exception se) {
                    // Other exceptions are reported and the loop continues; a pass that throws
                    // before the sleep starts the next pass at once.
                    ErrorHandler.getInstance().setError(se, "Critical error");
                    se.printStackTrace();
                }
            }
        }

        /**
         * Clears the flag, wakes the loop from its sleep and quits the thread, so the loop ends
         * with the service.
         */
        public void stop() {
            // The flag is cleared before the interrupt, so the woken loop sees false and exits;
            // quit then ends the looper once handleMessage has returned.
            isRunning = false;
            getLooper().getThread().interrupt();
            getLooper().quit();
        }
    }
}
