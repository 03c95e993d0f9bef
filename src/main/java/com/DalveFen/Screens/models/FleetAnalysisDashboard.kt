/*
 * Groups a positioned, named dashboard section with its value string and list of
 * FleetAnalysisSection items.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class FleetAnalysisDashboard {
    var position by Delegates.notNull<Int>()
    lateinit var sectionName: String
    lateinit var sectionText: String
    lateinit var value: String
    lateinit var sectionItems: List<FleetAnalysisSection>

    /**
     * Leaves every field unset; reading one before assigning it throws.
     */
    constructor()

    /**
     * Note the argument order: sectionItems comes before value.
     */
    constructor(
        position: Int,
        sectionName: String,
        sectionText: String,
        sectionItems: List<FleetAnalysisSection>,
        value: String
    ){
        this.position = position
        this.sectionName = sectionName
        this.sectionText = sectionText
        this.sectionItems = sectionItems
        this.value = value
    }
}
