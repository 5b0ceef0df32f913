package com.zalrotia.sdk.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.preferences.AppSettingPrefs;
import com.zalrotia.sdk.services.BaseUploadService;
import com.zalrotia.sdk.services.Events.EventUploadBackupCancel;
import com.zalrotia.sdk.services.Events.EventUploadBackupComplete;
import com.zalrotia.sdk.services.Events.EventUploadBackupFailed;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.ui.CircleProgressBar;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.Email;

/**
 * Screen that starts a full backup (database copy, media files, pending uploads) and shows its
 * upload progress. Backup state lives in the shared app settings rather than in this activity, so
 * it survives recreation and is re-read in init() and onResume().
 */
public class LvgBackupActivity extends LvgBaseActivity {
    private static final String KEY_FCM_START = "KEY_FCM_START";
    /**
     * Static so that start() can set it before the activity exists; it decides whether leaving
     * goes back in the stack or opens the configured return activity. startByFCM() never sets it,
     * so the previous value carries over.
     */
    private static boolean isBackStackExist = false;
    private static final String TAG = LvgBackupActivity.class.getSimpleName();

    private TextView cancelBackup;
    private TextView tvProgressText;
    private TextView tvPercentIcon;
    private TextView btnBack;

    private CircleProgressBar circleProgressBar;
    private TextView title;

    private TextView tvComplete;
    private TextView btnStart;
    private View btnSendLogs;

    private void onCancelBackupClick(View view) {
        showCancelDialog();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Order matters: the cancel flag is set before the event is posted, so any listener reading
     * the settings already sees the backup as cancelled. The spinner shown here is dismissed in
     * onEventUploadBackupCancel.
     */
    private void cancelBackUp() {
        showSpinnerDialog();
        CommonSingleton.getInstance().getAppSetting().setBackupCancel(true);
        // Post Event that cancel Backup is started
        EventUploadBackupCancel.post();
        // Clear backup files
        try {
            BackupFiles.clearBackupFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single place that switches the screen between its idle and uploading layouts. Callers rely
     * on it to re-enable the cancel button, which showCancelDialog() disables.
     */
    private void displayUploadingViews(boolean isUploading) {
        circleProgressBar.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        tvProgressText.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        tvPercentIcon.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        tvComplete.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        cancelBackup.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(isUploading ? View.GONE : View.VISIBLE);
        btnStart.setVisibility(isUploading ? View.GONE : View.VISIBLE);
        title.setText(getString(isUploading ? R.string.backup_in_progress : R.string.collect_and_upload));
        this.cancelBackup.setEnabled(true);
        // The send-logs button is shown only for application type 5, and only while no upload is
        // running.
        boolean isBlackMarketApp = 5 == ApplicationType.getApplicationType();
        if (isBlackMarketApp && !isUploading) {
            btnSendLogs.setVisibility(View.VISIBLE);
        } else {
            btnSendLogs.setVisibility(View.GONE);
        }
    }

    private void onStartBackupClick(View view) {
        if (CommonUtils.isHasInternetConnection()) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Wi-Fi is detected only when there is an active network; getActiveNetworkInfo() can
            // return null, and the connection check above is what keeps that case out.
            boolean isWifi = connManager != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
            if (!isWifi) {
                showMobileWarningDialog();
            } else {
                // Initial state for all UI elements
                displayUploadingViews(true);
                startBackUp();
            }

        } else {
            LvgDialogs.showInternetProblemDialog(this, null);
        }
    }

    /**
     * Offers a retry or a cancel after a failed backup. Retry resumes the job with the files
     * already collected, so startBackUp() is not run again and the progress counters are kept.
     */
    private void failureBackUp() {
        LvgDialogs.showInternetProblemDialog(this, "", R.string.try_again, R.string.cancel, new LvgDialogs.OnOkAndCancel() {
            @Override
            public void cancel() {
                displayUploadingViews(false);
                cancelBackUp();
            }

            @Override
            public void ok() {
                // We change references and as well change condition in this activity for OnResume
                CommonSingleton.getInstance().getAppSetting().setBackupInProgress(true);
                CommonSingleton.getInstance().getAppSetting().setBackupFailed(false);
                CommonSingleton.getInstance().getAppSetting().setBackupComplete(false);

                LvgUploadJobService.startImmediately(TAG);
            }
        });
    }

    private void onSendLogsClick(View view) {
        sendLogs();
    }

    public static Intent getIntent(Context from) {
        return new Intent(from, LvgBackupActivity.class);
    }

    /**
     * With a back stack the normal back handling is used; otherwise the app-configured return
     * activity is opened. This activity finishes in both cases.
     */
    private void returnToPreviousActivity() {
        if (isBackStackExist) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(getApplicationContext(),
                    CommonSingleton.getInstance().getLvgConf().getBackupReturnActivity()));
        }
        // Finish current activity
        finish();
    }

    /**
     * getSystemLogFile() is called before the report is sent, and only an IOException is reported
     * to the user as a failed send.
     */
    private void sendLogs() {
        String details = "Get Log from device";
        try {
            CommonUtils.getSystemLogFile();
            Email.sendManualReport(details);
            Toast.makeText(LvgBackupActivity.this, "Logs are sent", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(LvgBackupActivity.this, "failure.. logs are not sent", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In this dialog cancel() means the user confirmed cancelling the backup. The cancel button is
     * disabled first so that a second tap cannot start another cancel.
     */
    private void showCancelDialog() {
        LvgDialogs.showBackupDialog(this, "CancelUploadBackupDialog",
                R.string.caution_cancel_backup, R.string.sure_cancel_backup, R.string.no_cancel_backup,
                R.string.yes_cancel_backup, new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void cancel() {
                        cancelBackup.setEnabled(false);
                        cancelBackUp();
                    }

                    @Override
                    public void ok() {
                        displayUploadingViews(true);
                    }
                });
    }

    /**
     * ok() checks the connection again, because it may have dropped while the warning was on
     * screen.
     */
    private void showMobileWarningDialog() {
        LvgDialogs.showBackupDialog(this, "WarningMobileDataBackupDialog",
                R.string.warning_mobile_backup_title, R.string.warning_mobile_backup_message,
                R.string.warning_mobile_backup_positive, R.string.warning_mobile_backup_negative, new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void cancel() {
                        displayUploadingViews(false);
                    }

                    @Override
                    public void ok() {
                        if (CommonUtils.isHasInternetConnection()) {
                            displayUploadingViews(true);
                            // startBackUp method called after user agree to use mobile network
                            startBackUp();
                        } else {
                            LvgDialogs.showInternetProblemDialog(LvgBackupActivity.this, null);
                        }
                    }
                });
    }

    /**
     * Sets the static back-stack flag before launching; other ways of starting this activity leave
     * the flag unchanged.
     */
    public static void start(Context from, boolean isStackExist) {
        isBackStackExist = isStackExist;
        Intent intent = new Intent(from, LvgBackupActivity.class);
        from.startActivity(intent);
    }

    /**
     * Upload services are stopped and cleared before the flags are reset, so an earlier upload
     * cannot write progress into the new backup counters.
     */
    private void startBackUp() {
        // First when user press backup, we have to be sure that upload services are not running
        UploadOfflineFileService.stopUploadService();
        BaseUploadService.clearValues();

        // We change references and as well change condition in this activity for OnResume
        CommonSingleton.getInstance().getAppSetting().setBackupInProgress(true);
        CommonSingleton.getInstance().getAppSetting().setBackupFailed(false);
        CommonSingleton.getInstance().getAppSetting().setBackupComplete(false);
        CommonSingleton.getInstance().getAppSetting().setBackupCancel(false);

        CommonSingleton.getInstance().getAppSetting().setBackupTotalFilesCount(0);
        CommonSingleton.getInstance().getAppSetting().setBackupTotalFilesSize(0);
        CommonSingleton.getInstance().getAppSetting().setBackupTotalUploadedFilesSize(0);
        CommonSingleton.getInstance().getAppSetting().setBackupTotalUploadedFileCount(0);
        CommonSingleton.getInstance().getAppSetting().setBackupPhotoCount(0);
        CommonSingleton.getInstance().getAppSetting().setBackupVideoCount(0);

        // Shows 0 right away, because all counters have just been reset.
        updateSyncProgress();

        // Collect the backup files in a later message loop pass
        new Handler().post(() -> {
            // Clear all previous values from backup_files table
            BackupFiles.clearBackupFiles();

            // One timestamp is shared by the database copy, the media files and the pending
            // uploads, which groups them as one backup.
            final long backUpTime = System.currentTimeMillis();
            CommonSingleton.getInstance().getAppSetting().setBackupCreateTime(backUpTime);
            //First we copy DB then other files
            File backupStorageDir = FileUtils.getBackUpStorageDir();
            if (backupStorageDir == null) {
                EventUploadBackupFailed.post("Can't get backup storage folder.");
                return;
            }

            //Do not trying to save something, if folder in read only mode
            if (!backupStorageDir.canWrite()) {
                EventUploadBackupFailed.post("Backup folder read only.");
                return;
            }
            // Start backup process. First write down DB to Backup folder.
            try {
                // Get current DB file
                File db = new File(ActiveAndroid.getDatabase().getPath());
                // Copy into backup dir
                String backUpDbName = File.separator + "database_copy.db";
                File backupDB = new File(backupStorageDir, backUpDbName);
                FileChannel src = new FileInputStream(db).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                if (backupDB.exists()) {
                    // Type 3 marks the database copy.
                    BackupFiles.add(backupDB.getAbsolutePath(), backUpTime, 3);
                }
            } catch (Exception e) {
                ErrorHandler.getInstance().setError(e, "DB create backup is failure");
                // A failed database copy posts a failure event but does not stop collection; media
                // and pending uploads are still added and the job is started.
                EventUploadBackupFailed.post("Can't create database backup.");
            }
            // Records
            File storeFolder = FileUtils.getMediaStorageDir();
            // listFiles() returns null when the folder is missing or unreadable; subfolders are
            // not searched.
            File[] records = storeFolder.listFiles();
            if (records != null) {
                for (File fileEntry : records) {
                    if (!fileEntry.isDirectory()) {
                        String name = fileEntry.getAbsolutePath();
                        // Skip all Previews
                        if (name.contains("PREVIEW_IMG_") || name.contains("JPEG__")) {
                            continue;
                        }
                        BackupFiles.add(fileEntry.getAbsolutePath(), backUpTime, BackupFiles.getFileTypeByExtension(fileEntry));
                    }
                }
            }
            // Upload files
            for (UploadFiles uploadFiles : UploadFiles.getAllUploadingFiles()) {
                // Only pending uploads of type 2 are added to the backup.
                if (uploadFiles.getType() == 2) {
                    BackupFiles.add(uploadFiles, backUpTime);
                }
            }
            LvgUploadJobService.startImmediately(TAG);
        });
    }

    /**
     * Launch requested from a push message. It does nothing if a backup is already running, and
     * NEW_TASK is needed because the context may not be an activity.
     */
    public static void startByFCM(Context context) {
        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
            Log.e(TAG, "startByFCM() -> error start because the backup is on progress already");
            return;
        }
        if (context == null) {
            Log.e(TAG, "startByFCM() -> error start because context is null");
            return;
        }
        Log.d(TAG, "startByFCM()");
        Intent intent = new Intent(context, LvgBackupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_FCM_START, true);
        context.startActivity(intent);
    }

    private void updateSyncProgress() {
        // when resume activity, update UI with file uploading progress
        long totalUploadedSize = CommonSingleton.getInstance().getAppSetting().getBackupTotalUploadedFilesSize();
        long totalSize = CommonSingleton.getInstance().getAppSetting().getBackupTotalFilesSize();
        // Integer arithmetic: 100 * 512 / 1024 gives 50, and 100 * 1 / 3 gives 33, so the shown
        // percent is always a whole number. A total of 0 gives 0 instead of dividing by zero.
        float progress = totalSize == 0 ? 0 : 100 * totalUploadedSize / totalSize;
        circleProgressBar.setProgress(progress);
        tvProgressText.setText(String.valueOf(progress));
    }

    @Override
    protected void init() {
        // Sets the idle layout first, then switches to uploading if a backup was left running,
        // restarting the job so it can finish.
        displayUploadingViews(false);
        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
            displayUploadingViews(true);
            // Start services for complete backup upload if it required
            LvgUploadJobService.startImmediately(TAG);
            updateSyncProgress();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void initListeners() {
        cancelBackup.setOnClickListener(this::onCancelBackupClick);
        btnBack.setOnClickListener(this::onBackClick);
        btnStart.setOnClickListener(this::onStartBackupClick);
        btnSendLogs.setOnClickListener(this::onSendLogsClick);
    }

    @Override
    protected void initViews() {
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_roboto_thin));
        this.cancelBackup = findViewById(R.id.cancel_backup);
        this.circleProgressBar = findViewById(R.id.circleProgressBar);
        this.title = findViewById(R.id.title);
        this.tvProgressText = (TextView) findViewById(R.id.tvProgressText);
        this.tvPercentIcon = (TextView) findViewById(R.id.tvPercentIcon);
        this.tvComplete = (TextView) findViewById(R.id.tvComplete);
        this.btnStart = (TextView) findViewById(R.id.btnStart);
        this.btnBack = (TextView) findViewById(R.id.btnBack);
        tvProgressText.setTypeface(mediumTypeface);
        tvPercentIcon.setTypeface(mediumTypeface);
        tvComplete.setTypeface(mediumTypeface);
        this.btnSendLogs = findViewById(R.id.btn_send_logs);
    }

    /**
     * If the backup failed or was cancelled, the flags are reset and the screen closes. If a
     * backup is running, back asks for confirmation to cancel instead of leaving.
     */
    @Override
    public void onBackPressed() {
        AppSettingPrefs settingPrefs = CommonSingleton.getInstance().getAppSetting();
        if (!settingPrefs.isBackupFailed() && !settingPrefs.isBackupCancel()) {
            if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
                showCancelDialog();
            } else {
                returnToPreviousActivity();
            }
        } else {
            // for failed or cancel we add flags to initial state
            settingPrefs.setBackupInProgress(false);
            settingPrefs.setBackupFailed(false);
            settingPrefs.setBackupComplete(false);
            returnToPreviousActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        // Window features must be requested before super.onCreate() and setContentView(), or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Views must be found before init() and the listeners use them.
        initViews();
        init();
        initListeners();
        checkIntent();
    }

    protected void checkIntent() {
        Log.d(TAG, "checkIntent()");
        Intent intent = getIntent();
        if (intent.getBooleanExtra(KEY_FCM_START, false)) {
            // Clears the extra so that the same intent does not start a second backup when it is
            // checked again.
            intent.putExtra(KEY_FCM_START, false);
            // Initial state for all UI elements
            displayUploadingViews(true);
            // No need to check Internet connection
            startBackUp();
        }
    }

    /**
     * Callback from the service when backup upload file cancel complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadBackupCancel(EventUploadBackupCancel event) {
        displayUploadingViews(false);
        dismissSpinnerDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadBackupFailed(EventUploadBackupFailed event) {
        failureBackUp();
        dismissSpinnerDialog();
    }

    /**
     * Callback from the service when backup upload file complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadBackupComplete event) {
        // Reset references in Prefs, upload complete
        CommonSingleton.getInstance().getAppSetting().setBackupInProgress(false);
        CommonSingleton.getInstance().getAppSetting().setBackupFailed(false);
        CommonSingleton.getInstance().getAppSetting().setBackupComplete(false);
        if (!CommonSingleton.getInstance().getAppSetting().isBackupCancel()) {
            LvgDialogs.showErrorAlert(this, "onEventUploadComplete", "Complete", "Backup upload complete", null);
        }
        displayUploadingViews(false);
        dismissSpinnerDialog();
    }

    /**
     * Bind event when upload backup file uploading
     *
     * @param event - event when it uploading
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploading(EventUploadInfo event) {
        updateSyncProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        setIntent(intent);
        checkIntent();
    }

    /**
     * When the service is running we listen it to update UI indicators and handle events
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restore the backup state that may have changed while this activity was not visible
        if (CommonSingleton.getInstance().getAppSetting().isBackupFailed()) {
            failureBackUp();
        } else if (CommonSingleton.getInstance().getAppSetting().isBackupComplete()) {
            // Goes through the event so the completion is handled the same way as a live event;
            // the subscriber resets the flags, so the event is not posted again on the next
            // resume.
            EventUploadBackupComplete.post();
        } else if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress()) {
            updateSyncProgress();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
