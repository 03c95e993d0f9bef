/*
 * Carries a vehicle's id and name together with its year, make and model.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class VehicleDashboard {
    var vehicleId by Delegates.notNull<Int>()
    lateinit var vehicleName: String
    /**
     * year is a String, so no numeric range is enforced here.
     */
    lateinit var year: String
    lateinit var make: String
    lateinit var model: String

    /**
     * All fields start unset.
     */
    constructor()

    constructor(
        vehicleId: Int,
        vehicleName: String,
        year: String,
        make: String,
        model: String
    ){
        this.vehicleId = vehicleId
        this.vehicleName = vehicleName
        this.year = year
        this.make = make
        this.model = model
    }
}
