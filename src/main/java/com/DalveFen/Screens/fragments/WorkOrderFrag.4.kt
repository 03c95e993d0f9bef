package com.DalveFen.Screens.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.models.VehicleDashboard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class WorkOrderFrag : Fragment() {
    private val calender = Calendar.getInstance()
    private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
    private var onRequestListener: OnRequestListener? = null
    private lateinit var requestMaker: RequestMaker
    lateinit var sessionManager: SessionManager
    lateinit var activityIndicator: ActivityIndicator

    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton

    private var folderId = ""
    private var vehicleId = ""
    private var stringForDynamic = ""

    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var textView10: TextView
    private lateinit var dasboard: Dashboard
    private lateinit var constraintCustomRange: ConstraintLayout
    private lateinit var selectedEditText: EditText
    private var selectedItem: String? = null

    private fun handleFilterRadioClick(layoutAllVehicle: ConstraintLayout,constraintSelectDateRange: ConstraintLayout, frag: WorkOrderFrag, view: View) {
        // Restore the radio selection saved in the session and rebuild the filter summary
        layoutAllVehicle.visibility = View.GONE
        constraintSelectDateRange.visibility = View.VISIBLE
        val isRadioSelected = frag.sessionManager.isRadioSelected
        // Folder
       if (isRadioSelected == "FOLDER") {
            frag.radioButtonAllAssets.isChecked = false
            frag.radioButtonSelectFolder.isChecked = true
            frag.radioButtonSelectVehicle.isChecked = false
            val folderDashboard = frag.dasboard.folderList[0] as FolderDashboard?
            frag.folderId = folderDashboard?.folderId.toString()
            val vehicleDashboard = frag.dasboard.vehicleList[0] as VehicleDashboard?
            frag.vehicleId = vehicleDashboard?.vehicleId.toString()
            frag.stringForDynamic = ""
            frag.stringForDynamic += "Folder: "
            frag.stringForDynamic = frag.stringForDynamic + frag.sessionManager.filterFolder + "\n" + "Date Type: " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
            //Vehicle
       }else if (isRadioSelected == "VEHICLE") {
            frag.radioButtonAllAssets.isChecked = false
            frag.radioButtonSelectFolder.isChecked = false
            frag.radioButtonSelectVehicle.isChecked = true
            val vehicleDashboard = frag.dasboard.vehicleList[0] as VehicleDashboard?
            frag.vehicleId = vehicleDashboard?.vehicleId.toString()
            frag.stringForDynamic = ""
            frag.stringForDynamic += "Vehicle: "
            frag.stringForDynamic = frag.stringForDynamic + frag.sessionManager.filterVehicle + "\n" + "Date Type: " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
        } else {
            frag.radioButtonAllAssets.isChecked = true
            frag.radioButtonSelectFolder.isChecked = false
            frag.radioButtonSelectVehicle.isChecked = false
            frag.stringForDynamic = ""
            frag.stringForDynamic += "All Vehicles/Assets"
            frag.stringForDynamic = frag.stringForDynamic + ", " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
        }
    }

    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val text = sdf.format(calender.time)
        selectedEditText.setText(text)
        if (selectedEditText == etFromDate) {
            sessionManager.fromDate = text
        } else {
            sessionManager.toDate = text
        }

    }


    private fun openDialogDate(
        chosenDate: String?,
        pickerTitle: String?,
        list: List<String>,
        fontName: TextView) {
        val linearLayout: ListView
        val tvSpinnerTitle: TextView
        val myDialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.my_spiner_dialog_layout)

        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.setCancelable(false)
        linearLayout = myDialog.findViewById(R.id.listViewSpinner) as ListView
        tvSpinnerTitle = myDialog.findViewById(R.id.txtSpinnerTitle) as TextView
        val imgClose: ImageView = myDialog.findViewById(R.id.imgClose)

        imgClose.setOnClickListener {
            myDialog.dismiss()
        }
        tvSpinnerTitle.typeface = Utility.getMyriadSemiBold(requireContext())
        tvSpinnerTitle.text = pickerTitle
        val adapter = PickerAdapter(requireContext(), chosenDate, list)
        val index: Int = adapter.selectedIndex
        linearLayout.adapter = adapter
        linearLayout.setSelection(index)
        linearLayout.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            myDialog.dismiss()
            fontName.text = list[position]
            selectedItem = list[position]
            sessionManager.filterDate = list[position]
            try {
                fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[position]
                if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                    constraintCustomRange.visibility = View.VISIBLE
                } else {
                    etFromDate.setText("")
                    etToDate.setText("")
                    sessionManager.toDate= ""
                    sessionManager.fromDate = ""
                    constraintCustomRange.visibility = View.GONE
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        myDialog.show()
    }

    private fun gettingWorkOrderDashBoard(folderId: String,vehicleId: String,filterType: String, dateType: String, dateFrom: String, dateTo: String) {
        if (BaseApplication.networkUtility.isNetworkConnected) {
            if (sessionManager.isOAuthTokenValid) {
                val token = sessionManager.getOAuthToken(false)
                val map: MutableMap<String, String> = HashMap()
                val deviceId = sessionManager.deviceId
                map["device_id"] = deviceId
                map["token"] = token
                map["vehicle_id"] = vehicleId
                map["folder_id"] = folderId
                map["filter_type"] = filterType
                map["date_type"] = dateType
                map["date_from"] = dateFrom
                map["date_to"] = dateTo
                activityIndicator.show()
                val tag = "getWorkOrderDashboard"
                requestMaker.postRequest(tag, null, map, null)



            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Registering Listener
        requestMaker.setRequestListener(onRequestListener)
        val filterType: String
        val dateType: String
        val dateFrom: String
        val dateTo: String
        if (radioButtonAllAssets.isChecked) {
            // All Assets
            filterType = FleetAnalysisType.ALL_VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0","0",filterType,dateType,dateFrom,dateTo)
        } else if (radioButtonSelectFolder.isChecked) {
            // Select Folder
            filterType = FleetAnalysisType.FOLDER.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard(folderId,"0",filterType,dateType,dateFrom,dateTo)

        } else if (radioButtonSelectVehicle.isChecked) {
            // Select Vehicle
            filterType = FleetAnalysisType.VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0",vehicleId,filterType,dateType,dateFrom,dateTo)

        }else{
            filterType = FleetAnalysisType.VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0","",filterType,dateType,dateFrom,dateTo)
        }
    }

    override fun onStop() {
        super.onStop()
        requestMaker.removeRequestListener(onRequestListener)
    }


}
