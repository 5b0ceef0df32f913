/*
 * Holds the settings a server sends as JSON, with each field bound to a snake_case key through
 * Gson's @SerializedName, and exposes them through getters that mostly return the raw values. A
 * few getters derive values: minute counts become milliseconds, text flags become booleans by
 * matching "enabled", a "WIDTHxHEIGHT" string becomes a Resolution, and the recording mode is
 * chosen from the application type and a text setting. Field initializers act as defaults for keys
 * missing from the JSON, because Gson builds the object through the implicit no-arg constructor.
 * Setters and getTicketLabel can change fields after parsing, so later reads see those values.
 */
package restmodule.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.error.ErrorHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.SourceTag;

public class LvgSettings {

    /**
     * ENABLE is the only value the live-stream and connectivity-audit getters treat as on; LIVE,
     * PHOTO and VOIP are the values that SelfServiceLiveCollaborationOptions permits for
     * checkSelfServiceLiveCollaboration.
     */
    public static final String DISABLED = "disabled";
    public static final String ENABLE = "enabled";
    public static final String VOIP = "voip";
    public static final String PHOTO = "photo";
    public static final String LIVE = "live";

    /**
     * No default is applied to this label, so getBackButtonLabel can return null or an empty
     * string.
     */
    @Expose
    @Nullable
    @SerializedName("back_button_label")
    private String backButtonLabel;

    /**
     * May arrive null or empty; getTicketLabel replaces that with "Claim" and stores it back into
     * this field.
     */
    @Expose
    @Nullable
    @SerializedName("ticket_label")
    private String ticketLabel;

    /**
     * Settings for WorkSession
     */

    @Expose
    @SerializedName("checkin_timeout")
    private int checkInTimeout;

    /**
     * Only the exact, case-sensitive text "offline" changes getDefaultRecordingMode; null or any
     * other value yields online mode.
     */
    @Expose
    @SerializedName("offline_recording_default_mode")
    private String offlineRecordingDefaultMode;

    @Expose
    @SerializedName("offline_recording_only")
    private boolean offlineRecordingOnly;

    /**
     * Measurements settings
     */
    @Expose
    @SerializedName("is_measurements_enabled")
    private boolean isMeasurementsEnabled;

    /**
     * isMeasurementsModeAsScanning compares this value with "scanning"; setMeasurementsMode can
     * replace the parsed value.
     */
    @Expose
    @SerializedName("measurements_mode")
    private String measurementsMode;

    @Expose
    @SerializedName("measurements_system_unit")
    private String measurementsSystemUnit;

    /**
     * External system settings
     */
    @Expose
    @SerializedName("ticket_slug_regexp")
    private String ticketSlugRegex;

    @Expose
    @SerializedName("reference_uid_label")
    private String referenceUIDLabel;

    @Expose
    @SerializedName("account_uid_label")
    private String accountUIDLabel;

    /**
     * Snapshot settings
     */
    @Expose
    @SerializedName("snapshot_behavior_ld")
    private String snapshotBehaviorLd;

    @Expose
    @SerializedName("snapshot_resolution_ld")
    private String snapshotResolutionLd;

    /**
     * The LD, MD and HD quality values are primitive ints that read 0 when their key is absent,
     * and their getters box them, so those getters never return null.
     */
    @Expose
    @SerializedName("snapshot_quality_ld")
    private int snapshotQualityLd;

    @Expose
    @SerializedName("snapshot_behavior_hd")
    private String snapshotBehaviorHd;

    @Expose
    @SerializedName("snapshot_resolution_hd")
    private String snapshotResolutionHd;

    @Expose
    @SerializedName("snapshot_quality_hd")
    private int snapshotQualityHd;

    @Expose
    @SerializedName("snapshot_behavior_md")
    private String snapshotBehaviorMd;

    @Expose
    @SerializedName("snapshot_resolution_md")
    private String snapshotResolutionMd;

    @Expose
    @SerializedName("snapshot_quality_md")
    private int snapshotQualityMd;

    /**
     * Your thumbnail resolution, for example "480x320"
     */
    @Expose
    @SerializedName("thumbnail_resolution")
    private String thumbnailResolution;

    /**
     * Starts as an empty list so getSourceTags returns a list rather than null when the JSON has
     * no source_tags key; the getter hands out this same list object, so a caller that modifies it
     * changes the settings.
     */
    @Expose
    @SerializedName("source_tags")
    private List<SourceTag> sourceTags = new ArrayList<>();

    /**
     * Audit settings
     */
    @Expose
    @SerializedName("audit_debounce_time")
    private Integer auditDebounceTime;

    /**
     * Boxed Integer fields such as this one, auditDebounceTime, arrivalDistance and
     * syncOverrideDuration stay null when their key is absent, so callers that unbox them must
     * check for null first.
     */
    @Expose
    @SerializedName("audit_debounce_count")
    private Integer auditDebounceCount;

    @Expose
    @SerializedName("cloudant_api_key")
    private String cloudantApiKey;

    @Expose
    @SerializedName("cloudant_api_password")
    private String cloudantApiPassword;

    @Expose
    @SerializedName("cloudant_audit_database")
    private String cloudantAuditDatabase;

    @Expose
    @SerializedName("audit_aws_identity_pool_id")
    private String auditAwsIdentityPoolId;

    @Expose
    @SerializedName("audit_aws_uploading_bucket")
    private String auditAwsUploadingBucket;

    @Expose
    @SerializedName("audit_aws_region")
    private String auditAwsRegion;

    /**
     * Keeps 12 when device_files_sync_period is not sent; setDeviceFilesSyncPeriod can overwrite
     * it later.
     */
    @Expose
    @SerializedName("device_files_sync_period")
    private double deviceFilesSyncPeriod = 12;

    /**
     * AWS settings for files upload
     */
    @Expose
    @SerializedName("uploading_identity_pool_id")
    private String uploadingIdentityPoolId;

    @Expose
    @SerializedName("uploading_bucket")
    private String uploadingBucket;

    @Expose
    @SerializedName("uploading_region")
    private String uploadingRegion;

    @Expose
    @SerializedName("uploading_region_cognito")
    private String uploadingRegionCognito;

    @Expose
    @SerializedName("uploading_access_key")
    private String uploadringAccessKey;

    /**
     * Stays 0 when the key is absent; neither the getter nor any other code here checks the value.
     */
    @Expose
    @SerializedName("attachment_max_size")
    private long maxAttachmentSizeInBytes;

    /**
     * Streaming server settings
     */

    @Expose
    @SerializedName("live_stream_in_enterprise_appraisal")
    private String liveStreamInEnterpriseAppaisal;

    /**
     * This and liveStreamInEnterpriseAppaisal are text flags, not booleans; their getters return
     * true only for exactly "enabled", so null, "disabled" or "Enabled" all give false.
     */
    @Expose
    @SerializedName("live_stream_in_self_service")
    private String liveStreamInSelfService;

    @Expose
    @SerializedName("streaming_server_host")
    private String streamingServerHost;

    /**
     * Reads 0 when absent, and getStreamingServerPort boxes it, so a missing port shows up as 0
     * rather than null.
     */
    @Expose
    @SerializedName("streaming_server_port")
    private int streamingServerPort;

    @Expose
    @SerializedName("arrival_distance")
    private Integer arrivalDistance;

    /**
     * Read as minutes by getAssignmentTimeMs, which multiplies it by 60 000; setAssignmentTime
     * writes the same unit.
     */
    @Expose
    @SerializedName("assignment_time")
    private long assignmentTime;

    @Expose
    @SerializedName("heartbeat_interval")
    private int heartbeatInterval;

    @Expose
    @SerializedName("tenant_name")
    private String tenantName;

    @Expose
    @SerializedName("tenant_id")
    private int tenantId;

    @Expose
    @SerializedName("is_notes_disabled")
    private boolean isNotesDisabled;

    @Expose
    @SerializedName("is_statistic_widget_disabled")
    private boolean isStatisticWidgetDisabled;

    /**
     * Has no initializer, so unlike sourceTags, getAssistanceModelList returns null when
     * client_assistance is missing.
     */
    @Expose
    @SerializedName("client_assistance")
    private List<AssistanceModel> assistanceModelList;

    /**
     * Defaults to "disabled", so isPerformConnectivityAudit stays false unless the server sends
     * exactly "enabled".
     */
    @Expose
    @SerializedName("perform_connectivity_audit")
    private String performConnectivityAudit = "disabled";

    /**
     * Defaults to true, so the feature stays on when the key is absent; only an explicit false in
     * the JSON turns it off.
     */
    @Expose
    @SerializedName("live_collaboration_enabled")
    private boolean isLiveCollaborationEnabled = true;

    /**
     * SOURCE retention means the permitted values are checked only by lint at compile time; at run
     * time any string can be passed.
     */
    @StringDef({LIVE, PHOTO, VOIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelfServiceLiveCollaborationOptions {
    }

    /**
     * While this stays null, checkSelfServiceLiveCollaboration returns false for every option,
     * because equalsIgnoreCase(null) is false.
     */
    @Expose
    @Nullable
    @SerializedName("self_service_live_collaboration")
    private String selfServiceLiveCollaboration = null;

    public boolean isNotesDisabled() {
        return isNotesDisabled;
    }

    public boolean isStatisticWidgetDisabled() {
        return isStatisticWidgetDisabled;
    }

    public List<SourceTag> getSourceTags() {
        return sourceTags;
    }

    public String getTenantName() {
        return tenantName;
    }

    public Integer getTenantId() {
        return tenantId;
    }

    public boolean isTicketReportEnabled() {
        return isTicketReportEnabled;
    }

    @Expose
    @SerializedName("ticket_report_enabled")
    private boolean isTicketReportEnabled;

    public List<AssistanceModel> getAssistanceModelList() {
        return assistanceModelList;
    }

    @Expose
    @SerializedName("device_low_memory_limit")
    private long deviceLowMemoryLimit;

    /**
     * Audit settings
     */
    public String getAuditAwsIdentityPoolId() {
        return auditAwsIdentityPoolId;
    }

    @Expose
    @SerializedName("video_bandwidth_ld")
    private int videoBandwidthLd;

    @Expose
    @SerializedName("video_bandwidth_md")
    private int videoBandwidthMd;

    @Expose
    @SerializedName("video_bandwidth_hd")
    private int videoBandwidthHd;

    @Expose
    @SerializedName("video_bitrate_offline")
    private int videoBitrateOffline;

    /**
     * Defaults to true when accept_assignment_in_ea is absent; setAcceptAssignmentFeatureEnabled
     * can override the parsed value.
     */
    @Expose
    @SerializedName("accept_assignment_in_ea")
    private boolean isAcceptAssignmentFeatureEnabled = true;

    @Expose
    @SerializedName("inspector_availability")
    private boolean isInspectorAvailabilityEnabled;

    @Expose
    @SerializedName("is_compression_attached_photos_enabled")
    private boolean isCompressionAttachedPhotosEnabled;

    @Expose
    @SerializedName("source_tagging_enabled")
    private boolean isSourceTagsEnabled;

    /**
     * Sync override arrives as a master flag plus separate duration and daily-time flags, each
     * with its own value field; the getters return each one on its own without combining them.
     */
    @Expose
    @SerializedName("sync_override_enabled")
    private boolean isSyncOverrideEnabled;

    @Expose
    @SerializedName("sync_override_duration")
    private Integer syncOverrideDuration;

    @Expose
    @SerializedName("sync_override_duration_enabled")
    private boolean isSyncOverrideDurationEnabled;

    @Expose
    @SerializedName("sync_override_daily_time")
    private String syncOverrideDailyTime;

    @Expose
    @SerializedName("sync_override_daily_time_enabled")
    private boolean isSyncOverrideDailyTimeEnabled;

    public boolean isSyncOverrideEnabled() {
        return isSyncOverrideEnabled;
    }

    public Integer getSyncOverrideDuration() {
        return syncOverrideDuration;
    }

    public boolean isSyncOverrideDurationEnabled() {
        return isSyncOverrideDurationEnabled;
    }

    public String getSyncOverrideDailyTime() {
        return syncOverrideDailyTime;
    }

    public boolean isSyncOverrideDailyTimeEnabled() {
        return isSyncOverrideDailyTimeEnabled;
    }

    public boolean isCompressionAttachedPhotosEnabled() {
        return isCompressionAttachedPhotosEnabled;
    }

    public boolean isSourceTagsEnabled() {
        return isSourceTagsEnabled;
    }

    public boolean isMeasurementsEnabled() {
        return isMeasurementsEnabled;
    }

    public boolean isMeasurementsModeAsScanning() {
        // TextUtils.isEmpty handles null before equals is called; the match is exact and
        // case-sensitive, so "Scanning" gives false.
        return !TextUtils.isEmpty(getMeasurementsMode()) && getMeasurementsMode().equals("scanning");
    }

    public long getDeviceLowMemoryLimit() {
        return deviceLowMemoryLimit;
    }

    public Integer getVideoBitrateOffline() {
        return videoBitrateOffline;
    }

    public int getCheckInTimeout() {
        return checkInTimeout;
    }

    /**
     * Calculate checkin time in milliseconds
     */
    public int getCheckInTimeoutMs() {
        // Converts minutes to milliseconds; for example, a timeout of 5 becomes 5 * 60 * 1000 =
        // 300000.
        return checkInTimeout * 60 * 1000;
    }

    /**
     * Calculate assignment time in milliseconds
     */
    public long getAssignmentTimeMs() {
        // assignmentTime is a long, so the product is computed in long arithmetic; 3 minutes gives
        // 180000.
        return assignmentTime * 60 * 1000;
    }

    public String getOfflineRecordingDefaultMode() {
        return offlineRecordingDefaultMode;
    }

    public boolean isOfflineRecordingOnly() {
        return offlineRecordingOnly;
    }

    public Integer getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public boolean isLiveStreamInEnterpriseAppraisal() {
        // The constant is the receiver, so a null field yields false instead of throwing.
        return ENABLE.equals(liveStreamInEnterpriseAppaisal);
    }

    public boolean isLiveStreamInSelfService() {
        return ENABLE.equals(liveStreamInSelfService);
    }

    public boolean isPerformConnectivityAudit() {
        return ENABLE.equals(performConnectivityAudit);
    }

    public String getStreamingServerHost() {
        return streamingServerHost;
    }

    public Integer getStreamingServerPort() {
        return streamingServerPort;
    }

    public String getBackButtonLabel() {
        return backButtonLabel;
    }

    public String getTicketLabel() {
        // The first call that finds a null or empty label writes "Claim" into the field, so later
        // calls return it without the fallback.
        if (TextUtils.isEmpty(ticketLabel)) {
            ticketLabel = "Claim";
        }

        return ticketLabel;
    }

    public String getAuditAwsRegion() {
        return auditAwsRegion;
    }

    public String getMeasurementsSystemUnit() {
        return measurementsSystemUnit;
    }

    public String getAuditAwsUploadingBucket() {
        return auditAwsUploadingBucket;
    }

    public Integer getAuditDebounceCount() {
        return auditDebounceCount;
    }

    public String getTicketSlugRegex() {
        return ticketSlugRegex;
    }

    public String getReferenceUIDLabel() {
        return referenceUIDLabel;
    }

    public String getAccountUIDLabel() {
        return accountUIDLabel;
    }

    public Integer getArrivalDistance() {
        return arrivalDistance;
    }

    public long getAssignmentTime() {
        return assignmentTime;
    }

    public String getCloudantApiKey() {
        return cloudantApiKey;
    }

    public String getCloudantApiPassword() {
        return cloudantApiPassword;
    }

    public String getCloudantAuditDatabase() {
        return cloudantAuditDatabase;
    }

    public WorkStatus getDefaultRecordingMode() {

        // Application type 5 forces online mode whatever offline_recording_default_mode holds.
        if (ApplicationType.getApplicationType() == 5) {
            return WorkStatus.ONLINE_MODE;
        }

        // The literal is the receiver, so a null mode falls through to ONLINE_MODE without
        // throwing.
        return "offline".equals(offlineRecordingDefaultMode) ?
                WorkStatus.OFFLINE_MODE : WorkStatus.ONLINE_MODE;
    }

    public long getMaxAttachmentSizeInBytes() {
        return maxAttachmentSizeInBytes;
    }

    public String getMeasurementsMode() {
        return measurementsMode;
    }

    public String getSnapshotBehaviorLd() {
        return snapshotBehaviorLd;
    }

    public Resolution getThumbnailResolution() {
        // Re-parses the string on every call; when it is missing or malformed the result is 480 by
        // 320, and the error is reported again on each call.
        return getResolution(thumbnailResolution, 480, 320);
    }

    public double getDeviceFilesSyncPeriod() {
        return deviceFilesSyncPeriod;
    }

    public Integer getAuditDebounceTime() {
        return auditDebounceTime;
    }

    /**
     * Setters like this one overwrite the parsed values directly and apply no validation.
     */
    public void setArrivalDistance(final Integer arrivalDistance) {
        this.arrivalDistance = arrivalDistance;
    }

    public void setDeviceFilesSyncPeriod(final double deviceFilesSyncPeriod) {
        this.deviceFilesSyncPeriod = deviceFilesSyncPeriod;
    }

    public void setMeasurementsSystemUnit(final String measurementsSystemUnit) {
        this.measurementsSystemUnit = measurementsSystemUnit;
    }

    public boolean isInspectorAvailabilityEnabled() {
        return isInspectorAvailabilityEnabled;
    }

    public String getSnapshotBehaviorHd() {
        return snapshotBehaviorHd;
    }

    public String getSnapshotBehaviorMd() {
        return snapshotBehaviorMd;
    }

    public Integer getSnapshotQualityHd() {
        return snapshotQualityHd;
    }

    public Integer getSnapshotQualityLd() {
        return snapshotQualityLd;
    }

    public Integer getSnapshotQualityMd() {
        return snapshotQualityMd;
    }

    public String getSnapshotResolutionHd() {
        return snapshotResolutionHd;
    }

    public String getSnapshotResolutionLd() {
        return snapshotResolutionLd;
    }

    public String getSnapshotResolutionMd() {
        return snapshotResolutionMd;
    }

    public String getUploadingAccessKey() {
        return uploadringAccessKey;
    }

    public String getUploadingBucket() {
        return uploadingBucket;
    }

    public String getUploadingIdentityPoolId() {
        return uploadingIdentityPoolId;
    }

    public String getUploadingRegion() {
        return uploadingRegion;
    }

    public String getUploadingRegionCognito() {
        return uploadingRegionCognito;
    }

    public Integer getVideoBandwidthHd() {
        return videoBandwidthHd;
    }

    public Integer getVideoBandwidthLd() {
        return videoBandwidthLd;
    }

    public Integer getVideoBandwidthMd() {
        return videoBandwidthMd;
    }

    public boolean isAWSUploadSettingReady() {
        // Counts as ready when both the upload bucket and uploadingRegionCognito are non-empty,
        // with null and "" both treated as empty; the identity pool, region and access key are not
        // checked.
        return !TextUtils.isEmpty(uploadingBucket) &&
                !TextUtils.isEmpty(uploadingRegionCognito);
    }

    public boolean isAWSAuditSettingReady() {
        // Pairs the audit bucket with the same uploadingRegionCognito used for uploads, so an
        // empty value there makes both readiness checks false.
        return !TextUtils.isEmpty(auditAwsUploadingBucket) &&
                !TextUtils.isEmpty(uploadingRegionCognito);
    }

    public boolean isAcceptAssignmentFeatureEnabled() {
        return isAcceptAssignmentFeatureEnabled;
    }

    public void setAcceptAssignmentFeatureEnabled(final boolean acceptAssignmentFeatureEnabled) {
        isAcceptAssignmentFeatureEnabled = acceptAssignmentFeatureEnabled;
    }

    public void setAssignmentTime(final long assignmentTime) {
        this.assignmentTime = assignmentTime;
    }

    public void setDeviceLowMemoryLimit(final long deviceLowMemoryLimit) {
        this.deviceLowMemoryLimit = deviceLowMemoryLimit;
    }

    public void setCompressionAttachedPhotosEnabled(final boolean compressionAttachedPhotosEnabled) {
        isCompressionAttachedPhotosEnabled = compressionAttachedPhotosEnabled;
    }

    public void setMeasurementsEnabled(final boolean isMeasurementsEnabled) {
        this.isMeasurementsEnabled = isMeasurementsEnabled;
    }

    public void setUploadingAccessKey(final String uploadringAccessKey) {
        this.uploadringAccessKey = uploadringAccessKey;
    }

    public void setUploadingBucket(final String uploadingBucket) {
        this.uploadingBucket = uploadingBucket;
    }

    public void setUploadingIdentityPoolId(final String uploadingIdentityPoolId) {
        this.uploadingIdentityPoolId = uploadingIdentityPoolId;
    }

    public void setUploadingRegion(final String uploadingRegion) {
        this.uploadingRegion = uploadingRegion;
    }

    public void setUploadingRegionCognito(final String uploadingRegionCognito) {
        this.uploadingRegionCognito = uploadingRegionCognito;
    }

    public void setMeasurementsMode(final String measurements_mode) {
        this.measurementsMode = measurements_mode;
    }

    public void setNotesDisabled(final boolean notesDisabled) {
        this.isNotesDisabled = notesDisabled;
    }

    public void setStatisticWidgetDisabled(final boolean statisticWidgetDisabled) {
        this.isStatisticWidgetDisabled = statisticWidgetDisabled;
    }

    public void setTicketReportEnabled(final boolean ticketReportEnabled) {
        this.isTicketReportEnabled = ticketReportEnabled;
    }

    public boolean isLiveCollaborationEnabled() {
        return isLiveCollaborationEnabled;
    }

    public boolean checkSelfServiceLiveCollaboration(@SelfServiceLiveCollaborationOptions String collaboration) {
        // The comparison ignores case, so passing LIVE matches a stored "Live"; a null argument
        // throws NullPointerException, while a null stored value simply gives false.
        return collaboration.equalsIgnoreCase(selfServiceLiveCollaboration);
    }

    //<editor-fold desc="Inner class">

    public class Resolution {
        /**
         * Public and mutable, so callers can change a returned Resolution; each
         * getThumbnailResolution call builds a new instance.
         */
        public int width;
        public int height;

        /**
         * Resolution is an inner class, not a static one, so each instance needs an enclosing
         * LvgSettings; outside code would write settings.new Resolution(w, h).
         */
        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Private methods">

    private Resolution getResolution(String resolutionStr, int widthDef, int heightDef) {
        Resolution resolution;

        try {
            // Splits on the lowercase letter x, so "480x320" gives width 480 and height 320;
            // "1280x720x1" also parses because parts after the second are ignored.
            String[] res = resolutionStr.split("x");
            resolution = new Resolution(Integer.parseInt(res[0]), Integer.parseInt(res[1]));
        } catch (Exception e) {
            resolution = new Resolution(widthDef, heightDef);
            // Reports the error through ErrorHandler but still returns the default, so callers
            // always receive a Resolution.
            ErrorHandler.getInstance().setError(e, "Can't get resolution from setting");
        }

        return resolution;
    }

    //</editor-fold>
}
