/*
 * Mutable record of a fault code tied to a work order, a folder and a vehicle, with its GPS date
 * and GPS data held as text.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class FaultCode {
    var id:Int by Delegates.notNull()
    /**
     * gpsVehicleId is a String and vehicleId is an Int, so the two identifiers are stored
     * separately.
     */
    lateinit var gpsVehicleId:String
    var workOrderId:Int by Delegates.notNull()
    var folderId:Int by Delegates.notNull()
    lateinit var gpsDate:String
    lateinit var folderName:String
    lateinit var vehicleName:String
    lateinit var title:String
    lateinit var status:String
    lateinit var priority:String
    lateinit var notes:String
    lateinit var gpsData:String
    /**
     * Boolean and Int properties use Delegates.notNull because lateinit rejects primitive types; a
     * read before assignment throws IllegalStateException.
     */
    var isHidden:Boolean by Delegates.notNull()
    var vehicleId:Int by Delegates.notNull()
    constructor()

    /**
     * Parameter order differs from property order: folderId comes second and folderName and
     * vehicleName come last. Many neighbouring parameters are Strings, so a positional call with
     * swapped values still compiles.
     */
    constructor(
        id:Int,
        folderId:Int,
        gpsVehicleId:String,
        workOrderId:Int,
        gpsDate:String,
        title:String,
        status:String,
        priority:String,
        notes:String,
        gpsData:String,
        isHidden:Boolean,
        vehicleId:Int,
        folderName: String,
        vehicleName:String
    ) : this() {
        this.id =id
        this.folderId=folderId
        this.gpsVehicleId=gpsVehicleId
        this.workOrderId=workOrderId
        this.gpsDate=gpsDate
        this.title=title
        this.status=status
        this.priority=priority
        this.notes=notes
        this.gpsData=gpsData
        this.isHidden=isHidden
        this.vehicleId=vehicleId
        this.folderName=folderName
        this.vehicleName=vehicleName
    }
}
