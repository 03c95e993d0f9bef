/*
 * Data types for a custom field, text or drop-down, each keeping its name as value.
 */
package com.DalveFen.Screens.enums;

public enum CustomFieldDataType {
    TEXT("TEXT"),
    DROP_DOWN("DROP_DOWN");

    private final String value;

    String getValue() {
        return value;
    }

    CustomFieldDataType(String value) {
        this.value = value;
    }


}
