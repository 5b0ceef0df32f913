/*
 * Deprecated mutable holder for one availability row, with time and day strings and two display
 * flags.
 */
package com.zalrotia.sdk2.model;

/**
 * Model Entity - Represents data set for a single Availability item.
 * Fields for entity: Time, Day, Short day.
 */

@Deprecated
public class Availability {
    private String time;
    private String day;
    private boolean showDate;
    private boolean showLastLine;

    /**
     * The showShort argument is stored as showDate, so isShowDate returns whatever the caller
     * passed as showShort.
     */
    public Availability(String time, String day, boolean showShort, boolean showLastLine) {
        this.time = time;
        this.day = day;
        this.showDate = showShort;
        this.showLastLine = showLastLine;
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
