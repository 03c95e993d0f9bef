/*
 * Models one vehicle inspection, read from JSON by Gson, with attachments kept only in memory.
 * Several keys bind to differently named fields: id to cloudId, user_id to ownerUserId,
 * created_date to addedDate and status to archiveStatus. Dates are stored as raw strings: the
 * String getters return them unchanged, and the Date getters parse them through DateUtility on
 * each call. Some getters substitute values: the title falls back to "Inspection", the inspector
 * to an empty string, and the odometer is truncated.
 */
package com.DalveFen.Screens.newmodelsinspection;

import android.text.TextUtils;

import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.support.DateUtility;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InspectionData {

    @SerializedName("updated_date")
    @Expose
    private String updatedDate;
    @SerializedName("created_date")
    @Expose
    private String addedDate;
    @SerializedName("additional_data")
    @Expose
    private String additionalData;
    @SerializedName("is_work_order_created")
    @Expose
    private boolean isWorkOrderCreated;
    /**
     * The -1 initializers on localId, cloudId, ownerUserId and vehicleId remain when their keys
     * are absent, because reflection-based deserializers such as Gson can build the object through
     * the private no-arg constructor, which runs these initializers.
     */
    @SerializedName("local_id")
    @Expose
    private long localId = -1;
    @SerializedName("id")
    @Expose
    private long cloudId = -1;
    @SerializedName("user_id")
    @Expose
    private long ownerUserId = -1;
    @SerializedName("vehicle_id")
    @Expose
    private long vehicleId = -1;
    @SerializedName("inspection_date")
    @Expose
    private String inspectionDate;
    @SerializedName("issues")
    @Expose
    private long issues = 0;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("inspected_by")
    @Expose
    private String inspectedBy;
    @SerializedName("inspection_form_template_id")
    @Expose
    public long formTemplateId = 0;
    @SerializedName("form_name")
    @Expose
    public String formName;
    @SerializedName("odometer")
    @Expose
    private double odometer = 0;
    /**
     * Defaults to NONE, so an inspection built in code or read without inspection_status still has
     * a status.
     */
    @SerializedName("inspection_status")
    @Expose
    private InspectionStatus inspectionStatus = InspectionStatus.NONE;
    @SerializedName("json_data")
    @Expose
    private InspectionJsonData inspectionJsonData;
    @SerializedName("dashboard_data")
    @Expose
    private DashboardData dashboardData;
    @SerializedName("status")
    @Expose
    private String archiveStatus;

    private List<Attachment> attachments = new ArrayList<>();
    private final HashMap<Long, Attachment> viewAttachmentAndSectionAttachmentMap = new HashMap<>();
    private final HashMap<Long, Attachment> syncSectionAttachment = new HashMap<>();

    /**
     * Private, so outside code must use the vehicle and owner constructor; reflection-based
     * deserializers such as Gson can still call it.
     */
    private InspectionData() {
    }

    public InspectionData(long vehicleId, long ownerUserId) {
        this.ownerUserId = ownerUserId;
        this.vehicleId = vehicleId;
    }

    public String getArchiveStatus() {
        return archiveStatus;
    }

    public void setArchiveStatus(String archiveStatus) {
        this.archiveStatus = archiveStatus;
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

    public double getOdometer() {
        // Truncates toward zero on read, so a stored 1234.9 comes back as 1234.0. The full value
        // set through setOdometer stays in the field.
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

    public void setIssues(long issues) {
        this.issues = issues;
    }

    public String getTitle() {
        // A null or empty title reads as "Inspection", so this getter never returns null or an
        // empty string.
        if (title == null) {
            return "Inspection";
        }
        return TextUtils.isEmpty(title) ? "Inspection" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInspectedBy() {
        // Returns an empty string instead of null.
        return inspectedBy == null ? "" : inspectedBy;
    }

    public void setInspectedBy(String inspectedBy) {
        this.inspectedBy = inspectedBy;
    }

    public InspectionStatus getInspectionStatus() {
        return inspectionStatus;
    }

    public void setInspectionStatus(InspectionStatus inspectionState) {
        this.inspectionStatus = inspectionState;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up through
     * getAttachments.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public InspectionJsonData getInspectionJsonData() {
        return inspectionJsonData;
    }

    public void setInspectionJsonData(InspectionJsonData inspectionJsonData) {
        this.inspectionJsonData = inspectionJsonData;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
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

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public String getInspectionDateString() {
        return inspectionDate;
    }

    public String getAddedDateString() {
        return addedDate;
    }

    public String getUpdatedDateString() {
        return updatedDate;
    }

    public Date getInspectionDate() {
        // Parses with DateUtility's default pattern, unlike the added and updated dates below,
        // which pass an explicit pattern.
        return DateUtility.parseDate(inspectionDate);
    }

    public Date getAddedDate() {
        // created_date and updated_date are parsed with "yyyy-MM-dd HH:mm:ss ZZZZ": a date, a
        // 24-hour time and a zone offset.
        return DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
    }

    public Date getUpdatedDate() {
        return DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
