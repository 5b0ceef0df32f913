/*
 * Lists the workflow stages a claim can be in. getStatusByClaimDetail derives a stage from the
 * claim's sliders workflow mode, assignment flags and arrival and inspection timestamps.
 * getPictureTagByClaimDetail maps that stage to a picture tag.
 */
package com.zalrotia.sdk2.utils;

import androidx.annotation.Nullable;

import restmodule.models.ticket.TicketDetailed;

public enum ClaimStatus {
    NONE,
    ACCEPT_ASSIGNMENT,
    WAIT_ASSIGNMENT,
    CONFIRM_ARRIVAL,
    INSPECTION_COMPLETE,
    INSPECTION_COMPLETED,
    ROOF_COMPLETE,
    ROOF_COMPLETE_EMPTY_TRADES,
    ROOF_COMPLETED,
    JOB_COMPLETED;

    /**
     * Returns "" in appraisals mode. The four inspection and roof stages give "#In Progress",
     * JOB_COMPLETED gives "#Job Completed", and every other stage gives null.
     */
    public static String getPictureTagByClaimDetail(TicketDetailed claim) {
        if (SystemUtils.isAppraisals()) {
            return "";
        } else if (getStatusByClaimDetail(claim) == INSPECTION_COMPLETED) {
            return "#In Progress";
        } else if (getStatusByClaimDetail(claim) == ROOF_COMPLETE) {
            return "#In Progress";
        } else if (getStatusByClaimDetail(claim) == ROOF_COMPLETED) {
            return "#In Progress";
        } else if (getStatusByClaimDetail(claim) == ROOF_COMPLETE_EMPTY_TRADES) {
            return "#In Progress";
        } else if (getStatusByClaimDetail(claim) == JOB_COMPLETED) {
            return "#Job Completed";
        }
        return null;
    }

    /**
     * The claim must be non-null: a null claim passes both workflow checks and is then
     * dereferenced. The checks run in order and the first match wins. For example, a claim that is
     * not assigned, is assigned to me, has an arrival time and has no inspection time gives
     * INSPECTION_COMPLETE.
     */
    public static ClaimStatus getStatusByClaimDetail(TicketDetailed claim) {
        if (isSlidersWorkflowDisabled(claim)) {
            return NONE;
        } else if (isSlidersModeOnlyArrival(claim)) {
            // In arrival-only mode only CONFIRM_ARRIVAL or NONE can result, whatever the
            // inspection state.
            if (claim.isAssignedToMe() && claim.getArrivalConfirmedAt() == null) {
                return CONFIRM_ARRIVAL;
            } else {
                return NONE;
            }
        } else if (!claim.isAssigned() && claim.isAssignedToMe() && claim.getArrivalConfirmedAt() != null && claim.getInspectionCompletedAt() == null) {
            return INSPECTION_COMPLETE;
        } else if (!claim.isAssigned() && claim.isAssignedToMe() && claim.getArrivalConfirmedAt() != null && claim.getInspectionCompletedAt() != null) {
            return INSPECTION_COMPLETED;
        } else if (!claim.isAssigned() && claim.isAssignedToMe() && claim.getArrivalConfirmedAt() == null) {
            return CONFIRM_ARRIVAL;
        } else if (claim.isAssigned() && claim.getArrivalConfirmedAt() == null) {
            return WAIT_ASSIGNMENT;
        } else if (claim.isAssigned() && claim.isAssignedToMe()) {
            return ACCEPT_ASSIGNMENT;
        } else {
            return NONE;
        }
    }

    public static boolean isSlidersModeOnlyArrival(@Nullable TicketDetailed claim) {
        // A null claim compares "" and so reports false.
        String slidersWorkflow = claim != null ? claim.getSlidersWorkflow() : "";
        return "confirm_arrival_flow".equals(slidersWorkflow);
    }

    private static boolean isSlidersWorkflowDisabled(TicketDetailed claim) {
        return claim != null && "disabled".equals(claim.getSlidersWorkflow());
    }
}
