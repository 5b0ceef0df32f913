package com.zalrotia.sdk.log.audit3;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.constants.SDKVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.quality.StreamQualitySettings;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.jaredrummler.android.device.DeviceName;
import com.zalrotia.sdk2.utils.LvgAppTypeSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Payload of one audit event. The SerializedName values are the JSON keys and must stay stable
 * because stored rows are parsed back through Audit.getJSONAudit. Fields left null are omitted by
 * the default Gson settings, while the four status fields default to "inactive" and are always
 * present.
 */
public class JSONAudit {

    @Expose
    @SerializedName("application_installation_uuid")
    private String applicationInstallationUuid;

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
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("created_at_local")
    private String createdAtLocal;

    @Expose
    @SerializedName("device_battery_status")
    private Integer deviceBatteryStatus;

    @Expose
    @SerializedName("device_model")
    private String deviceModel;

    @Expose
    @SerializedName("device_name")
    private String deviceName;

    @Expose
    @SerializedName("device_orientation")
    private String deviceOrientation;

    @Expose
    @SerializedName("device_os_name")
    private String deviceOsName;

    @Expose
    @SerializedName("device_os_version")
    private String deviceOsVersion;

    @Expose
    @SerializedName("device_uuid")
    private String deviceUuid;

    @Expose
    @SerializedName("event_status")
    private String eventStatus;

    @Expose
    @SerializedName("event")
    private String eventType;

    @Expose
    @SerializedName("item_id")
    private String objectId;

    @Expose
    @SerializedName("item_type")
    private String objectType;

    @Expose
    @SerializedName("video_data_sent")
    private Double videoDataSent;

    @Expose
    @SerializedName("video_duration")
    private Double videoDuration;

    @Expose
    @SerializedName("video_bitrate")
    private Double videoBitrate;

    @Expose
    @SerializedName("item_tenant_id")
    private Integer itemTenantId;

    @Expose
    @SerializedName("item_ticket_id")
    private Integer itemTicketId;

    @Expose
    @SerializedName("video_resolution")
    private String videoResolution;

    @Expose
    @SerializedName("video_quality_type")
    private String videoQualityType;

    @Expose
    @SerializedName("video_frame_rate")
    private Integer videoFrameRate;

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    @Expose
    @SerializedName("network_carrier")
    private String networkCarrier;

    @Expose
    @SerializedName("network_type")
    private String networkType;

    @Expose
    @SerializedName("ip_address")
    private String ipAddress;

    @Expose
    @SerializedName("video_demonstration_code")
    private String videoDemonstrationCode;

    @Expose
    @SerializedName("phone_call_status")
    private String phoneCallStatus = "inactive";

    @Expose
    @SerializedName("uploading_status")
    private String uploadingStatus = "inactive";

    @Expose
    @SerializedName("video_stream_status")
    private String videoStreamStatus = "inactive";

    @Expose
    @SerializedName("voip_status")
    private String voipStatus = "inactive";

    @Expose
    @SerializedName("speedtest_connect_to_wowza_server")
    private Boolean speedtestConnectToWowzaServer;

    @Expose
    @SerializedName("speedtest_upload_speed")
    private String speedtestUploadSpeed;

    @Expose
    @SerializedName("speedtest_quality_result")
    private String speedtestQualityResult;

    @Expose
    @SerializedName("quality_result")
    private String qualityResult;

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("reason")
    private String reason;

    @Expose
    @SerializedName("file_checksum")
    private String fileChecksum;

    @Expose
    @SerializedName("file_size")
    private String fileSize;

    @Expose
    @SerializedName("data")
    private String data;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("video_audio_bitrate")
    private Integer videoAudioBitrate;

    @Expose
    @SerializedName("video_audio_channels")
    private Integer videoAudioChannels;

    @Expose
    @SerializedName("video_audio_recording_status")
    private Integer videoAudioRecordingStatus;

    @Expose
    @SerializedName("photo_resolution")
    private String photoResolution;

    @Expose
    @SerializedName("photo_size")
    private Double photoSize;

    /**
     * A primitive, so it is always written and reads false unless set.
     */
    @Expose
    @SerializedName("offline_info")
    private boolean isOffline;

    @Expose
    @SerializedName("connect_to_wowza_server")
    private String connectToWOWZAServer;

    @Expose
    @SerializedName("connect_to_http_server")
    private String connectToHttpServer;

    /**
     * The setters return this so calls can be chained after create().
     */
    public JSONAudit eventType(String value) {
        this.eventType = value;
        return this;
    }

    public JSONAudit connectToWOWZAServer(String value){
        this.connectToWOWZAServer = value;
        return this;
    }
    public JSONAudit type(String value) {
        this.type = value;
        return this;
    }

    public JSONAudit eventStatus(String value) {
        this.eventStatus = value;
        return this;
    }

    public JSONAudit qualityResult(String value) {
        this.qualityResult = value;
        return this;
    }

    public JSONAudit reason(String value) {
        this.reason = value;
        return this;
    }

    public JSONAudit objectType(String value) {
        this.objectType = value;
        return this;
    }

    public JSONAudit objectId(String value) {
        this.objectId = value;
        return this;
    }

    public JSONAudit level(String value) {
        this.level = value;
        return this;
    }

    public JSONAudit message(String value) {
        this.message = value;
        return this;
    }

    /**
     * Builds an event filled with the current app, device, location, network, ticket and activity
     * state; callers then add event-specific values with the chained setters.
     */
    public static JSONAudit create() {
        Context context = LvgApplication.getContext();
        JSONAudit jsonAudit = new JSONAudit();
        jsonAudit.createdAt = AuditUtils.getCreatedAt();
        jsonAudit.createdAtLocal = AuditUtils.getCreatedAtLocal();
        jsonAudit.applicationInstallationUuid = CommonUtils.getDeviceUUID();
        jsonAudit.applicationName = CommonUtils.getAppName();
        jsonAudit.applicationPackage = CommonUtils.getAppInfo().packageName;
        jsonAudit.applicationVersion = String.format(Locale.US, "%s", CommonUtils.getAppInfo().versionName);
        // Outside production the build number is appended, e.g. "2.3.1 (45)".
        if (!CommonSingleton.getInstance().isProduction()) {
            jsonAudit.applicationVersion = String.format(Locale.US, "%s (%d)", jsonAudit.applicationVersion, CommonUtils.getAppInfo().versionCode);
        }
        // Build.MODEL is the fallback for both name and model until device info has been resolved.
        jsonAudit.deviceName = Build.MODEL;
        jsonAudit.deviceModel = jsonAudit.deviceName;
        // The lookup is asynchronous and only stores its result in the singleton, so the event
        // being built here usually still carries the fallback; later events pick up the resolved
        // values.
        if (null == CommonSingleton.getInstance().getDeviceInfo()) {
            DeviceName.with(context).request((deviceInfo, error) -> {
                if (null == error) {
                    CommonSingleton.getInstance().setDeviceInfo(deviceInfo);
                }
            });
        }
        if (null != CommonSingleton.getInstance().getDeviceInfo()) {
            jsonAudit.deviceName = CommonSingleton.getInstance().getDeviceInfo().getName();
            jsonAudit.deviceModel = CommonSingleton.getInstance().getDeviceInfo().model;
        }
        jsonAudit.deviceUuid = CommonUtils.getAndroidUid();
        jsonAudit.deviceOsName = "Android";
        jsonAudit.deviceOsVersion = CommonUtils.getDeviceOSVersion();
        jsonAudit.deviceOrientation = CommonUtils.getOrientation();
        jsonAudit.deviceBatteryStatus = CommonSingleton.getInstance().getBatteryLevel();
        LatLng position = LvgLocationManager.getCurrentLocationAsLatLng();
        // Coordinates are rounded to six decimal places; with no known location both stay null and
        // are omitted.
        if (position != null) {
            jsonAudit.latitude = round(position.a, 6);
            jsonAudit.longitude = round(position.b, 6);
        }
        jsonAudit.networkCarrier = AuditUtils.getCarrierName(context);
        jsonAudit.networkType = AuditUtils.getNetworkType(context);
        jsonAudit.ipAddress = AuditUtils.getIpAddress();
        // A valid demonstration supplies ticket and tenant ids, and zero counts as absent.
        // Otherwise the tenant comes from server settings, null if they are missing, and a ticket
        // is set only in the PRO app for a selected ticket that is not local.
        if (CommonSingleton.getInstance().getDemonstration() != null && CommonSingleton.getInstance().isValidDemonstration()) {
            if(CommonSingleton.getInstance().getDemonstration().getTicketId() != 0){
                jsonAudit.itemTicketId = CommonSingleton.getInstance().getDemonstration().getTicketId();
            }
            if(CommonSingleton.getInstance().getDemonstration().getTenantId() != 0){
                jsonAudit.itemTenantId = CommonSingleton.getInstance().getDemonstration().getTenantId();
            }
        } else {
            Integer tempTenantId = null;
            try {
                tempTenantId = ( CommonSingleton.getInstance().getServerSetting() == null )? null:CommonSingleton.getInstance().getServerSetting().getTenantId();
            } catch (LvgSettingIsNull lvgSettingIsNull) {
                tempTenantId = null;
            }
            jsonAudit.itemTenantId = tempTenantId;
            jsonAudit.itemTicketId = null;
            if (CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO) {
                Claims claims = Claims.getSelectedCurrentTicket();
                if (claims != null && ! claims.isLocal()) {
                    jsonAudit.itemTicketId = claims.getTicketId();
                }
            }
        }
        // Self-service builds never send a user id.
        if( LvgAppTypeSettings.SDK_VARIANT != SDKVariants.SELFSERVICE ) {
            jsonAudit.userId = AuditUtils.getUserId();
        }
        if (CommonSingleton.getInstance().isStreaming()) {
            jsonAudit.videoStreamStatus = "active";
        }
        if (CommonSingleton.getInstance().isCall()) {
            jsonAudit.phoneCallStatus = "active";
        }
        if (CommonSingleton.getInstance().isVOIPCall()) {
            jsonAudit.voipStatus = "active";
        }
        if (CommonSingleton.getInstance().isUploading()) {
            jsonAudit.uploadingStatus = "active";
        }
        // A duration of -1 means no duration is known, and the field is left out.
        if(CommonSingleton.getStreamInfo().getDuration() != -1 ){
            jsonAudit.videoDuration = CommonSingleton.getStreamInfo().getDuration();
        }

        // Reports the configured settings for the current quality mode, not measured stream
        // values.
        Quality quality = StreamQualitySettings.getInstance().getQuality(CommonSingleton.getInstance().getStreamQualityMode());
        if (quality != null) {
            jsonAudit.videoResolution = quality.getResolution();
            jsonAudit.videoFrameRate = quality.getFps();
            jsonAudit.videoBitrate = Double.valueOf(quality.getVideoBitrate());
        }
        return jsonAudit;
    }

    /**
     * Rounds half up from the decimal form of the double, e.g. 12.3456785 to six places gives
     * 12.345679; negative places are rejected.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
