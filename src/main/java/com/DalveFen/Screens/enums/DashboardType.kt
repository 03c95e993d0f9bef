/*
 * Names the dashboard section shown, each section paired with a string value.
 */
package com.DalveFen.Screens.enums

enum class DashboardType(val value: String) {
    NONE("NONE"),
    INVENTORY("INVENTORY"),
    REMINDER("REMINDER"),
    WORK_ORDER("WORK_ORDER"),
    INSPECTION("INSPECTION"),
    /**
     * FAULT is the only constant whose value differs from its name.
     */
    FAULT("FAULT_FRAG"),


}
