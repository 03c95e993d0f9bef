package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.enums.ActionType
import com.DalveFen.Screens.enums.FileStatus
import com.DalveFen.Screens.enums.IntervalType
import com.DalveFen.Screens.enums.RecordType
import com.DalveFen.Screens.models.Reminder
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.providers.VehicleProvider
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.util.Calendar
import java.util.HashMap

import org.apache.commons.lang3.math.NumberUtils

class ReminderFrag : Fragment() {

    internal lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    internal val formatter: Formatter = Formatter.getInstance()
    internal lateinit var sessionManager: SessionManager
    private var isMarkupDialogShow: Boolean = false
    private lateinit var selectedCheckBoxDate: CheckBox
    private lateinit var selectedCheckBoxOdometer: CheckBox

    private lateinit var markCompleteDialog: Dialog
    private var vehicle: Vehicle? = null
    private var reminder: Reminder? = null

    private lateinit var edTxtCurrentOdometer: EditText
    private lateinit var btnSaveOdometer: Button

    internal fun openMarkCompleteDialog(vehicle: Vehicle, reminder: Reminder) {

        this.vehicle = vehicle
        this.reminder = reminder
        val nextReminderDate = reminder.recurringDateInterval
        val nextReminderOdometer = reminder.recurringOdometer

        if (nextReminderDate == 0.0 && nextReminderOdometer == 0.0) {
            completeReminder("","")
            return
        }

        markCompleteDialog = Dialog(context!!, R.style.AppTheme)
        markCompleteDialog.setContentView(R.layout.mark_as_complete_layout)
        val window = markCompleteDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtCurrentOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCurrentOdometer)
        val txtCustomOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCustomOdometer)
        val txtCustomDate = markCompleteDialog.findViewById<TextView>(R.id.txtCustomDate)
        edTxtCurrentOdometer = markCompleteDialog.findViewById<EditText>(R.id.edTxtCurrentOdometer)
        val edTxtCustomOdometer = markCompleteDialog.findViewById<EditText>(R.id.edTxtCustomOdometer)
        btnSaveOdometer = markCompleteDialog.findViewById<Button>(R.id.btnSaveOdometer)
        cbCustomDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCustomDate)
        val cbCustomOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCustomOdometer)
        val lltCustomDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCustomDate)

        val txtMarkCompleteMessage1 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage1)
        val txtMarkCompleteMessage2 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage2)
        val lltMarkCompleteByDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltMarkCompleteByDate)
        val txtMarkCompleteMessage3 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage3)
        val lltCompleteByOriginalDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCompleteByOriginalDate)
        val cbCompleteByOriginalDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByOriginalDate)
        val txtCompleteByOriginalDate = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalDate)
        val txtCompleteByOriginalDateLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalDateLabel)
        val cbCompleteByTodayDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByTodayDate)
        val txtCompleteByTodayDate = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByTodayDate)
        val txtCompleteByTodayDateLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByTodayDateLabel)

        val lltMarkCompleteByOdometer = markCompleteDialog.findViewById<LinearLayout>(R.id.lltMarkCompleteByOdometer)
        val txtMarkCompleteMessage4 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage4)
        val lltCompleteByOriginalOdometer = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCompleteByOriginalOdometer)
        val cbCompleteByOriginalOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByOriginalOdometer)
        val txtCompleteByOriginalOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalOdometer)
        val txtCompleteByOriginalOdometerLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalOdometerLabel)
        val cbCompleteByCurrentOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByCurrentOdometer)
        val txtCompleteByCurrentOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByCurrentOdometer)
        val txtCompleteByCurrentOdometerLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByCurrentOdometerLabel)

        val btnCancel = markCompleteDialog.findViewById<Button>(R.id.btnCancel)
        val btnMarkAsCompleted = markCompleteDialog.findViewById<Button>(R.id.btnMarkAsCompleted)

        val typeface = Utility.getMyriadProRegular(context)
        txtMarkCompleteMessage1.typeface = typeface
        txtMarkCompleteMessage2.typeface = typeface
        txtMarkCompleteMessage3.typeface = typeface
        cbCompleteByOriginalDate.typeface = typeface
        txtCompleteByOriginalDate.typeface = typeface
        txtCompleteByOriginalDateLabel.typeface = typeface
        cbCompleteByTodayDate.typeface = typeface
        txtCompleteByTodayDate.typeface = typeface
        txtCompleteByTodayDateLabel.typeface = typeface

        txtMarkCompleteMessage4.typeface = typeface
        cbCompleteByOriginalOdometer.typeface = typeface
        txtCompleteByOriginalOdometer.typeface = typeface
        txtCompleteByOriginalOdometerLabel.typeface = typeface
        cbCompleteByCurrentOdometer.typeface = typeface
        txtCompleteByCurrentOdometer.typeface = typeface
        txtCompleteByCurrentOdometerLabel.typeface = typeface

        btnCancel.typeface = typeface
        btnMarkAsCompleted.typeface = typeface

        txtCurrentOdometer.typeface = typeface
        txtCustomOdometer.typeface = typeface
        txtCustomDate.typeface = typeface

        edTxtCurrentOdometer.typeface = typeface
        edTxtCustomOdometer.typeface = typeface
        cbCustomDate.typeface = typeface
        cbCustomOdometer.typeface = typeface

        val currentDate = Calendar.getInstance().time
        val todayDate = DateUtility.formatDate("MMM dd, yyyy", currentDate)
        cbCustomDate.text = todayDate

        val yearsMonthDays = formatter.formatToDecimal(vehicle.odometer, "")
        edTxtCurrentOdometer.setText(yearsMonthDays)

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

        edTxtCustomOdometer.setOnClickListener(ReminderFragLambda18(this, vehicle, cbCustomOdometer, cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, edTxtCustomOdometer))

        edTxtCurrentOdometer.setOnClickListener {
            // Handle Edit Permission
            if (!hasEditPermission(vehicle)) {

            } else {
                btnSaveOdometer.visibility = View.VISIBLE
                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                edTxtCurrentOdometer.isFocusable = true
                edTxtCurrentOdometer.isFocusableInTouchMode = true
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                edTxtCurrentOdometer.setOnClickListener(null)
                edTxtCurrentOdometer.requestFocus()
                showKeyBoard()
                var mOdometer = edTxtCurrentOdometer.text.toString()
                mOdometer = formatter.removeGrouping(mOdometer)
                edTxtCurrentOdometer.setText(mOdometer)
                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
            }
        }

        btnSaveOdometer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Handle Add Or Edit Permission
                if (!hasAddOrEditPermission(vehicle)) {
                    // Nothing to Do
                } else {
                    val odometerValue = edTxtCurrentOdometer.text.toString()

                    if (btnSaveOdometer.visibility == View.VISIBLE) {
                        btnSaveOdometer.visibility = View.INVISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite)
                        edTxtCurrentOdometer.isFocusable = false
                        edTxtCurrentOdometer.isFocusableInTouchMode = false
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pencil, 0)
                        edTxtCurrentOdometer.setOnClickListener(this)

                        dismissKeyBoard()

                        if (!TextUtils.isEmpty(odometerValue)) {
                            val formattedOdometer = formatter.formatToDecimal(odometerValue.toDouble(), "")
                            edTxtCurrentOdometer.setText(formattedOdometer)
                        }
                    } else {
                        btnSaveOdometer.visibility = View.VISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                        edTxtCurrentOdometer.isFocusable = true
                        edTxtCurrentOdometer.isFocusableInTouchMode = true
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        edTxtCurrentOdometer.setOnClickListener(null)
                        edTxtCurrentOdometer.requestFocus()

                        showKeyBoard()

                        if (!TextUtils.isEmpty(odometerValue)) {
                            edTxtCurrentOdometer.setText(formatter.removeGrouping(odometerValue))
                            edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
                        }
                    }

                    // Save Odometer
                    if (NumberUtils.isNumber(odometerValue)) {
                        val odometer = odometerValue.toDouble()
                        if (vehicle.odometer == odometer) {
                            return
                        } else {
                            if (!BaseApplication.networkUtility!!.isNetworkConnected()) {
                                if (!hasOfflinePermission(vehicle)) {
                                    return
                                }
                                VehicleProvider.updateOdometer(vehicle.vehicleId, odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED)
                                vehicle.setOdometer(odometer)
                                if (cbCompleteByCurrentOdometer.visibility == View.VISIBLE && nextReminderOdometer > 0.0) {
                                    val nextOdometer = vehicle.odometer + nextReminderOdometer
                                    val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
                                    cbCompleteByCurrentOdometer.text = nextOdometerDisplay

                                    val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.odometer))
                                    txtCompleteByCurrentOdometer.text = currentOdometerDisplay
                                }
                                notifyContentDataChanged(vehicle.id, vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE)
                            } else {
                                activityIndicator.showWithMessage(R.string.msg_updating_odometer)

                                // OAuth token
                                if (sessionManager.isOAuthTokenValid) {
                                    val oauthToken = sessionManager.getOAuthToken(false)
                                    val params = HashMap<String, String?>()
                                    params["token"] = oauthToken
                                    params["device_id"] = sessionManager.deviceId
                                    params["vehicle_id"] = vehicle.getVehicleId().toString()
                                    params["odometer"] = odometer.toString()
                                    requestMaker.postRequest("updateVehicleOdometer", RequestMaker.ResponseType.JSON, null, params, null,
                                            ReminderFragOpenMarkCompleteDialogOnClickClosure6x1(this@ReminderFrag, vehicle, odometer, nextReminderOdometer, cbCompleteByCurrentOdometer, txtCompleteByCurrentOdometer))
                                }
                            }
                        }
                    }
                }
            }
        })

        var strMsg1 = resources.getString(R.string.set_next)
        var strMsg2 = resources.getString(R.string.this_is_recuring_reminder)
        if (nextReminderDate > 0) {
            strMsg1 = strMsg1 + resources.getString(R.string.reminder_date)
            strMsg2 = (strMsg2 + resources.getString(R.string.for_every)
                    + formatter.formatToDecimal(nextReminderDate)
                    + " "
                    + reminder.getIntervalType().getValue())

            if (reminder.getNextReminderDate() != null) {
                val cal = Calendar.getInstance()
                cal.time = reminder.getNextReminderDate()
                if (reminder.getIntervalType() == IntervalType.DAY) {
                    cal.add(Calendar.HOUR_OF_DAY, (24 * nextReminderDate).toInt())
                } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                    cal.add(Calendar.MONTH, nextReminderDate.toInt())
                } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                    cal.add(Calendar.MONTH, (12 * nextReminderDate).toInt())
                }
                val cbDateDisplay = DateUtility.formatDate(cal.time)
                cbCompleteByOriginalDate.text = cbDateDisplay

                val txtDateDisplay = (formatter.formatToDecimal(nextReminderDate)
                        + " "
                        + reminder.getIntervalType().getValue()
                        + " from "
                        + DateUtility.formatDate(reminder.getNextReminderDate()))
                txtCompleteByOriginalDate.text = txtDateDisplay

                manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)

                lltCompleteByOriginalDate.visibility = View.VISIBLE
            } else {
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)

                lltCompleteByOriginalDate.visibility = View.GONE
            }

            val tempCal1 = Calendar.getInstance()
            if (reminder.getIntervalType() == IntervalType.DAY) {
                tempCal1.add(Calendar.HOUR_OF_DAY, (24 * nextReminderDate).toInt())
            } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                tempCal1.add(Calendar.MONTH, nextReminderDate.toInt())
            } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                tempCal1.add(Calendar.MONTH, (12 * nextReminderDate).toInt())
            }
            val nextDate = tempCal1.time
            val currentDate1 = Calendar.getInstance().time

            cbCompleteByTodayDate.text = DateUtility.formatDate(nextDate)
            txtCompleteByTodayDate.text = (formatter.formatToDecimal(nextReminderDate)
                    + " "
                    + reminder.getIntervalType().getValue()
                    + " from "
                    + DateUtility.formatDate(currentDate1))

            lltMarkCompleteByDate.visibility = View.VISIBLE
        } else {
            lltMarkCompleteByDate.visibility = View.GONE
        }

        if (nextReminderOdometer > 0) {
            if (reminder.getNextReminderOdometer() != 0.0) {
                val nextOdometer = reminder.nextReminderOdometer + nextReminderOdometer
                val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
                cbCompleteByOriginalOdometer.text = nextOdometerDisplay

                val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b2) + " %s]", formatter.formatToDecimal(reminder.getNextReminderOdometer()))
                txtCompleteByOriginalOdometer.text = currentOdometerDisplay
                lltCompleteByOriginalOdometer.visibility = View.VISIBLE

                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else {
                lltCompleteByOriginalOdometer.visibility = View.GONE

                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            }

            val nextOdometer = vehicle.odometer + nextReminderOdometer
            val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
            cbCompleteByCurrentOdometer.text = nextOdometerDisplay

            val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.odometer))
            txtCompleteByCurrentOdometer.text = currentOdometerDisplay
            if (nextReminderDate > 0) {
                strMsg1 = strMsg1 + resources.getString(R.string.and_odometer)
                strMsg2 = (strMsg2 + resources.getString(R.string.or_every)
                        + formatter.formatToDecimal(nextReminderOdometer)
                        + " "
                        + vehicle.getDistanceUnit().name)
            } else {
                strMsg1 = strMsg1 + resources.getString(R.string.odometerr)
                strMsg2 = (strMsg2 + resources.getString(R.string.for_every)
                        + formatter.formatToDecimal(nextReminderOdometer)
                        + " "
                        + vehicle.getDistanceUnit().name)
            }
            lltMarkCompleteByOdometer.visibility = View.VISIBLE
        } else {
            lltMarkCompleteByOdometer.visibility = View.GONE
        }

        txtMarkCompleteMessage1.text = strMsg1
        txtMarkCompleteMessage2.text = strMsg2

        cbCustomDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                datePickerDialog.show()
                isMarkupDialogShow = true
                manageCheckBoxForNextRecurringByDate(cbCustomDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        cbCompleteByOriginalDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        cbCompleteByTodayDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        cbCustomOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                edTxtCustomOdometer.isFocusable = true
                edTxtCustomOdometer.isFocusableInTouchMode = true
                edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
                showKeyboard(requireContext(), edTxtCustomOdometer)
                manageCheckBoxForNextRecurringByOdometer(cbCustomOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        cbCompleteByOriginalOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        cbCompleteByCurrentOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        btnCancel.setOnClickListener { markCompleteDialog.dismiss() }

        btnMarkAsCompleted.setOnClickListener {
            markCompleteDialog.dismiss()
            var nextDate: String? = ""
            if (lltMarkCompleteByDate.visibility == View.VISIBLE) {
                var cbMarkCompleteByDate = cbCompleteByTodayDate.text
                if (cbCompleteByOriginalDate.isChecked) {
                    cbMarkCompleteByDate = cbCompleteByOriginalDate.text
                }
                nextDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(cbMarkCompleteByDate.toString()))
                if (cbCustomDate.isChecked) {
                    val todayDate = cbCustomDate.text
                    nextDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(todayDate.toString()))
                }
            }

            var nextOdometer: String? = ""
            if (lltMarkCompleteByOdometer.visibility == View.VISIBLE) {
                var cbMarkCompleteByOdometer = cbCompleteByCurrentOdometer.text
                if (cbCompleteByOriginalOdometer.isChecked) {
                    cbMarkCompleteByOdometer = cbCompleteByOriginalOdometer.text
                }
                nextOdometer = cbMarkCompleteByOdometer.toString()
                if (cbCustomOdometer.isChecked) {
                    nextOdometer = edTxtCustomOdometer.text.toString()
                }
            }
            nextOdometer = formatter.removeGrouping(nextOdometer)
            if (nextDate != null) {
                completeReminder(nextDate, nextOdometer)
            }
        }

        markCompleteDialog.setOnDismissListener { dialogInterface -> dialogInterface?.dismiss() }
        markCompleteDialog.show()
    }

    private lateinit var cbCustomDate: CheckBox
    private lateinit var datePickerDialog: DatePickerDialog
}
