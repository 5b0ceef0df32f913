/*
 * Mutable holder for one ticket's number, date text, sync percentage, size and upload flag; the
 * constructor sets all five and each has a getter and setter, with no checks tying the fields
 * together.
 */
package com.zalrotia.sdk2.model;

@Deprecated
public class Ticket {

    private String number;
    /**
     * Kept as raw text, so no date parsing or format check happens here.
     */
    private String date;
    /**
     * Stored as given with no range check; readers decide how to treat values outside 0 to 100.
     */
    private int syncPercents;
    private double size;
    private boolean fullyUploaded; // Ticket is fully synced, no need to display syncPercents and progress

    public Ticket(final String number, final String date, final int syncPercents,
                  final double size, final boolean fullyUploaded) {
        this.number = number;
        this.date = date;
        this.syncPercents = syncPercents;
        this.size = size;
        this.fullyUploaded = fullyUploaded;
    }

    // Getters

    public String getDate() {
        return this.date;
    }

    public String getNumber() {
        return this.number;
    }

    public double getSize() {
        return this.size;
    }

    public int getSyncPercents() {
        return this.syncPercents;
    }

    public boolean isFullyUploaded() {
        return this.fullyUploaded;
    }

    // Setters
    public void setDate(String date) {
        this.date = date;
    }

    public void setFullyUploaded(boolean value) {
        this.fullyUploaded = value;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setSyncPercents(int syncPercents) {
        this.syncPercents = syncPercents;
    }
}
