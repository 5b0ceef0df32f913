/*
 * Maps ticket states to the numeric codes 100, 200 and 300 and back, returning -1 for a null state
 * and null for an unknown code.
 */
package com.zalrotia.sdk.enums;

/**
 * Constants are declared as open, closed, pending, so their ordinal order differs from code order,
 * where pending (200) falls between open and closed.
 */
public enum TicketStatus {

    OPEN(100),
    CLOSED(300),
    PENDING(200);

    public static final int CLOSED_STATUS_NUMBER = 300;

    public static final int OPEN_STATUS_NUMBER = 100;

    public static final int PENDING_STATUS_NUMBER = 200;

    public static final int INVALID_STATUS_NUMBER = -1;

    private int mTicketStatus;

    TicketStatus(int ticketStatus) {
        mTicketStatus = ticketStatus;
    }

    public static int getStatus(TicketStatus ticketStatus) {
        if (ticketStatus == null) {
            return INVALID_STATUS_NUMBER;
        }
        if (ticketStatus == OPEN) {
            return OPEN_STATUS_NUMBER;
        } else if (ticketStatus == PENDING) {
            return PENDING_STATUS_NUMBER;
        } else if (ticketStatus == CLOSED) {
            return CLOSED_STATUS_NUMBER;
        } else {
            return INVALID_STATUS_NUMBER;
        }
    }

    /**
     * Any code other than the three constants, such as 150 or -1, yields null, so callers must
     * handle a missing state.
     */
    public static TicketStatus getStatus(int ticketStatusNumber) {
        if (ticketStatusNumber == PENDING_STATUS_NUMBER) {
            return PENDING;
        } else if (ticketStatusNumber == CLOSED_STATUS_NUMBER) {
            return CLOSED;
        } else if (ticketStatusNumber == OPEN_STATUS_NUMBER) {
            return OPEN;
        } else {
            return null;
        }
    }
}
