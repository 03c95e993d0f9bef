/*
 * Names which dashboard filter is active, with NONE meaning no filter.
 */
package com.DalveFen.Screens.enums

enum class DashboardFilterType {
    NONE,
    FILTER_DASHBOARD,
    FOLDER_FILTER,
    VEHICLE_FILTER,
    DASHBOARD_INTERVAL_FILTER,
    REMINDER_FILTER,
    WORK_ORDER_FILTER



}
