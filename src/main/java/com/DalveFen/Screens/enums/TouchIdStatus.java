/*
 * Touch ID choice states, each with a string value equal to its name.
 */
package com.DalveFen.Screens.enums;

public enum TouchIdStatus {
    NONE("NONE"),
    ACCEPTED("ACCEPTED"),
    REJECTED("REJECTED");

    private final String value;

    TouchIdStatus(String name) {
        this.value = name;
    }

    public String getValue() {
        return value;
    }

    public static TouchIdStatus getValueOf(String Value) {
        for (TouchIdStatus touchIdStatus : values()) {
            // Case-insensitive match on value, so "accepted" gives ACCEPTED; null or unmatched
            // text returns NONE.
            if (touchIdStatus.value.equalsIgnoreCase(Value)) {
                return touchIdStatus;
            }

        }

        return TouchIdStatus.NONE;

    }

}
