/*
 * Uploads locally stored audit files to an S3 bucket on a background thread, one pass at a time.
 * upload starts a pass only when no other pass is running. The pass first writes every audit type
 * to a file, then walks the pending file records, uploading each file and deleting both the file
 * and its record on success. The S3 client is built from server settings, which are fetched again
 * from the REST API when the AWS settings are not ready, and it is cached in CommonSingleton.
 */
package com.zalrotia.sdk.services;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.AuditFiles;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.services.exception.AwsClientNotReadyException;
import com.zalrotia.sdk.services.exception.AwsUploadException;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.Email;
import restmodule.models.LvgSettings;
import restmodule.net.RestManager;

import retrofit.RetrofitError;

public class LvgAuditUploader {
    private static final String TAG = "LvgAuditUploader";
    /**
     * True while a pass is running. It is set in upload and cleared in the finally of the pass, so
     * an exception mid-pass still lets the next upload call start.
     */
    private static final AtomicBoolean isAuditUploadBusy = new AtomicBoolean(false);
    private static LvgAuditUploader lvgAuditUploader;
    /**
     * Holds only the most recently started pass thread.
     */
    private Thread thread;

    private void uploadPendingAuditFiles() {
        Log.d(TAG, "Start upload audit file");
        try {
            Log.d(TAG, "Create upload audit file for upload");
            for (String auditName: Audit.auditTypeNames) {
                Audit.saveToFile(auditName);
            }

            List<AuditFiles> pendingFiles = AuditFiles.getAuditFiles();
            for (AuditFiles auditFile : pendingFiles) {

                File file = new File(auditFile.getAuditFilePath());
                if (!file.exists()) {
                    Log.d(TAG, "Invalid audit file: file not exists");
                    auditFile.delete();
                    // a missing or empty file is dropped and the pass goes on with the next one
                    continue;
                }

                if (file.length() == 0) {
                    Log.d(TAG, "Invalid audit file length=0");
                    file.delete();
                    auditFile.delete();
                    continue;
                }

                // A failed upload leaves both the file and its record in place, so the next pass
                // tries it again while this loop goes on with the remaining files.
                try {
                    awsUploadAudit(auditFile);
                    file.delete();
                    auditFile.delete();
                    Log.d(TAG, "Audit file is uploaded - > " + file.getName());
                } catch (AwsUploadException | AwsClientNotReadyException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            isAuditUploadBusy.set(false);
        }
    }

    /**
     * Client-side failures carry no AWS error code or type, so those fields are left empty.
     */
    private AwsUploadException createAWSException(AmazonClientException ace) {
        System.out.println("Caught an AmazonClientException.");
        System.out.println("Error Message: " + ace.getMessage());
        return new AwsUploadException(ace.getMessage(), "", "");
    }

    private AwsUploadException createAWSException(AmazonServiceException ase) {
        System.out.println("Caught an AmazonServiceException.");
        System.out.println("Error Message:    " + ase.getMessage());
        System.out.println("HTTP Status Code: " + ase.getStatusCode());
        System.out.println("AWS Error Code:   " + ase.getErrorCode());
        System.out.println("Error Type:       " + ase.getErrorType());
        System.out.println("Request ID:       " + ase.getRequestId());
        return new AwsUploadException(ase.getMessage(), ase.getErrorCode(), ase.getErrorType().name());
    }

    public static LvgAuditUploader getInstance() {
        if (lvgAuditUploader == null) {
            lvgAuditUploader = new LvgAuditUploader();
        }
        return lvgAuditUploader;
    }

    /**
     * Throws AwsClientNotReadyException when no client could be built, which the pass treats like
     * a failed upload, so it keeps the file.
     */
    protected void awsUploadAudit(AuditFiles auditFile) throws AwsUploadException, AwsClientNotReadyException {

        AmazonS3 awsClient = createAmazonS3Service();
        if (awsClient == null) {
            throw new AwsClientNotReadyException();
        }
        LvgSettings settings = CommonSingleton.getInstance().getServerSetting();

        File file = new File(auditFile.getAuditFilePath());

        final String bucketName = settings.getAuditAwsUploadingBucket();
        // Month and day are not zero-padded, so month 3 and day 5 become the folders 3/5 under the
        // year. The key is the audit type, the app name, those date folders and the file name.
        String dateFolder = new SimpleDateFormat("yyyy/M/d", Locale.US).format(new Date());
        final String key = String.format(Locale.US, "%s/%s/%s/%s" , auditFile.getAuditFileType(), CommonUtils.getAppName(), dateFolder, file.getName());

        Log.d(TAG, " Upload bucket : " + bucketName);
        Log.d(TAG, " Upload to : " + key);
        try {
            awsClient.putObject(bucketName, key, file);
        } catch (AmazonServiceException ase) {
            Email.sendError("CRITICAL", "Online upload photo service, AWS service critical error,", null, ase);
            throw createAWSException(ase);
        } catch (AmazonClientException ace) {
            throw createAWSException(ace);
        }
    }

    protected AmazonS3 createAmazonS3Client(LvgSettings awsSettings) {

        String auditAwsRegion = awsSettings.getAuditAwsRegion();
        String identityPoolId = awsSettings.getAuditAwsIdentityPoolId();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                LvgApplication.getContext(), identityPoolId, Regions.fromName(auditAwsRegion));

        return new AmazonS3Client(credentialsProvider);
    }

    /**
     * Returns null only when the settings fetch fails. Otherwise it returns the cached client,
     * creating it from the current settings the first time.
     */
    protected AmazonS3 createAmazonS3Service() {
        // Settings are fetched again if either the upload or the audit AWS configuration is not
        // ready. A failed fetch sends an error email and gives up for this file.
        if (!CommonSingleton.getInstance().getServerSetting().isAWSUploadSettingReady() ||
                !CommonSingleton.getInstance().getServerSetting().isAWSAuditSettingReady()) {
            try {
                LvgSettings newSettings = RestManager.getPublic().getSettings(null, null);
                CommonSingleton.getInstance().setServerSetting(newSettings);
            } catch (RetrofitError e) {
                e.printStackTrace();
                Email.sendError("CRITICAL", "Can't get settings from sever, AWS service critical error,", null, e);
                return null;
            }
        }
        // The client is built once and shared through CommonSingleton, so later files and passes
        // reuse it.
        if (CommonSingleton.getInstance().getAwsAuditClient() == null) {
            AmazonS3 awsClient = createAmazonS3Client(
                    CommonSingleton.getInstance().getServerSetting());
            CommonSingleton.getInstance().setAwsAuditClient(awsClient);
        }

        return CommonSingleton.getInstance().getAwsAuditClient();
    }

    public void upload() {
        // compareAndSet lets just one caller flip the flag, so calls made while a pass runs return
        // without starting another thread.
        if (isAuditUploadBusy.compareAndSet(false, true)) {
            thread = new Thread(() -> uploadPendingAuditFiles());
            thread.start();
        }
    }
}
