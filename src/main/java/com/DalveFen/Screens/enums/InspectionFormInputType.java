/*
 * Input kinds for inspection form fields, including auto-filled date, time and text, parsed by
 * exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum InspectionFormInputType {

    LABEL,
    TEXT_NUMBER,
    AUTO_FILL_DATE,
    AUTO_FILL_DATE_TIME,
    DATE_TIME,
    AUTO_FILL_TIME,
    DROP_DOWN,
    NUMBER,
    TEXT_AREA,
    TEXT,
    AUTO_FILL_TEXT;


    public static InspectionFormInputType getValueOf(String inspectionFormInputType) {
        try {
            return InspectionFormInputType.valueOf(inspectionFormInputType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names fall back to TEXT_NUMBER, so "text" in lower case becomes
            // TEXT_NUMBER, not TEXT.
            return InspectionFormInputType.TEXT_NUMBER;
        }
    }

}
