/*
 * Gson model of a stored custom form: owner, section, vehicle and form ids, the raw form_data and
 * meta_data strings, status and date strings, and lists of displayable fields, custom fields and
 * attachments. Every field is bound to a snake_case JSON key through @SerializedName, and the
 * class exposes getters but no setters.
 */
package com.DalveFen.Screens.newmodelscustomform;

import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomForm {

    /**
     * Stays -1 when the JSON has no local_id, because Gson builds the object through the default
     * constructor, which runs this initializer. With no setter, only deserialization changes it.
     */
    @SerializedName("local_id")
    @Expose
    private long localId = -1;
    @SerializedName("user_id")
    @Expose
    public Long userId;
    @SerializedName("section_id")
    @Expose
    public Long sectionId;
    @SerializedName("vehicle_id")
    @Expose
    public Long vehicleId;
    @SerializedName("meta_data")
    @Expose
    public String metaData;
    @SerializedName("custom_form_id")
    @Expose
    public Long customFormId;
    @SerializedName("form_data")
    @Expose
    public String formData;
    @SerializedName("custom_form_status")
    @Expose
    public String customFormStatus;
    @SerializedName("created_date")
    @Expose
    public String createdDate;
    @SerializedName("updated_date")
    @Expose
    public String updatedDate;

    /**
     * The three lists start as null and stay null when their key is absent, so callers of the list
     * getters must check for null before iterating.
     */
    @SerializedName("displayable_json_data")
    @Expose
    public List<CustomFormDisplayableJsonData> displayableJsonData = null;

    @SerializedName("custom_fields")
    @Expose
    public List<CustomField> customFields = null;
    @SerializedName("form_attachments")
    @Expose
    public List<Attachment> formAttachments = null;

    public long getLocalId() {
        return localId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public Long getCustomFormId() {
        return customFormId;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public String getFormData() {
        return formData;
    }

    public List<CustomFormDisplayableJsonData> getDisplayableJsonData() {
        return displayableJsonData;
    }

    public String getCustomFormStatus() {
        return customFormStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public List<Attachment> getFormAttachments() {
        return formAttachments;
    }

    public String getMetaData() {
        return metaData;
    }
}
