/*
 * Lists the date ranges for fleet analysis, with no display text attached.
 */
package com.DalveFen.Screens.enums

enum class FleetAnalysisDateRange {
    ALL_TIME,
    CURRENT_MONTH,
    LAST_MONTH,
    LAST_THREE_MONTH,
    LAST_SIX_MONTH,
    LAST_TWELVE_MONTH,
    YEAR_TO_DATE,
    CUSTOM_RANGE

}
