/*
 * Models one fill-up record of a vehicle: odometer, volume, cost and economy figures, plus
 * attachments, custom fields, notes and three dates. Values come from either the two-argument
 * constructor, which leaves everything but vehicle and owner at defaults, or the full constructor,
 * and setters edit them afterwards. getJsonObject flattens the record into a JSON object with
 * snake_case keys, handing nested parts to AdvanceDetail, CustomField and Attachment. deepCopy
 * makes an independent copy through Java serialization, so every object the record holds must
 * itself be serializable.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.FillUpType;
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

public class FillUp implements Serializable, RecordData {

    /**
     * Each id field starts at -1 until a constructor or setter supplies a value; getAttachmentIds
     * uses the same -1 on attachments to skip those without a cloud id.
     */
    private long id = -1;
    private long cloudId = -1;
    private long vehicleId = -1;
    private long ownerUserId = -1;
    private String title;
    private double odometer;
    private double lastOdometer;
    private double volume;
    private double rate;
    private double totalCost;
    private double trip;
    private double economy;
    /**
     * Defaults to FULL for records built with the two-argument constructor. The full constructor
     * may store null here, which getJsonObject would then write as the string "null" through
     * String.valueOf.
     */
    private FillUpType fillUpType = FillUpType.FULL;
    /**
     * Starts as an empty instance, but the full constructor and the setter can store null, which
     * getAdvanceDetail covers.
     */
    private AdvanceDetail advanceDetail = new AdvanceDetail();
    private List<Attachment> attachments = new ArrayList<>();
    private List<CustomField> customFields = new ArrayList<>();
    private String notes;
    private Date fillUpDate;
    private Date addedDate;
    private Date updatedDate;

    /**
     * Sets only the vehicle and owner; the other ids stay -1, the numbers 0, the dates null and
     * the lists empty.
     */
    public FillUp(long vehicleId, long ownerUserId) {
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
    }

    /**
     * Stores the given lists and objects by reference, not as copies, so later changes by the
     * caller show up in this record. The list arguments must be non-null for getAttachmentIds and
     * getCustomFieldValues, which iterate them.
     */
    public FillUp(long id, long cloudId, long vehicleId, long ownerUserId, String title, double odometer,
                  double lastOdometer, double volume, double rate, double totalCost, double trip, double economy,
                  FillUpType fillUpType, AdvanceDetail advanceDetail, List<Attachment> attachments,
                  List<CustomField> customFields, String notes, Date fillUpDate, Date addedDate, Date updatedDate) {
        this.id = id;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = title;
        this.odometer = odometer;
        this.lastOdometer = lastOdometer;
        this.volume = volume;
        this.rate = rate;
        this.totalCost = totalCost;
        this.trip = trip;
        this.economy = economy;
        this.fillUpType = fillUpType;
        this.advanceDetail = advanceDetail;
        this.attachments = attachments;
        this.customFields = customFields;
        this.notes = notes;
        this.fillUpDate = fillUpDate;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public double getLastOdometer() {
        return lastOdometer;
    }

    public void setLastOdometer(double lastOdometer) {
        this.lastOdometer = lastOdometer;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getTrip() {
        return trip;
    }

    public void setTrip(double trip) {
        this.trip = trip;
    }

    public double getEconomy() {
        return economy;
    }

    public void setEconomy(double economy) {
        this.economy = economy;
    }

    public FillUpType getFillUpType() {
        return fillUpType;
    }

    public void setFillUpType(FillUpType fillUpType) {
        this.fillUpType = fillUpType;
    }

    public AdvanceDetail getAdvanceDetail() {
        // When the field is null, this returns a fresh empty AdvanceDetail that is not stored, so
        // edits made to that returned object are lost; call setAdvanceDetail to keep them.
        return advanceDetail == null ? new AdvanceDetail() : advanceDetail;
    }

    public void setAdvanceDetail(AdvanceDetail advanceDetail) {
        this.advanceDetail = advanceDetail;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Joins the cloud ids of attachments with commas and no spaces, skipping any whose cloud id is
     * -1. For cloud ids 12, -1 and 7 the result is "12,7"; an empty list, or one holding only -1
     * ids, gives an empty string.
     */
    public String getAttachmentIds() {
        StringBuilder attachmentIds = new StringBuilder();
        for (Attachment attachment : attachments) {
            long attachId = attachment.getCloudId();
            if (attachId != -1) {
                // The separator is added only once something is already written, so no leading
                // comma appears.
                if (attachmentIds.length() != 0) attachmentIds.append(",");
                attachmentIds.append(attachId);
            }
        }
        return attachmentIds.toString();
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

    public Date getFillUpDate() {
        return fillUpDate;
    }

    public void setFillUpDate(Date fillUpDate) {
        this.fillUpDate = fillUpDate;
    }

    public String getFillUpDateInDefaultFormat() {
        // Formats the fill-up date for display as a short month name, two-digit day and four-digit
        // year.
        return DateUtility.formatDate("MMM dd, yyyy", fillUpDate);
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
     * Puts a space before each custom field value and trims the result, which drops the leading
     * space. Values "A" and "B" give "A B", and an empty list gives an empty string.
     */
    public String getCustomFieldValues() {
        StringBuilder customFieldValues = new StringBuilder();
        for (CustomField customField : customFields) {
            customFieldValues.append(" ").append(customField.getValue());
        }
        return customFieldValues.toString().trim();
    }

    /**
     * Writes the cloud id under fill_up_id; the local id is not sent. Dates use a 24-hour
     * year-month-day pattern. If any put throws JSONException the whole result becomes null, so
     * callers must check for null rather than expect a partial object.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("fill_up_id", cloudId);
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("user_id", ownerUserId);
            jsonObject.put("title", title);
            jsonObject.put("odometer", odometer);
            jsonObject.put("last_odometer", lastOdometer);
            jsonObject.put("volume", volume);
            jsonObject.put("rate", rate);
            jsonObject.put("total_cost", totalCost);
            jsonObject.put("trip", trip);
            jsonObject.put("economy", economy);
            jsonObject.put("fill_up_type", String.valueOf(fillUpType));
            // Goes through getAdvanceDetail, so a null field still yields a JSON object built from
            // an empty AdvanceDetail.
            jsonObject.put("advance_details", getAdvanceDetail().getJsonObject());
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("notes", notes);
            jsonObject.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", fillUpDate));
            jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Copies by writing this object to an in-memory byte stream and reading it back, so the copy
     * shares no mutable state with the original, lists and dates included. A non-serializable
     * object anywhere in the graph, or a failure reading it back, surfaces as CopyException
     * wrapping the cause.
     */
    public FillUp deepCopy() throws CopyException {
        try {
            //write the object
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            //Read the Object
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (FillUp) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }
}
