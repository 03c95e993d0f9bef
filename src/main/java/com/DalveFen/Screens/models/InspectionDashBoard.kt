/*
 * Ties a DashBoardInspection to its folder and vehicle, carrying both ids and names.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class InspectionDashBoard {
    var folderId by Delegates.notNull<Int>()
    lateinit var folderName: String
    var vehicleId by Delegates.notNull<Int>()
    lateinit var vehicleName: String
    lateinit var inspection : DashBoardInspection

    /**
     * Every field starts unassigned; folderId and vehicleId throw IllegalStateException and the
     * rest UninitializedPropertyAccessException if read first.
     */
    constructor()

    constructor(
        folderId: Int,
        folderName: String,
        vehicleId: Int,
        vehicleName: String,
        inspection : DashBoardInspection
    ){
        this.folderId = folderId
        this.folderName = folderName
        this.vehicleId = vehicleId
        this.vehicleName = vehicleName
        this.inspection = inspection
    }
}
