/*
 * Models one entry on an inspection form: an id, name, value, input type, two flags, a default
 * value and a storage location, all serialized to JSON. The two flags become 1 or 0 integers
 * rather than JSON booleans. The instance method writes the value exactly as stored. The static
 * list method also checks each entry's input type, and when it is AUTO_FILL_DATE_TIME it parses
 * the value with a fixed pattern and writes it again in the US locale. As a result, one entry can
 * serialize differently depending on which of the two methods is used.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.InspectionFormInputType;
import com.DalveFen.Screens.support.DateUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionFormData implements Serializable {

    public long formDataId;
    public String name;
    public String value;
    public String inputType;
    public boolean isEditable;
    public boolean isMandatory;
    public String defaultValue;
    public String storageLocation;

    /**
     * Starts formDataId at -1 rather than the default 0; the other fields stay null or false.
     */
    public InspectionFormData() {
        formDataId = -1;
    }

    public InspectionFormData(long formDataId, String name, String value, String inputType, boolean isEditable, boolean isMandatory, String defaultValue, String storageLocation) {
        this.formDataId = formDataId;
        this.name = name;
        this.value = value;
        this.inputType = inputType;
        this.isEditable = isEditable;
        this.isMandatory = isMandatory;
        this.defaultValue = defaultValue;
        this.storageLocation = storageLocation;
    }

    /**
     * Uses the same keys as getJsonArray, but writes value unchanged, with no date reformatting
     * for date-time inputs.
     */
    public JSONObject getInspectionFormData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", formDataId);
            jsonObject.put("name", name);
            jsonObject.put("value", value);
            jsonObject.put("input_type", inputType);
            // The flags are sent as integers, for example isEditable true becomes 1.
            jsonObject.put("isEditable", isEditable ? 1 : 0);
            jsonObject.put("isMandatory", isMandatory ? 1 : 0);
            jsonObject.put("default_value", defaultValue);
            jsonObject.put("storage_location", storageLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * inputType must be non-null for every element, because equals is called on it and only
     * JSONException is caught. A JSONException stops the loop, and the array then holds the
     * entries finished so far.
     */
    public static JSONArray getJsonArray(List<InspectionFormData> inspectionFormDataList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionFormData formData : inspectionFormDataList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", formData.formDataId);
                jsonObject.put("name", formData.name);
                jsonObject.put("value", formData.value);
                // Date-time values are written out again using the US locale
                if (formData.inputType.equals(InspectionFormInputType.AUTO_FILL_DATE_TIME.name())) {
                    // DateUtility.formatDate is called with a pattern and a String, and its Date
                    // result is used. When the result is null, the code skips the rewrite, so the
                    // "value" already put above stays as stored.
                    Date date = DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", formData.value);
                    if (date != null) {
                        // Replaces the "value" key put earlier. The pattern is the same one used
                        // for parsing, so only the locale-dependent parts, the month abbreviation
                        // and the AM/PM marker, can change.
                        jsonObject.put("value", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", date, Locale.US));
                    }
                }

                jsonObject.put("input_type", formData.inputType);
                jsonObject.put("isEditable", formData.isEditable ? 1 : 0);
                jsonObject.put("isMandatory", formData.isMandatory ? 1 : 0);
                jsonObject.put("default_value", formData.defaultValue);
                jsonObject.put("storage_location", formData.storageLocation);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
