package com.DalveFen.Screens.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BuildConfig
import com.DalveFen.Screens.R
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class WorkOrderFrag : Fragment() {

    private lateinit var sessionManager: SessionManager
    private lateinit var requestMaker: RequestMaker
    private lateinit var activityIndicator: ActivityIndicator
    private lateinit var txtTotalTimeToCompleteValue: TextView
    private lateinit var txtTotalTimeToCompleteValue2: TextView
    private lateinit var customDate: Date
    private lateinit var nextReminderDateFromOriginal: Date
    private lateinit var nextReminderDateFromToday: Date

    private var start = 0L
    private var completion = 0L

    private fun markCompletedConfirm(
        dialog: Dialog,
        txtStartDateTimeValue: TextView,
        txtCompletionValue: TextView,
        frag: WorkOrderFrag,
        workOrder: WorkOrder,
        vehicle: Vehicle,
        lastIDR: Long,
        generateRepair: CheckBox,
        cbTodayDate: CheckBox,
        view: View
    ) {
        dialog.dismiss()
        if (!TextUtils.isEmpty(txtStartDateTimeValue.text.toString()) && !TextUtils.isEmpty(
                txtCompletionValue.text.toString()
            )
        ) {
            val startDate: Date = DateUtility.formatDate(
                "MMM dd, yyyy, hh:mm a", txtStartDateTimeValue.text.toString()
            )
            val compDate: Date = DateUtility.formatDate(
                "MMM dd, yyyy, hh:mm a", txtCompletionValue.text.toString()
            )
            if (startDate.time >= compDate.time) {
                val alert: String = resources.getString(R.string.alert)
                val startDateTimeShouldBeLess: String =
                    resources.getString(R.string.start_date_time_should_be_less)
                showAlertMessage(alert, startDateTimeShouldBeLess)
                return
            }
        }
        if (TextUtils.isEmpty(txtStartDateTimeValue.text.toString())) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            builder.setTitle(resources.getString(R.string.alert))
            builder.setMessage(resources.getString(R.string.if_you_leave_start_date))
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialoged, which ->
                        if (frag.sessionManager!!.isOAuthTokenValid()) {
                            val oAuthToken = frag.sessionManager!!.getOAuthToken(false)
                            val params: MutableMap<String, String> = HashMap()
                            params["token"] = oAuthToken
                            val deviceId: String = frag.sessionManager!!.getDeviceId()
                            params["device_id"] = deviceId
                            params["work_order_id"] = workOrder.getCloudId().toString()
                            params["vehicle_id"] = vehicle.getVehicleId().toString()
                            params["start_time"] = txtStartDateTimeValue.text.toString()
                            params["compilation_time"] = txtCompletionValue.text.toString()
                            params["reminder_id"] = ""
                            params["next_reminder_date"] = ""
                            params["next_reminder_odometer"] = ""
                            if (lastIDR > 0) {
                                if (generateRepair.isChecked()) {
                                    val formattedDate: String = DateUtility.formatDate(
                                        "MMM dd, yyyy", frag.nextReminderDateFromOriginal
                                    )
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                } else if (cbTodayDate.isChecked()) {
                                    val formattedDate: String = DateUtility.formatDate(
                                        "MMM dd, yyyy", frag.nextReminderDateFromToday
                                    )
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                } else {
                                    val formattedDate =
                                        DateUtility.formatDate("MMM dd, yyyy", frag.customDate)
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                }
                            } else {
                                params["next_start_date_for_new_work_order"] = ""
                            }
                            params["inspection_id"] = ""
                            params["fiexd_issues_date"] = ""
                            params["issues_notes"] = ""
                            params["name"] = ""
                            params["issues_electronic_signature"] = ""
                            params["clear_for_use"] = ""
                            params["mark_issues_resolved"] = ""
                            params["inspection_status"] = ""
                            params["cost_info_id"] = workOrder.getCostInfoId()
                            //Adding to send current apk version
                            params["app_version_code"] =
                                BuildConfig.VERSION_CODE.toString()
                            frag.activityIndicator!!.showWithMessage(R.string.saving_your_record)
                            frag.requestMaker!!.postRequest(
                                "completeWorkOrder", null, params, null
                            )
                        } else {
                            frag.activityIndicator!!.dismiss()
                        }
                    })
            val alert: AlertDialog = builder.create()
            alert.show()
        } else {
            if (frag.sessionManager!!.isOAuthTokenValid()) {
                val oAuthToken = frag.sessionManager!!.getOAuthToken(false)
                val params: MutableMap<String, String> = HashMap()
                params["token"] = oAuthToken
                val deviceId: String = frag.sessionManager!!.getDeviceId()
                params["device_id"] = deviceId
                params["work_order_id"] = workOrder.getCloudId().toString()
                params["vehicle_id"] = vehicle.getVehicleId().toString()
                params["start_time"] = txtStartDateTimeValue.text.toString()
                params["compilation_time"] = txtCompletionValue.text.toString()
                params["reminder_id"] = ""
                params["next_reminder_date"] = ""
                if (lastIDR > 0) {
                    if (generateRepair.isChecked()) {
                        val formattedDate: String = DateUtility.formatDate(
                            "MMM dd, yyyy", frag.nextReminderDateFromOriginal
                        )
                        params["next_start_date_for_new_work_order"] = formattedDate
                    } else if (cbTodayDate.isChecked()) {
                        val formattedDate: String = DateUtility.formatDate(
                            "MMM dd, yyyy", frag.nextReminderDateFromToday
                        )
                        params["next_start_date_for_new_work_order"] = formattedDate
                    } else {
                        val formattedDate: String =
                            DateUtility.formatDate("MMM dd, yyyy", frag.customDate)
                        params["next_start_date_for_new_work_order"] = formattedDate
                    }
                } else {
                    params["next_start_date_for_new_work_order"] = ""
                }
                params["next_reminder_odometer"] = ""
                params["inspection_id"] = ""
                params["fiexd_issues_date"] = ""
                params["issues_notes"] = ""
                params["name"] = ""
                params["issues_electronic_signature"] = ""
                params["clear_for_use"] = ""
                params["mark_issues_resolved"] = ""
                params["inspection_status"] = ""
                params["cost_info_id"] = workOrder.getCostInfoId()
                //Adding to send current apk version
                params["app_version_code"] =
                    BuildConfig.VERSION_CODE.toString()
                frag.activityIndicator!!.showWithMessage(R.string.saving_your_record)
                frag.requestMaker!!.postRequest("completeWorkOrder", null, params, null)
            } else {
                frag.activityIndicator!!.dismiss()
            }
        }
    }

    private fun calculateDayTime() {
        val completionDate: Long = completion
        val StartDate: Long = start
        val dayTime: Long = completionDate - StartDate
        // No start time picked yet
        if (StartDate.toInt() == 0) return
        txtTotalTimeToCompleteValue.visibility = View.GONE
        if (dayTime == 0L || dayTime < 0) {
            txtTotalTimeToCompleteValue.visibility = View.VISIBLE
            txtTotalTimeToCompleteValue.text =
                resources.getString(R.string.completion_date_time)
            txtTotalTimeToCompleteValue2.visibility = View.GONE
        } else {
            val diff: Long = dayTime / 1000
            val min = diff / 60 // Convert seconds to minutes
            val hours = min / 60 // Convert minutes to hours
            val days = hours / 24 // Convert hours to days
            var calculatedTime: String = ""
            calculatedTime = if (days > 0) {
                days.toString() + " days " + hours % 24 + " hours " + min % 60 + " minute "
            } else {
                (hours % 24).toString() + " hours " + min % 60 + " minute "
            }
            txtTotalTimeToCompleteValue2.text = calculatedTime
            txtTotalTimeToCompleteValue2.visibility = View.VISIBLE
        }
    }

    fun showDateTimePickerMarkAsComplete(textView: TextView) {
        val currentDate = Calendar.getInstance()
        val date = Calendar.getInstance()
        DatePickerDialog(
            requireContext(), { view, year, monthOfYear, dayOfMonth ->
                date[year, monthOfYear] = dayOfMonth
                TimePickerDialog(
                    requireContext(), { view, hourOfDay, minute ->
                        date[Calendar.HOUR_OF_DAY] = hourOfDay
                        date[Calendar.MINUTE] = minute
                        textView!!.text =
                            DateUtility.formatDate("MMM dd, yyyy, hh:mm a", date.time)
                        if (textView.id == R.id.txtStartDateTimeValue) {
                            start = date.timeInMillis
                        } else if (textView.id == R.id.txtCompletionValue) {
                            completion = date.timeInMillis //completion Time
                        }
                        calculateDayTime()
                    }, currentDate[Calendar.HOUR_OF_DAY], currentDate[Calendar.MINUTE], false
                ).show()
            }, currentDate[Calendar.YEAR], currentDate[Calendar.MONTH], currentDate[Calendar.DATE]
        ).show()
    }

    internal fun showAlertMessage(title: String?, message: String?) {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(title).setMessage(message).setCancelable(false)
        // Add the buttons.
            .setPositiveButton(
                resources.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
        val alert: androidx.appcompat.app.AlertDialog = builder.create()
        alert.show()
    }
}
