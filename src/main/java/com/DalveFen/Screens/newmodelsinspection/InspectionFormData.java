/*
 * JSON model of one field in an inspection form: id, name, value, input type, editable and
 * mandatory flags, default value and storage location. Gson reads it through the annotated keys.
 * getInspectionFormData and getJsonArray write an org.json form with the same keys but encode the
 * two flags as 1 or 0.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionFormData implements Serializable {

    @SerializedName("id")
    @Expose
    public long formDataId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("input_type")
    @Expose
    public String inputType;
    @SerializedName("isEditable")
    @Expose
    public boolean isEditable;
    @SerializedName("isMandatory")
    @Expose
    public boolean isMandatory;
    @SerializedName("default_value")
    @Expose
    public String defaultValue;
    @SerializedName("storage_location")
    @Expose
    public String storageLocation;

    /**
     * Sets the id to -1, so an instance built here, or built by Gson through this constructor when
     * id is absent, holds -1 rather than 0.
     */
    public InspectionFormData() {
        this.formDataId = -1;
    }

    public InspectionFormData(long formDataId, String name, String value,
                              String inputType, boolean isEditable, boolean isMandatory, String defaultValue, String storageLocation) {
        this.formDataId = formDataId;
        this.name = name;
        this.value = value;
        this.inputType = inputType;
        this.isEditable = isEditable;
        this.isMandatory = isMandatory;
        this.defaultValue = defaultValue;
        this.storageLocation = storageLocation;
    }

    public JSONObject getInspectionFormData() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", formDataId);
            object.put("name", name);
            object.put("value", value);
            object.put("input_type", inputType);
            // true becomes 1 and false becomes 0, giving {"isEditable":1}. Reading that back into
            // the boolean fields needs an adapter that accepts 1, such as BooleanTypeAdapter in
            // this package.
            object.put("isEditable", isEditable ? 1 : 0);
            object.put("isMandatory", isMandatory ? 1 : 0);
            object.put("default_value", defaultValue);
            object.put("storage_location", storageLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds each element with the same keys and 1/0 encoding as getInspectionFormData, written
     * out a second time, so both must change together. A JSONException ends the loop and returns
     * the elements added so far; an empty list yields an empty array.
     */
    public static JSONArray getJsonArray(List<InspectionFormData> formDataList) {
        JSONArray formDataArray = new JSONArray();
        try {
            for (InspectionFormData formData : formDataList) {
                JSONObject object = new JSONObject();
                object.put("id", formData.formDataId);
                object.put("name", formData.name);
                object.put("value", formData.value);
                object.put("input_type", formData.inputType);
                object.put("isEditable", formData.isEditable ? 1 : 0);
                object.put("isMandatory", formData.isMandatory ? 1 : 0);
                object.put("default_value", formData.defaultValue);
                object.put("storage_location", formData.storageLocation);
                formDataArray.put(object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formDataArray;
    }
}
