/*
 * Describes one item inside a fleet analysis section: its name, text, numeric value and the
 * DashboardType it links to.
 */
package com.DalveFen.Screens.models

import com.DalveFen.Screens.enums.DashboardType
import kotlin.properties.Delegates

class FleetAnalysisSection {

    lateinit var itemName: String
    lateinit var itemText: String
    var itemValue by Delegates.notNull<Double>()
    lateinit var itemLink: DashboardType

    /**
     * Leaves all four fields unset; any read before assignment throws.
     */
    constructor()
    constructor(
        itemName: String,
        itemText: String,
        itemValue: Double,
        itemLink: DashboardType,
    ){
        this.itemName = itemName
        this.itemText = itemText
        this.itemValue = itemValue
        this.itemLink = itemLink
    }
}
