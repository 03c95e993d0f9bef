/*
 * Models one vehicle reminder with a title, a next date and odometer, recurrence values, status
 * flags, a priority, a snooze, notes, attachments and custom fields. The short constructor starts
 * a reminder with -1 ids, empty lists and default priority and interval. The long constructor
 * rebuilds one from stored values field by field. getJsonObject flattens the state into payload
 * keys, turning zero numeric values into empty strings. deepCopy gives an independent copy through
 * Java serialization, so edits to the copy never reach the original.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.interfaces.RecordData;
import com.DalveFen.Screens.support.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder implements Serializable, RecordData {
    private long id;
    private long cloudId;
    private long vehicleId;
    private long ownerUserId;
    private String title;
    private IntervalType intervalType;
    private ReminderPriority reminderPriority;
    private double recurringDateInterval;
    private double recurringOdometer;
    private Date nextReminderDate;
    private double nextReminderOdometer;
    private boolean isDue;
    private boolean isCompleted;
    private boolean isRead;
    /**
     * notes, attachments, customFields and the two dates are public, so code can change them
     * without going through the setters.
     */
    public String notes;
    public List<Attachment> attachments;
    public List<CustomField> customFields;
    public Date addedDate;
    public Date updatedDate;
    private Snooze snooze;
    private boolean isWorkOrderCreated;


    public Reminder(long vehicleId, long ownerUserId) {
        // -1 marks an id that is not set; getAttachmentIds applies the same -1 test to attachment
        // cloud ids.
        id = -1;
        cloudId = -1;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        // The lists start empty so getAttachmentIds, getCustomFieldValues and getJsonObject can
        // iterate them without a null check.
        attachments = new ArrayList<>();
        customFields = new ArrayList<>();
        // Defaults for a new reminder; getJsonObject calls name() on the priority, so it needs a
        // non-null value.
        reminderPriority = ReminderPriority.NONE;
        intervalType = IntervalType.MONTH;
    }

    public Reminder(long id, long cloudId, long vehicleId, long ownerUserId, String title, Date nextReminderDate, double nextReminderOdometer,
                    IntervalType interval, double recurringDateInterval, double recurringOdometer, boolean isDue, boolean isCompleted, boolean isRead,
                    List<Attachment> attachments, List<CustomField> customFields, ReminderPriority reminderPriority, Snooze snooze, String notes,
                    Date addedDate, Date updatedDate, boolean isWorkOrderCreated) {
        this.attachments = new ArrayList<>();
        this.customFields = new ArrayList<>();
        this.id = id;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = title;
        this.nextReminderDate = nextReminderDate;
        this.nextReminderOdometer = nextReminderOdometer;
        this.intervalType = interval;
        this.recurringDateInterval = recurringDateInterval;
        this.recurringOdometer = recurringOdometer;
        this.isDue = isDue;
        this.isCompleted = isCompleted;
        this.isRead = isRead;
        // The caller's lists are kept by reference, not copied, so later changes to those lists
        // show through this reminder.
        this.attachments = attachments;
        this.customFields = customFields;
        this.reminderPriority = reminderPriority;
        this.snooze = snooze;
        this.notes = notes;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
        this.isWorkOrderCreated = isWorkOrderCreated;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ReminderPriority getReminderPriority() {
        return reminderPriority;
    }

    public void setReminderPriority(ReminderPriority reminderPriority) {
        this.reminderPriority = reminderPriority;
    }

    public Snooze getSnooze() {
        return snooze;
    }

    public void setSnooze(Snooze snooze) {
        this.snooze = snooze;
    }

    public Date getNextReminderDate() {
        return nextReminderDate;
    }

    /**
     * Uses the pattern MMM dd, yyyy: abbreviated month, two-digit day, four-digit year.
     */
    public String getNextReminderDateInDefaultFormat() {
        return DateUtility.formatDate("MMM dd, yyyy", nextReminderDate);
    }

    public void setNextReminderDate(Date nextReminderDate) {
        this.nextReminderDate = nextReminderDate;
    }

    public double getNextReminderOdometer() {
        return nextReminderOdometer;
    }

    public void setNextReminderOdometer(double nextReminderOdometer) {
        this.nextReminderOdometer = nextReminderOdometer;
    }

    public IntervalType getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(IntervalType intervalType) {
        this.intervalType = intervalType;
    }

    public double getRecurringDateInterval() {
        return recurringDateInterval;
    }

    public void setRecurringDateInterval(double recurringDateInterval) {
        this.recurringDateInterval = recurringDateInterval;
    }

    public double getRecurringOdometer() {
        return recurringOdometer;
    }

    public void setRecurringOdometer(double recurringOdometer) {
        this.recurringOdometer = recurringOdometer;
    }

    public boolean isDue() {
        return isDue;
    }

    public void setDue(boolean due) {
        isDue = due;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Joins with commas the cloud ids of attachments whose id is not -1. For ids 12, -1, 7 the
     * loop appends 12, skips -1, then appends ",7", giving "12,7". An empty list, or one where
     * every id is -1, gives an empty string.
     */
    public String getAttachmentIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Attachment attachment : attachments) {
            long serviceCloudId = attachment.getCloudId();
            if (serviceCloudId != -1) {
                // A comma is added only after something has been written, so the result never
                // starts with a comma.
                if (stringBuilder.length() != 0)
                    stringBuilder.append(",");
                stringBuilder.append(serviceCloudId);
            }
        }
        return stringBuilder.toString();
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Each value is prefixed with a space and the whole string is trimmed at the end. Values a and
     * b give "a b"; an empty list gives "".
     */
    public String getCustomFieldValues() {
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomField customField : customFields) {
            stringBuilder.append(" ").append(customField.getValue());
        }
        return stringBuilder.toString().trim();
    }

    public boolean isWorkOrderCreated() {
        return isWorkOrderCreated;
    }

    public void setWorkOrderCreated(boolean workOrderCreated) {
        isWorkOrderCreated = workOrderCreated;
    }

    //region Utility Methods
    public JSONObject getJsonObject() {
        // Any JSONException is printed and the method returns null, so callers must handle a null
        // result.
        try {
            JSONObject object = new JSONObject();
            // The cloud id, not the local id, goes out as reminder_id, so a reminder from the
            // short constructor sends -1.
            object.put("reminder_id", cloudId);
            object.put("vehicle_id", vehicleId);
            object.put("user_id", ownerUserId);
            object.put("title", title);

            /**
             * next_odometer, recurring_every_value and recurring_every_odometer
             * are passed as empty strings when their value is zero
             */

            object.put("next_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", nextReminderDate));
            // A zero odometer becomes "", while 15000.0 becomes "15000.0", because String.valueOf
            // keeps the decimal part.
            object.put("next_odometer", (nextReminderOdometer == 0 ? "" : String.valueOf(nextReminderOdometer)));
            // String.valueOf uses the enum's toString, or gives "null" when intervalType is null;
            // reminder_priority below uses name() instead.
            object.put("recurring_every", String.valueOf(intervalType));
            object.put("recurring_every_value", (recurringDateInterval == 0.0 ? "" : String.valueOf(recurringDateInterval)));
            object.put("recurring_every_odometer", (recurringOdometer == 0.0 ? "" : String.valueOf(recurringOdometer)));
            object.put("is_due", isDue);
            object.put("is_completed", isCompleted);
            object.put("is_read", isRead);
            object.put("is_work_order_created", isWorkOrderCreated);
            // Without a snooze, snooze_info is an empty string rather than an array.
            if (snooze != null) {
                object.put("snooze_info", snooze.getJsonArray());
            } else {
                object.put("snooze_info", "");
            }

            object.put("reminder_priority", reminderPriority.name());
            object.put("notes", notes);
            object.put("attachments", Attachment.getJsonArray(attachments));
            object.put("custom_fields", CustomField.getJsonArray(customFields));
            object.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            object.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes this reminder to bytes and reads it back, so the result shares no objects with
     * the original, its lists, snooze and dates included. Every object reachable from the fields
     * must be Serializable; otherwise writeObject throws an IOException, which is wrapped in a
     * CopyException.
     */
    public Reminder deepCopy() throws CopyException {
        Reminder reminderclone;

        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    bos.toByteArray()));
            // The cast matches because the bytes hold exactly the Reminder written above.
            reminderclone = (Reminder) in.readObject();

        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }

        return reminderclone;
    }
    //endregion
}
