/*
 * Inspection states, each paired with a display label such as "Not Submitted" for
 * SAVED_FOR_DRAFTS; getValueOf maps a label back to its constant.
 */
package com.DalveFen.Screens.enums;

public enum InspectionStatus {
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

    public static InspectionStatus getValueOf(String inspectionStatus) {
        try {
            for (InspectionStatus inspectionStatusObj : values()) {
                // Matches the label, not the constant name, ignoring case: "submitted with issues"
                // gives SUBMITTED_WITH_ISSUES, while "SAVED_FOR_DRAFTS" matches nothing.
                if (inspectionStatusObj.value.equalsIgnoreCase(inspectionStatus)) {
                    return inspectionStatusObj;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null or unmatched labels end here as NONE.
        return InspectionStatus.NONE;

    }

}
