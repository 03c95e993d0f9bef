/*
 * Models one vehicle inspection: ids, odometer, status, form sections with their points, table
 * headers, form data, form-level attachments, custom fields and display settings. getSectionIssues
 * walks every section point, counts answers flagged as issues and stores that count. Attachments
 * live in two places, the form-level list and the list on each section point. getAttachmentIds and
 * clearForTotalAttachment leave out form-level ones that also sit on a point, while
 * viewAttachmentAndSectionAttachment merges both. getInspectionJsonObject builds the upload
 * payload and embeds getJsonArrayMerge, which prunes the form-level list as it runs.
 */
package com.DalveFen.Screens.models;

import android.text.TextUtils;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.InspectionStatus;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionData implements RecordData , Serializable {

    /**
     * Unlike the other ids, this one has no -1 default and is 0 until a constructor sets it.
     */
    private long ownerUserId;
    private long localId = -1;
    private long cloudId = -1;
    private long vehicleId = -1;
    /**
     * Stored as a double, but getOdometer and the JSON payload both drop the fractional part.
     */
    private double odometer = 0.0;
    /**
     * Recomputed only when getSectionIssues runs. Otherwise it holds whatever a constructor or
     * setIssues stored.
     */
    private long issues = 0;
    private String title;
    private String inspectedBy;
    private List<InspectionSectionDetails> formJsonData = new ArrayList<>();
    private List<InspectionTableHeader> tableHeader = new ArrayList<>();
    private List<InspectionFormData> inspectionFormData = new ArrayList<>();
    private InspectionStatus inspectionStatus = InspectionStatus.NONE;
    private List<Attachment> attachments = new ArrayList<>();
    private List<CustomField> customFields = new ArrayList<>();
    /**
     * Scratch map for viewAttachmentAndSectionAttachment, cleared at the start of each call. Its
     * keys are cloud ids, or local ids for attachments without a cloud id.
     */
    private final HashMap<Long, Attachment> viewAttachmentAndSectionAttachmentMap = new HashMap<>();
    private final HashMap<Long, Attachment> syncSectionAttachment = new HashMap<>();

    private Date inspectionDate;
    private Date addedDate;
    private Date updatedDate;
    /**
     * These four start as empty strings rather than null, but the full constructor may set the
     * first three to null.
     */
    private String generalComments = "";
    private String signature = "";
    private String formAttachments = "";
    private String statusForArchive = "";
    /**
     * Public, so it can be read and written directly as well as through getFormTemplateId and
     * setFormTemplateId. The same holds for formName.
     */
    public long formTemplateId = 0;
    private String addinationalData;
    public String formName;
    /**
     * The three display flags default to true. Neither constructor touches them; only their
     * setters change them.
     */
    private boolean isGeneralCommentShow = true;
    private boolean isElectronicSignatureShow = true;
    private boolean isElectronicSignatureRequired = true;
    /**
     * Read and written through getHeadingArray and setHeadingArray.
     */
    private String headingObject;
    private String electronicSigntureText;
    private String generalCommentsText;
    private boolean isWorkOrderCreated;

    /**
     * Leaves localId and cloudId at -1, odometer and issues at 0, status NONE and every list
     * empty.
     */
    public InspectionData(long vehicleId, long ownerUserId) {
        this.ownerUserId = ownerUserId;
        this.vehicleId = vehicleId;
    }

    /**
     * The userId argument is stored in ownerUserId, and lists are kept by reference, not copied.
     * statusForArchive, the display flags, headingObject and the two text fields are not
     * parameters, so they keep their defaults.
     */
    public InspectionData(long localId, long cloudId, long vehicleId, long userId, double odometer,
                          long issues, String title, String inspectedBy, List<InspectionSectionDetails> formJsonData, List<InspectionTableHeader> tableHeader, List<InspectionFormData> inspectionFormData, List<Attachment> attachments,
                          List<CustomField> customFields, Date inspectionDate, Date addedDate, Date updatedDate, InspectionStatus inspectionStatus, String generalComments, String signature, String formAttachments, String addinationalData, long formTemplateId, String formName,boolean isWorkOrderCreated) {
        this.localId = localId;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = userId;
        this.odometer = odometer;
        this.issues = issues;
        this.title = title;
        this.inspectedBy = inspectedBy;
        this.formJsonData = formJsonData;
        this.tableHeader = tableHeader;
        this.inspectionFormData = inspectionFormData;
        this.inspectionStatus = inspectionStatus;
        this.attachments = attachments;
        this.customFields = customFields;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
        this.inspectionDate = inspectionDate;
        this.generalComments = generalComments;
        this.signature = signature;
        this.addinationalData = addinationalData;
        this.formTemplateId = formTemplateId;
        this.formName = formName;
        this.formAttachments = formAttachments;
        this.isWorkOrderCreated = isWorkOrderCreated;
    }

    public String getStatusForArchive() {
        return statusForArchive;
    }

    public void setStatusForArchive(String statusForArchive) {
        this.statusForArchive = statusForArchive;
    }

    public String getElectronicSigntureText() {
        return electronicSigntureText;
    }

    public void setElectronicSigntureText(String electronicSigntureText) {
        this.electronicSigntureText = electronicSigntureText;
    }

    public String getGeneralCommentsText() {
        return generalCommentsText;
    }

    public void setGeneralCommentsText(String generalCommentsText) {
        this.generalCommentsText = generalCommentsText;
    }

    public String getHeadingArray() {
        return headingObject;
    }

    public void setHeadingArray(String headingObject) {
        this.headingObject = headingObject;
    }

    public boolean isGeneralCommentShow() {
        return isGeneralCommentShow;
    }

    public void setGeneralCommentShow(boolean generalCommentShow) {
        isGeneralCommentShow = generalCommentShow;
    }

    public boolean isElectronicSignatureShow() {
        return isElectronicSignatureShow;
    }

    public void setElectronicSignatureShow(boolean electronicSignatureShow) {
        isElectronicSignatureShow = electronicSignatureShow;
    }

    public boolean isElectronicSignatureRequired() {
        return isElectronicSignatureRequired;
    }

    public void setElectronicSignatureRequired(boolean electronicSignatureRequired) {
        isElectronicSignatureRequired = electronicSignatureRequired;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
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

    /**
     * The int cast truncates toward zero before the value widens back to double, so 1234.9 reads
     * as 1234.0. Values beyond the int range saturate at Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public double getOdometer() {
        return (int) odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public long getIssues() {
        return issues;
    }

    public boolean isWorkOrderCreated() {
        return isWorkOrderCreated;
    }

    public void setWorkOrderCreated(boolean workOrderCreated) {
        isWorkOrderCreated = workOrderCreated;
    }

    /**
     * Counts issue answers across every point of every section and overwrites issues with the
     * total. A point with options adds one for each option whose name matches its
     * properWorkingOrder (ignoring case) and whose isForIssues is true. A point with no options
     * adds one when properWorkingOrder equals "0". Example: a point answered "fail" with options
     * Pass and Fail (Fail flagged for issues), plus an option-less point answered "0", gives 2.
     */
    public long getSectionIssues() {
        List<String> list = new ArrayList<>();
        for (InspectionSectionDetails details : this.formJsonData) {
            for (InspectionPointArray point : details.getPointArray()) {
                if (point.getInspectionFieldTypeOptions().size()>0) {
                    for (InspectionFieldTypeOptions options : point.getInspectionFieldTypeOptions()) {
                        if (options.name.equalsIgnoreCase(point.getProperWorkingOrder()) && options.isForIssues) {
                            list.add("No");
                        }
                    }
                }else if (point.getProperWorkingOrder().equalsIgnoreCase("0")) {
                    list.add("No");
                }
            }
        }
        // Storing the count means later getIssues and getInspectionJsonObject calls report it
        // without recounting.
        issues = list.size();
        return issues;
    }

    public void setIssues(long issues) {
        this.issues = issues;
    }

    /**
     * Null and empty titles both fall back to "Inspection". A title of only spaces is returned as
     * is, since TextUtils.isEmpty checks length only.
     */
    public String getTitle() {
        if (title == null) {
            return "Inspection";
        } else {
            return (!TextUtils.isEmpty(title)) ? title : "Inspection";
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Never returns null; a null field reads as an empty string.
     */
    public String getInspectedBy() {
        if (inspectedBy == null) {
            return "";
        }
        return inspectedBy;
    }

    public void setInspectedBy(String inspectedBy) {
        this.inspectedBy = inspectedBy;
    }

    public List<InspectionSectionDetails> getFormJsonData() {
        return formJsonData;
    }

    public void setFormJsonData(List<InspectionSectionDetails> formJsonData) {
        this.formJsonData = formJsonData;
    }

    public List<InspectionTableHeader> getTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(List<InspectionTableHeader> tableHeader) {
        this.tableHeader = tableHeader;
    }

    public List<InspectionFormData> getInspectionFormData() {
        return inspectionFormData;
    }

    public void setInspectionFormData(List<InspectionFormData> inspectionFormData) {
        this.inspectionFormData = inspectionFormData;
    }

    public InspectionStatus getInspectionStatus() {
        return inspectionStatus;
    }

    public void setInspectionStatus(InspectionStatus inspectionStatus) {
        this.inspectionStatus = inspectionStatus;
    }

    public List<Attachment> getAttachments() {
        return attachments;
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




    public Date getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(Date inspectionDate) {
        this.inspectionDate = inspectionDate;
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

    public String getGeneralComments() {
        return generalComments;
    }

    public void setGeneralComments(String generalComments) {
        this.generalComments = generalComments;
    }

    public String getSignature() {
        return signature;
    }

    public String getFormAttachments() {
        return formAttachments;
    }

    public void setFormAttachments(String formAttachments) {
        this.formAttachments = formAttachments;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }




    /**
     * odometer is sent as a truncated integer string. inspection_date is formatted with Locale.US,
     * so month names and the AM/PM marker stay English whatever the device locale. issues is sent
     * as stored, not recounted here. On JSONException the stack trace is printed and the partly
     * filled object is still returned, not null.
     */
    public JSONObject getInspectionJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("form_id", cloudId);
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("user_id", ownerUserId);
            jsonObject.put("odometer", String.valueOf((int) odometer));
            jsonObject.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm a",inspectionDate, Locale.US));
            jsonObject.put("issues", issues);
            jsonObject.put("title", title);
            jsonObject.put("inspected_by", inspectedBy);
            jsonObject.put("genaral_comments", generalComments);
            jsonObject.put("signature", signature);
            jsonObject.put("additional_data", addinationalData);
            jsonObject.put("form_template_id", formTemplateId);
            jsonObject.put("form_name", formName);
            jsonObject.put("custom_field_json", CustomField.getJsonArray(customFields));
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            // getJsonArrayMerge removes form-level attachments that also sit on section points, so
            // building this payload changes the record itself.
            jsonObject.put("form_data", String.valueOf(getJsonArrayMerge()));
            jsonObject.put("inspection_status", inspectionStatus.getValue());
            // The two Date objects are put as they are, unlike the formatted inspection_date.
            jsonObject.put("created_date", addedDate);
            jsonObject.put("updated_date", updatedDate);
            jsonObject.put("is_work_order_created", isWorkOrderCreated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getAddinationalData() {
        return addinationalData;
    }

    public void setAddinationalData(String addinationalData) {
        this.addinationalData = addinationalData;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public void setFormTemplateId(long formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * Same serialization round trip as GloveBox.deepCopy, so the copy gets its own lists, maps and
     * dates. Any non-Serializable content raises an IOException, which is wrapped in
     * CopyException.
     */
    public InspectionData deepCopy() throws CopyException {
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            (new ObjectOutputStream(baos)).writeObject(this);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            return (InspectionData) (new ObjectInputStream(bais)).readObject();
        }
        catch(IOException e){
            throw new CopyException("Error In Copy",e);
        }
        catch(ClassNotFoundException e){
            throw new CopyException("Error In Copy",e);
        }
    }

    /**
     * Joins form-level cloud ids with commas, skipping -1 and any id that also appears on a
     * section point's attachment. Example: form attachments 5, 9 and -1, with a section point
     * holding 9, give "5". Each check scans the whole section id list.
     */
    public String getAttachmentIds() {
        List<Long> sectionIds = getSectionCloudId();
        StringBuilder ids = new StringBuilder();
        for (Attachment attachment : attachments) {
            long cloudId = attachment.getCloudId();
            if (cloudId != -1 && !sectionIds.contains(cloudId)) {
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(cloudId);
            }
        }
        return ids.toString();
    }

    /**
     * Builds the form_data object. clearForTotalAttachment must run before form_attachments is
     * written, so that key lists only attachments not already held by a section point. It also
     * removes those attachments from the field for good. On JSONException the partial object is
     * returned.
     */
    public JSONObject getJsonArrayMerge() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("formData", InspectionFormData.getJsonArray(inspectionFormData));
            jsonObject.put("result", InspectionSectionDetails.getJsonArray(formJsonData));
            jsonObject.put("genaral_comments", generalComments);
            jsonObject.put("signature", signature);
            clearForTotalAttachment();
            jsonObject.put("form_attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("tableHeader", InspectionTableHeader.getJsonArray(tableHeader));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Merges form-level and section attachments into one list without duplicates. The key is the
     * cloud id, or the local id widened to long when the cloud id is -1. Section attachments are
     * added second, so one sharing a key with a form-level attachment replaces it. The result
     * follows HashMap order, not the order of either source.
     */
    public List<Attachment> viewAttachmentAndSectionAttachment(){
        viewAttachmentAndSectionAttachmentMap.clear();
        for (Attachment attachment : attachments) {
            if (attachment.getCloudId() != -1) {
                viewAttachmentAndSectionAttachmentMap.put(attachment.getCloudId(),attachment);
            }else {
                viewAttachmentAndSectionAttachmentMap.put((long)attachment.getLocalId(),attachment);
            }
        }
        for (InspectionSectionDetails details : this.formJsonData) {
            for (InspectionPointArray point : details.getPointArray()) {
                for (Attachment attachment : point.getAttachments()) {
                    if (attachment.getCloudId() != -1) {
                        viewAttachmentAndSectionAttachmentMap.put(attachment.getCloudId(),attachment);
                    }else {
                        viewAttachmentAndSectionAttachmentMap.put((long)attachment.getLocalId(),attachment);
                    }
                }
            }
        }
        return new ArrayList<>(viewAttachmentAndSectionAttachmentMap.values());
    }
    /**
     * Collects the cloud id of every section point attachment, duplicates and -1 values included.
     * getAttachmentIds uses it only to test membership.
     */
    public List<Long> getSectionCloudId(){
        List<Long> ids = new ArrayList<>();
        for (InspectionSectionDetails details : this.formJsonData) {
            for (InspectionPointArray point : details.getPointArray()) {
                for (Attachment attachment : point.getAttachments()) {
                        ids.add(attachment.getCloudId());
                }
            }
        }
        return ids;
    }
    /**
     * Flattens point attachments, in section then point order, into a new list holding the same
     * Attachment objects.
     */
    public List<Attachment> getSectionAllAttachment(){
        List<Attachment> sectionAttachments = new ArrayList<>();
        for (InspectionSectionDetails details : this.formJsonData) {
            for (InspectionPointArray point : details.getPointArray()) {
                sectionAttachments.addAll(point.getAttachments());
            }
        }
        return sectionAttachments;
    }

    /**
     * Removes from the form-level list each attachment that also sits on a section point. A
     * section attachment with a local id matches by local id; one whose local id is -1 matches by
     * cloud id. Example: a section attachment with local id 3 removes the form attachment with
     * local id 3. Matches are gathered first and removed afterwards, because removing from an
     * ArrayList inside its own for-each loop throws ConcurrentModificationException.
     */
    public void clearForTotalAttachment(){
        List<Attachment> sectionAttachment = getSectionAllAttachment();
        List<Attachment> deleteAttachment = new ArrayList<>();
        for (Attachment fileAttachment : attachments) {
            for (Attachment attachSection : sectionAttachment) {
                if (attachSection.getLocalId() != -1){
                    if (attachSection.getLocalId() == fileAttachment.getLocalId()){
                        deleteAttachment.add(fileAttachment);
                    }
                }else {
                    if (attachSection.getCloudId() == fileAttachment.getCloudId()){
                        deleteAttachment.add(fileAttachment);
                    }
                }
            }
        }

        for (Attachment fileAttachment : deleteAttachment) {
            // List.remove(Object) drops the first element equal to the given one, as judged by
            // Attachment.equals.
            attachments.remove(fileAttachment);
        }
    }
}
