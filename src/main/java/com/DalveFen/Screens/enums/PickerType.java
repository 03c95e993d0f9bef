/*
 * Kinds of unit a picker can choose: distance, fuel, economy, currency, or NONE.
 */
package com.DalveFen.Screens.enums;

public enum PickerType {
    DISTANCE_UNIT,
    FUEL_UNIT,
    FUEL_ECONOMY_UNIT,
    CURRENCY_UNIT,
    NONE
}
