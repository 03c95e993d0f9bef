/*
 * Records how an alert was answered, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum AlertAcceptedStatus {
    NONE,
    ACCEPTED,
    REJECTED;

    public static AlertAcceptedStatus getValueOf(String value) {
        try {
            return AlertAcceptedStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Names that miss a constant exactly, such as "accepted" in lower case, return null.
            return null;
        }
    }
}
