/*
 * Formats and rounds numbers for the device locale. getInstance builds a new Formatter on every
 * call and overwrites the static instance and formatter, so all instances share the NumberFormat
 * made for the most recent one. roundNumber builds a DecimalFormat pattern, and removeGrouping
 * turns the result into a plain dot-decimal string that Double.valueOf can read.
 */
package com.DalveFen.Screens.support;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class Formatter {
    private static Formatter instance = null;
    private static NumberFormat formatter = null;
    private final DecimalFormatSymbols decimalFormatSymbols;

    public static Formatter getInstance() {
        instance = new Formatter();
        return instance;
    }

    private Formatter() {
        Locale locale = Locale.getDefault();
        formatter = NumberFormat.getInstance(locale);
        decimalFormatSymbols =   new DecimalFormatSymbols(locale);
    }

    public String formatToInteger(long value) {
        return formatter.format(value);
    }

    public String formatToDecimal(double value) {
        return this.formatToDecimal(value, "0");
    }

    public String formatToDecimal(double value, String defaultValue) {
        // Zero, including -0.0, returns defaultValue instead of a formatted "0".
        if(value == 0) {
            return defaultValue;
        }
        return formatter.format(value);
    }

    /**
     * Returns 0.0 when the rounded text is not numeric according to NumberUtils.isNumber.
     */
    public double roundNumber(int numberOfCharAfterDecimal, double value) {
        String formattedValue = roundNumber(value, numberOfCharAfterDecimal);
        if(NumberUtils.isNumber(formattedValue)) {
            return Double.valueOf(formattedValue);
        } else {
            return 0.0;
        }
    }

    public String roundNumber(double amount, int numberOfDecimals) {
        // Two decimals gives "#.##" and zero gives "#"; DecimalFormat rounds half-even, so 1234.5
        // with zero decimals becomes "1234".
        StringBuilder pattern = new StringBuilder("#");
        for (int index = 0; index < numberOfDecimals; index++) {
            if(index== 0) {
                pattern.append(".");
            }

            pattern.append("#");
        }

        String formattedValue =  new DecimalFormat(pattern.toString())
                .format(amount);
        return removeGrouping(formattedValue);
    }

    /**
     * Parse a date shown as "MMM dd, yyyy, hh:mm a" (e.g. the work order start and completion dates).
     */
    public static Date converStringIntoDate(String dateString) {
        return DateUtility.parseDate(DateUtility.MMM_DD_YYYY_hh_mm_A_, dateString);
    }

    public  String removeGrouping(String amount) {
        // Grouping is removed before the decimal swap; in the other order, in a locale where "."
        // groups and "," marks decimals, "1.234,5" would end up as "12345" instead of "1234.5".
        return amount.replace(String.valueOf(decimalFormatSymbols.getGroupingSeparator()), "")
                .replace(String.valueOf(decimalFormatSymbols.getDecimalSeparator()), ".");
    }

}
