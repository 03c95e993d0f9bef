package com.DalveFen.Screens.support;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts a decimal number with at most the given number of digits after the decimal point.
 * Grouping separators of the device locale (values set by {@link Formatter}) are allowed.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;
    private final Formatter formatter = Formatter.getInstance();

    public DecimalDigitsInputFilter(int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]*(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return pattern.matcher(formatter.removeGrouping(result)).matches() ? null : "";
    }
}
