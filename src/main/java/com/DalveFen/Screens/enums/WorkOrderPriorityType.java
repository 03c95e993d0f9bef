/*
 * Work order priorities, each with a capitalised label returned by both getValue and
 * getWorkOrderPriorityCode.
 */
package com.DalveFen.Screens.enums;

public enum WorkOrderPriorityType {

    //Priority can be NONE, High, Medium, Low
    NONE("None"),
    HIGH("High"),
    MEDIUM("Medium"),
    LOW("Low");

    private final String value;

    WorkOrderPriorityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getWorkOrderPriorityCode() {
        return value;
    }

    public static WorkOrderPriorityType getValueOf(String value) {
        try {
            // Parses by constant name, not label: "HIGH" gives HIGH, while "High" throws and falls
            // back to NONE.
            return WorkOrderPriorityType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return NONE;
        }
    }

}
