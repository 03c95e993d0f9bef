package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.util.Calendar
import java.util.HashMap
import org.apache.commons.lang3.math.NumberUtils

class WorkOrderFrag: Fragment() {

    internal lateinit var sessionManager: SessionManager
    private lateinit var requestMaker: RequestMaker
    internal lateinit var activityIndicator: ActivityIndicator
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var markCompleteDialog: Dialog
    private lateinit var selectedCheckBoxDate: CheckBox
    private lateinit var selectedCheckBoxOdometer: CheckBox
    private lateinit var btnSaveOdometer: Button
    private lateinit var cbCustomDate: CheckBox
    private lateinit var edTxtCurrentOdometer: EditText
    internal lateinit var formatter: Formatter
    private var isMarkupDialogShow: Boolean = false
    private lateinit var workOrder: WorkOrder
    internal lateinit var vehicle: Vehicle

    // Lets the user pick the next date and odometer of a recurring reminder;
    // a reminder that does not recur is completed right away.
    private fun openMarkCompleteDialog() {
        val nextReminderDays = workOrder.workOrderReminderList[0].everyMonths
        val nextReminderOdometer = workOrder.workOrderReminderList[0].everyKilometers
        if (nextReminderDays == 0.0 && nextReminderOdometer == 0.0) {
            completeReminder("", "")
            return
        }
        markCompleteDialog = Dialog(this.requireContext(), R.style.AppTheme)
        markCompleteDialog.setContentView(R.layout.mark_as_complete_layout)
        markCompleteDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val txtCurrentOdometer = markCompleteDialog.findViewById(R.id.txtCurrentOdometer) as TextView
        val txtCustomOdometer = markCompleteDialog.findViewById(R.id.txtCustomOdometer) as TextView
        val txtCustomDate = markCompleteDialog.findViewById(R.id.txtCustomDate) as TextView
        edTxtCurrentOdometer = markCompleteDialog.findViewById(R.id.edTxtCurrentOdometer) as EditText
        val edTxtCustomOdometer = markCompleteDialog.findViewById(R.id.edTxtCustomOdometer) as EditText
        btnSaveOdometer = markCompleteDialog.findViewById(R.id.btnSaveOdometer) as Button
        cbCustomDate = markCompleteDialog.findViewById(R.id.cbCustomDate) as CheckBox
        val cbCustomOdometer = markCompleteDialog.findViewById(R.id.cbCustomOdometer) as CheckBox
        val lltCustomDate = markCompleteDialog.findViewById(R.id.lltCustomDate) as LinearLayout
        val txtMarkCompleteMessage1 = markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage1) as TextView
        val txtMarkCompleteMessage2 = markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage2) as TextView
        txtMarkCompleteMessage1.text = resources.getString(R.string.set_next_reminder)
        txtMarkCompleteMessage2.text = resources.getString(R.string.set_next_reminder_info)

        val lltMarkCompleteByDate = markCompleteDialog.findViewById(R.id.lltMarkCompleteByDate) as LinearLayout
        val txtMarkCompleteMessage3 = markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage3) as TextView
        val lltCompleteByOriginalDate =
            markCompleteDialog.findViewById(R.id.lltCompleteByOriginalDate) as LinearLayout
        val cbCompleteByOriginalDate =
            markCompleteDialog.findViewById(R.id.cbCompleteByOriginalDate) as CheckBox
        val txtCompleteByOriginalDate =
            markCompleteDialog.findViewById(R.id.txtCompleteByOriginalDate) as TextView
        val txtCompleteByOriginalDateLabel =
            markCompleteDialog.findViewById(R.id.txtCompleteByOriginalDateLabel) as TextView
        val cbCompleteByTodayDate = markCompleteDialog.findViewById(R.id.cbCompleteByTodayDate) as CheckBox
        val txtCompleteByTodayDate = markCompleteDialog.findViewById(R.id.txtCompleteByTodayDate) as TextView
        val txtCompleteByTodayDateLabel = markCompleteDialog.findViewById(R.id.txtCompleteByTodayDateLabel) as TextView
        val lltMarkCompleteByOdometer =
            markCompleteDialog.findViewById(R.id.lltMarkCompleteByOdometer) as LinearLayout
        val txtMarkCompleteMessage4 = markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage4) as TextView
        val lltCompleteByOriginalOdometer =
            markCompleteDialog.findViewById(R.id.lltCompleteByOriginalOdometer) as LinearLayout
        val cbCompleteByOriginalOdometer =
            markCompleteDialog.findViewById(R.id.cbCompleteByOriginalOdometer) as CheckBox
        val txtCompleteByOriginalOdometer =
            markCompleteDialog.findViewById(R.id.txtCompleteByOriginalOdometer) as TextView
        val txtCompleteByOriginalOdometerLabel =
            markCompleteDialog.findViewById(R.id.txtCompleteByOriginalOdometerLabel) as TextView
        val cbCompleteByCurrentOdometer =
            markCompleteDialog.findViewById(R.id.cbCompleteByCurrentOdometer) as CheckBox
        val txtCompleteByCurrentOdometer =
            markCompleteDialog.findViewById(R.id.txtCompleteByCurrentOdometer) as TextView
        val txtCompleteByCurrentOdometerLabel =
            markCompleteDialog.findViewById(R.id.txtCompleteByCurrentOdometerLabel) as TextView
        val btnCancel = markCompleteDialog.findViewById(R.id.btnCancel) as Button
        val btnMarkAsCompleted = markCompleteDialog.findViewById(R.id.btnMarkAsCompleted) as Button


        val font = Utility.getMyriadProRegular(requireContext())
        txtMarkCompleteMessage1.setTypeface(font)
        txtMarkCompleteMessage2.setTypeface(font)
        txtMarkCompleteMessage3.setTypeface(font)
        cbCompleteByOriginalDate.setTypeface(font)
        txtCompleteByOriginalDate.setTypeface(font)
        txtCompleteByOriginalDateLabel.setTypeface(font)
        cbCompleteByTodayDate.setTypeface(font)
        txtCompleteByTodayDate.setTypeface(font)
        txtCompleteByTodayDateLabel.setTypeface(font)
        txtMarkCompleteMessage4.setTypeface(font)
        cbCompleteByOriginalOdometer.setTypeface(font)
        txtCompleteByOriginalOdometer.setTypeface(font)
        txtCompleteByOriginalOdometerLabel.setTypeface(font)
        cbCompleteByCurrentOdometer.setTypeface(font)
        txtCompleteByCurrentOdometer.setTypeface(font)
        txtCompleteByCurrentOdometerLabel.setTypeface(font)
        btnCancel.setTypeface(font)
        btnMarkAsCompleted.setTypeface(font)
        txtCurrentOdometer.setTypeface(font)
        txtCustomOdometer.setTypeface(font)
        txtCustomDate.setTypeface(font)
        edTxtCurrentOdometer.setTypeface(font)
        edTxtCustomOdometer.setTypeface(font)
        cbCustomDate.setTypeface(font)
        cbCustomOdometer.setTypeface(font)
        var sDate: String

        val cal = Calendar.getInstance()
        sDate = DateUtility.formatDate("MMM dd, yyyy", cal.time)
        cbCustomDate.text = sDate


        lltCustomDate.setOnClickListener {
            datePickerDialog.show()
            isMarkupDialogShow = true
            cbCustomDate.isChecked = true
            cbCompleteByOriginalDate.isChecked = false
            cbCompleteByTodayDate.isChecked = false
        }
        txtCustomDate.setOnClickListener {
            datePickerDialog.show()
            isMarkupDialogShow = true
            cbCustomDate.isChecked = true
            cbCompleteByOriginalDate.isChecked = false
            cbCompleteByTodayDate.isChecked = false
        }
        edTxtCustomOdometer.setOnClickListener(
            WorkOrderFragLambda21(this,
                cbCustomOdometer, cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer,edTxtCustomOdometer)
        )

        var string: String
        sDate = formatter.formatToDecimal(vehicle.odometer, "")
        edTxtCurrentOdometer.setText(sDate)
        edTxtCurrentOdometer.setOnClickListener {
            if (hasEditPermission(vehicle)) {
                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                edTxtCurrentOdometer.isFocusable = true
                edTxtCurrentOdometer.isFocusableInTouchMode = true
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                edTxtCurrentOdometer.setOnClickListener(null)
                edTxtCurrentOdometer.requestFocus()
                edTxtCurrentOdometer.setText(
                    formatter.removeGrouping(edTxtCurrentOdometer.text.toString())
                )
                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
            }
        }

        btnSaveOdometer.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hasAddOrEditPermission(vehicle)) {
                    val string = edTxtCurrentOdometer.text.toString()
                    if (btnSaveOdometer.visibility == View.VISIBLE) {
                        btnSaveOdometer.visibility = View.INVISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite)
                        edTxtCurrentOdometer.isFocusable = false
                        edTxtCurrentOdometer.isFocusableInTouchMode = false
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_pencil, 0)
                        edTxtCurrentOdometer.setOnClickListener(this)
                        edTxtCurrentOdometer.setText(formatter.formatToDecimal(string.toDouble(), ""))
                    } else {
                        btnSaveOdometer.visibility = View.VISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                        edTxtCurrentOdometer.isFocusable = true
                        edTxtCurrentOdometer.isFocusableInTouchMode = true
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        edTxtCurrentOdometer.setOnClickListener(null)
                        edTxtCurrentOdometer.requestFocus()
                        edTxtCurrentOdometer.setText(formatter.removeGrouping(string))
                        edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
                    }
                    if (NumberUtils.isNumber(string)) {
                        val currentOdometer = string.toDouble()
                        if (vehicle.odometer == currentOdometer) {
                            return
                        }
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            activityIndicator.showWithMessage(R.string.msg_updating_odometer)
                            if (sessionManager.isOAuthTokenValid()) {
                                val accessToken = sessionManager.getOAuthToken(false)
                                val params: MutableMap<String, String> = HashMap()
                                params["token"] = accessToken
                                params["device_id"] = sessionManager.deviceId
                                params["vehicle_id"] = vehicle.vehicleId.toString()
                                params["odometer"] = currentOdometer.toString()
                                requestMaker.postRequest(
                                    "updateVehicleOdometer",
                                    RequestMaker.ResponseType.JSON, null, params, null,
                                    WorkOrderFragOpenMarkCompleteDialogOnClickClosure5x1(
                                        this@WorkOrderFrag, currentOdometer, nextReminderOdometer,
                                        cbCompleteByCurrentOdometer, txtCompleteByCurrentOdometer
                                    )
                                )
                            }
                        }
                    }
                }
            }}
        )

        string = resources.getString(R.string.set_next)
        var sNext = resources.getString(R.string.this_is_recuring_reminder)
        if (nextReminderDays > 0.0) {
            string += " " + resources.getString(R.string.reminder_date)
            sNext += " " + resources.getString(R.string.for_every) + " " +
                    formatter.formatToDecimal(nextReminderDays) + " " +
                    workOrder.workOrderReminderList[0].recurringEvery
            val originalDate =
                DateUtility.parseDate("MMM dd, yyyy", workOrder.workOrderReminderList[0].nextDate)
            if (originalDate != null) {
                val originCal = Calendar.getInstance()
                originCal.time = originalDate

                if (workOrder.workOrderReminderList[0].recurringEvery.equals("DAY", true))
                    originCal.add(Calendar.HOUR_OF_DAY, (nextReminderDays * 24.toDouble()).toInt())
                else if (workOrder.workOrderReminderList[0].recurringEvery.equals("MONTH", true))
                    originCal.add(Calendar.MONTH, nextReminderDays.toInt())
                else if (workOrder.workOrderReminderList[0].recurringEvery.equals("YEAR", true))
                    originCal.add(Calendar.MONTH, (nextReminderDays * 12).toInt())


                cbCompleteByOriginalDate.text = DateUtility.formatDate(originCal.time)
                txtCompleteByOriginalDate.text = formatter.formatToDecimal(nextReminderDays) + " " +
                        workOrder.workOrderReminderList[0].recurringEvery + " from " +
                        workOrder.workOrderReminderList[0].nextDate
                manageCheckBoxForNextRecurringByDate(
                    cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
                lltCompleteByOriginalDate.visibility = View.VISIBLE
            } else {
                manageCheckBoxForNextRecurringByDate(
                    cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
                lltCompleteByOriginalDate.visibility = View.GONE
            }

            var todayCal = Calendar.getInstance()
            if (workOrder.workOrderReminderList[0].recurringEvery.equals("DAY", true))
                todayCal.add(Calendar.HOUR_OF_DAY, (nextReminderDays * 24.toDouble()).toInt())
            else if (workOrder.workOrderReminderList[0].recurringEvery.equals("MONTH", true))
                todayCal.add(Calendar.MONTH, nextReminderDays.toInt())
            else if (workOrder.workOrderReminderList[0].recurringEvery.equals("YEAR", true))
                todayCal.add(Calendar.MONTH, (nextReminderDays * 12).toInt())
            val nxtRecDate =  todayCal.time
            todayCal = Calendar.getInstance()

            cbCompleteByTodayDate.text = DateUtility.formatDate(nxtRecDate)
            txtCompleteByTodayDate.text = formatter.formatToDecimal(nextReminderDays) + " " +
                    workOrder.workOrderReminderList[0].recurringEvery + " from " +
                    DateUtility.formatDate(todayCal.time)
            lltMarkCompleteByDate.visibility = View.VISIBLE
        } else
            lltMarkCompleteByDate.visibility = View.GONE

        if (nextReminderOdometer > 0.0) {
            if (workOrder.workOrderReminderList[0].nextOdometer != 0.0) {
                val workOrderReminder = workOrder.workOrderReminderList[0]
                sDate = formatter.formatToDecimal(
                    workOrderReminder.nextOdometer + nextReminderOdometer)
                cbCompleteByOriginalOdometer.text = sDate
                txtCompleteByOriginalOdometer.text = String.format(
                    "[" + resources.getString(R.string.b2) + " %s]",
                    formatter.formatToDecimal(workOrderReminder.nextOdometer)
                )
                lltCompleteByOriginalOdometer.visibility = View.VISIBLE
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else {
                lltCompleteByOriginalOdometer.visibility = View.GONE
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            }
            sDate = formatter.formatToDecimal(vehicle.odometer + nextReminderOdometer)
            cbCompleteByCurrentOdometer!!.text = sDate
            txtCompleteByCurrentOdometer!!.text = String.format(
                "[" + resources.getString(R.string.b1) + " %s]",
                formatter.formatToDecimal(vehicle.odometer)
            )
            if (nextReminderDays > 0.0) {
                string += " " + resources.getString(R.string.and_odometer)
                sNext += " " + resources.getString(R.string.or_every) + " " +
                        formatter.formatToDecimal(nextReminderOdometer) + " " +
                        vehicle.distanceUnit.name
            } else {
                string += resources.getString(R.string.odometerr)
                sNext += " " + resources.getString(R.string.for_every) + " " +
                        formatter.formatToDecimal(nextReminderOdometer) + " " +
                        vehicle.distanceUnit.name
            }
            lltMarkCompleteByOdometer.visibility = View.VISIBLE
        } else
            lltMarkCompleteByOdometer.visibility = View.GONE

        txtMarkCompleteMessage1.text = string
        txtMarkCompleteMessage2.text = sNext

        cbCustomDate.setOnCheckedChangeListener { _, b ->
            if (b) {
                datePickerDialog.show()
                isMarkupDialogShow = true
                manageCheckBoxForNextRecurringByDate(cbCustomDate, cbCompleteByOriginalDate,
                    cbCompleteByTodayDate, cbCustomDate)
            } else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        cbCompleteByOriginalDate.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        cbCompleteByTodayDate.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        cbCustomOdometer.setOnCheckedChangeListener { _, b ->
            if (b) {
                edTxtCustomOdometer.isFocusable = true
                edTxtCustomOdometer.isFocusableInTouchMode = true
                edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
                showKeyboard(this.requireContext(), edTxtCustomOdometer)
                manageCheckBoxForNextRecurringByOdometer(cbCustomOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        cbCompleteByOriginalOdometer.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        cbCompleteByCurrentOdometer.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        btnCancel.setOnClickListener { markCompleteDialog!!.dismiss() }
        btnMarkAsCompleted.setOnClickListener {
            markCompleteDialog.dismiss()
            var nextReminderDate: String? = ""
            if (lltMarkCompleteByDate.visibility == View.VISIBLE) {
                nextReminderDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(
                    (if (cbCompleteByOriginalDate.isChecked) cbCompleteByOriginalDate.text
                        else cbCompleteByTodayDate.text).toString() ) )
                if (cbCustomDate.isChecked)
                    nextReminderDate = DateUtility.englishFormateDate(
                        DateUtility.englishFormateDate(cbCustomDate.text.toString())
                    )
            }
            var string = ""
            if (lltMarkCompleteByOdometer.visibility == View.VISIBLE) {
                string = (if (cbCompleteByOriginalOdometer.isChecked)
                    cbCompleteByOriginalOdometer.text
                else cbCompleteByCurrentOdometer.text).toString()
                if (cbCustomOdometer.isChecked)
                    string = edTxtCustomOdometer.text.toString()
            }
            val nextReminderOdometer = formatter.removeGrouping(string)
            if (nextReminderDate != null)
                completeReminder(nextReminderDate, nextReminderOdometer)
        }
        markCompleteDialog.setOnDismissListener { dialogInterface -> dialogInterface?.dismiss() }
        markCompleteDialog.show()
    }
}
