/*
 * Holds the top-level inspection payload that Gson maps to and from JSON, with each field bound to
 * the key in its @SerializedName annotation. Form data and result are kept as plain strings, while
 * table headers and form attachments are typed lists. Most getters return the stored value as it
 * is, so it may be null. Comments and signature are the exception: they turn null or empty into an
 * empty string.
 */
package com.DalveFen.Screens.newmodelsinspection;

import android.text.TextUtils;

import com.DalveFen.Screens.models.Attachment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InspectionJsonData {
    @SerializedName("formData")
    @Expose
    private String inspectionFormData = null;

    @SerializedName("result")
    @Expose
    private String inspectionResult = null;

    @SerializedName("genaral_comments")
    @Expose
    private String generalComments;

    @SerializedName("signature")
    @Expose
    private String signature;

    @SerializedName("notification_type")
    @Expose
    private String notificationType;

    @SerializedName("form_attachments")
    @Expose
    private List<Attachment> formAttachments;

    @SerializedName("tableHeader")
    @Expose
    private List<InspectionTableHeader> inspectionTableHeader = null;

    public String getInspectionFormData() {
        return inspectionFormData;
    }

    public void setInspectionFormData(String inspectionFormData) {
        this.inspectionFormData = inspectionFormData;
    }

    public String getInspectionResult() {
        return inspectionResult;
    }

    public void setInspectionResult(String inspectionResult) {
        this.inspectionResult = inspectionResult;
    }

    public String getGeneralComments() {
        // Null and empty both come back as "", so callers can append or compare the text without a
        // null check.
        return (TextUtils.isEmpty(generalComments) ? "" : generalComments);
    }

    public void setGeneralComments(String generalComments) {
        this.generalComments = generalComments;
    }

    public String getSignature() {
        // Follows the same rule as the comments getter: a missing signature reads as "" rather
        // than null.
        return (TextUtils.isEmpty(signature) ? "" : signature);
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public List<Attachment> getFormAttachments() {
        return formAttachments;
    }

    public void setFormAttachments(List<Attachment> formAttachments) {
        this.formAttachments = formAttachments;
    }

    public List<InspectionTableHeader> getInspectionTableHeader() {
        return inspectionTableHeader;
    }

    public void setInspectionTableHeader(List<InspectionTableHeader> inspectionTableHeader) {
        this.inspectionTableHeader = inspectionTableHeader;
    }
}
