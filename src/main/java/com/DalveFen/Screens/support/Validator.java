package com.DalveFen.Screens.support;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class Validator {

    /** 17 characters: digits and capital letters except I, O and Q. */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    /**
     * Whether the text is an e-mail address.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Whether the text has the form of a VIN (ISO 3779).
     */
    public static boolean isVinValid(String vin) {
        return vin != null && VIN_PATTERN.matcher(vin.trim().toUpperCase()).matches();
    }
}
