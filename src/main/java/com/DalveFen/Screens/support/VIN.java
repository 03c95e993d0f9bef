package com.DalveFen.Screens.support;

import java.util.Calendar;

/**
 * A Vehicle Identification Number (ISO 3779): positions 1-3 are the World Manufacturer Identifier
 * (see {@link ManufacturerMap}), position 10 the model year.
 */
public class VIN {

    /** Model year codes in order, starting with 1980; the cycle repeats every 30 years. */
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";
    private static final int FIRST_MODEL_YEAR = 1980;

    private final String value;

    public VIN(String vin) {
        value = vin.trim().toUpperCase();
        if (value.length() != 17) {
            throw new IllegalArgumentException("A VIN has 17 characters");
        }
    }

    /**
     * World Manufacturer Identifier (first 3 characters).
     */
    public String getManufacturerCode() {
        return value.substring(0, 3);
    }

    /**
     * Model year from the 10th character: the latest year of the 30-year cycle that is not after next year.
     */
    public int getYear() {
        int index = YEAR_CODES.indexOf(value.charAt(9));
        if (index == -1) {
            throw new IllegalArgumentException("Invalid model year code " + value.charAt(9));
        }
        int latestYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        int year = FIRST_MODEL_YEAR + index;
        while (year + YEAR_CODES.length() <= latestYear) {
            year += YEAR_CODES.length();
        }
        return year;
    }
}
