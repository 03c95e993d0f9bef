/*
 * Holds a saved inspection: its id, its name, the form's JSON text, creation and update times as
 * Date values, and separate string versions of those two times. Serialization uses only the Date
 * fields, formatted as "yyyy-MM-dd HH:mm:ss", and ignores the string fields, which are simply
 * stored and returned. The static list method and getJsonObject write the same five keys. They
 * differ on failure: the list method returns the array built so far, and getJsonObject returns
 * null.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.support.DateUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionsFormDetails implements Serializable {

    private long inspectionId;
    private String inspectionName;
    private String formJsonData;
    private Date createdDate;
    private Date updatedDate;
    /**
     * Not linked to createdDate: setting one does not update the other, and neither string field
     * is serialized.
     */
    private String createdDateString;
    private String updatedDateString;

    /**
     * Leaves every field except the id null.
     */
    public InspectionsFormDetails(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public InspectionsFormDetails(long inspectionId, String inspectionName, String formJsonData, Date createdDate, Date updatedDate, String createdDateString, String updatedDateString) {
        this.inspectionId = inspectionId;
        this.inspectionName = inspectionName;
        this.formJsonData = formJsonData;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.createdDateString = createdDateString;
        this.updatedDateString = updatedDateString;
    }

    /**
     * An empty list gives an empty array. A JSONException stops the loop, leaving only the
     * inspections processed so far.
     */
    public static JSONArray getJsonArray(List<InspectionsFormDetails> inspectionsFormDetailsList) {
        JSONArray jsonObjectArray = new JSONArray();
        try {
            for (InspectionsFormDetails inspectionsFormDetails : inspectionsFormDetailsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("inspection_id", inspectionsFormDetails.getInspectionId());
                jsonObject.put("inspection_name", inspectionsFormDetails.getInspectionName());
                // The form JSON is put as a String, so it is stored as text inside the output with
                // its quotes escaped, not as a nested object.
                jsonObject.put("json_data", inspectionsFormDetails.getFormJsonData());
                // The Date is written with a 24-hour clock, so 3:05:00 PM appears with the time
                // 15:05:00.
                jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", inspectionsFormDetails.getCreatedDate()));
                jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", inspectionsFormDetails.getUpdatedDate()));
                jsonObjectArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectArray;
    }

    /**
     * Writes the same keys as getJsonArray but returns null if a put fails.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inspection_id", inspectionId);
            jsonObject.put("inspection_name", inspectionName);
            jsonObject.put("json_data", formJsonData);
            jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", createdDate));
            jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public String getFormJsonData() {
        return formJsonData;
    }

    public void setFormJsonData(String formJsonData) {
        this.formJsonData = formJsonData;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getCreatedDateString() {
        return createdDateString;
    }

    public void setCreatedDateString(String createdDateString) {
        this.createdDateString = createdDateString;
    }

    public String getUpdatedDateString() {
        return updatedDateString;
    }

    public void setUpdatedDateString(String updatedDateString) {
        this.updatedDateString = updatedDateString;
    }
}
