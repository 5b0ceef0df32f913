/*
 * Runs the SDK's background upload work through JobScheduler. planeJob schedules one persisted
 * periodic job on API 26 and above. Each run checks for pending uploads, backups or local claims,
 * then either hands off to the upload service through startImmediately or, when there is no work,
 * does housekeeping: audit upload, note sync, file cleanup and rescheduling. startImmediately is
 * public and can also be called directly.
 */
package com.zalrotia.sdk.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.services.notification.Notification;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;

import java.util.concurrent.TimeUnit;

public class LvgUploadJobService extends JobService {
    private static final String TAG = LvgUploadJobService.class.getSimpleName();
    /**
     * Every planeJob call uses this one ID, so only one periodic job of this service exists at a
     * time.
     */
    private static final int jobId = 1;
    private static final long jobPeriod = TimeUnit.MINUTES.toMillis(15); //15min in ms
    /**
     * The job may run anywhere in the last 7 minutes of each 15-minute period.
     */
    private static final long jobFlex = TimeUnit.MINUTES.toMillis(7); //7min in ms
    /**
     * Time of the last accepted startImmediately call, shared by all callers of this static
     * method.
     */
    private static long lastStartTime = 0;
    private static final long DELAY_FOR_IMMEDIATELY_START = 1000; //1sec.

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Job started");

        // With no pending work, any shown notifications are cleared first.
        if (!isWeHaveToStartUploadService()) {
            Notification.cancelAll();
        }

        // Without Internet only the local steps run: the job is rescheduled, and uploaded or
        // downloaded files and old logs are deleted.
        if (!CommonUtils.isHasInternetConnection()) {
            Log.d(TAG, "onStartJob - we do not have Internet ");
            planeJob();
            deleteFilesJob();
        } else {
            if (isWeHaveToStartUploadService()) {
                Log.d(TAG, "onStartJob - we have to start the Upload Service");
                startImmediately("LvgUploadJobService - onStartJob()");
            } else {
                Log.d(TAG, "onStartJob - we do not have any works ");
                uploadAuditFile();
                updateNotesJob();
                deleteFilesJob();
                planeJob();
            }
        }
        //Return true if your service needs to process the work (on a separate thread).
        //Return false if there's no more work to be done for this job.
        return false;
    }

    private static void deleteFilesJob() {
        Log.d(TAG, "deleteFilesJob");
        UploadFiles.deleteUploadedFiles();
        DownloadFiles.deleteDownloadedFiles();
        Log.clearOldLogFiles();
    }

    //Return true to indicate to the JobManager whether you'd like to reschedule
    // this job based on the retry criteria provided at job creation-time.
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Job stopped");
        return false;
    }

    /**
     * Work exists when any upload file is pending, any backup file is listed, or any local claim
     * is stored.
     */
    private static boolean isWeHaveToStartUploadService() {
        boolean isNeedToUploadFiles = UploadFiles.getTotalUploadingFile() > 0;
        boolean isNeedToUploadBackUpFiles = BackupFiles.getBackupFiles().size() > 0;
        boolean isNeedToSyncClaims = Claims.getAllLocalClaims().size() > 0;

        Log.d(TAG, "onStartJob - check works -> " +
                "isNeedToUploadFiles = " + isNeedToUploadFiles + ", " +
                "isNeedToUploadBackUpFiles = " + isNeedToUploadBackUpFiles + ", " +
                "isNeedToSyncClaims = " + isNeedToSyncClaims);

        return isNeedToUploadFiles || isNeedToUploadBackUpFiles || isNeedToSyncClaims;
    }

    @SuppressLint("MissingPermission")
    public static void planeJob() {
        Context context = LvgApplication.getContext();

        // Below API 26 this method does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            ComponentName serviceName = new ComponentName(context, LvgUploadJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            builder.setPeriodic(jobPeriod, jobFlex);
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                //If a job with the given ID already exists, it will be replaced.
                jobScheduler.schedule(builder.build());
                Log.d(TAG, "New job planned successful");
            } else {
                Log.e(TAG, "jobScheduler is null!");
            }
        }
    }

    public static void startImmediately(final String method) {

        long now = System.currentTimeMillis();
        // Calls within 1 second of the last accepted one are dropped. With lastStartTime 10000, a
        // call at 10500 returns, while a call at 11000 runs because 11000 is not greater than
        // 11000.
        if (lastStartTime + DELAY_FOR_IMMEDIATELY_START > now) {
            return;
        } else
            lastStartTime = now;

        // This check runs after the timestamp is updated, so a call that finds no work still
        // blocks other calls for the next second.
        if (!isWeHaveToStartUploadService()) {
            Log.d(TAG, "LvgUploadJobService -> " + method +" need to startImmediately() -> but we do not have any work");
            planeJob();
            updateNotesJob();
            deleteFilesJob();
            updateSync();
            uploadAuditFile();
        } else {
            Log.d(TAG, "LvgUploadJobService -> we have to start the Upload Service -> " + method +"");
            updateSync();

            // API 26 and above start the upload service as a foreground service, and older
            // versions as a plain service.
            if (Build.VERSION.SDK_INT >= 26) {
                UploadOfflineFileService.startForeground(method);
            } else {
                UploadOfflineFileService.startService(method);
            }
        }
    }

    private static void updateNotesJob() {
        Log.d(TAG, "updateNotesJob");
        SyncTasks.runAsyncTicketSyncTasks(null);
    }

    private static void updateSync() {
        // Ticket sync tasks run on an LvgAsyncTask only when at least one is stored.
        if (SyncTasks.getAllTasksCount() > 0) {
            LvgAsyncTask<Void> syncTask = new LvgAsyncTask<>(() -> {
                SyncTasks.runSyncTicketSyncTasks();
                return null;
            });

            syncTask.execute();
        }
    }

    private static void uploadAuditFile() {
        Log.d(TAG, "uploadAuditFile");
        LvgAuditUploader.getInstance().upload();
    }
}
