/*
 * Holds one glove-box document record for a vehicle and its owner: type, title, notes,
 * attachments, custom fields and four dates, each with a getter and a setter. A few methods derive
 * output from that state. getAttachmentIds joins attachment cloud ids, getCustomFieldValues joins
 * field values, and the two formatted date getters use a fixed pattern. getJsonObject builds a
 * snake_case payload, and deepCopy makes an independent copy by passing the object through Java
 * serialization and back.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.GloveBoxType;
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

public class GloveBox implements Serializable, RecordData {
    /**
     * All four ids start at -1. The same -1 is what getAttachmentIds tests on each attachment's
     * cloud id to skip it.
     */
    private long id = -1;
    private long cloudId = -1;
    private long vehicleId = -1;
    private long ownerUserId = -1;
    /**
     * Both constructors overwrite this default with their argument. getJsonObject calls name() on
     * it, so it must be non-null by then.
     */
    private GloveBoxType gloveBoxType = GloveBoxType.GENERAL;
    private List<Attachment> attachments = new ArrayList<>();
    private String title;
    private List<CustomField> customFields = new ArrayList<>();
    private String notes;
    private Date documentDate;
    private Date expireDate;
    private Date addedDate;
    private Date updatedDate;

    /**
     * The list arguments are stored by reference, not copied, so later changes the caller makes to
     * those lists show up in this record.
     */
    public GloveBox(long id, long cloudId, long vehicleId, long ownerUserId, String title, GloveBoxType gloveBoxType,
                    List<Attachment> attachments, List<CustomField> customFields, String notes,
                    Date documentDate, Date expireDate, Date addedDate, Date updatedDate) {
        this.id = id;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = title;
        this.gloveBoxType = gloveBoxType;
        this.attachments = attachments;
        this.customFields = customFields;
        this.notes = notes;
        this.documentDate = documentDate;
        this.expireDate = expireDate;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
    }

    /**
     * id and cloudId stay -1 and both lists stay empty. Title, notes and every date stay null.
     */
    public GloveBox(long vehicleId, long ownerUserId, GloveBoxType gloveBoxType) {
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.gloveBoxType = gloveBoxType;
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

    public GloveBoxType getGloveBoxType() {
        return gloveBoxType;
    }

    public void setGloveBoxType(GloveBoxType gloveBoxType) {
        this.gloveBoxType = gloveBoxType;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Commas go only between ids, with no spaces, because one is appended only after something is
     * already in the buffer. Example: cloud ids 12, -1 and 7 give "12,7". An empty list, or one
     * where every id is -1, gives an empty string.
     */
    public String getAttachmentIds() {
        StringBuilder ids = new StringBuilder();
        for (Attachment attachment : attachments) {
            long cloudId = attachment.getCloudId();
            if (cloudId != -1) {
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(cloudId);
            }
        }
        return ids.toString();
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

    public Date getDocumentDate() {
        return documentDate;
    }
    /**
     * Uses the fixed pattern MMM dd, yyyy, the same one the expiry date getter below uses.
     */
    public String getDocumentDateInDefaultFormat() {
        return DateUtility.formatDate("MMM dd, yyyy", documentDate);
    }

    public void setDocumentDate(Date documentDate) {
        this.documentDate = documentDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getDocumentExpireDateInDefaultFormat() {
        return DateUtility.formatDate("MMM dd, yyyy", expireDate);
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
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
     * Each value is preceded by one space and trim() drops the leading one, so values A and B give
     * "A B". An empty list gives "". trim() also strips whitespace at the outer ends of the first
     * and last values.
     */
    public String getCustomFieldValues() {
        StringBuilder values = new StringBuilder();
        for (CustomField customField : customFields) {
            values.append(" ");
            values.append(customField.getValue());
        }
        return values.toString().trim();
    }

    /**
     * document_id carries cloudId, not the local id. document_date goes through
     * englishFormateDate, while the other three dates use yyyy-MM-dd HH:mm:ss. Returns null if any
     * put throws JSONException, so callers must check the result.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject gloveBoxJsonObject = new JSONObject();
            gloveBoxJsonObject.put("document_id", cloudId);
            gloveBoxJsonObject.put("vehicle_id", vehicleId);
            gloveBoxJsonObject.put("user_id", ownerUserId);
            gloveBoxJsonObject.put("document_name", title);
            gloveBoxJsonObject.put("document_type", gloveBoxType.name());
            gloveBoxJsonObject.put("attachments", Attachment.getJsonArray(attachments));
            gloveBoxJsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
            gloveBoxJsonObject.put("document_note", notes);
            gloveBoxJsonObject.put("document_date", DateUtility.englishFormateDate(documentDate));
            gloveBoxJsonObject.put("expire_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", expireDate));
            gloveBoxJsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            gloveBoxJsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));
            return gloveBoxJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes this object to an in-memory byte array and reads it back, so the copy shares no lists
     * or dates with the original. Everything reachable from the fields must be Serializable;
     * otherwise writeObject throws an IOException. That exception, and ClassNotFoundException on
     * read, both surface wrapped in CopyException.
     */
    public GloveBox deepCopy() throws CopyException {
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            (new ObjectOutputStream(baos)).writeObject(this);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            return (GloveBox) (new ObjectInputStream(bais)).readObject();
        }
        catch(IOException e){
            throw new CopyException("Error In Copy",e);
        }
        catch(ClassNotFoundException e){
            throw new CopyException("Error In Copy",e);
        }
    }
}
