/*
 * Whether maintenance is tracked by odometer reading or by time.
 */
package com.DalveFen.Screens.enums;

public enum MaintenanceType {
    ODOMETER, TIME
}
