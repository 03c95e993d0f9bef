/*
 * States of a transfer, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum TransferStatus {
    NONE, TRANSFERED, ACCEPTED, REJECTED;

    public static TransferStatus getValueOf(String value) {
        try {
            return TransferStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names fall back to NONE.
            return NONE;
        }
    }
}
