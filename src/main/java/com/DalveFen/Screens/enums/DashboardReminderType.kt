/*
 * Sets out the reminder filter choices on the dashboard, each carrying a display label in value.
 */
package com.DalveFen.Screens.enums

enum class DashboardReminderType(val value: String) {
    SHOW_ALL_ITMES("Show All Items"),
    SHOW_ONLY_DUE_ITMES("Show Only Due Items"),
    SHOW_ITMES_DUE_AND_DUE_SOON("Show Items Due and Due Soon"),
    SHOW_ITMES_DUE_SOON("Show Items Due Soon")
}
