/*
 * Sets out the work-order filter choices on the dashboard, each carrying a display label in value.
 */
package com.DalveFen.Screens.enums

enum class DashBoardWorkOrderType(val value: String) {
    SHOW_ALL("Show All"),
    SHOW_ONLY_OPEN("Show Only Open"),
    SHOW_ONLY_DUE("Show Only Due"),
    SHOW_OPEN_AND_DUE("Show Open and Due"),
    ONLY_ON_HOLD("Only On Hold"),
    SHOW_ONLY_IN_PROGRESS("Show Only In Progress"),
    SHOW_ONLY_COMPLETED("Show Only Completed"),
}
