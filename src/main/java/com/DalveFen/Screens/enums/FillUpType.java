/*
 * Fuel fill-up kinds, each holding a string value equal to its name.
 */
package com.DalveFen.Screens.enums;

public enum FillUpType {
    FULL("FULL"),
    PARTIAL("PARTIAL"),
    MISSED("MISSED");

    private final String value;

    FillUpType(String Value) {
        this.value = Value;
    }

    public String getValue() {
        return value;
    }

    public static FillUpType getValueOf(String Value) {
        // Case-insensitive match on value, so "partial" gives PARTIAL; null or unmatched text
        // falls back to FULL.
        for (FillUpType fillUpType : values()) {
            if (fillUpType.value.equalsIgnoreCase(Value)) {
                return fillUpType;
            }

        }

        return FillUpType.FULL;

    }
}
