/*
 * Groups the values of one named section of a custom form and turns them into a JSON object whose
 * form_data array holds each value's own JSON. A single Header lives in a static field and is
 * shared by every Section.
 */
package com.DalveFen.Screens.models;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section {
    private String sectionName;
    private String sectionId;
    private List<CustomFormValue> customFormValueList;
    /**
     * Static, so setHeader replaces the header that every instance sees at once.
     */
    private static Header header;
    private final String formName;

    public Section(String formName, String sectionName, String sectionId, List<CustomFormValue> customFormValueList) {
           this.sectionName = sectionName;
           this.sectionId = sectionId;
           this.customFormValueList = customFormValueList;
           this.formName = formName;
    }

    public String getFormName () {
        return formName;
    }
    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public List<CustomFormValue> getCustomFormValueList() {
        return customFormValueList;
    }

    public void setCustomFormValueList(List<CustomFormValue> customFormValueList) {
        this.customFormValueList = customFormValueList;
    }

    public static void setHeader(Header header) {
        Section.header = header;
    }

    public static Header getHeader() {
        return Section.header;
    }

    /**
     * On a JSONException the error is printed and the object built so far is returned, never null.
     * formName is not written out. customFormValueList must be non-null, or the loop throws.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("section_name", sectionName);
            jsonObject.put("section_id", sectionId);
            JSONArray jsonArray = new JSONArray();
            for(CustomFormValue customFieldValue:customFormValueList) {
                jsonArray.put(customFieldValue.getJsonObject());
            }
            jsonObject.put("form_data", jsonArray);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject;
    }
}
