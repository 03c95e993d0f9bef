/*
 * Glove box kinds, general or personal.
 */
package com.DalveFen.Screens.enums;

public enum GloveBoxType {
    GENERAL,
    PERSONAL;


    public static GloveBoxType getValueOf(String value) {
        try {
            // Upper-casing accepts any case; catching Throwable also turns null input into
            // GENERAL.
            return GloveBoxType.valueOf(value.toUpperCase());
        } catch (Throwable e) {
            e.printStackTrace();
            return GloveBoxType.GENERAL;
        }
    }
}
