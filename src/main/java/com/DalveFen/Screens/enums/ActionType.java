/*
 * Lists kinds of list action and parses them by exact constant name.
 */
package com.DalveFen.Screens.enums;

public enum ActionType {
    ADD, UPDATE, DELETE, SORT;
    public static ActionType getValueOf(String action) {
        try {
            return ActionType.valueOf(action);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Unmatched names yield null.
            return null;
        }
    }


}
