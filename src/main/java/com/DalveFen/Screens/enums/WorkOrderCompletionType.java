/*
 * How a work order is completed, by default or with a stopwatch; getValue is package-private.
 */
package com.DalveFen.Screens.enums;

public enum WorkOrderCompletionType {

    DEFAULT("DEFAULT"),
    STOPWATCH("STOPWATCH");

    private final String value;

    String getValue() {
        return value;
    }

    WorkOrderCompletionType(String value) {
        this.value = value;
    }
}
