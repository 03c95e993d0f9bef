/*
 * Units for reporting fuel economy, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum FuelEconomyType {
    DISTANCE_PER_VOLUME,
    VOLUME_PER_DISTANCE,

    VOLUME_PER_100DISTANCE,
    UK_MPG;


    public static FuelEconomyType getValueOf(String value) {
        try {
            return FuelEconomyType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unknown names default to DISTANCE_PER_VOLUME; a null name throws
            // NullPointerException, which is not caught.
            return FuelEconomyType.DISTANCE_PER_VOLUME;
        }
    }

}
