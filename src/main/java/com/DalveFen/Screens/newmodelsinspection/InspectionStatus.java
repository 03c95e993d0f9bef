/*
 * Lists the inspection states, each paired with the display text that getValue returns and
 * getValueOf matches against.
 */
package com.DalveFen.Screens.newmodelsinspection;

import java.io.Serializable;

public enum InspectionStatus implements Serializable {
    NONE("NONE"),
    SUBMITTED("Submitted"),
    SAVED_FOR_DRAFTS("Not Submitted"),
    SUBMITTED_WITH_ISSUES("Submitted with Issues"),
    CLEARED_FOR_USE("Cleared For Use"),
    ISSUES_RESOLVED("Issues Resolved"),
    WORK_ORDER_CREATED("Work Order Created");

    private final String value;

    InspectionStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares while ignoring case and falls back to NONE when no value matches; null matches
     * nothing and also gives NONE. For example, "submitted" gives SUBMITTED and "Not Submitted"
     * gives SAVED_FOR_DRAFTS.
     */
    public static InspectionStatus getValueOf(String value) {
        try {
            for (InspectionStatus v : InspectionStatus.values()) {
                if (v.value.equalsIgnoreCase(value)) {
                    return v;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return NONE;
    }
}
