/*
 * Mutable state for one fleet analysis dashboard view. It holds the chosen analysis type and date
 * range, the selected folder and vehicle ids with the lists they are picked from, a total cost
 * kept as text with its currency symbol, and the section list. Either constructor yields the same
 * shape: an empty object to fill, or one filled at once.
 */
package com.DalveFen.Screens.models

import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import kotlin.properties.Delegates

class Dashboard {
    lateinit var dashboardType: FleetAnalysisType
    lateinit var dateRange: FleetAnalysisDateRangeType
    /**
     * These ids have no default such as zero; reading one before assignment throws
     * IllegalStateException.
     */
    var selectedFolderId:Int by Delegates.notNull()
    var selectedVehicleId:Int by Delegates.notNull()
    lateinit var folderList:List<FolderDashboard>
    lateinit var vehicleList:List<VehicleDashboard>
    /**
     * The total is a String, so any arithmetic needs parsing first.
     */
    lateinit var totalCost:String
    lateinit var currencySymbol:String
    lateinit var fleetAnalysisSections: List<FleetAnalysisDashboard>

    constructor()
    constructor(
        dashboardType:FleetAnalysisType,
        dateRange:FleetAnalysisDateRangeType,
        selectedFolderId:Int,
        selectedVehicleId:Int,
        folderList:List<FolderDashboard>,
        vehicleList:List<VehicleDashboard>,
        totalCost:String,
        currencySymbol:String,
        fleetAnalysisSections: List<FleetAnalysisDashboard>
    ) : this(){
        // These assignments are independent of one another, so their order has no effect.
        this.dateRange=dateRange
        this.dashboardType=dashboardType
        this.selectedFolderId=selectedFolderId
        this.selectedVehicleId=selectedVehicleId
        this.folderList=folderList
       this.vehicleList=vehicleList
        this.totalCost=totalCost
        this.currencySymbol=currencySymbol
        this.fleetAnalysisSections=fleetAnalysisSections
    }
}
