/*
 * Reminder priorities, parsed by constant name.
 */
package com.DalveFen.Screens.enums;

public enum ReminderPriority {
    NONE, HIGH, MEDIUM, LOW;

    public static ReminderPriority getValueOf(String value) {
        try {
            // Catching Throwable makes null or unknown names return NONE.
            return ReminderPriority.valueOf(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return NONE;
    }

}
