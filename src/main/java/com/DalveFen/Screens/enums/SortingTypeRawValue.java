/*
 * Sort direction state: none, ascending, descending or both.
 */
package com.DalveFen.Screens.enums;

public enum SortingTypeRawValue {
    None,
    ASC,
    DESC,
    Both;

    public static SortingTypeRawValue getValueOf(String value) {

        try {
            // Case-sensitive, so "asc" gives None; null also gives None.
            return SortingTypeRawValue.valueOf(value);
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return None;
    }
}
