/*
 * Read-only Gson model of a reference code record. Each field maps to the JSON key named in its
 * SerializedName, so renaming a Java field is harmless but changing an annotation value breaks
 * parsing. Numeric fields are boxed Integers, so a missing key leaves null rather than 0.
 */
package com.zalrotia.sdk2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import restmodule.models.BaseModel;

public class RefCodeModel extends BaseModel {

    @SerializedName("status")
    private String status;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("ticket_id")
    private Integer ticketId;

    /**
     * Kept as Object because its shape is not fixed here; Gson fills it with a map, list, string,
     * number or boolean depending on the JSON.
     */
    @SerializedName("ticket_owner")
    private Object ticketOwner;

    /**
     * The JSON key "id" lands in refId.
     */
    @SerializedName("id")
    private Integer refId;

    @SerializedName("owner_id")
    private Integer ownerId;

    @SerializedName("device_id")
    private Integer deviceId;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("code")
    private String refCode;

    @SerializedName("audio_id")
    private Integer audioId;

    @SerializedName("env")
    private Object environment;

    /**
     * No-argument constructor for Gson to create an instance before setting the fields.
     */
    public RefCodeModel() {
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public Object getTicketOwner() {
        return ticketOwner;
    }

    public Integer getRefId() {
        return refId;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getRefCode() {
        return refCode;
    }

    public Integer getAudioId() {
        return audioId;
    }

    public Object getEnvironment() {
        return environment;
    }
}
