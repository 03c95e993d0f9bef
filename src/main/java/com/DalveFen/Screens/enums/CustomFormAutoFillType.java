/*
 * Sources for auto-filling a custom form field, from vehicle details to date and time, each with a
 * string value.
 */
package com.DalveFen.Screens.enums;

public enum CustomFormAutoFillType {
    VEHICLE_NAME("VEHICLE_NAME"),
    VEHICLE_TYPE("VEHICLE_TYPE"),
    YEAR_MAKE_MODEL("YEAR_MAKE_MODEL"),
    VEHICLE_YEAR("VEHICLE_YEAR"),
    VEHICLE_MAKE("VEHICLE_MAKE"),
    VEHICLE_MODEL("VEHICLE_MODEL"),
    VEHICLE_VIN("VEHICLE_VIN"),
    VEHICLE_PLATE("VEHICLE_PLATE"),
    VEHICLE_ODOMETER("VEHICLE_ODOMETER"),
    DATE("DATE"),
    /**
     * TIME stores "DATE_TIME", so its getValue differs from name(), unlike every other constant
     * here.
     */
    TIME("DATE_TIME");

    private final String value;

    public String getValue() {
        return value;
    }

    CustomFormAutoFillType(String value) {
        this.value = value;
    }

}
