package com.DalveFen.Screens.fragments

import android.app.AlertDialog
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashBoardWorkOrderAdapter
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import org.json.JSONException
import org.json.JSONObject

class WorkOrderFrag : Fragment() {
    var workDashBoardList: MutableList<WorkOrderDashBoard> = ArrayList()
    var workOrderType: DashBoardWorkOrderType = DashBoardWorkOrderType.SHOW_ALL
    private var folderId: String = ""
    private var vehicleId: String= ""
    lateinit var onRequestListener: OnRequestListener
    lateinit var sessionManager: SessionManager
    lateinit var workOrderDashBoard: HashMap<DashBoardWorkOrderType, List<WorkOrderDashBoard>>
    private lateinit var workOrder: WorkOrder
    lateinit var activityIndicator: ActivityIndicator
    lateinit var adapter: DashBoardWorkOrderAdapter
    private var selectedItem: String? = null
    private lateinit var dasboard: Dashboard
    private lateinit var textView3: TextView

    // Vehicle and folder radios only react when the dashboard has entries to select from.
    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout,
    ) {

        if (dasboard.vehicleList == null || dasboard.vehicleList!!.isEmpty()) {
            radioButtonSelectVehicle.isClickable = false
        } else {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, b ->
                if (b) {
                    sessionManager.setRadioSelected("VEHICLE")
                    radioButtonAllAssets!!.isChecked = false
                    radioButtonSelectFolder!!.isChecked = false
                    constraintSelectFolder!!.isClickable = false
                    constraintSelectVehicle!!.isClickable = true
                    constraintSelectYearOfDate!!.isClickable = true
                    vehicleId = dasboard.vehicleList!![0]?.vehicleId.toString()
                }
            }
        }

        if (dasboard.folderList == null || dasboard.folderList!!.isEmpty()) {
            radioButtonSelectFolder.isClickable = false
        } else {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, b ->
                if (b) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets!!.isChecked = false
                    radioButtonSelectVehicle!!.isChecked = false
                    constraintSelectFolder!!.isClickable = true
                    constraintSelectVehicle!!.isClickable = false
                    constraintSelectYearOfDate!!.isClickable = true
                    folderId = dasboard.folderList!![0]?.folderId.toString()
                    vehicleId = dasboard.vehicleList!![0]?.vehicleId.toString()
                }
            }
        }
    }

    private fun parseMarkCompleteReminder(jsonObject: JSONObject) {
        val status = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")
        when (status) {
            200 -> {
                val title = resources.getString(R.string.alert)
                val message = resources.getString(R.string.create_service_record)
                showCreateNewServiceRecordAlert(title, message)
            }
            5011 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            4001 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            5012 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            else -> {}
        }
    }

    private fun parseCompleteWorkOrder(jsonObject: JSONObject) {
        val statusCode = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")
        if (statusCode == 200) {
            if (workOrder!!.reminderId != -1L && workOrder!!.reminderId != 0L) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(resources.getString(R.string.alert))
                builder.setMessage(resources.getString(R.string.do_you_want_complete_reminder)).setCancelable(
                    false,
                ).setNegativeButton(resources.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                    val title = resources.getString(R.string.alert)
                    val message = resources.getString(R.string.do_you_want_to_create_service)
                    showCreateNewServiceRecordAlert(title, message)
                }.setPositiveButton(resources.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    openMarkCompleteDialog()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } else if (workOrder!!.inspectionId != -1L && workOrder!!.inspectionId != 0L) {
                val build = AlertDialog.Builder(requireContext())
                build.setTitle(resources.getString(R.string.alert))
                build.setMessage(resources.getString(R.string.do_you_want_to_mark_issue_resolved)).setCancelable(
                    false,
                ).setNegativeButton(resources.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                    val title = resources.getString(R.string.alert)
                    val message = resources.getString(R.string.create_service_record)
                    showCreateNewServiceRecordAlert(title, message)
                }.setPositiveButton(resources.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    takeActionOpenDialogInspection()
                }
                val alertDialog = build.create()
                alertDialog.show()
            } else {
                val title = resources.getString(R.string.alert)
                val message = resources.getString(R.string.create_service_record)
                showCreateNewServiceRecordAlert(title, message)
            }
        }
    }

    private fun parseWorkOrderDashBoard(result: String) {
        try {
            val jsonObject = JSONObject(result)
            val statusCode = jsonObject.getInt("status_code")
            val title = jsonObject.getString("title")
            val message = jsonObject.getString("message")
            if (statusCode == 200) {
                JsonParser.getDashBoardWorkJson(jsonObject, workOrderDashBoard!!)
                workDashBoardList!!.clear()
                when (workOrderType!!) {
                    DashBoardWorkOrderType.SHOW_ALL -> {
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ALL.value
                        selectedItem = DashBoardWorkOrderType.SHOW_ALL.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ALL]
                        workOrderType = DashBoardWorkOrderType.SHOW_ALL
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_OPEN -> {
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_OPEN.value
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_OPEN.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_OPEN]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_OPEN
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_DUE -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_DUE.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_DUE.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_DUE]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_DUE
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_OPEN_AND_DUE -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_OPEN_AND_DUE]
                        workOrderType = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.ONLY_ON_HOLD -> {
                        selectedItem = DashBoardWorkOrderType.ONLY_ON_HOLD.value
                        textView3!!.text = DashBoardWorkOrderType.ONLY_ON_HOLD.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.ONLY_ON_HOLD]
                        workOrderType = DashBoardWorkOrderType.ONLY_ON_HOLD
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_COMPLETED -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_COMPLETED]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    else -> {}
                }
                adapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
