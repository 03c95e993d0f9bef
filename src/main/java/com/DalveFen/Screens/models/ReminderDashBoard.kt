/*
 * Ties a Reminder to its folder and vehicle, with both ids and names plus a mileage kept as a
 * string.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class ReminderDashBoard {
    var folderId by Delegates.notNull<Int>()
    lateinit var folderName: String
    var vehicleId by Delegates.notNull<Int>()
    lateinit var vehicleName: String
    /**
     * Mileage is held as a String, not a number, and no parsing is done here.
     */
    lateinit var reminderMilage: String
    lateinit var reminder : Reminder

    /**
     * Leaves every field unset until assigned.
     */
    constructor()

    constructor(
        folderId: Int,
        folderName: String,
        vehicleId: Int,
        vehicleName: String,
        reminderMilage: String,
        reminder : Reminder
    ){
        this.folderId = folderId
        this.folderName = folderName
        this.vehicleId = vehicleId
        this.vehicleName = vehicleName
        this.reminderMilage = reminderMilage
        this.reminder = reminder
    }
}
