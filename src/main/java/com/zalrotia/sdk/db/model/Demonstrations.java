/*
 * Stores demonstration records in the "demonstrations" table, either created on the device first
 * or filled from a Demonstration returned by the server. The usual path starts with
 * createLocalDemonstration, which saves a row marked local and linked to a Claims row.
 * syncLocalDemonstration then copies the server's ids and device fields into that same row and
 * clears the local flag inside a transaction. The deprecated fromDTO, updateByDTO and
 * updateIfExists map the same fields without touching the local flag. uploadFiles reads the
 * UploadFiles rows that point back at a demonstration.
 */
package com.zalrotia.sdk.db.model;

import android.provider.BaseColumns;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;
import java.util.List;

import restmodule.models.Demonstration;

@Table(id = BaseColumns._ID, name = "demonstrations")
public class Demonstrations extends Model {

    @Column(name = "demonstrationId")
    private int demonstrationId; //Demonstration.getId()

    /**
     * Stays 0 until a server record is copied in.
     */
    @Column(name = "ticketId")
    private int ticketId = 0; //Demonstration.getTicketId()

    @Column(name = "transactionUID")
    private String transactionUID; //Demonstration.getTransactionUUID()

    @Column(name = "demonstrationUUID")
    private String demonstrationUUID; //Demonstration.getDemonstrationUUID()

    @Column(name = "is_local")
    private boolean isLocal; //Still local and not sync with server yet

    /**
     * Held as a plain string, unlike the Date timestamps; no mapping method here fills it.
     */
    @Column(name = "demonstratedAt")
    private String demonstratedAt;

    @Column(name = "code")
    private String code; //Demonstration.getCode()

    @Column(name = "tenantId")
    private int tenantId = 0;

    @Column(name = "videoId")
    private int videoId;

    @Column(name = "deviceModel")
    private String deviceModel; //Demonstration.getDeviceModel()

    @Column(name = "deviceType")
    private String deviceType; //Demonstration.getDeviceType()

    @Column(name = "deviceOSVersion")
    private String deviceOSVersion; //Demonstration.getDeviceOsVersion()

    /**
     * Latitude and longitude default to 0.0 and change only through their setters; no sync or
     * mapping method copies them.
     */
    @Column(name = "longitude")
    private double longitude;

    @Column(name = "latitude")
    private double latitude;

    /**
     * createLocalDemonstration gives createdAt and updateAt the same instant, and only setUpdateAt
     * changes updateAt after that.
     */
    @Column(name = "createdAt")
    private Date createdAt;

    @Column(name = "updateAt")
    private Date updateAt;

    /**
     * Stored as a reference to a Claims row.
     */
    @Column(name = "Claims")
    private Claims claims;

    /**
     * Saved at once so the row has an id. demonstrationId stays 0 and the server fields stay null
     * until syncLocalDemonstration fills them.
     */
    public static Demonstrations createLocalDemonstration(Claims claim){
        Date d = new Date();
        Demonstrations demonstration = new Demonstrations();
        demonstration.setCreatedAt(d);
        demonstration.setUpdateAt(d);
        demonstration.setIsLocal(true);
        demonstration.setClaims(claim);
        demonstration.save();
        return demonstration;
    }


    @Deprecated
    public static Demonstrations fromDTO(Demonstration dto) {
        Demonstrations demonstrations = new Demonstrations();
        Demonstrations.updateByDTO(demonstrations, dto);
        return demonstrations;
    }

    /**
     * Changes and returns the same local instance rather than a new one. createdAt, updateAt,
     * claims, location and demonstratedAt are kept, and videoId is reset to 0 whatever it held.
     */
    public static Demonstrations syncLocalDemonstration(Demonstrations local, Demonstration remote ){

        ActiveAndroid.beginTransaction();
        try{
            local.setIsLocal(false);
            local.code = remote.getCode();
            local.demonstrationId = remote.getId();
            local.videoId = 0;
            local.ticketId = remote.getTicketId();
            local.tenantId = remote.getTenantId();
            local.transactionUID = remote.getTransactionUUID();
            local.demonstrationUUID = remote.getDemonstrationUUID();
            local.deviceModel = remote.getDeviceModel();
            local.deviceOSVersion = remote.getDeviceOsVersion();
            local.deviceType = remote.getDeviceType();
            local.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was never reached, for instance because save threw,
            // ending the transaction rolls back the write. The in-memory fields stay changed
            // either way.
            ActiveAndroid.endTransaction();
        }
        return local;
    }

    @Deprecated
    public static Demonstrations updateByDTO(Demonstrations demonstrations, Demonstration dto) {
        demonstrations.code = dto.getCode();
        demonstrations.demonstrationId = dto.getId();
        demonstrations.videoId = 0;
        demonstrations.ticketId = dto.getTicketId();
        demonstrations.tenantId = dto.getTenantId();
        demonstrations.transactionUID = dto.getTransactionUUID();
        demonstrations.demonstrationUUID = dto.getDemonstrationUUID();
        demonstrations.deviceModel = dto.getDeviceModel();
        demonstrations.deviceOSVersion = dto.getDeviceOsVersion();
        demonstrations.deviceType = dto.getDeviceType();
        return demonstrations;
    }


    @Deprecated
    public static Demonstrations updateIfExists(Demonstration dto, boolean save){
        Demonstrations result;
        // Matches on demonstrationId, the server id, not the row id. A miss builds a new instance,
        // and when save is false that instance has no row id yet.
        Demonstrations demonstrations = new Select().from(Demonstrations.class)
                .where("demonstrationId=?", dto.getId()).executeSingle();
        if (demonstrations == null){
            result = Demonstrations.fromDTO(dto);
        } else{
            result = Demonstrations.updateByDTO(demonstrations, dto);
        }

        if (save){
            result.save();
        }

        return result;
    }

    public Claims getClaims() {
        return claims;
    }

    public String getCode() {
        return code;
    }

    /**
     * Prints Joda's ISO date-time, with milliseconds and zone offset, in the default zone.
     * createdAt must be set first, and fromDTO does not set it.
     */
    public String getCreateDateTimeAsISOString() {
        return ISODateTimeFormat.dateTime().print(createdAt.getTime());
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDemonstratedAt() {
        return demonstratedAt;
    }

    public int getDemonstrationId() {
        return demonstrationId;
    }

    public String getDemonstrationUUID() {
        return demonstrationUUID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTenantId() {
        return tenantId;
    }

    public int getTicketId() {
        return ticketId;
    }

    public String getTransactionUID() {
        return transactionUID;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public int getVideoId() {
        return videoId;
    }

    public boolean isLocal(){
        return isLocal;
    }

    public void setClaims(Claims claims) {
        this.claims = claims;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDemonstratedAt(String demonstratedAt) {
        this.demonstratedAt = demonstratedAt;
    }

    public void setDemonstrationId(int demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public void setDemonstrationUUID(String demonstrationUUID) {
        this.demonstrationUUID = demonstrationUUID;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setTransactionUID(String transactionUID) {
        this.transactionUID = transactionUID;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns the UploadFiles rows whose "Demonstrations" column refers to this row's id, so the
     * row must already be saved for any to match.
     */
    public List<UploadFiles> uploadFiles() {
        return getMany(UploadFiles.class, "Demonstrations");
    }

}
