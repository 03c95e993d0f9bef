/*
 * Handles the server reply to an odometer update started from WorkOrderFrag. On status 200 it
 * stores the returned reminders and vehicle extra info. Then, in the callback from the extra-info
 * update, it writes the new odometer to the vehicles table and to the fragment's vehicle, and
 * refreshes the complete-by-odometer labels. Any other status code shows the server's title and
 * message. The activity indicator is dismissed after a 200, after any other status code, on a
 * JSONException and in onError.
 */
package com.DalveFen.Screens.fragments

import android.widget.CheckBox
import android.widget.TextView
import com.DalveFen.Screens.enums.FileStatus
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.providers.ReminderProvider
import com.DalveFen.Screens.providers.VehicleProvider
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.JsonParser
import org.json.JSONException
import org.json.JSONObject

class WorkOrderFragOdometerUpdateListener(private val fragment: WorkOrderFrag, private val odometer: Double, private val recurringOdometer: Double,
                               private val cbCompleteByCurrentOdometer: CheckBox, private val txtCompleteByCurrentOdometer: TextView) : OnRequestListener {

    override fun onPreRequest(requestId: String) {}

    override fun onResponse(requestId: String, result: String, extra: Map<String, Any?>) {
        try {
            val json = JSONObject(result)
            // optInt yields 0 when status_code is absent, which falls to the else branch and shows
            // the alert.
            val statusCode = json.optInt("status_code")
            val title = json.optString("title")
            val message = json.optString("message")
            when (statusCode) {
                200 -> {
                    // getJSONArray throws when the key is missing, and the catch below then
                    // dismisses the indicator without showing any alert.
                    val reminder = json.getJSONArray("reminders")
                    ReminderProvider.insertAndUpdate(JsonParser.getReminder(reminder), fragment.sessionManager.userId, FileStatus.SYNCED)
                    val vehicleExtraInfo = json.getJSONArray("vehicle_extra_info")
                    VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo) { _ ->
                        // Update Odometer in vehicles table
                        VehicleProvider.updateOdometer(fragment.vehicle.vehicleId, odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED)
                        // The in-memory vehicle is updated after the table, so the label
                        // calculation below reads the new reading.
                        fragment.vehicle.odometer = odometer

                        // A recurring interval of zero or less leaves both labels as they were.
                        if (recurringOdometer > 0.0) {
                            // Update the complete by odometer
                            val completeByOdometerReading = fragment.vehicle.odometer + recurringOdometer
                            // For example, an odometer of 12000 with a recurring interval of 5000
                            // gives 17000, formatted by the fragment's formatter.
                            val completeByOdometer = fragment.formatter.formatToDecimal(completeByOdometerReading)
                            cbCompleteByCurrentOdometer.text = completeByOdometer

                            val currentOdometer = String.format("[Based on your current odometer reading which is %s]", fragment.formatter.formatToDecimal(fragment.vehicle.odometer))
                            txtCompleteByCurrentOdometer.text = currentOdometer
                        }
                    }
                    fragment.activityIndicator.dismiss()
                }
                4001 -> {
                    fragment.activityIndicator.dismiss()
                    fragment.showAlertMessage(title, message)
                }
                5011 -> {
                    fragment.activityIndicator.dismiss()
                    fragment.showAlertMessage(title, message)
                }
                5012 -> {
                    fragment.activityIndicator.dismiss()
                    fragment.showAlertMessage(title, message)
                }
                else -> {
                    fragment.activityIndicator.dismiss()
                    fragment.showAlertMessage(title, message)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            fragment.activityIndicator.dismiss()
        }
    }

    /**
     * A failed request only dismisses the indicator, and no alert is shown.
     */
    override fun onError(requestId: String, e: Exception, extra: Map<String, Any?>) {
        fragment.activityIndicator.dismiss()
    }
}
