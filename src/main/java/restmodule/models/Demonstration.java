/*
 * Holds one demonstration record as a flat set of fields mapped from snake_case JSON keys, with a
 * plain getter and setter for each of its twenty-one fields and no other logic. Ids are ints.
 * Every timestamp (refreshed, created, updated, deleted and demonstrated) is kept as the raw
 * payload string rather than a Date, so BaseModel's date pattern never applies to them.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Demonstration {
    /**
     * With no SerializedName the key is id itself. Like the other int fields it reads as 0 when
     * absent, so a zero id cannot be told apart from a missing one.
     */
    @Expose private int id;

    @Expose
    @SerializedName("tenant_id")
    private int tenantId;

    @Expose
    @SerializedName("device_app_uuid")
    private String deviceAppUUID;

    @Expose
    @SerializedName("refreshed_at")
    private String refreshedAt;

    /**
     * Bound to the key transaction_uid, so a payload that spells it transaction_uuid leaves this
     * null.
     */
    @Expose
    @SerializedName("transaction_uid")
    private String transactionUUID;

    /**
     * Reads as 0 when demonstrator_id is absent or JSON null.
     */
    @Expose
    @SerializedName("demonstrator_id")
    private int demonstratorId;

    @Expose
    @SerializedName("device_uuid")
    private String deviceUUID;

    @Expose
    @SerializedName("app_name")
    private String appName;

    @Expose
    @SerializedName("device_os_version")
    private String deviceOsVersion;

    @Expose
    @SerializedName("device_model")
    private String deviceModel;

    @Expose
    @SerializedName("api_version")
    private String apiVersion;

    @Expose
    @SerializedName("device_type")
    private String deviceType;

    /**
     * Read from the key uuid_hash; the field and getter names differ from that key, so trace
     * payloads by the key.
     */
    @Expose
    @SerializedName("uuid_hash")
    private String demonstrationUUID;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Reads as 0 when the payload has no ticket_id.
     */
    @Expose
    @SerializedName("ticket_id")
    private int ticketId;

    /**
     * Uses the key code as written.
     */
    @Expose private String code;

    /**
     * Null when the key is absent or JSON null, since it is an object field with no initializer.
     */
    @Expose
    @SerializedName("deleted_at")
    private String deletedAt;

    /**
     * Reads as 0 when api_app_id is absent.
     */
    @Expose
    @SerializedName("api_app_id")
    private int apiAppId;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Kept as text; callers that compare times must parse it themselves.
     */
    @Expose
    @SerializedName("demonstrated_at")
    private String demonstratedAt;

    @Expose
    @SerializedName("app_version")
    private String appVersion;

    public int getApiAppId() {
        return apiAppId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCode() {
        return code;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDemonstratedAt() {
        return demonstratedAt;
    }

    public String getDemonstrationUUID() {
        return demonstrationUUID;
    }

    public int getDemonstratorId() {
        return demonstratorId;
    }

    public String getDeviceAppUUID() {
        return deviceAppUUID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public int getId() {
        return id;
    }

    public String getRefreshedAt() {
        return refreshedAt;
    }

    public int getTenantId() {
        return tenantId;
    }

    public int getTicketId() {
        return ticketId;
    }

    public String getTransactionUUID() {
        return transactionUUID;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The setters only assign and do no checking, so negative ids or malformed timestamps pass
     * through unchanged.
     */
    public void setApiAppId(int apiAppId) {
        this.apiAppId = apiAppId;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDemonstratedAt(String demonstratedAt) {
        this.demonstratedAt = demonstratedAt;
    }

    public void setDemonstrationUUID(String demonstrationUUID) {
        this.demonstrationUUID = demonstrationUUID;
    }

    public void setDemonstratorId(int demonstratorId) {
        this.demonstratorId = demonstratorId;
    }

    public void setDeviceAppUUID(String deviceAppUUID) {
        this.deviceAppUUID = deviceAppUUID;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    /**
     * Changes only this object's id, which serialization then writes under the key id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setRefreshedAt(String refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setTransactionUUID(String transactionUUID) {
        this.transactionUUID = transactionUUID;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
