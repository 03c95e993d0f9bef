/*
 * Mutable record for one inspection entry shown on a dashboard. The full constructor delegates to
 * the empty one and then assigns every property, so an object built empty must be filled field by
 * field before any property is read.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class DashBoardInspection {
    /**
     * Delegates.notNull stands in for lateinit, which Kotlin rejects on primitive Int; a read
     * before assignment throws IllegalStateException.
     */
    var inspectionId:Int by Delegates.notNull()
    lateinit var folderName:String
    var vehicleId:Int by Delegates.notNull()
    lateinit var vehicleName:String
    lateinit var title:String
    lateinit var inspectionDate:String
    lateinit var issue:String
    lateinit var inspectedBy:String
    lateinit var inspectionStatus:String
    /**
     * Like the other lateinit properties, this throws UninitializedPropertyAccessException if read
     * before it is set.
     */
    lateinit var dashBoardDate: DashBoardDate
    constructor()
    constructor(
        inspectionId:Int,
        folderName:String,
        vehicleId:Int,
        vehicleName:String,
        title:String,
        inspectionDate:String,
        issue:String,
        inspectedBy:String,
        inspectionStatus:String,
        dashBoardDate:DashBoardDate
    ) : this() {
        this.inspectionId=inspectionId
       this.folderName=folderName
        this.vehicleId=vehicleId
        this.vehicleName=vehicleName
        this.title=title
        this.inspectionDate=inspectionDate
        this.issue=issue
        this.inspectedBy=inspectedBy
        this.inspectionStatus=inspectionStatus
        this.dashBoardDate=dashBoardDate
    }

}
