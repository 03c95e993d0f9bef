/*
 * Pairs each fleet analysis date range with its display label; the first constant is named ALL,
 * not ALL_TIME as in FleetAnalysisDateRange.
 */
package com.DalveFen.Screens.enums

enum class FleetAnalysisDateRangeType(val value: String) {
    ALL("All Time"),
    CURRENT_MONTH("Current Month"),
    LAST_MONTH("Last Month"),
    LAST_THREE_MONTH("Last 3 Months"),
    LAST_SIX_MONTH("Last 6 Months"),
    LAST_TWELVE_MONTH("Last 12 Months"),
    YEAR_TO_DATE("Year to Date"),
    CUSTOM_RANGE("Custom Date Range")

}
