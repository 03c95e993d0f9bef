/*
 * Groups a named section with its list of inspection points. getJsonObject produces "section_name"
 * and "PointArray", with the points rendered by InspectionPointArray.getJsonArray, so that
 * method's "-1" to "N/A" mapping applies here. The static list method wraps each section's object
 * under a "section" key inside its own object.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionSectionDetails implements Serializable {

    public String sectionName;
    public List<InspectionPointArray> pointArray = new ArrayList<>();

    public InspectionSectionDetails() {
    }

    public InspectionSectionDetails(String sectionName, List<InspectionPointArray> pointArray) {
        this.sectionName = sectionName;
        this.pointArray = pointArray;
    }

    public static JSONArray getJsonArray(List<InspectionSectionDetails> inspectionSectionDetailsList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionSectionDetails sectionDetails : inspectionSectionDetailsList) {
                JSONObject jsonObject = new JSONObject();
                // getJsonObject can return null. With org.json, putting a null value removes the
                // key, so that element becomes an empty object with no "section" key.
                jsonObject.put("section", sectionDetails.getJsonObject());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns null on JSONException. Every point in pointArray must have a non-null
     * properWorkingOrder, because InspectionPointArray.getJsonArray compares it.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("section_name", sectionName);
            jsonObject.put("PointArray", InspectionPointArray.getJsonArray(pointArray));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<InspectionPointArray> getPointArray() {
        return pointArray;
    }

    public void setPointArray(List<InspectionPointArray> pointArray) {
        this.pointArray = pointArray;
    }

}
