/*
 * Holds one custom form's ids, name, JSON payload and dates, and turns them into a JSONObject;
 * dates come in as "MMM dd, yyyy" strings and go out through the same pattern.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.support.DateUtility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormDetails implements Serializable {

    public long customFormId, sectionId;
    public String customFormName = "", formJsonData = "";
    public Date createdDate, updatedDate;
    private String createdDateString = "", updatedDateString = "";

    /**
     * Leaves the name and payload empty and both dates null.
     */
    public CustomFormDetails(long customFormId, long sectionId) {
        this.customFormId = customFormId;
        this.sectionId = sectionId;
    }

    public CustomFormDetails(long customFormId, long sectionId, String customFormName, String formJsonData, String createdDateString, String updatedDateString) {
        this.customFormId = customFormId;
        this.sectionId = sectionId;
        this.customFormName = customFormName;
        this.formJsonData = formJsonData;
        this.createdDateString = createdDateString;
        this.updatedDateString = updatedDateString;
        // getJsonValue reads these Date fields, not the stored strings, so both sides must use the
        // same pattern.
        this.createdDate = DateUtility.formatDate("MMM dd, yyyy", createdDateString);
        this.updatedDate = DateUtility.formatDate("MMM dd, yyyy", updatedDateString);
    }

    public JSONObject getJsonValue() {
        JSONObject object = new JSONObject();

        // On a JSONException the trace is printed and the object returns holding only the keys put
        // before it.
        try {
            object.put("custom_form_id", customFormId);
            object.put("section_id", sectionId);
            object.put("custom_form_name", customFormName);
            // The payload is stored as a string value, not a nested object.
            object.put("json_data", formJsonData);
            object.put("created_date", DateUtility.formatDate("MMM dd, yyyy", createdDate));
            object.put("updated_date", DateUtility.formatDate("MMM dd, yyyy", updatedDate));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
