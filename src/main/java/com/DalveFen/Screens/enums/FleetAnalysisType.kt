package com.DalveFen.Screens.enums

/**
 * Sets out the fleet analysis scopes, each with a fleetType string that matches its name.
 */
enum class FleetAnalysisType(val fleetType: String) {
    ALL_VEHICLE("ALL_VEHICLE"),
    FOLDER("FOLDER"),
    VEHICLE("VEHICLE")
}
