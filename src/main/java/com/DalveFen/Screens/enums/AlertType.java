/*
 * Lists alert kinds and maps an exact, case-sensitive constant name to one, returning null when no
 * constant matches.
 */
package com.DalveFen.Screens.enums;

public enum AlertType {
    NONE,
    TEXT,
    TEXT_AND_LINK,
    TEXT_ACCEPT_REJECT,
    TEXT_AND_LINK_ACCEPT_REJECT;

    public static AlertType getValueOf(String alertType) {
        try {
            return AlertType.valueOf(alertType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

}
