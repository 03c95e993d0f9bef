/*
 * Whether a vehicle is enabled or locked.
 */
package com.DalveFen.Screens.enums;

public enum VehicleStatus {
    ENABLED, LOCKED;

    public static VehicleStatus getValueOf(String value) {
        try {
            return VehicleStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names default to ENABLED.
            return ENABLED;
        }
    }
}
