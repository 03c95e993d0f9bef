/*
 * Handles the server reply to an odometer update for one vehicle. On status 200 it stores the
 * returned reminders and vehicle extra info. Then, inside the extra-info callback, it writes the
 * new odometer locally, notifies the fragment and refreshes the recurring-odometer labels. Any
 * other status shows the server's title and message in an alert. A request error or malformed JSON
 * only dismisses the activity indicator.
 */
package com.DalveFen.Screens.fragments

import android.widget.CheckBox
import android.widget.TextView

import com.DalveFen.Screens.enums.ActionType
import com.DalveFen.Screens.enums.FileStatus
import com.DalveFen.Screens.enums.RecordType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Reminder
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.providers.ReminderProvider
import com.DalveFen.Screens.providers.VehicleProvider
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.JsonParser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReminderFragOdometerUpdateListener(
    private val frag: ReminderFrag,
    private val vehicle: Vehicle,
    private val odometer: Double,
    private val recurringOdometer: Double,
    private val cbCompleteByCurrentOdometer: CheckBox,
    private val txtCompleteByCurrentOdometer: TextView
) : OnRequestListener {

    override fun onPreRequest(requestId: String) {

    }

    /**
     * No alert is shown on a request error; the user only sees the indicator disappear.
     */
    override fun onError(requestId: String, e: Exception, extra: Map<String, Any?>) {

        frag.activityIndicator.dismiss()
    }

    override fun onResponse(
        requestId: String,
        result: String,
        extra: Map<String, Any?>
    ) {

        try {

            val jsonResponse = JSONObject(result)
            // optInt gives 0 when status_code is absent, so such a reply falls to the else branch.
            val statusCode = jsonResponse.optInt("status_code")
            val title = jsonResponse.optString("title")
            val message = jsonResponse.optString("message")

            // 4001, 5011, 5012 and every other non-200 code are handled the same way: dismiss,
            // then alert.
            when (statusCode) {

                200 -> {

                    // Get reminders
                    val reminderJsonArray = jsonResponse.getJSONArray("reminders")
                    // getJSONArray throws when a key is missing. If "vehicle_extra_info" is
                    // absent, the reminders below are already inserted before the catch runs.
                    val reminderModelList: List<Reminder> = JsonParser.getReminder(reminderJsonArray)

                    // Insert reminders
                    ReminderProvider.insertAndUpdate(reminderModelList, frag.sessionManager.userId, FileStatus.SYNCED)

                    // Get vehicle extra info
                    val vehicleExtraInfoJsonArray: JSONArray =
                        jsonResponse.getJSONArray("vehicle_extra_info")

                    VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfoJsonArray) {

                        // Update odometer
                        VehicleProvider.updateOdometer(
                            vehicle.vehicleId,
                            odometer,
                            DateUtility.getCurrentTimeInRoundedMillis(),
                            FileStatus.SYNCED
                        )

                        // The in-memory vehicle is updated after the stored one, so the
                        // notification and the sum below both see the new reading.
                        vehicle.odometer = odometer
                        frag.notifyContentDataChanged(vehicle.id, vehicle.vehicleId, ActionType.UPDATE, RecordType.VEHICLE)

                        // A recurring interval of zero or less leaves both labels unchanged.
                        if (recurringOdometer > 0) {

                            // For example, odometer 12000 with recurringOdometer 5000 gives 17000
                            // on the checkbox.
                            val odometerReminder: Double = vehicle.odometer + recurringOdometer

                            cbCompleteByCurrentOdometer.text = frag.formatter.formatToDecimal(odometerReminder)

                            // The bracketed note shows the new current reading, not the target
                            // reading shown on the checkbox.
                            val odometerFormatted = String.format(
                                "[Based on your current odometer reading which is %s]",
                                frag.formatter.formatToDecimal(vehicle.odometer)
                            )
                            txtCompleteByCurrentOdometer.text = odometerFormatted
                        }
                    }


                    // This runs once updateVehicleExtraInfo returns; nothing here waits for its
                    // callback block.
                    frag.activityIndicator.dismiss()
                }

                4001,
                5011,
                5012 -> {

                    frag.activityIndicator.dismiss()
                    frag.showAlertMessage(title, message)
                }

                else -> {

                    frag.activityIndicator.dismiss()
                    frag.showAlertMessage(title, message)
                }
            }
        } catch (e: JSONException) {
            // A parse failure logs the stack trace and shows no alert.
            e.printStackTrace()
            frag.activityIndicator.dismiss()
        }
    }
}
