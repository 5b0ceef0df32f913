/*
 * Uploads files from a started Android service to Amazon S3 and records each transfer's state in
 * the local database so it can resume. A file of at most PART_SIZE bytes goes up in one put
 * request. A larger file goes up as a multipart upload, and the upload id, byte offset and part
 * ETags are saved after every part. S3 clients are built on demand with Cognito credentials and
 * cached in CommonSingleton, so every instance and static caller shares them. Progress listeners
 * feed notifications and a server progress endpoint. Two static flags let other code stop a
 * running multipart loop between parts.
 */
package com.zalrotia.sdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.AuditFiles;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFileETag;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.exceptions.LvgBackupCancelException;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.services.Events.EventUploadOfflineFiles;
import com.zalrotia.sdk.services.exception.AwsClientNotReadyException;
import com.zalrotia.sdk.services.exception.AwsUploadException;
import com.zalrotia.sdk.services.notification.NotificationByCmd;
import com.zalrotia.sdk.services.statistic.UploadStatistic;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.ValidateFile;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.Email;
import restmodule.models.LvgSettings;
import restmodule.net.RestManager;

import retrofit.RetrofitError;

public abstract class BaseUploadService extends Service {
    private static final String TAG = BaseUploadService.class.getSimpleName();
    /**
     * Multipart part size of 5,242,880 bytes; S3 requires every part except the last to be at
     * least this large. The part-number arithmetic below relies on each non-final part being
     * exactly this size.
     */
    public static final int PART_SIZE = 5 * 1024 * 1024;
    /**
     * When set, uploadFileAWS stops its multipart loop after the current part, keeping the saved
     * offset and upload id. It is static, so a set from anywhere affects whichever instance is
     * uploading.
     */
    protected static final AtomicBoolean isUpdateQueryNeeded = new AtomicBoolean(false);
    /**
     * Checked after each backup part; a true value is consumed and turns into an
     * LvgBackupCancelException. Single-request backups never look at it.
     */
    protected static final AtomicBoolean isBackupCanceled = new AtomicBoolean(false);
    /**
     * Thirty minutes expressed in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final long DELAY_UPLOAD_FILE_UNKNOWN_ERROR = 30 * 60 * 1000;
    private static final int AMAZON_AUDIT = 0;
    private static final int AMAZON_UPLOAD = 1;
    private static final int AMAZON_BACKUP = 2;

    /**
     * Resets only the backup cancel flag; isUpdateQueryNeeded is left as it is.
     */
    public static void clearValues() {
        isBackupCanceled.set(false);
    }

    /**
     * Counts UploadFiles rows whose status is none of -5, 150 and -6; uploadFileAWS sets 150 on
     * files that fail validation, so those drop out of the count.
     */
    protected int getFileCounter() {
        return new Select().from(UploadFiles.class)
                .where("status != ? and status != ? and status != ? ",
                        -5,
                        150, -6).count();
    }

    /**
     * Both percentages are clamped to 0..100 before use, so out-of-range values from callers
     * cannot reach the notification builders.
     */
    protected void notifyProgressUpdate(int countFiles, int count, int currentUploadFileProgress) {
        if (count < 0)
            count = 0;
        if (count > 100)
            count = 100;
        if (currentUploadFileProgress < 0)
            currentUploadFileProgress = 0;
        if (currentUploadFileProgress > 100)
            currentUploadFileProgress = 100;

        // Scales each value from 0..100 to 0..10000, so 37 becomes 3700.
        count *= 100;
        currentUploadFileProgress *= 100;

        // On Android O and later, progress is shown through startForeground on notification id 777
        // instead of a plain notification, which keeps the service in the foreground while it
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no connection, or with zero files counted, the generic service notification
            // replaces the progress bar, still under the same id 777.
            if (CommonUtils.isHasInternetConnection() && countFiles != 0) {
                startForeground(777, NotificationByCmd.getForegroundProgressNotify(countFiles, count, currentUploadFileProgress));
            } else {
                startNotifyForegroundService();
            }
        } else {
            // Before Android O, a plain progress notification is posted and the service is not
            // placed in the foreground here.
            NotificationByCmd.notifyProgressUpload(countFiles, count, currentUploadFileProgress);
        }
    }

    /**
     * Any exception thrown while building or posting the foreground notification is caught and
     * logged, so a notification failure does not stop the caller.
     */
    protected void startNotifyForegroundService() {
        try {
            startForeground(777, NotificationByCmd.getNotifyUploadService(CommonUtils.isHasInternetConnection()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("!!!!", "BaseUploadService -> startForeground");
        }
    }

    /**
     * Used by uploadFileToAmazonS3: progress is called for each SDK progress event, then exactly
     * one of success or failure is called for each request.
     */
    public interface OnAmazonS3UploadResult {
        void failure();

        void success();

        void progress(ProgressEvent progressEvent);
    }

    /**
     * Receives the client built by the deprecated asynchronous factory; the value can be null when
     * settings could not be loaded.
     */
    public interface OnAmazonS3ServiceCreated {
        void created(AmazonS3 amazons3);
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tracks one request for an UploadFiles record. A new instance is made for each put or part,
     * so its counters start at zero for every request.
     */
    private class UploadProgress implements ProgressListener {
        private long progress = 0;
        private long currentProgress = 0;
        private UploadFiles uploadFiles;

        public UploadProgress(UploadFiles uploadFiles) {
            this.uploadFiles = uploadFiles;
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            // report roughly every megabyte transferred
            if (progress > 1024 * 1024) {
                progress = 0;
                // Reports the absolute position as the offset saved before this request plus the
                // bytes seen so far in it; for example, an offset of 10,485,760 plus 1,200,000
                // gives 11,685,760. The check runs before the current event is added, so the
                // report trails by one event.
                sendProgressToServerAndShowNotify(true, uploadFiles, uploadFiles.getOffset() + currentProgress);
            }
            progress += progressEvent.getBytesTransferred();
            currentProgress += progressEvent.getBytesTransferred();
            // The false flag marks this as a regular upload in the statistics, as opposed to the
            // snapshot listener below.
            UploadStatistic.getInstance().update(progressEvent.getEventCode(),
                    false, uploadFiles.getFileSize(), progressEvent.getBytesTransferred());
        }
    }

    /**
     * Tracks a single photo put and refreshes the notification on every progress event, with no
     * one-megabyte throttling and no server report.
     */
    private class UploadSnapshotProgress implements ProgressListener {
        private long currentProgress = 0;
        private PhotoFiles photoFiles;

        public UploadSnapshotProgress(PhotoFiles photoFiles) {
            this.photoFiles = photoFiles;
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            // The file count shown in the notification comes from PhotoFiles, not from the
            // UploadFiles query used elsewhere.
            int filesCount = PhotoFiles.getCountUploadingFiles();
            int allWeight = (int) photoFiles.getFileSize();
            // Integer percentage of the bytes counted so far: sent * 100 / size. Example: size 1000
            // with 250 sent gives 25. The first argument to notifyProgressUpdate is fixed at 100.
            currentProgress += progressEvent.getBytesTransferred();
            long calculateToProgress = currentProgress;
            calculateToProgress = calculateToProgress * 100;
            int currentProgressInPercent = (int) (calculateToProgress / allWeight);
            UploadStatistic.getInstance().update(progressEvent.getEventCode(),
                    true, photoFiles.getFileSize(), progressEvent.getBytesTransferred());
            notifyProgressUpdate(filesCount, 100, currentProgressInPercent);
        }
    }

    /**
     * Same throttled counting as UploadProgress, but it routes to backup notifications only and
     * does not update upload statistics.
     */
    private class BackupProgress implements ProgressListener {
        private long progress = 0;
        private long currentProgress = 0;
        private BackupFiles backupFiles;

        public BackupProgress(BackupFiles backupFiles) {
            this.backupFiles = backupFiles;
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            // report roughly every megabyte transferred
            if (progress > 1024 * 1024) {
                progress = 0;
                notifyBackupProgressUpdate(true, backupFiles, backupFiles.getOffset() + currentProgress);
            }
            progress += progressEvent.getBytesTransferred();
            currentProgress += progressEvent.getBytesTransferred();
        }
    }

    /**
     * The per-file percentage comes from the EventUploadInfo built for this record, and the
     * overall value is fixed at 100. It uses the plain backup notification, not startForeground.
     */
    protected void notifyBackupProgressUpdate(boolean isSendEventToServer, BackupFiles backupFiles, long progress) {
        EventUploadInfo eventUploadInfo = EventUploadInfo.postEventUploadInfo(isSendEventToServer, backupFiles, progress);
        int itemsForUpload = BackupFiles.getTotalBackupFiles();
        NotificationByCmd.notifyProgressBackup(itemsForUpload, 100, eventUploadInfo.currentUploadFileProgress);
    }

    /**
     * Called both from progress listeners, where isSendEventToServer is true, and after a put or
     * part finishes, where it is false. Each call also refreshes the notification with the current
     * count of pending files.
     */
    protected void sendProgressToServerAndShowNotify(boolean isSendEventToServer, UploadFiles uploadFiles, long progress) {
        final EventUploadInfo eventUploadInfo = EventUploadInfo.postEventUploadInfo(isSendEventToServer, uploadFiles, progress);
        int countFiles = getFileCounter();
        notifyProgressUpdate(countFiles, 100, eventUploadInfo.currentUploadFileProgress);
        // The server progress call runs inside a task given to CommonSingleton.submit. A
        // RetrofitError there is only logged, so a failed report never affects the upload itself.
        CommonSingleton.submit(() -> {
            try {
                RestManager.getPublic().updateProgressUpload(uploadFiles.getTypeAsString(), uploadFiles.getFileUUID(), String.valueOf(eventUploadInfo.currentUploadFileProgress));
            } catch (RetrofitError error) {
                Log.i(TAG, "retrofit error -> updateProgressUpload -> " + error.getMessage());
            }
        });
    }

    /**
     * Builds the upload client inside a task passed to CommonSingleton.submit and hands the
     * result, possibly null, to the callback; the context argument is not read.
     */
    @Deprecated
    public static void createAmazonS3Service(Context context, OnAmazonS3ServiceCreated onAmazonS3ServiceCreated) {
        CommonSingleton.submit(() -> {
            onAmazonS3ServiceCreated.created(BaseUploadService.createAmazonS3Service(AMAZON_UPLOAD));
        });
    }

    /**
     * Returns the cached client for the requested type, creating the upload and audit clients
     * first if either is missing. If settings cannot be fetched, the result is null and an error
     * email is sent.
     */
    protected static AmazonS3 createAmazonS3Service(@AmazonUploadType int typeUpload) {
        // A refresh is triggered when either the upload or the audit settings are not ready, even
        // if only one client type is requested. The refresh is a synchronous REST call on the
        // calling thread.
        if (!CommonSingleton.getInstance().getServerSetting().isAWSUploadSettingReady() || !CommonSingleton.getInstance().getServerSetting().isAWSAuditSettingReady()) {
            try {
                LvgSettings lvgSettings = RestManager.getPublic().getSettings(null, null);
                CommonSingleton.getInstance().setServerSetting(lvgSettings);
            } catch (RetrofitError e) {
                e.printStackTrace();
                Email.sendError("CRITICAL", "Can't get settings from sever, AWS service critical error,", null, e);
                return null;
            }
        }

        // Both clients are created and cached together, so a later audit or backup call reuses the
        // client built during an upload call and vice versa.
        if (CommonSingleton.getInstance().getAwsUploadClient() == null) {
            CommonSingleton.getInstance().setAwsUploadClient(createAmazonS3Client(CommonSingleton.getInstance().getServerSetting(), AMAZON_UPLOAD));
        }

        if (CommonSingleton.getInstance().getAwsAuditClient() == null) {
            CommonSingleton.getInstance().setAwsAuditClient(createAmazonS3Client(CommonSingleton.getInstance().getServerSetting(), AMAZON_AUDIT));
        }

        // BACKUP and AUDIT share the audit client; any other value falls through to the final
        // null.
        switch (typeUpload) {
            case AMAZON_UPLOAD:
                return CommonSingleton.getInstance().getAwsUploadClient();
            case AMAZON_BACKUP:
                return CommonSingleton.getInstance().getAwsAuditClient();
            case AMAZON_AUDIT:
                return CommonSingleton.getInstance().getAwsAuditClient();
        }

        return null;

    }

    /**
     * Builds an S3 client whose Cognito credentials come from settings. The client's S3 region is
     * not set here; upload callers set it afterwards with setRegion.
     */
    protected static AmazonS3 createAmazonS3Client(LvgSettings lvgSettings, @AmazonUploadType int typeUpload) {
        String region = lvgSettings.getUploadingRegion();
        String regionCognito = lvgSettings.getUploadingRegionCognito();

        String identityPoolId = lvgSettings.getUploadingIdentityPoolId();

        // Audit clients take both region and identity pool from the audit settings and ignore the
        // Cognito region override.
        if (typeUpload == AMAZON_AUDIT) {
            region = lvgSettings.getAuditAwsRegion();
            identityPoolId = lvgSettings.getAuditAwsIdentityPoolId();
        } else if (!TextUtils.isEmpty(regionCognito)) {
            region = regionCognito;
        }

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                LvgApplication.getContext(),
                identityPoolId,
                Regions.fromName(region));

        return new AmazonS3Client(credentialsProvider);
    }

    /**
     * Does its work inside a task passed to CommonSingleton.submit and reports through the
     * callback instead of returning or throwing.
     */
    @Deprecated
    public static void uploadFileToAmazonS3(String fileUuid, String bucketName, String keyName, File file,
                                            OnAmazonS3UploadResult onAmazonS3UploadResult) {
        CommonSingleton.submit(() -> {
            final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_UPLOAD);
            if (amazonS3Client == null) {
                Log.e(TAG, "Aws client not ready, LvgSetting not contain AWS setting or network error");
                onAmazonS3UploadResult.failure();
            } else {
                LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
                if (lvgSettings != null) {
                    // The region is applied to the shared cached client, so it also changes the
                    // region for any other user of that instance.
                    amazonS3Client.setRegion(Region.getRegion(Regions.fromName(lvgSettings.getUploadingRegion())));

                    RuntimeException error;
                    try {
                        PutObjectRequest por = new PutObjectRequest(bucketName, keyName,
                                file);
                        por.setGeneralProgressListener(new ProgressListener() {
                            @Override
                            public void progressChanged(ProgressEvent progressEvent) {
                                onAmazonS3UploadResult.progress(progressEvent);
                            }
                        });
                        amazonS3Client.putObject(por);
                        // Success is reported only after both the S3 put and the server completion
                        // check succeed. A RetrofitError from the check turns into failure even
                        // though the object was already stored.
                        RestManager.getPublic().checkIfUploadCompleted(fileUuid);
                        onAmazonS3UploadResult.success();
                        return;

                    } catch (AmazonServiceException ase) {
                        error = ase;
                    } catch (AmazonClientException ace) {
                        error = ace;
                    } catch (RetrofitError e) {
                        error = e;
                    }
                    // Reached from any of the three caught exceptions; AmazonServiceException is
                    // caught before AmazonClientException because it is a subclass.
                    onAmazonS3UploadResult.failure();
                    error.printStackTrace();
                } else {
                    Log.e(TAG, "LvgSetting is null or empty");
                    onAmazonS3UploadResult.failure();
                }
            }

        });
    }

    /**
     * Expects the upload client and settings to be already cached in CommonSingleton; it does not
     * create them. Because null is passed as the record, createAWSException leaves the record's
     * status unchanged.
     */
    protected void deleteFileAWS(UploadFiles uploadFiles) throws AwsUploadException {
        AmazonS3 amazonS3Client = CommonSingleton.getInstance().getAwsUploadClient();
        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        amazonS3Client.setRegion(Region.getRegion(Regions.fromName(lvgSettings.getUploadingRegion())));
        String bucketName = lvgSettings.getUploadingBucket();
        String keyName = uploadFiles.getAwsKey();

        try {
            amazonS3Client.deleteObject(new DeleteObjectRequest(
                    bucketName, keyName));
        } catch (AmazonServiceException ase) {
            throw createAWSException(ase, null);
        } catch (AmazonClientException ace) {
            throw createAWSException(ace, null);
        }
    }

    /**
     * Uploads a backup file with the audit client into the audit bucket, resuming a multipart
     * upload from the saved offset and upload id. It throws on every failure, unlike
     * uploadFileAWS.
     */
    protected void uploadBackupFileAWS(BackupFiles backupFiles)
            throws AwsUploadException, AwsClientNotReadyException, LvgBackupCancelException {
        final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_BACKUP);

        if (amazonS3Client == null) {
            throw new AwsClientNotReadyException();
        }

        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        File file = new File(backupFiles.getFilePath());

        String bucketName = lvgSettings.getAuditAwsUploadingBucket();
        String fileType = "mobile-images";
        // The key has the form mobile-images/app name/creation date/device id-creation time/file
        // name, all built from the record's own creation time, so retries of the same record
        // produce the same key.
        String keyName = String.format(Locale.US, "%s/%s/%s/%s/%s",
                fileType, CommonUtils.getAppName(),
                backupFiles.getCreateDateTimeAsYYYYMDString(),
                CommonUtils.getAndroidUid() + "-" + backupFiles.getCreateDateTimeAsHHmmssString(),
                file.getName());

        long fileSize = backupFiles.getFileSize();

        // The boundary is inclusive: a 5,242,880-byte file goes in one request, while 5,242,881
        // bytes uses multipart.
        if (fileSize <= PART_SIZE) { // single request upload
            try {
                PutObjectRequest por = new PutObjectRequest(bucketName, keyName, file);
                por.withGeneralProgressListener(new BackupProgress(backupFiles));
                amazonS3Client.putObject(por);
                // Marks the whole file as sent and adds its full size to the running backup total
                // in app settings.
                backupFiles.setOffset(backupFiles.getFileSize());
                backupFiles.setAwsIsUpload(true);
                backupFiles.save();
                CommonSingleton.getInstance().getAppSetting()
                        .setBackupTotalUploadedFilesSize(CommonSingleton.getInstance().getAppSetting()
                                .getBackupTotalUploadedFilesSize() + backupFiles.getFileSize());
                notifyBackupProgressUpdate(false, backupFiles, backupFiles.getFileSize());
            } catch (AmazonServiceException ase) {
                ase.printStackTrace();
                throw createAWSException(ase, null);
            } catch (AmazonClientException ace) {
                ace.printStackTrace();
                throw createAWSException(ace, null);
            }
        } else { // multipart upload
            try {
                // When isAswUploadIdValidation() is true, a new multipart upload is started and
                // its id saved at once. Otherwise the stored id is reused, which lets an earlier
                // interrupted upload continue.
                if (backupFiles.isAswUploadIdValidation()) {
                    InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucketName, keyName);
                    InitiateMultipartUploadResult initResponse = amazonS3Client.initiateMultipartUpload(initRequest);
                    backupFiles.setAwsUploadId(initResponse.getUploadId());
                    backupFiles.save();
                }
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                throw createAWSException(e, null);
            } catch (AmazonClientException e) {
                e.printStackTrace();
                throw createAWSException(e, null);
            }

            // The loop condition calls only isUploaded(), so it relies on that method turning true
            // once the saved offset reaches the size.
            fileSize = backupFiles.getFileSize();
            while (!backupFiles.isUploaded()) {
                // Part numbers come from the saved offset. For a 12,000,000-byte file, offsets 0,
                // 5,242,880 and 10,485,760 give parts 1, 2 and 3 of 5,242,880, 5,242,880 and
                // 1,514,240 bytes.
                final int partNumber = (int) (backupFiles.getOffset() / PART_SIZE) + 1;
                final long partSize = Math.min(PART_SIZE, fileSize - backupFiles.getOffset());

                Log.v(TAG, "AWS Uploading " + partNumber + " part");
                Log.v(TAG, "AWS Uploading " + partSize + " bytes..");

                UploadPartRequest uploadRequest = new UploadPartRequest()
                        .withKey(keyName)
                        .withBucketName(bucketName)
                        .withUploadId(backupFiles.getAwsUploadId())
                        .withFileOffset(backupFiles.getOffset())
                        .withPartNumber(partNumber)
                        .withFile(file)
                        .withPartSize(partSize)
                        .withGeneralProgressListener(new BackupProgress(backupFiles));

                try {
                    final UploadPartResult result = amazonS3Client.uploadPart(uploadRequest);

                    // The ETag is stored before the offset advances. The complete request later
                    // rebuilds its ETag list from the saved ETags.
                    UploadFileETag.addPartETag(backupFiles, result.getPartETag());

                    backupFiles.setOffset(backupFiles.getOffset() + partSize);
                    backupFiles.save();
                    CommonSingleton.getInstance().getAppSetting()
                            .setBackupTotalUploadedFilesSize(CommonSingleton.getInstance().getAppSetting()
                                    .getBackupTotalUploadedFilesSize() + partSize);
                    notifyBackupProgressUpdate(false, backupFiles, backupFiles.getOffset());
                } catch (AmazonServiceException e) {
                    // NoSuchUpload means S3 no longer knows this upload id, so local ETags, id and
                    // offset are reset. The next attempt then starts a fresh upload from byte 0
                    // before the error is rethrown.
                    if ("NoSuchUpload".equals(e.getErrorCode())) {
                        UploadFileETag.clearPartETags(backupFiles);
                        backupFiles.setAwsUploadId(null);
                        backupFiles.setOffset(0);
                        backupFiles.save();
                    }
                    e.printStackTrace();
                    throw createAWSException(e, null);
                } catch (AmazonClientException e) {
                    e.printStackTrace();
                    // Connectivity failures keep the upload id and offset so a retry can resume;
                    // other client errors abort the multipart upload on S3 and reset local state.
                    if (isNotHttpError(e)) {
                        abortMultipartBackUp(amazonS3Client, bucketName, keyName, backupFiles);
                    }
                    throw createAWSException(e, null);
                }

                // Cancellation is seen only between parts: the part just sent stays recorded, and
                // the saved id and offset remain for a later resume.
                if (isBackupCanceled.compareAndSet(true, false)) {
                    try {
                        throw new LvgBackupCancelException("Backup Canceled");
                    } finally {
                        isBackupCanceled.set(false);
                    }
                } else {
                    Log.i(TAG, "AWS chunk uploaded:" + partSize);
                }
            }
            // Any failure while completing aborts the multipart upload, which clears local state
            // on success of the abort, and then rethrows.
            try {
                amazonS3Client.completeMultipartUpload(new CompleteMultipartUploadRequest(
                        bucketName, keyName, backupFiles.getAwsUploadId(), UploadFileETag.getPartETags(backupFiles)));
                backupFiles.setAwsIsUpload(true);
                backupFiles.save();
            } catch (AmazonServiceException e) {
                abortMultipartBackUp(amazonS3Client, bucketName, keyName, backupFiles);
                e.printStackTrace();
                throw createAWSException(e, null);
            } catch (AmazonClientException e) {
                Log.e(TAG, "BACKUP! AmazonClientException Step 3: Complete " + e.getMessage());
                e.printStackTrace();
                abortMultipartBackUp(amazonS3Client, bucketName, keyName, backupFiles);
                throw createAWSException(e, null);
            }
        }
    }

    /**
     * Sends the backup file in one put request regardless of its size, using the same key scheme
     * as uploadBackupFileAWS. SDK exceptions are not caught here and reach the caller unchanged.
     */
    protected void sendBackUpReport(BackupFiles backupFiles) throws AwsClientNotReadyException {
        final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_BACKUP);
        if (amazonS3Client == null) {
            throw new AwsClientNotReadyException();
        }

        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        File file = new File(backupFiles.getFilePath());

        String bucketName = lvgSettings.getAuditAwsUploadingBucket();
        String fileType = "mobile-images";
        String keyName = String.format(Locale.US, "%s/%s/%s/%s/%s",
                fileType, CommonUtils.getAppName(),
                backupFiles.getCreateDateTimeAsYYYYMDString(),
                CommonUtils.getAndroidUid() + "-" + backupFiles.getCreateDateTimeAsHHmmssString(),
                file.getName());

        // The offset, upload flag and backup total are updated only after putObject returns, so a
        // failed put leaves the record unchanged.
        PutObjectRequest por = new PutObjectRequest(bucketName, keyName, file);
        por.withGeneralProgressListener(new BackupProgress(backupFiles));
        amazonS3Client.putObject(por);
        backupFiles.setOffset(backupFiles.getFileSize());
        backupFiles.setAwsIsUpload(true);
        backupFiles.save();
        notifyBackupProgressUpdate(false, backupFiles, backupFiles.getFileSize());
        CommonSingleton.getInstance().getAppSetting()
                .setBackupTotalUploadedFilesSize(CommonSingleton.getInstance().getAppSetting()
                        .getBackupTotalUploadedFilesSize() + backupFiles.getFileSize());
    }

    /**
     * Puts a photo in one request regardless of size, with no database update on success; the
     * caller decides what to record.
     */
    protected void awsUploadPhoto(PhotoFiles photoFiles) throws AwsUploadException, AwsClientNotReadyException {
        final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_UPLOAD);
        if (amazonS3Client == null) {
            throw new AwsClientNotReadyException();
        }

        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        amazonS3Client.setRegion(Region.getRegion(Regions.fromName(lvgSettings.getUploadingRegion())));

        final String bucketName = lvgSettings.getUploadingBucket();
        final String keyName = photoFiles.getAwsKey();
        final File file;

        try {
            file = new File(photoFiles.getPath());
            PutObjectRequest por = new PutObjectRequest(bucketName, keyName, file);
            por.withGeneralProgressListener(new UploadSnapshotProgress(photoFiles));
            amazonS3Client.putObject(por);
        } catch (AmazonServiceException ase) {
            Email.sendError("CRITICAL", "Online upload photo service, AWS service critical error,", null, ase);
            UploadStatistic.getInstance().incError();
            throw createAWSException(ase, null);
        } catch (AmazonClientException ace) {
            UploadStatistic.getInstance().incError();
            throw createAWSException(ace, null);
        }
    }

    /**
     * Puts an audit file in one request through the audit client into the audit bucket.
     */
    protected void awsUploadAudit(AuditFiles auditFiles) throws AwsUploadException, AwsClientNotReadyException {
        final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_AUDIT);
        if (amazonS3Client == null) {
            throw new AwsClientNotReadyException();
        }

        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        File file = new File(auditFiles.getAuditFilePath());

        String bucketName = lvgSettings.getAuditAwsUploadingBucket();
        // The date in the key is the current time at upload, not the file's creation time. The
        // pattern does not pad, so month 3 and day 9 appear as 3/9.
        String dateNow = new SimpleDateFormat("yyyy/M/d", Locale.US).format(new Date());
        String keyName = String.format(Locale.US, "%s/%s/%s/%s", auditFiles.getAuditFileType(), CommonUtils.getAppName(), dateNow, file.getName());

        try {
            amazonS3Client.putObject(bucketName, keyName, file);
        } catch (AmazonServiceException ase) {
            Email.sendError("CRITICAL", "Online upload photo service, AWS service critical error,", null, ase);
            throw createAWSException(ase, null);
        } catch (AmazonClientException ace) {
            throw createAWSException(ace, null);
        }
    }

    /**
     * Uploads an UploadFiles record and reports failures by error email and statistics instead of
     * by exception. Apart from AwsClientNotReadyException, every exit is a normal return, so
     * callers read the record's saved state to learn the outcome.
     */
    protected void uploadFileAWS(UploadFiles uploadFiles) throws AwsUploadException, AwsClientNotReadyException {

        // An invalid file gets status 150 and the method returns without throwing; that status is
        // one of those excluded by getFileCounter.
        if (ValidateFile.validationFile(uploadFiles.getFilePath()) != ValidateFile.FilesStatus.VALID_FILE) {
            uploadFiles.saveNewStatus(150);
            Log.e(TAG, "File not found on device, was delete by user " + uploadFiles.getFilePath());
            Email.sendError("CRITICAL", "File not found on device, was delete by user", uploadFiles, null);
            return;
        }

        // A null client means settings could not be loaded; this is the only failure in the method
        // that throws.
        final AmazonS3 amazonS3Client = createAmazonS3Service(AMAZON_UPLOAD);
        if (amazonS3Client == null) {
            Log.e(TAG, "Amazon is null ");
            throw new AwsClientNotReadyException();
        }

        LvgSettings lvgSettings = CommonSingleton.getInstance().getServerSetting();
        // The region is set on every call because the cached client is shared with other paths
        // that may have changed it.
        amazonS3Client.setRegion(Region.getRegion(Regions.fromName(lvgSettings.getUploadingRegion())));

        final String bucketName = lvgSettings.getUploadingBucket();
        final String keyName = uploadFiles.getAwsKey();

        long fileSize = uploadFiles.getFileSize();
        File file;

        String errorMessage;
        AmazonClientException exception;

        // One put request for files up to PART_SIZE; on success the offset, upload flag and save
        // happen in one database transaction.
        if (fileSize <= PART_SIZE) {
            try {
                file = new File(uploadFiles.getFilePath());
                PutObjectRequest por = new PutObjectRequest(bucketName, keyName, file);
                por.withGeneralProgressListener(new UploadProgress(uploadFiles));
                amazonS3Client.putObject(por);
                ActiveAndroid.beginTransaction();
                try {
                    uploadFiles.setOffset(uploadFiles.getFileSize());
                    uploadFiles.setAwsIsUpload(true);
                    uploadFiles.save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                sendProgressToServerAndShowNotify(false, uploadFiles, uploadFiles.getFileSize());
                return;
            } catch (AmazonServiceException ase) {
                Log.e(TAG, "AmazonServiceException " + ase.getMessage());

                errorMessage = "Can't upload file - putObject, " +
                        "AWS service error, abort upload";
                exception = ase;

            } catch (AmazonClientException ace) {
                Log.e(TAG, "AmazonClientException " + ace.getMessage());

                // Connectivity errors only count in statistics and return without an email,
                // leaving the record for a later retry; other client errors fall through to the
                // common email at the end.
                if (isNotHttpError(ace)) {
                    errorMessage = "Can't upload file - putObject, " +
                            "AWS client error, abort upload";
                    exception = ace;
                } else {
                    UploadStatistic.getInstance().incError();
                    return;
                }
            }
        } else {
            try {
                // A new multipart upload is started only when isAswUploadIdValidation() is true.
                // Otherwise the saved id and offset resume the previous upload.
                if (uploadFiles.isAswUploadIdValidation()) {
                    InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucketName, keyName);
                    InitiateMultipartUploadResult initResponse = amazonS3Client.initiateMultipartUpload(initRequest);
                    ActiveAndroid.beginTransaction();
                    try {
                        uploadFiles.setAwsUploadId(initResponse.getUploadId());
                        uploadFiles.save();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            } catch (AmazonServiceException e) {
                Log.e(TAG, "AmazonServiceException Step 1: Initialize " + e.getMessage());
                Email.sendError("CRITICAL", "Can't init upload - initiateMultipartUpload, " +
                        "AWS service error, abort multipart upload", uploadFiles, e);
                UploadStatistic.getInstance().incError();
                return;
            } catch (AmazonClientException e) {
                Log.e(TAG, "AmazonClientException Step 1: Initialize " + e.getMessage());

                if (isNotHttpError(e)) {
                    Email.sendError("CRITICAL", "Can't init upload - initiateMultipartUpload, " +
                            "AWS client error, abort multipart upload", uploadFiles, e);
                    abortMultipartUpload(amazonS3Client, bucketName, keyName, uploadFiles);
                }
                UploadStatistic.getInstance().incError();
                return;
            }

            fileSize = uploadFiles.getFileSize();

            // Same offset-driven part loop as the backup path. A new File and listener are built
            // per part, and each part's ETag is saved before its offset.
            while (!uploadFiles.isUploaded()) {
                final int partNumber = (int) (uploadFiles.getOffset() / PART_SIZE) + 1;
                final long partSize = Math.min(PART_SIZE, fileSize - uploadFiles.getOffset());

                Log.v(TAG, "AWS Uploading " + partNumber + " part");
                Log.v(TAG, "AWS Uploading " + partSize + " bytes..");

                file = new File(uploadFiles.getFilePath());
                UploadPartRequest uploadRequest = new UploadPartRequest()
                        .withKey(keyName)
                        .withBucketName(bucketName)
                        .withUploadId(uploadFiles.getAwsUploadId())
                        .withFileOffset(uploadFiles.getOffset())
                        .withPartNumber(partNumber)
                        .withFile(file)
                        .withPartSize(partSize)
                        .withGeneralProgressListener(new UploadProgress(uploadFiles));

                try {
                    final UploadPartResult result = amazonS3Client.uploadPart(uploadRequest);
                    UploadFileETag.addPartETag(uploadFiles, result.getPartETag());
                    ActiveAndroid.beginTransaction();
                    try {
                        uploadFiles.setOffset(uploadFiles.getOffset() + partSize);
                        uploadFiles.save();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    sendProgressToServerAndShowNotify(false, uploadFiles, uploadFiles.getOffset());
                } catch (AmazonServiceException e) {
                    // When S3 reports NoSuchUpload, local ETags, upload id and offset are reset in
                    // a transaction, so the next attempt starts over at part 1.
                    if ("NoSuchUpload".equals(e.getErrorCode())) {
                        UploadFileETag.clearPartETags(uploadFiles);
                        ActiveAndroid.beginTransaction();
                        try {
                            uploadFiles.setAwsUploadId(null);
                            uploadFiles.setOffset(0L);
                            uploadFiles.save();
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }

                    Log.e(TAG, "AmazonServiceException Step 2: Upload parts " + e.getMessage());

                    Email.sendError("CRITICAL", "Can't upload part - uploadPart, " +
                            "AWS service error, abort multipart upload", uploadFiles, e);
                    UploadStatistic.getInstance().incError();
                    return;
                } catch (AmazonClientException e) {
                    Log.e(TAG, "AmazonClientException Step 2: Upload parts " + e.getMessage());

                    // Connectivity errors keep the saved state for a resume; other client errors
                    // abort the upload and email the failure.
                    if (isNotHttpError(e)) {
                        abortMultipartUpload(amazonS3Client, bucketName, keyName, uploadFiles);

                        Email.sendError("CRITICAL", "Can't upload part - uploadPart, " +
                                "AWS client error, abort multipart upload", uploadFiles, e);
                    }
                    UploadStatistic.getInstance().incError();

                    return;
                }

                // A pending query update is consumed here. The record gets status -1, a
                // start-process event is posted, and the method returns with the partial upload
                // kept for later.
                if (isUpdateQueryNeeded.compareAndSet(true, false)) {
                    try {
                        uploadFiles.saveNewStatus(-1);
                        EventUploadOfflineFiles.postStartProcessFile();
                    } finally {
                        isUpdateQueryNeeded.set(false);
                    }
                    return;
                } else {
                    Log.i(TAG, "AWS chunk uploaded:" + partSize);
                }
            }

            // Completion marks the record uploaded in a transaction; it does not send a final
            // progress report.
            try {
                amazonS3Client.completeMultipartUpload(new CompleteMultipartUploadRequest(
                        bucketName, keyName, uploadFiles.getAwsUploadId(), UploadFileETag.getPartETags(uploadFiles)));
                ActiveAndroid.beginTransaction();
                try {
                    uploadFiles.setAwsIsUpload(true);
                    uploadFiles.save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                return;
            } catch (AmazonServiceException e) {
                errorMessage = "Can't upload file - completeMultipartUpload, " +
                        "AWS service error, abort multipart upload";
                exception = e;

                // A service error while completing aborts the upload and falls through to the
                // common email and error count below.
                abortMultipartUpload(amazonS3Client, bucketName, keyName, uploadFiles);
                Log.e(TAG, "AmazonServiceException Step 3: Complete " + e.getMessage());
            } catch (AmazonClientException e) {
                Log.e(TAG, "AmazonClientException Step 3: Complete " + e.getMessage());

                Email.sendError("CRITICAL", "Can't upload file - completeMultipartUpload, " +
                        "AWS client error, abort multipart upload", uploadFiles, e);
                abortMultipartUpload(amazonS3Client, bucketName, keyName, uploadFiles);
                UploadStatistic.getInstance().incError();
                return;
            }
        }

        // Reached only from three paths: a single-put service error, a single-put client error
        // that is not a connectivity error, and a service error while completing; each one assigns
        // errorMessage and exception first.
        Email.sendError("CRITICAL", errorMessage, uploadFiles, exception);
        UploadStatistic.getInstance().incError();
    }

    /**
     * Separates lasting client errors from connection problems: the result is false for a null
     * exception and true unless the message shows a connection failure.
     */
    private boolean isNotHttpError(AmazonClientException ace) {
        if (ace == null) {
            return false;
        }

        // A message such as "Unable to resolve host ..." makes this false, so callers keep the
        // multipart state and retry instead of aborting.
        return !(ace.getMessage().contains("Unable to resolve host") ||
                ace.getMessage().contains("Failed to connect to"));
    }

    /**
     * The remote abort runs first; local ETags, upload id and offset are cleared only if it
     * succeeds. On failure the method returns false and leaves the record unchanged.
     */
    protected boolean abortMultipartBackUp(AmazonS3 amazonS3Client, String bucketName, String keyName, BackupFiles backupFiles) {
        try {
            amazonS3Client.abortMultipartUpload(new AbortMultipartUploadRequest(bucketName, keyName, backupFiles.getAwsUploadId()));
            UploadFileETag.clearPartETags(backupFiles);
            backupFiles.setAwsUploadId(null);
            backupFiles.setOffset(0);
            backupFiles.save();
            return true;
        } catch (AmazonServiceException e) {
            e.printStackTrace();
            return false;
        } catch (AmazonClientException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses only the cached upload client and stored bucket. It does nothing unless the record has
     * both an upload id and a key and a client already exists.
     */
    protected void abortMultipartUpload(UploadFiles uploadFiles) {
        Log.d(TAG, "uploadFile need to clear");
        if (uploadFiles != null
                && !TextUtils.isEmpty(uploadFiles.getAwsUploadId())
                && !TextUtils.isEmpty(uploadFiles.getAwsKey())) {
            AmazonS3 amazonS3Client = CommonSingleton.getInstance().getAwsUploadClient();
            String bucketName = CommonSingleton.getInstance().getServerSetting().getUploadingBucket();

            if (amazonS3Client != null && !TextUtils.isEmpty(bucketName)) {
                abortMultipartUpload(amazonS3Client, bucketName, uploadFiles.getAwsKey(), uploadFiles);
            }
        }
    }

    /**
     * Local state is cleared before S3 is contacted, so the record restarts from byte 0 even if
     * the remote abort fails. A failure is emailed and returns false.
     */
    protected boolean abortMultipartUpload(AmazonS3 amazonS3Client, String bucketName, String keyName, UploadFiles uploadFiles) {
        Log.d(TAG, "abortMultipartUpload! clear data");
        String errorMessage = "Can't abort multipart upload - abortMultipartUpload, " +
                "AWS client error, abort multipart upload";
        AmazonClientException exception;
        try {
            // The id is read before it is cleared, because the remote abort request needs it
            // afterwards.
            String awsUploadId = uploadFiles.getAwsUploadId();
            ActiveAndroid.beginTransaction();
            try {
                uploadFiles.setOffset(0L);
                uploadFiles.setAwsUploadId(null);
                uploadFiles.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            UploadFileETag.clearPartETags(uploadFiles);

            // With no stored id, such as after a failed start, only the local reset happens and
            // the method still returns true.
            if (!TextUtils.isEmpty(awsUploadId)) {
                amazonS3Client.abortMultipartUpload(new AbortMultipartUploadRequest(bucketName, keyName, awsUploadId));
            }
            return true;
        } catch (AmazonServiceException e) {
            exception = e;
            errorMessage = "Can't abort multipart upload - abortMultipartUpload, " +
                    "AWS service error, abort multipart upload";
        } catch (AmazonClientException e) {
            exception = e;
        }

        Email.sendError("CRITICAL", errorMessage, uploadFiles, exception);
        return false;
    }

    /**
     * Turns an SDK client error into the service's checked exception; the caller throws the
     * returned value. Empty strings stand in for error code and type, which client errors do not
     * carry.
     */
    private AwsUploadException createAWSException(AmazonClientException ace, UploadFiles uploadFiles) {
        System.out.println("Caught an AmazonClientException.");
        System.out.println("Error Message: " + ace.getMessage());

        // When a record is passed, its status is set to 170 before the exception is returned.
        if (uploadFiles != null) {
            uploadFiles.saveNewStatus(170);
        }

        return new AwsUploadException(ace.getMessage(), "", "");
    }

    /**
     * Overload chosen when the caught variable is an AmazonServiceException, so the HTTP-side
     * error code and error type name are copied into the exception.
     */
    private AwsUploadException createAWSException(AmazonServiceException ase, UploadFiles uploadFiles) {
        System.out.println("Caught an AmazonServiceException.");
        System.out.println("Error Message:    " + ase.getMessage());
        System.out.println("HTTP Status Code: " + ase.getStatusCode());
        System.out.println("AWS Error Code:   " + ase.getErrorCode());
        System.out.println("Error Type:       " + ase.getErrorType());
        System.out.println("Request ID:       " + ase.getRequestId());

        if (uploadFiles != null) {
            uploadFiles.saveNewStatus(170);
        }

        return new AwsUploadException(ase.getMessage(), ase.getErrorCode(), ase.getErrorType().name());
    }

    /**
     * Source-only annotation that lets lint flag callers passing anything other than the three
     * client-type constants.
     */
    @IntDef({AMAZON_AUDIT, AMAZON_UPLOAD, AMAZON_BACKUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AmazonUploadType {
    }
}
