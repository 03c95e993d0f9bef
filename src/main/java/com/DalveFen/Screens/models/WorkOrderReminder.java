/*
 * Holds one reminder linked to a work order as public fields and turns a list of them into a JSON
 * array, one snake_case object per reminder. The constructor sets every field, including the
 * priority, from its arguments.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.ReminderPriority;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderReminder implements Serializable , Cloneable{

    /**
     * The NONE default is overwritten by the constructor; it matters only if the constructor
     * receives null, in which case null is stored.
     */
    public ReminderPriority reminderPriority=ReminderPriority.NONE;
    public double everyKilometers;
    public String nextDate,recurringEvery;
    public int everyMonths;
    public double nextOdometer;
    public long vehicleId;
    public long reminderId;

    public WorkOrderReminder(ReminderPriority priority, double kilometers, int months, double nextOdometer, long vehicleId, String nextDate, long reminderId, String recurringEvery) {
        this.reminderPriority = priority;
        this.everyKilometers = kilometers;
        this.everyMonths = months;
        this.nextOdometer = nextOdometer;
        this.vehicleId = vehicleId;
        this.nextDate = nextDate;
        this.reminderId = reminderId;
        this.recurringEvery = recurringEvery;
    }

    public static JSONArray getJsonArray(List<WorkOrderReminder> workOrderReminders) {

        JSONArray jsonArrayCustomField = new JSONArray();

        try {
            // One try around the loop: if a JSONException is thrown, for example for a NaN or
            // infinite everyKilometers or nextOdometer, the loop ends and the array holds only the
            // reminders before it.
            for (WorkOrderReminder field : workOrderReminders) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("vehicle_id", field.vehicleId);
                jsonObject.put("reminder_id", field.reminderId);
                jsonObject.put("every_months", field.everyMonths);
                jsonObject.put("every_kilometers", field.everyKilometers);
                jsonObject.put("recurring_every", field.recurringEvery);
                // The enum is put as an object. A null nextDate or recurringEvery removes its key
                // instead of writing null.
                jsonObject.put("reminder_priority", field.reminderPriority);
                jsonObject.put("next_date", field.nextDate);
                jsonObject.put("next_odometer", field.nextOdometer);

                jsonArrayCustomField.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArrayCustomField;
    }
}
