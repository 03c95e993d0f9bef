/*
 * Scopes a custom field can apply to, from one record up to all vehicles or all fleet documents,
 * each holding its own name as string value.
 */
package com.DalveFen.Screens.enums;

public enum CustomFieldScope {

    NONE("NONE"),
    ALL_VEHICLE("ALL_VEHICLE"),
    ALL_FLEET_DOCS("ALL_FLEET_DOCS"),
    CURRENT_VEHICLE("CURRENT_VEHICLE"),
    ALL_VEHICLE_ALL_RECORD("ALL_VEHICLE_ALL_RECORD"),
    CURRENT_FOLDER_ALL_RECORD("CURRENT_FOLDER_ALL_RECORD"),
    CURRENT_VEHICLE_ALL_RECORD("CURRENT_VEHICLE_ALL_RECORD"),
    CURRENT_RECORD("CURRENT_RECORD");

    private final String value;

    public String getValue() {
        return value;
    }

    CustomFieldScope(String value) {
        this.value = value;
    }

}
