/*
 * Deprecated mutable holder for one audio item: a numeric id, claim number, date, address, length
 * and URL strings, and an integer sync value. Values are stored exactly as given, with no parsing
 * or checks, so dates and lengths stay in whatever string form the caller supplies.
 */
package com.zalrotia.sdk2.model;

/**
 * Model Entity - Represents data set for a single Audio item.
 * Fields for entity: id, Claim number, Address, Date, Video length, Video Url and Sync status.
 */

@Deprecated
public class AudioEntity {
    private int id;
    private String claimNumber;
    private String date;
    private String address;
    private String videoLength;
    private String videoURL;
    /**
     * Stored as any int; nothing in this class limits its range.
     */
    private int syncPersent;

    /**
     * Argument order is id, claim number, date, address, length, URL, sync value; swapping two
     * string arguments compiles but mislabels data.
     */
    public AudioEntity(int id, String claimNumber, String date, String address, String videoLength, String videoURL, int syncPersent) {
        this.id = id;
        this.claimNumber = claimNumber;
        this.date = date;
        this.address = address;
        this.videoLength = videoLength;
        this.videoURL = videoURL;
        this.syncPersent = syncPersent;
    }

    public String getAddress() {
        return address;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getSyncPersent() {
        return syncPersent;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSyncPersent(int syncPersent) {
        this.syncPersent = syncPersent;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
