/*
 * Ownership, self or fleet, parsed by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum OwnershipType {
    SELF,
    FLEET;

    public static OwnershipType getValueOf(String value) {
        try {
            return OwnershipType.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names default to SELF.
            return OwnershipType.SELF;
        }
    }


}
