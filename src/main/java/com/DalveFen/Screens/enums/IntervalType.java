package com.DalveFen.Screens.enums;

public enum IntervalType {

    //Interval can be HOUR, DAY, MONTH, YEAR; the name is what is stored and sent to the server
    HOUR("Hours"),
    DAY("Days"),
    MONTH("Months"),
    YEAR("Years");

    private final String value;

    IntervalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static IntervalType getValueOf(String value) {
        for (IntervalType intervalType : values()) {
            if (intervalType.name().equalsIgnoreCase(value)) {
                return intervalType;
            }
        }
        return MONTH;
    }

}
