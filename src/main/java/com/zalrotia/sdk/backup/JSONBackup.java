package com.zalrotia.sdk.backup;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.preferences.AppSettingPrefs;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;

import restmodule.models.BaseModel;
import restmodule.models.Session;

/**
 * Content of backup_report.json, uploaded as the last file of a backup: the outcome, the device
 * and the counters the backup kept in the app settings.
 */
public class JSONBackup {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("finished_at")
    private String finishedAt;

    @Expose
    @SerializedName("user_email")
    private String userEmail;

    @Expose
    @SerializedName("application_name")
    private String applicationName;

    @Expose
    @SerializedName("application_package")
    private String applicationPackage;

    @Expose
    @SerializedName("application_version")
    private String applicationVersion;

    @Expose
    @SerializedName("device_uuid")
    private String deviceUuid;

    @Expose
    @SerializedName("device_model")
    private String deviceModel;

    @Expose
    @SerializedName("device_os_version")
    private String deviceOsVersion;

    /**
     * Counts and sizes are long so totals past 2,147,483,647 do not overflow.
     */
    @Expose
    @SerializedName("total_files_count")
    private long totalFilesCount;

    @Expose
    @SerializedName("total_files_size")
    private long totalFilesSize;

    @Expose
    @SerializedName("uploaded_files_count")
    private long uploadedFilesCount;

    @Expose
    @SerializedName("uploaded_files_size")
    private long uploadedFilesSize;

    @Expose
    @SerializedName("photo_count")
    private long photoCount;

    @Expose
    @SerializedName("video_count")
    private long videoCount;

    /**
     * Private: a report is built only through createResultFile.
     */
    private JSONBackup() {
    }

    /**
     * Returns the report as JSON text; the caller writes it to the backup folder.
     */
    public static String createResultFile(Context context, String status) {
        AppSettingPrefs settings = CommonSingleton.getInstance().getAppSetting();
        JSONBackup report = new JSONBackup();
        report.status = status;
        // The start time comes from what the backup stored in settings and the end time is now,
        // both in the same format.
        report.createdAt = DateUtilities.getLongDateAsString(DateUtilities.DATE_FORMAT_STANDART, settings.getBackupCreateTime());
        report.finishedAt = DateUtilities.getLongDateAsString(DateUtilities.DATE_FORMAT_STANDART, System.currentTimeMillis());
        Session session = SessionPrefs.getSession();
        // With no session, such as after sign-out, the email is left null.
        report.userEmail = session == null ? null : session.getEmail();
        report.applicationName = CommonUtils.getAppName();
        report.applicationPackage = context.getPackageName();
        report.applicationVersion = CommonUtils.getVersionName();
        report.deviceUuid = CommonUtils.getAndroidUid();
        report.deviceModel = CommonUtils.getDeviceModel();
        report.deviceOsVersion = CommonUtils.getDeviceOSVersion();
        // The counters are read as they stand in settings at this call, so they must be updated
        // before the report is made.
        report.totalFilesCount = settings.getBackupTotalFilesCount();
        report.totalFilesSize = settings.getBackupTotalFilesSize();
        report.uploadedFilesCount = settings.getBackupTotalUploadedFileCount();
        report.uploadedFilesSize = settings.getBackupTotalUploadedFilesSize();
        report.photoCount = settings.getBackupPhotoCount();
        report.videoCount = settings.getBackupVideoCount();
        // The Gson from BaseModel produces the text, so the field names are those in
        // SerializedName.
        return BaseModel.getGson().toJson(report);
    }
}
