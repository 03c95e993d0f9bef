/*
 * Kinds of record, from folders and vehicles to inventory parts, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum RecordType {
    FOLDER,
    VEHICLE,
    SERVICE,
    FUEL,
    REMINDER,
    GLOVBOX,
    NOTES,
    SCHEDULE,
    INSPECTION,
    IMAGE,
    CUSTOM_FORM,
    WORK_ORDER,
    FLEET_DOCUMENTS,
    INVENTORY_PARTS,
    NONE;

    public static RecordType getValueOf(String value) {
        try {
            return RecordType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names fall back to NONE; case must match exactly.
            return NONE;
        }
    }

}
