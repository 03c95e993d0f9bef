/*
 * Holds one selectable option of an inspection field, made of a name and four boolean flags, and
 * turns it into JSON with snake_case keys. The instance method serializes one option, and the
 * static helper serializes a whole list into a JSONArray using the same five keys. Both methods
 * catch JSONException and only print it, so callers always get an object or array back, possibly
 * partly filled, instead of an exception.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionFieldTypeOptions implements Serializable {

    public String name;
    public boolean commentsMandatory;
    public boolean imageMandatory;
    public boolean isSelected;
    public boolean isForIssues;

    /**
     * The no-argument constructor leaves name null and all four flags false until the public
     * fields are assigned directly.
     */
    public InspectionFieldTypeOptions() {
    }

    public InspectionFieldTypeOptions(String name, boolean commentsMandatory, boolean imageMandatory, boolean isSelected, boolean isForIssues) {
        this.name = name;
        this.commentsMandatory = commentsMandatory;
        this.imageMandatory = imageMandatory;
        this.isSelected = isSelected;
        this.isForIssues = isForIssues;
    }

    /**
     * Never returns null: if a put fails, the object already built is returned without the
     * remaining keys.
     */
    public JSONObject getInspectionFieldTypeOptions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("comments_mandatory", commentsMandatory);
            jsonObject.put("image_mandatory", imageMandatory);
            jsonObject.put("is_selected", isSelected);
            jsonObject.put("is_for_issues", isForIssues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds each element with the same keys as getInspectionFieldTypeOptions, written out again
     * here, so a key rename must be made in both places. An empty list gives an empty array. A
     * JSONException ends the loop early, leaving only the options processed so far.
     */
    public static JSONArray getJsonArray(List<InspectionFieldTypeOptions> inspectionFieldTypeOptionsList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionFieldTypeOptions options : inspectionFieldTypeOptionsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", options.name);
                jsonObject.put("comments_mandatory", options.commentsMandatory);
                jsonObject.put("image_mandatory", options.imageMandatory);
                jsonObject.put("is_selected", options.isSelected);
                jsonObject.put("is_for_issues", options.isForIssues);
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

}
