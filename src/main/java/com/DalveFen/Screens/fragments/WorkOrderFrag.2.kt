package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class WorkOrderFrag : Fragment() {
  /**
   * Properties
   */
  lateinit var activityIndicator: ActivityIndicator
  lateinit var sessionManager: SessionManager
  private lateinit var textView8: TextView
  private lateinit var dasboard: Dashboard
  private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
  private var folderId = ""
  private var vehicleId = ""
  private lateinit var constraintSelectFolder: ConstraintLayout
  private lateinit var constraintSelectVehicle: ConstraintLayout
  private lateinit var constraintSelectYearOfDate: ConstraintLayout
  private lateinit var radioButtonSelectVehicle: RadioButton
  private lateinit var radioButtonAllAssets: RadioButton
  private lateinit var radioButtonSelectFolder: RadioButton

  private lateinit var textViewFolder: TextView
  private lateinit var textView5: TextView
  private var stringForDynamic = ""
  private lateinit var textView10: TextView
  private lateinit var cbCustomDate: CheckBox
  private var isMarkupDialogShow:Boolean=false
  private lateinit var customDate: Date
  private lateinit var txtDateValue: TextView
  private var dialogDateInspection :Boolean=false
  private var isRecurringWorkOrder=false

  private val datePickerListener =
    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
      val calendar = Calendar.getInstance()
      calendar.set(year, monthOfYear, dayOfMonth)
      val dateString = DateUtility.formatDate("MMM dd, yyyy", calendar.time)
      if (isMarkupDialogShow){
        cbCustomDate.text = dateString
      }else if(dialogDateInspection){
        txtDateValue.text=dateString
      }else if (isRecurringWorkOrder){
        customDate=calendar.time
    }
    }
  /**
   * Datepicker implementation
   */
  private val calender: Calendar = Calendar.getInstance()
  /**
   * listeners on date picker
   */
  private val dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

    calender.set(Calendar.YEAR, year)
    calender.set(Calendar.MONTH, monthOfYear)
    calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)

    updateDateInView()
  }

  private var onRequestListener = object : OnRequestListener {
    override fun onResponse(requestId: String, result: String, extra: MutableMap<String, Any?>) {
      activityIndicator.dismiss()

      if (requestId.equals("getWorkOrderDashboard", true)) {
        parseWorkOrderDashBoard(result)
        callFleet(
          radioButtonSelectVehicle,
          radioButtonAllAssets,
          radioButtonSelectFolder, constraintSelectFolder, constraintSelectVehicle, constraintSelectYearOfDate
        )

        if (sessionManager.filterDate.isNotEmpty()) {
          textView8.text = sessionManager.filterDate

          for (j in FleetAnalysisDateRangeType.values()) {

            if (j.value == sessionManager.filterDate) {
              fleetAnalysisDateRangeType = j
            }
          }
        }

        if (TextUtils.isEmpty(sessionManager.filterFolder)) {
          folderId = dasboard.folderList?.firstOrNull()?.folderId.toString()
          textViewFolder.text = dasboard.folderList?.firstOrNull()?.folderName
        }

        if (TextUtils.isEmpty(sessionManager.filterVehicle)) {
          val vehicle = dasboard.vehicleList?.firstOrNull()
          vehicleId = vehicle?.vehicleId.toString()
          textView5.text ="${vehicle?.year} ${vehicle?.make} ${vehicle?.model} (${vehicle?.vehicleName})"
        }

        if (sessionManager.filterFolder.isNotEmpty()) {
          textViewFolder.text = sessionManager.filterFolder
        }

        if (sessionManager.filterVehicle.isNotEmpty()) {
          textView5.text = sessionManager.filterVehicle
        }

        when (sessionManager.isRadioSelected()) {
          "FOLDER" -> {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = true
            radioButtonSelectVehicle.isChecked = false
            stringForDynamic = ""
            stringForDynamic = stringForDynamic + "Folder: " + sessionManager.filterFolder +
                "\nDate Type: " + fleetAnalysisDateRangeType.value

            textView10.text = stringForDynamic
          }
          "VEHICLE" -> {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = true
            stringForDynamic = ""
            stringForDynamic = stringForDynamic + "Vehicle: " + sessionManager.filterVehicle +
                "\nDate Type: " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic

          }
          else -> {
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
            stringForDynamic = ""
            stringForDynamic =stringForDynamic + "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic

          }
        }
      }else if (requestId.equals("completeWorkOrder")){
        val jsonObject = JSONObject(result)
        parseCompleteWorkOrder(jsonObject)
      }else if (requestId.equals("completReminder")){
        val jsonObject = JSONObject(result)
        parseMarkCompleteReminder(jsonObject)
      }
    }

    override fun onError(requestId: String?, e: Exception?, extra: MutableMap<String, Any?>?) {
      activityIndicator.dismiss()
    }

    override fun onPreRequest(requestId: String?) {
    }
  }


  private var workOrderDashBoard =HashMap<DashBoardWorkOrderType,List<WorkOrderDashBoard>>()
  private var selectedItem = "Show Open and Due"
}
