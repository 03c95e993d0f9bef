package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.adapters.DashboardReminderAdapter
import com.DalveFen.Screens.enums.DashboardReminderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import java.util.Calendar

class ReminderFrag : Fragment() {

    private var isMarkupDialogShow = false
    var reminderDashBoardList: MutableList<ReminderDashBoard> = mutableListOf()
    private val datePickerListener = DatePickerDialog.OnDateSetListener { _, selectedYear, monthOfYear, dayOfMonth ->
        val selectedCalender: Calendar = Calendar.getInstance()
        selectedCalender.set(selectedYear, monthOfYear, dayOfMonth)

        if (isMarkupDialogShow) {
            val dateFormat = "MMM dd, yyyy"
            val date = DateUtility.formatDate(dateFormat, selectedCalender.time)

            cbCustomDate.text = date

            isMarkupDialogShow = false
        }
    }


    private lateinit var textView5: TextView
    private lateinit var textView8: TextView
    private lateinit var textView10: TextView
    private lateinit var textView33: TextView
    private var stringForDynamic: String = ""

    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    lateinit var activityIndicator: ActivityIndicator
    private lateinit var cbCustomDate: CheckBox
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var dasboard: Dashboard
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectFolder: ConstraintLayout
    lateinit var adapter: DashboardReminderAdapter

    private val calender = Calendar.getInstance()
    private val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        calender[Calendar.YEAR] = year
        calender[Calendar.MONTH] = month
        calender[Calendar.DAY_OF_MONTH] = dayOfMonth
        updateDateInView()
    }


    private var selectedItem = "Show Items Due and Due Soon"
    private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
    lateinit var sessionManager: SessionManager

    // Restores the saved filter state once the dashboard is loaded, and reloads it after a reminder is completed
    private var onRequestListener = object : OnRequestListener {
        override fun onPreRequest(requestId: String?) {

        }

        override fun onResponse(requestId: String, result: String, extra: Map<String, Any>) {
            activityIndicator.dismiss()
            if (requestId.equals("getReminderDashboard")) {
                parseReminderDashBard(result)
                callFleet(
                    radioButtonSelectVehicle,
                    radioButtonAllAssets,
                    radioButtonSelectFolder,
                    constraintSelectFolder, constraintSelectVehicle, constraintSelectYearOfDate
                )


                if (sessionManager.filterDate.isNotEmpty()) {
                    textView8.text = sessionManager.filterDate
                    for (fleetType in FleetAnalysisDateRangeType.values()) {
                        if (fleetType.value == sessionManager.filterDate) {
                            fleetAnalysisDateRangeType = fleetType

                        }
                    }
                }
                if (TextUtils.isEmpty(sessionManager.filterFolder)) {

                    folderId =
                        dasboard.folderList?.firstOrNull()?.folderId.toString()
                    textView33.text = dasboard.folderList?.firstOrNull()?.folderName
                }

                if (TextUtils.isEmpty(sessionManager.filterVehicle)) {

                    textView5.text = "${dasboard.vehicleList?.firstOrNull()?.year} ${dasboard.vehicleList?.firstOrNull()?.make} ${dasboard.vehicleList?.firstOrNull()?.model} (${dasboard.vehicleList?.firstOrNull()?.vehicleName})"

                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                }


                if (sessionManager.filterFolder.isNotEmpty()) {
                    textView33.text = sessionManager.filterFolder
                }
                if (sessionManager.filterVehicle.isNotEmpty()) {
                    textView5.text = sessionManager.filterVehicle
                }
                if (sessionManager.isRadioSelected() == "FOLDER") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = true
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic +=
                        stringForDynamic + "Folder: " + sessionManager.filterFolder + "\nDate Type: " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic
                } else if (sessionManager.isRadioSelected() == "VEHICLE") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = true
                    stringForDynamic = ""
                    stringForDynamic += stringForDynamic + "Vehicle: " + sessionManager.filterVehicle + "\nDate Type: " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic
                } else {
                    radioButtonAllAssets.isChecked = true
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic =
                        stringForDynamic + "All Vehicles/Assets, " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic

                }


            } else if (requestId.equals("completReminder")) {
                reminderDashBoard.clear()
                reminderDashBoardList.clear()
                adapter.recyclerView()

                if (radioButtonAllAssets.isChecked) {

                    gettingReminderDashboard(
                        "0",
                        "0",
                        FleetAnalysisType.ALL_VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else if (radioButtonSelectFolder.isChecked) {
                    gettingReminderDashboard(
                        folderId,
                        "0", FleetAnalysisType.FOLDER.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else if (radioButtonSelectVehicle.isChecked) {
                    gettingReminderDashboard(
                        "0",
                        vehicleId,
                        FleetAnalysisType.VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else {
                    gettingReminderDashboard(
                        "0",
                        "",
                        FleetAnalysisType.VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }
            }

        }

        override fun onError(requestId: String?, error: Exception?, extra: MutableMap<String, Any>?) {

        }

    }
    var reminderDashBoard = HashMap<DashboardReminderType, MutableList<ReminderDashBoard>>()

    private var folderId: String = ""
    private var vehicleId: String = ""


}
