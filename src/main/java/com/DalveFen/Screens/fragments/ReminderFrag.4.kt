package com.DalveFen.Screens.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashboardReminderAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.DashboardReminderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.models.VehicleDashboard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.util.ArrayList
import java.util.HashMap

class ReminderFrag : Fragment() {

    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var textView10: TextView
    private var stringForDynamic:String? = null
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType
    private lateinit var constraintCustomRange: ConstraintLayout
    internal lateinit var activityIndicator: ActivityIndicator
    internal lateinit var sessionManager: SessionManager
    internal lateinit var reminderDashBoard: HashMap<DashboardReminderType, List<ReminderDashBoard>>
    internal var reminderDashBoardList: MutableList<ReminderDashBoard> = ArrayList()
    internal lateinit var adapter: DashboardReminderAdapter
    internal lateinit var dashboardReminderType: DashboardReminderType
    private lateinit var requestMaker: RequestMaker
    private var folderId: String? = null
    private var vehicleId: String? = null
    private var selectedItem: String? = null
    private lateinit var dasboard: Dashboard
    private lateinit var selectedList: ArrayList<String>

    override fun onStart() {
        super.onStart()
    }

    private fun applyFilterSelection(
        constraintSelectFilter: ConstraintLayout,
        constraintFilter: ConstraintLayout,
        frag: ReminderFrag,
        view: View
    ) {
        constraintSelectFilter.visibility = View.GONE

        constraintFilter.visibility = View.VISIBLE

        val selected = frag.sessionManager.isRadioSelected()

        when (selected) {

            "FOLDER" -> {
                frag.radioButtonAllAssets.isChecked = false
                frag.radioButtonSelectFolder.isChecked = true
                frag.radioButtonSelectVehicle.isChecked = false

                frag.folderId = (frag.dasboard.folderList[0] as FolderDashboard?)
                    ?.folderId.toString()

                frag.vehicleId = (frag.dasboard.vehicleList[0] as VehicleDashboard?)
                    ?.vehicleId.toString()

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "Folder: " +
                            frag.sessionManager.filterFolder +
                            "\nDate Type: " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }

            "VEHICLE" -> {
                frag.radioButtonAllAssets.isChecked = false
                frag.radioButtonSelectFolder.isChecked = false
                frag.radioButtonSelectVehicle.isChecked = true

                frag.vehicleId = (frag.dasboard.vehicleList[0] as VehicleDashboard?)
                    ?.vehicleId.toString()

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "Vehicle: " +
                            frag.sessionManager.filterVehicle +
                            "\nDate Type: " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }

            else -> {
                frag.radioButtonAllAssets.isChecked = true
                frag.radioButtonSelectFolder.isChecked = false
                frag.radioButtonSelectVehicle.isChecked = false

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "All Vehicles/Assets, " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }
        }
    }

    /* =====================================================
       DATE RANGE DIALOG
    ====================================================== */
    private fun openDialogDate(
        selectedItem: String,
        dialogTitle: String,
        selectedList: List<String>,
        txt: TextView
    ) {
        val mSpinnerDialog =
            Dialog(requireContext(), R.style.datePickerDialogTheme)

        mSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mSpinnerDialog.setContentView(R.layout.my_spiner_dialog_layout)

        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        mSpinnerDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSpinnerDialog.setCancelable(false)

        val txtSpinnerTitle = mSpinnerDialog.findViewById<TextView>(R.id.txtSpinnerTitle)

        mSpinnerDialog.findViewById<ImageView>(R.id.imgClose)
            .setOnClickListener { mSpinnerDialog.dismiss() }

        txtSpinnerTitle.typeface = myriadSemiBold
        txtSpinnerTitle.text = dialogTitle

        val lvSpinnerList = mSpinnerDialog.findViewById<ListView>(R.id.listViewSpinner)

        val pickerAdapter1 =
            PickerAdapter(requireContext(), selectedItem, selectedList)

        val index = pickerAdapter1.getSelectedIndex()

        lvSpinnerList.adapter = pickerAdapter1
        lvSpinnerList.setSelection(index)

        lvSpinnerList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                mSpinnerDialog.dismiss()

                txt.text = selectedList[position]
                this.selectedItem = selectedList[position]

                sessionManager.setFilterDate(selectedList[position])

                try {
                    fleetAnalysisDateRangeType =
                        FleetAnalysisDateRangeType.values()[position]

                    if (fleetAnalysisDateRangeType ==
                        FleetAnalysisDateRangeType.CUSTOM_RANGE
                    ) {
                        constraintCustomRange.visibility = View.VISIBLE
                    } else {
                        etFromDate.setText("")
                        etToDate.setText("")
                        sessionManager.setToDate("")
                        sessionManager.setFromDate("")
                        constraintCustomRange.visibility = View.GONE
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        mSpinnerDialog.show()
    }

    /* =====================================================
       REMINDER TYPE DIALOG
    ====================================================== */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        selectedList: List<String>?,
        txt: TextView
    ) {
        val mSpinnerDialog =
            Dialog(requireContext(), R.style.datePickerDialogTheme)

        mSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mSpinnerDialog.setContentView(R.layout.my_spiner_dialog_layout)

        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        mSpinnerDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSpinnerDialog.setCancelable(false)

        val txtSpinnerTitle = mSpinnerDialog.findViewById<TextView>(R.id.txtSpinnerTitle)

        mSpinnerDialog.findViewById<ImageView>(R.id.imgClose)
            .setOnClickListener { mSpinnerDialog.dismiss() }

        txtSpinnerTitle.typeface = myriadSemiBold
        txtSpinnerTitle.text = dialogTitle

        val lvSpinnerList = mSpinnerDialog.findViewById<ListView>(R.id.listViewSpinner)

        val pickerAdapter1 =
            PickerAdapter(requireContext(), selectedItem, selectedList)

        val index = pickerAdapter1.getSelectedIndex()

        lvSpinnerList.adapter = pickerAdapter1
        lvSpinnerList.setSelection(index)

        lvSpinnerList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                mSpinnerDialog.dismiss()

                val item : Any = this.selectedList[position]
                this.selectedItem = item as String

                txt.text = this.selectedItem

                dashboardReminderType =
                    DashboardReminderType.values()[position]

                val list = reminderDashBoard[
                    DashboardReminderType.values()[position]
                ]
                reminderDashBoardList.clear()
                if (list != null) {
                    reminderDashBoardList.addAll(list)
                }

                adapter.recyclerView()
            }

        mSpinnerDialog.show()
    }

    /* =====================================================
       API CALL
    ====================================================== */
    private fun gettingReminderDashboard(
        folderId: String,
        vehicleId: String,
        filterType: String,
        dateType: String,
        dateForm: String,
        dateTo: String
    ) {
        if (BaseApplication.networkUtility.isNetworkConnected() &&
            sessionManager.isOAuthTokenValid()
        ) {

            val oauthToken = sessionManager.getOAuthToken(false)

            val jsonPayload = HashMap<String?, String?>()
            jsonPayload["token"] = oauthToken
            jsonPayload["device_id"] = sessionManager.deviceId
            jsonPayload["vehicle_id"] = vehicleId
            jsonPayload["folder_id"] = folderId
            jsonPayload["filter_type"] = filterType
            jsonPayload["date_type"] = dateType
            jsonPayload["date_from"] = dateForm
            jsonPayload["date_to"] = dateTo

            activityIndicator.show()

            requestMaker.postRequest(
                "getReminderDashboard",
                null,
                jsonPayload,
                null
            )
        }
    }
}
