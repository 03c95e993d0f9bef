/*
 * Input widgets a custom form field can use, such as date or drop-down.
 */
package com.DalveFen.Screens.enums;

public enum CustomFormInputType {
    DATE,
    DROP_DOWN,
    AUTO_FILL,
    NUMBER,
    TIME,
    TEXT,
    TEXT_AREA,
    LABEL
}
