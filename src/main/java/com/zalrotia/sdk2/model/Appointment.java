/*
 * Deprecated plain data holder for one appointment row: time, claim number, address and day
 * strings, plus two flags for whether to show the date and the last line. Every field is set by
 * the constructor and can be changed through a setter. Nothing is validated, so any string may be
 * null.
 */
package com.zalrotia.sdk2.model;

/**
 * Model Entity - Represents data set for a single Appointment item.
 * Fields for entity: Time, Claim Number, Address, Date.
 */

@Deprecated
public class Appointment {
    private String time;
    private String claimNumber;
    private String address;
    private String day;
    /**
     * These flags only store display choices; nothing in this class acts on them.
     */
    private boolean showDate, showLastLine;

    /**
     * Arguments are stored in the order given, with no copying or checks.
     */
    public Appointment(String time, String claimNumber, String address, String day, boolean showDate, boolean showLastLine) {
        this.time = time;
        this.claimNumber = claimNumber;
        this.address = address;
        this.day = day;
        this.showDate = showDate;
        this.showLastLine = showLastLine;
    }

    public String getAddress() {
        return address;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowLastLine() {
        return showLastLine;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
