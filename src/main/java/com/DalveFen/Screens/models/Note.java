package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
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

public class Note implements Serializable, RecordData {

    private long id = -1;
    private long cloudId = -1;
    private long vehicleId = 0;
    private long ownerUserId = -1;
    private String title;
    private List<Attachment> attachments = new ArrayList<>();
    private List<CustomField> customFields = new ArrayList<>();
    private String  notes;
    private Date noteDate;
    private Date addedDate, updatedDate;

    public Note(long vehicleId, long ownerUserId) {
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
    }

    public Note(long id, long cloudId, long vehicleId, long ownerUserId, String title, List<Attachment> attachments,
                List<CustomField> customFields, String notes, Date noteDate, Date addedDate, Date updatedDate) {
        this.id = id;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = title;
        this.attachments = attachments;
        this.customFields = customFields;
        this.notes = notes;
        this.noteDate = noteDate;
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

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getAttachmentIds() {
        StringBuilder attachmentIds = new StringBuilder();
        for (Attachment attachment : attachments) {
            long attachId = attachment.getCloudId();
            if (attachId != -1) {
                if (attachmentIds.length() != 0) attachmentIds.append(",");
                attachmentIds.append(attachId);
            }
        }
        return attachmentIds.toString();
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(Date noteDate) {
        this.noteDate = noteDate;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getCustomFieldValues() {
        StringBuilder customFieldValues = new StringBuilder();
        for (CustomField customField : customFields) {
            customFieldValues.append(" ").append(customField.getValue());
        }
        return customFieldValues.toString().trim();
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("note_id", cloudId);
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("user_id", ownerUserId);
            jsonObject.put("title", title);
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
            jsonObject.put("notes", notes);
            jsonObject.put("note_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", noteDate));
            jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public Note deepCopy() throws CopyException {
        try {
            //write the object
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            //Read the Object
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (Note) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }
}
