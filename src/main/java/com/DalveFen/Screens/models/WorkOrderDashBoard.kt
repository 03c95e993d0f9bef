/*
 * Ties a WorkOrder to its folder and vehicle, with both ids and names, plus an email list kept as
 * one string.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class WorkOrderDashBoard {
    var folderId by Delegates.notNull<Int>()
    lateinit var folderName: String
    var vehicleId by Delegates.notNull<Int>()
    lateinit var vehicleName: String
    lateinit var workOrder : WorkOrder
    /**
     * All addresses share a single String; no splitting or validation happens in this class.
     */
    lateinit var emailList: String

    constructor()

    constructor(
        folderId: Int,
        folderName: String,
        vehicleId: Int,
        vehicleName: String,
        workOrder: WorkOrder,
        emailList: String,
    ){
        this.folderId = folderId
        this.folderName = folderName
        this.vehicleId = vehicleId
        this.vehicleName = vehicleName
        this.workOrder = workOrder
        this.emailList = emailList
    }
}
