package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.OwnershipType
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.util.Calendar

class WorkOrderFrag : Fragment() {
    lateinit var activityIndicator : ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    lateinit var vehicle : Vehicle
    private lateinit var workOrder : WorkOrder
    lateinit var sessionManager : SessionManager
    private lateinit var txtDateValue : TextView


    private var dialogDateInspection = false
    private var isCompletionDateTime = false
    private var isIssueDateClick = false
    private var isDueDateTimeClick = false
    private var isStartTimeComplete = false
    private var selectedCheckBoxDate: CheckBox? = null
    private var selectedCheckBoxOdometer: CheckBox? = null

    private fun openMarkCompleteDialogLambda49(
        fragment: WorkOrderFrag,
        cbCustomOdometer: CheckBox,
        cbCompleteByCurrentOdometer: CheckBox,
        cbCompleteByOriginalOdometer: CheckBox,
        edTxtCustomOdometer: EditText,
        view: View
    ) {
        val vehicle = fragment.vehicle
        if (fragment.hasEditPermission(vehicle)) {
            cbCustomOdometer.isChecked = true
            cbCompleteByCurrentOdometer.isChecked = false
            cbCompleteByOriginalOdometer.isChecked = false
            edTxtCustomOdometer.isFocusable = true
            edTxtCustomOdometer.isFocusableInTouchMode = true
            val context = fragment.requireContext()
            fragment.showKeyboard(context, edTxtCustomOdometer)
            edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
        }
    }
    private fun completeReminder(next_reminder_date : String, next_reminder_odometer : String){
        if(sessionManager.isOAuthTokenValid) {
            val token: String = sessionManager.getOAuthToken(false)
            val arrHeader: MutableMap<String, String> = HashMap<String, String>()
            arrHeader["token"] = token
            arrHeader["device_id"] = sessionManager.deviceId
            arrHeader["reminder_id"] = workOrder.reminderId.toString() + ""
            arrHeader["vehicle_id"] = vehicle.vehicleId.toString() + ""
            arrHeader["next_reminder_date"] = next_reminder_date
            arrHeader["next_reminder_odometer"] = next_reminder_odometer
            arrHeader["lang"] = sessionManager.defaultLanguage
            activityIndicator.show()

            requestMaker.postRequest(
                "completReminder",
                RequestMaker.ResponseType.JSON,
                null,
                arrHeader,
                null
            )
        }else{
            activityIndicator.dismiss()
        }
    }


    private fun manageCheckBoxForNextRecurringByDate(selectedCheckBox: CheckBox, cb1: CheckBox, cb2: CheckBox, cb3: CheckBox) {
        selectedCheckBoxDate = selectedCheckBox
        if (selectedCheckBox.id == cb1.id) {
            cb1.isChecked = true
            cb2.isChecked = false
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb2.id) {
            cb1.isChecked = false
            cb2.isChecked = true
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb3.id) {
            cb1.isChecked = false
            cb2.isChecked = false
            cb3.isChecked = true
        }
    }
    private fun manageCheckBoxForNextRecurringByOdometer(selectedCheckBox: CheckBox, cb1: CheckBox, cb2: CheckBox, cb3: CheckBox) {
        selectedCheckBoxOdometer= selectedCheckBox
        if (selectedCheckBox.id == cb1.id) {
            cb1.isChecked = true
            cb2.isChecked = false
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb2.id) {
            cb1.isChecked = false
            cb2.isChecked = true
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb3.id) {
            cb1.isChecked = false
            cb2.isChecked = false
            cb3.isChecked = true
        }
    }

    private fun showKeyboard(activityContext: Context, editText: EditText) {
        val imm = activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!editText.hasFocus()) {
            editText.requestFocus()
        }
        editText.post { imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED) }
    }
    fun hasEditPermission(vehicle: Vehicle): Boolean {
        if (vehicle.permission.isCanEdit) {
            // Check if the network is connected or if there is offline permission
            return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                vehicle
            )
        }
        return false // Return false if the member does not have edit rights
    }

    fun hasOfflinePermission(vehicle: Vehicle?): Boolean {
        if (!sessionManager.isOfflineAllowed &&
            (vehicle == null || vehicle.ownershipType != OwnershipType.FLEET)) {
            return false
        }

        if (!BaseApplication.networkUtility.isErrorAlertAlreadyShown) {
            BaseApplication.networkUtility.isErrorAlertAlreadyShown = true
        }

        return true
    }
    fun hasAddPermission(vehicle: Vehicle?): Boolean {
        if (vehicle != null) {
            if (vehicle.permission.isCanAdd) {
                // Check if the network is connected or if there is offline permission
                return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                    vehicle
                )
            }
        }
        return false // Return false if the member does not have add rights
    }
    fun hasAddOrEditPermission(vehicle: Vehicle?): Boolean {
        if (vehicle != null) {
            if (vehicle.permission.isCanAdd || vehicle.permission.isCanEdit) {
                // Check if the network is connected or if there is offline permission
                return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                    vehicle
                )
            }
        }
        return false // Return false if the member has neither add nor edit rights
    }
    fun showDateTimePicker() {
        val calendar = Calendar.getInstance()

        if (isIssueDateClick) {
            val strIssueDate = if (workOrder.strIssueDate != null) {
                workOrder.strIssueDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strIssueDate)
        } else if (isDueDateTimeClick) {
            val strDueDate = if (workOrder.strDueDate != null) {
                workOrder.strDueDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strDueDate)
        } else if (isStartTimeComplete) {
            val strStartDate = if (workOrder.strStartDate != null) {
                workOrder.strStartDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strStartDate)
        } else if (dialogDateInspection) {
            calendar.setTime(calendar.getTime())
        }

        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                calendar.set(year, monthOfYear, dayOfMonth)

                val timePickerDialog = TimePickerDialog(
                    requireContext(),
                    { _: TimePicker, hourOfDay: Int, minute: Int ->
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        if (isIssueDateClick) {
                            isIssueDateClick = false
                        } else if(isCompletionDateTime){
                            isCompletionDateTime = false
                        }else if (isDueDateTimeClick) {
                            isDueDateTimeClick = false
                        } else if (isStartTimeComplete) {
                            isStartTimeComplete = false
                        } else if (dialogDateInspection) {
                            dialogDateInspection = false
                            txtDateValue.text =
                                DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", calendar.time)
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                )
                timePickerDialog.show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView,
        selector: String,
        filterType: String
    ) {
        val dropDownDialog = Dialog(requireContext(), R.style.datePickerDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.my_spiner_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }

        val etSearch = dropDownDialog.findViewById<EditText>(R.id.etSearch)
        val txtSpinnerTitle = dropDownDialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val txtNoRecordFound = dropDownDialog.findViewById<TextView>(R.id.txtNoRecordFound)
        val rltNoRecordFound = dropDownDialog.findViewById<RelativeLayout>(R.id.rltNoRecordFound)
        val imgClose = dropDownDialog.findViewById<ImageView>(R.id.imgClose)
        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        etSearch.apply {
            typeface = myriadSemiBold
            visibility = View.VISIBLE
        }

        txtSpinnerTitle.visibility = View.GONE

        txtNoRecordFound.typeface = myriadSemiBold
        txtSpinnerTitle.typeface = myriadSemiBold

        val listViewSpinner = dropDownDialog.findViewById<ListView>(R.id.listViewSpinner)
        val pickerAdapter = PickerAdapter(requireContext(), selectedItem, itemList)

        listViewSpinner.adapter = pickerAdapter

        listViewSpinner.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, view1: View, position: Int, id: Long ->
                openDialogLambda69(
                    dropDownDialog,
                    etSearch,
                    itemList,
                    txt,
                    this@WorkOrderFrag,
                    filterType,
                    selector,
                    parent,
                    view1,
                    position,
                    id
                )
            }

        etSearch.addTextChangedListener(WorkOrderFragOpenDialogClosure6(pickerAdapter, itemList, rltNoRecordFound))

        imgClose.setOnClickListener { view: View ->
            openDialogLambda70(etSearch, dropDownDialog, view)
        }

        dropDownDialog.show()
    }
}
