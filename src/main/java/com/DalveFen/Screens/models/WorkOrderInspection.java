/*
 * Holds one inspection linked to a work order as public fields and turns a list of them into a
 * JSON array, one object per inspection with snake_case keys. The arguments are stored unchanged.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderInspection implements Serializable , Cloneable{

    public long vehicleId,inspectionId;
    public String formName,title,additionalData;
    /**
     * Boxed, so the primitive constructor argument is autoboxed here and put as a Double object.
     */
    public Double odometer;
    public int issues;

    public WorkOrderInspection(String formName, double odometer, String title, long vehicleId, int issues, long inspectionId, String additionalData) {
        this.formName = formName;
        this.odometer = odometer;
        this.title = title;
        this.vehicleId = vehicleId;
        this.issues = issues;
        this.inspectionId = inspectionId;
        this.additionalData = additionalData;
    }

    public static JSONArray getJsonArray(List<WorkOrderInspection> workOrderInspections) {

        JSONArray jsonArrayCustomField = new JSONArray();

        // The try wraps the whole loop: a JSONException, such as a NaN odometer, stops it and
        // returns the objects already added, so the array can be shorter than the list.
        try {
            for (WorkOrderInspection field : workOrderInspections) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("vehicle_id", field.vehicleId);
                jsonObject.put("inspection_id", field.inspectionId);
                jsonObject.put("title", field.title);
                jsonObject.put("form_name", field.formName);
                jsonObject.put("odometer", field.odometer);
                jsonObject.put("issues", field.issues);
                jsonObject.put("additional_data", field.additionalData);

                jsonArrayCustomField.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArrayCustomField;
    }

}
