/*
 * JSON model of one option of an inspection field: its name, and flags for mandatory comments,
 * mandatory image, selection and whether it counts as an issue. Gson reads it through the
 * annotated keys. The two builders write an org.json form with the same keys, so their output
 * matches what Gson reads.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionFieldTypeOptions implements Serializable {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("comments_mandatory")
    @Expose
    public boolean commentsMandatory;
    @SerializedName("image_mandatory")
    @Expose
    public boolean imageMandatory;
    @SerializedName("is_selected")
    @Expose
    public boolean isSelected;
    @SerializedName("is_for_issues")
    @Expose
    public boolean isForIssues;

    /**
     * Leaves name null and every flag false.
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
     * Writes the flags as JSON true or false. A JSONException is printed, and the partly filled
     * object is returned.
     */
    public JSONObject getInspectionFieldTypeOptions() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("comments_mandatory", commentsMandatory);
            object.put("image_mandatory", imageMandatory);
            object.put("is_selected", isSelected);
            object.put("is_for_issues", isForIssues);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Repeats the key list instead of calling getInspectionFieldTypeOptions, so a key change must
     * be made in both places. The try wraps the whole loop, so a JSONException stops at that
     * option and returns the array built so far.
     */
    public static JSONArray getJsonArray(List<InspectionFieldTypeOptions> inspectionFieldTypeOptionsList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionFieldTypeOptions inspectionFieldTypeOptions : inspectionFieldTypeOptionsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", inspectionFieldTypeOptions.name);
                jsonObject.put("comments_mandatory", inspectionFieldTypeOptions.commentsMandatory);
                jsonObject.put("image_mandatory", inspectionFieldTypeOptions.imageMandatory);
                jsonObject.put("is_selected", inspectionFieldTypeOptions.isSelected);
                jsonObject.put("is_for_issues", inspectionFieldTypeOptions.isForIssues);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

}
