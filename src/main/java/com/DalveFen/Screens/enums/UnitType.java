/*
 * Kinds of measurement unit, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum UnitType {
    DISTANCE,
    FUEL,
    FUEL_ECONOMY,
    CURRENCY,
    NONE;

    public static UnitType getValueOf(String value) {
        try {
            return UnitType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names give NONE rather than null.
            return NONE;
        }
    }
}
