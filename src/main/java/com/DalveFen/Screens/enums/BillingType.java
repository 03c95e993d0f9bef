/*
 * Billing periods, each carrying a string equal to its constant name; getValue is package-private.
 */
package com.DalveFen.Screens.enums;

public enum BillingType {
    ONE_TIME("ONE_TIME"),
    WEEKLY("WEEKLY"),
    MONTHLY("MONTHLY"),
    YEARLY("YEARLY"),
    QUARTERLY("QUARTERLY");

    private final String value;

    String getValue() {
        return value;
    }

    BillingType(String value) {
        this.value = value;
    }
}
