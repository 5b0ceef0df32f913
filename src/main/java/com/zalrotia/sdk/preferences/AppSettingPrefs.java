package com.zalrotia.sdk.preferences;

import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

/**
 * The SDK's own state kept between runs: API token, stream and backup progress, check-in and push
 * times, debug switches and the user's choices. Created by CommonSingleton.init.
 */
@SaveOption(SaveMode.APPLY)
@FilePreferences("APP_SETTING")
public interface AppSettingPrefs {

    @KeyByString("API_TOKEN")
    String getApiToken();

    @KeyByString("API_TOKEN")
    void setApiToken(String value);

    @KeyByString("DEMONSTRATION")
    String getDemonstration();

    @KeyByString("DEMONSTRATION")
    void setDemonstration(String value);

    @KeyByString("ENTERED_EMAIL")
    String getEnteredEmail();

    @KeyByString("ENTERED_EMAIL")
    void setEnteredEmail(String value);

    @KeyByString("ENTERED_PHONE")
    String getEnteredPhone();

    @KeyByString("ENTERED_PHONE")
    void setEnteredPhone(String value);

    @KeyByString("URI_DEEPLINK")
    String getUriDeeplink();

    @KeyByString("URI_DEEPLINK")
    void setUriDeeplink(String value);

    @KeyByString("FCM_LAST_COMMAND_TYPE")
    String getFcmLastCommandType();

    @KeyByString("FCM_LAST_COMMAND_TYPE")
    void setFcmLastCommandType(String value);

    @KeyByString("INSPECTION_DATETIME_MAP_AS_JSON")
    String getInspectionDatetimeMapAsJson();

    @KeyByString("INSPECTION_DATETIME_MAP_AS_JSON")
    void setInspectionDatetimeMapAsJson(String value);

    @KeyByString("DEBUG_NETWORK_ERROR")
    String getDebugNetworkError();

    @KeyByString("DEBUG_NETWORK_ERROR")
    void setDebugNetworkError(String value);

    @KeyByString("FRAME")
    void setFrame(String value);

    @KeyByString("ID")
    void setID(String value);

    @KeyByString("VIDEO_QUALITY")
    void setVideoQuality(String value);

    @KeyByString("LAST_CHECK_IN_TIME")
    long getLastCheckInTime();

    @KeyByString("LAST_CHECK_IN_TIME")
    void setLastCheckInTime(long value);

    @KeyByString("BEGIN_STREAM_TIME")
    void setBeginStreamTime(long value);

    @KeyByString("END_STREAM_TIME")
    long getEndStreamTime();

    @KeyByString("END_STREAM_TIME")
    void setEndStreamTime(long value);

    @KeyByString("IDLE_START_TIME")
    long getIdleStartTime();

    @KeyByString("IDLE_START_TIME")
    void setIdleStartTime(long value);

    @KeyByString("FCM_LAST_COMMAND_DATE_AS_LONG")
    long getFcmLastCommandDateAsLong();

    @KeyByString("FCM_LAST_COMMAND_DATE_AS_LONG")
    void setFcmLastCommandDateAsLong(long value);

    @KeyByString("FCM_LAST_VOIP_DATE")
    long getFcmLastVoipDate();

    @KeyByString("FCM_LAST_VOIP_DATE")
    void setFcmLastVoipDate(long value);

    @KeyByString("FIRST_START_DATE_AS_LONG")
    long getFirstStartDateAsLong();

    @KeyByString("FIRST_START_DATE_AS_LONG")
    void setFirstStartDateAsLong(long value);

    @KeyByString("OFFLINE_LAST_RECORD")
    void setOfflineLastRecord(long value);

    @KeyByString("LAST_SYNCED_ALERT_SHOW_TIME")
    void setLastSyncedAlertShowTime(long value);

    @KeyByString("BACKUP_CREATE_TIME")
    long getBackupCreateTime();

    @KeyByString("BACKUP_CREATE_TIME")
    void setBackupCreateTime(long value);

    @KeyByString("BACKUP_TOTAL_FILES_SIZE")
    long getBackupTotalFilesSize();

    @KeyByString("BACKUP_TOTAL_FILES_SIZE")
    void setBackupTotalFilesSize(long value);

    @KeyByString("BACKUP_TOTAL_UPLOADED_FILES_SIZE")
    long getBackupTotalUploadedFilesSize();

    @KeyByString("BACKUP_TOTAL_UPLOADED_FILES_SIZE")
    void setBackupTotalUploadedFilesSize(long value);

    @KeyByString("BACKUP_TOTAL_FILES_COUNT")
    int getBackupTotalFilesCount();

    @KeyByString("BACKUP_TOTAL_FILES_COUNT")
    void setBackupTotalFilesCount(int value);

    @KeyByString("BACKUP_TOTAL_UPLOADED_FILE_COUNT")
    int getBackupTotalUploadedFileCount();

    @KeyByString("BACKUP_TOTAL_UPLOADED_FILE_COUNT")
    void setBackupTotalUploadedFileCount(int value);

    @KeyByString("BACKUP_PHOTO_COUNT")
    int getBackupPhotoCount();

    @KeyByString("BACKUP_PHOTO_COUNT")
    void setBackupPhotoCount(int value);

    @KeyByString("BACKUP_VIDEO_COUNT")
    int getBackupVideoCount();

    @KeyByString("BACKUP_VIDEO_COUNT")
    void setBackupVideoCount(int value);

    @KeyByString("DEBUG_NETWORK_ERROR_FREQUENCY")
    int getDebugNetworkErrorFrequency();

    @KeyByString("DEBUG_NETWORK_ERROR_FREQUENCY")
    void setDebugNetworkErrorFrequency(int value);

    @KeyByString("BACKUP_IN_PROGRESS")
    boolean isBackupInProgress();

    @KeyByString("BACKUP_IN_PROGRESS")
    void setBackupInProgress(boolean value);

    @KeyByString("BACKUP_FAILED")
    boolean isBackupFailed();

    @KeyByString("BACKUP_FAILED")
    void setBackupFailed(boolean value);

    @KeyByString("BACKUP_CANCEL")
    boolean isBackupCancel();

    @KeyByString("BACKUP_CANCEL")
    void setBackupCancel(boolean value);

    @KeyByString("BACKUP_COMPLETE")
    boolean isBackupComplete();

    @KeyByString("BACKUP_COMPLETE")
    void setBackupComplete(boolean value);

    @KeyByString("HINT_SEEN")
    boolean isHintSeen();

    @KeyByString("HINT_SEEN")
    void setHintSeen(boolean value);

    @KeyByString("PITCH_GAUGE_METRIC")
    boolean isPitchGaugeMetric();

    @KeyByString("PITCH_GAUGE_METRIC")
    void setPitchGaugeMetric(boolean value);

    @KeyByString("WIFI_SYNC")
    boolean isWifiSync();

    @KeyByString("WIFI_SYNC")
    void setWifiSync(boolean value);

    @KeyByString("DEBUG")
    boolean isDebug();

    @KeyByString("DEBUG")
    void setDebug(boolean value);

    @KeyByString("AGREE")
    boolean getAgree();

    @KeyByString("AGREE")
    void setAgree(boolean value);

    @KeyByString("SUPPORT_AUTO_FOCUS")
    void setSupportAutoFocus(boolean value);

    @KeyByString("TICKET_ID")
    Long getTicketId();

    @KeyByString("TICKET_ID")
    void setTicketId(Long value);
}
