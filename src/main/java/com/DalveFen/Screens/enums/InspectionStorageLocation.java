/*
 * Places where an inspection field's data is stored, each holding a string value equal to its
 * name.
 */
package com.DalveFen.Screens.enums;

public enum InspectionStorageLocation {
    TITLE("TITLE"),
    JSON("JSON"),
    VEHICLE_NAME("VEHICLE_NAME"),
    YEAR_MAKE_MODEL("YEAR_MAKE_MODEL"),
    VEHICLE_VIN("VEHICLE_VIN"),
    VEHICLE_PLATE("VEHICLE_PLATE"),
    VEHICLE_TYPE("VEHICLE_TYPE"),
    VEHICLE_ODOMETER("VEHICLE_ODOMETER"),
    DATE_TIME("DATE_TIME"),
    ODOMETER("ODOMETER"),
    INSPECTED_BY("INSPECTED_BY"),
    STATUS("STATUS"),
    TIMES("TIMES"),
    EMPTY("EMPTY");

    private final String value;

    @Override
    public String toString() {
        if (this == EMPTY) {
            return "";
        } else {
            return name();
        }
    }

    InspectionStorageLocation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
