/*
 * Holds one filled-in custom form for a vehicle, user and section: its raw and displayable JSON
 * strings, the parsed field values, display rows, field definitions and attachments. Callers fill
 * it through the constructors, the public fields or the setters, and all of these reach the same
 * state. getJsonObject turns the form into one JSON payload and hands each list element to its own
 * serializer. getAttachmentIds builds a comma-separated list of uploaded attachment ids, and
 * deepCopy clones the whole object graph through Java serialization.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.CustomFormStatus;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomForm implements Serializable, RecordData {

    /**
     * Text forms of the two dates; nothing in this class derives them from addedDate or
     * updatedDate, and getJsonObject does not read them.
     */
    private String addedDateString, updatedDateString;
    /**
     * Each id defaults to -1 when a constructor does not supply it; the two-argument constructor
     * sets only localId and vehicleId, so the other three stay -1.
     */
    public long localId = -1, cloudId = -1, vehicleId = -1, userId = -1, sectionId = -1;
    public String formJsonData = "", displayableJsonData = "";
    /**
     * Field definitions; no constructor sets this list, only setCustomFields, so it stays empty
     * unless a caller assigns it.
     */
    private List<CustomField> customFields = new ArrayList<>();
    public List<CustomFormValue> customFieldDetails = new ArrayList();
    public List<CustomFormDisplayableData> customFormDisplayableData = new ArrayList();
    public CustomFormStatus status = CustomFormStatus.NONE;
    public List<Attachment> attachments = new ArrayList<>();
    public Date addedDate, updatedDate;

    public CustomForm() {
    }

    public CustomForm(long localId, long vehicleId) {
        this.localId = localId;
        this.vehicleId = vehicleId;
    }

    /**
     * Stores each list argument by reference, so later changes the caller makes to those lists
     * show in this form, and null arguments replace the empty defaults; customFields is not a
     * parameter and stays an empty list.
     */
    public CustomForm(long localId, long cloudId, long vehicleId, long userId, long sectionId, String formJsonData, String displayableJsonData, List<CustomFormValue> customFieldDetails, List<CustomFormDisplayableData> customFormDisplayableData, List<Attachment> attachments, Date addedDate, Date updatedDate, CustomFormStatus status) {
        this.localId = localId;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.userId = userId;
        this.sectionId = sectionId;
        this.formJsonData = formJsonData;
        this.displayableJsonData = displayableJsonData;
        this.customFieldDetails = customFieldDetails;
        this.customFormDisplayableData = customFormDisplayableData;
        this.status = status;
        this.attachments = attachments;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getFormJsonData() {
        return formJsonData;
    }

    public void setFormJsonData(String jsonData) {
        this.formJsonData = jsonData;
    }

    public String getDisplayableJsonData() {
        return displayableJsonData;
    }

    public void setDisplayableJsonData(String displayableJsonData) {
        this.displayableJsonData = displayableJsonData;
    }

    public List<CustomFormValue> getCustomFieldDetails() {
        return customFieldDetails;
    }

    public void setCustomFieldDetails(List<CustomFormValue> customFieldDetails) {
        this.customFieldDetails = customFieldDetails;
    }

    public List<CustomFormDisplayableData> getCustomFormDisplayableData() {
        return customFormDisplayableData;
    }

    public void setCustomFormDisplayableData(List<CustomFormDisplayableData> customFormDisplayableData) {
        this.customFormDisplayableData = customFormDisplayableData;
    }

    public CustomFormStatus getStatus() {
        return status;
    }

    public void setStatus(CustomFormStatus status) {
        this.status = status;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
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

    public String getAddedDateString() {
        return addedDateString;
    }

    public void setAddedDateString(String addedDateString) {
        this.addedDateString = addedDateString;
    }

    public String getUpdatedDateString() {
        return updatedDateString;
    }

    public void setUpdatedDateString(String updatedDateString) {
        this.updatedDateString = updatedDateString;
    }

    /**
     * Joins the cloud ids of attachments and skips any whose cloud id is -1; a comma goes only
     * between ids, so ids 12, -1 and 30 give "12,30", and an empty list or all -1 gives an empty
     * string. attachments must not be null, or the loop throws NullPointerException.
     */
    public String getAttachmentIds() {
        StringBuilder attachmentIds = new StringBuilder();
        for (Attachment attachment : attachments) {
            long cloudId = attachment.getCloudId();
            if (cloudId != -1) {
                if (attachmentIds.length() != 0) {
                    attachmentIds.append(",");
                }
                attachmentIds.append(cloudId);
            }
        }
        return attachmentIds.toString();
    }

    // Method to deep copy this object
    public CustomForm deepCopy() throws CopyException {
        // Writes this object and everything it references into an in-memory byte array and reads
        // it back, so the copy shares no lists or model objects with the original. Every
        // referenced object must be Serializable, or writeObject throws an IOException that is
        // wrapped in CopyException. Transient fields, such as the views held by CustomFormValue,
        // come back null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (CustomForm) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }

    /**
     * Builds the upload payload: cloudId is sent under "form_id" and localId is not sent, and both
     * dates use "yyyy-MM-dd HH:mm:ss". Attachments and field definitions go through their classes'
     * static helpers, while display rows and field values are converted one element at a time.
     * Returns null rather than a partial object if any put throws JSONException, so callers must
     * check for null.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("form_id", cloudId);
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("user_id", userId);
            jsonObject.put("section_id", sectionId);
            jsonObject.put("form_json_data", formJsonData);
            jsonObject.put("displayable_json_data", displayableJsonData);
            jsonObject.put("status", status);
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));

            JSONArray customFormDisplayableDataArray = new JSONArray();
            for (CustomFormDisplayableData data : customFormDisplayableData) {
                customFormDisplayableDataArray.put(data.getJson());
            }
            jsonObject.put("displayable_data", customFormDisplayableDataArray);

            JSONArray customFieldDetailsArray = new JSONArray();
            // Each CustomFormValue.getJsonObject call also copies the text of its bound EditText
            // into that value's stored value, so building the payload updates the field values in
            // place.
            for (CustomFormValue value : customFieldDetails) {
                customFieldDetailsArray.put(value.getJsonObject());
            }
            jsonObject.put("field_value", customFieldDetailsArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}
