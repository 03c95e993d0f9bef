package com.DalveFen.Screens.fragments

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
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import org.json.JSONException
import org.json.JSONObject

class ReminderFrag : Fragment() {

    private lateinit var textView3: TextView
    lateinit var onRequestListener: OnRequestListener
    internal lateinit var activityIndicator: ActivityIndicator
    internal lateinit var adapter: DashboardReminderAdapter
    private lateinit var requestMaker: RequestMaker
    internal lateinit var sessionManager: SessionManager

    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType




    // Constants
    private  val DASHBOARD_RESPONSE_SUCCESS = 200



    private var folderId = ""

    private var vehicleId = ""
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    internal lateinit var reminderDashBoard: HashMap<DashboardReminderType, List<ReminderDashBoard>>

    internal lateinit var dashboardReminderType: DashboardReminderType
    internal val reminderDashBoardList: MutableList<ReminderDashBoard> = ArrayList()
    private lateinit var dasboard: Dashboard

    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout
    ) {
        if (dasboard.vehicleList != null && dasboard.vehicleList!!.isNotEmpty()) {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.radioSelected = "VEHICLE"
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    constraintSelectFolder.isClickable = false
                    constraintSelectVehicle.isClickable = true
                    constraintSelectYearOfDate.isClickable = true
                    vehicleId = "" + dasboard.vehicleList!![0]?.vehicleId
                }
            }
        } else {
            radioButtonSelectVehicle.isClickable = false
        }
        if (dasboard.folderList != null && dasboard.folderList!!.isNotEmpty()) {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    constraintSelectFolder.isClickable = true
                    constraintSelectVehicle.isClickable = false
                    constraintSelectYearOfDate.isClickable = true
                    folderId = "" + dasboard.folderList!![0]?.folderId
                    vehicleId = "" + dasboard.vehicleList!![0]?.vehicleId

                }
            }
        } else {
            radioButtonSelectFolder.isClickable = false
        }

    }


    private fun parseMarkCompleteReminder(jsonObject: JSONObject) {

        // Extract JSON fields
        val statusCode = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")

        when (statusCode) {
            DASHBOARD_RESPONSE_SUCCESS -> {

                jsonObject.optJSONArray("reminder")
                jsonObject.optJSONArray("vehicle_extra_info")
            }
            4001 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }

            5011 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }

            5012 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }
        }
    }


    fun parseReminderDashBard(result: String) {
        try {
            val jsonObj = JSONObject(result)
                val statusCode = jsonObj.getInt("status_code")
                jsonObj.getString("title")
                jsonObj.getString("message")

                when (statusCode) {
                    DASHBOARD_RESPONSE_SUCCESS -> {
                        reminderDashBoard.clear()
                        reminderDashBoardList.clear()
                        JsonParser.getDashBoardReminderFromJson(jsonObj, reminderDashBoard)
                        if (dashboardReminderType === DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON) {
                            textView3.text = DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON.value
                            val dueSoonList: List<ReminderDashBoard>? =
                                reminderDashBoard[DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON]
                            if (dueSoonList != null) {
                                reminderDashBoardList.addAll(dueSoonList)
                            }
                        } else {
                            val reminderDashBoard1 = reminderDashBoard[dashboardReminderType]
                            if (reminderDashBoard1 != null) {
                                reminderDashBoardList.addAll(reminderDashBoard1)
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        requestMaker.setRequestListener(onRequestListener)
        if (radioButtonAllAssets.isChecked) {
            gettingReminderDashboard(
                "0",
                "0", FleetAnalysisType.ALL_VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectFolder.isChecked) {
            gettingReminderDashboard(
                folderId,
                "0", FleetAnalysisType.FOLDER.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectVehicle.isChecked) {
            gettingReminderDashboard(
                "0",
                vehicleId, FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(), etToDate.text.toString()
            )
        } else {
            gettingReminderDashboard(
                "0", "", FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        requestMaker.removeRequestListener(onRequestListener)
    }
}
