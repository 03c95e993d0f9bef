/*
 * Work order states with display labels such as "On Hold", returned by both getValue and
 * getWorkOrderStatusCode.
 */
package com.DalveFen.Screens.enums;

public enum WorkOrderStatus {

    // Work order status could be:
    // OPEN, DUE, ON_HOLD, IN_PROGRESS, COMPLETED, CUSTOM_STATUS
    OPEN("Open"),
    DUE("Due"),
    ON_HOLD("On Hold"),
    IN_PROGRESS("In Progress"),
    COMPLETED("Completed"),
    CUSTOM_STATUS("Custom Status");

    private final String value;

    WorkOrderStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getWorkOrderStatusCode() {
        return value;
    }

    public static WorkOrderStatus getValueOf(String value) {
        try {
            // Parses by constant name, not label: "ON_HOLD" gives ON_HOLD, but "On Hold" falls
            // back to OPEN.
            return WorkOrderStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return OPEN;
        }
    }

}
