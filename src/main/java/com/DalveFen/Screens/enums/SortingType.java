/*
 * Sort orders for lists, mostly pairs of ascending and descending keys, with NONE for unsorted,
 * parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum SortingType {

    ISSUE_ASC,
    ISSUE_DESC,

    VEHICLE_NAME_ASC,
    VEHICLE_NAME_DESC,

    YEAR_ASC,
    YEAR_DESC,

    FOLDER_NAME_ASC,
    FOLDER_NAME_DESC,

    TITLE_ASC,
    TITLE_DESC,

    ISSUE_DATE_ASC,
    ISSUE_DATE_DESC,

    DUE_DATE_ASC,
    DUE_DATE_DESC,

    STATUS_ASC,
    STATUS_DESC,

    MAKE_ASC,
    MAKE_DESC,

    MODEL_ASC,
    MODEL_DESC,

    TYPE_ASC,
    TYPE_DESC,

    ODOMETER_ASC,
    ODOMETER_DESC,

    DATE_ASC,
    DATE_DESC,

    COST_ASC,
    COST_DESC,

    SHOP_ASC,
    SHOP_DESC,

    DATE_ADDED_ASC,
    DATE_ADDED_DESC,

    DATE_EXPIRE_ASC,
    DATE_EXPIRE_DESC,

    NOTE_ASC,
    NOTE_DESC,

    WORK_ORDER_DUE_ASC,
    WORK_ORDER_DUE_DESC,

    REMINDER_DUE_ASC,
    REMINDER_DUE_DESC,

    /**
     * REMINDER_PRIORITY, DUE_ODOMETER and DUE_DATE carry no direction suffix.
     */
    REMINDER_PRIORITY,

    DUE_ODOMETER,
    DUE_DATE,
    DUE_ODOMETER_ASC,
    DUE_ODOMETER_DESC,


    /**
     * These keys use a DSC suffix, not DESC, so parsed names must spell it that way.
     */
    NAME_ASC,
    NAME_DSC,

    CATEGORY_NAME_ASC,
    CATEGORY_NAME_DSC,

    BRAND_NAME_ASC,
    BRAND_NAME_DSC,

    QUANTITY_ASC,
    QUANTITY_DSC,

    INVENTORY_STATUS_ASC,
    INVENTORY_STATUS_DSC,

    PART_NUMBER_ASC,
    PART_NUMBER_DSC,
    NONE;

    public static SortingType getValueOf(String value) {
        try {
            return SortingType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names give NONE; a null name throws NullPointerException from valueOf,
            // which is not caught.
            return NONE;
        }
    }


}
