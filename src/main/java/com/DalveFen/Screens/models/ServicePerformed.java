package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ServicePerformed is used as a custom model for
 * ServicePerformed.
 */

public class ServicePerformed implements Serializable {

    /**
     * position, isDefault and cloudId are only set by the five-argument constructor; with the
     * two-argument one they serialize as 0, false and 0.
     */
    private long position;
    private boolean isDefault;
    private long cloudId;
     public String name;

     public String value;

    /** instantiate ServicePerformed */
    public ServicePerformed(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** instantiate ServicePerformed */
    public ServicePerformed(long position, long cloudId, String name, String value, boolean isDefault) {
        this.position = position;
        this.cloudId = cloudId;
        this.name = name;
        this.value = value;
        this.isDefault = isDefault;
    }

    /**
     * Access method for the name property.
     *
     * @return the current value of the name property.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param name sets the name property to the specify value.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Access method for the value property.
     *
     * @return the current value of the value property.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value sets the value property to the specify value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * get Json Object of the data.
     * @return value in json object.
     */
    public JSONObject getJsonObject() {
        // The same five keys are built inline in getJsonArray rather than through this method, so
        // a key change must be made in both places.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position", position);
            jsonObject.put("servicePerformed_id", cloudId);
            jsonObject.put("field_name", name);
            jsonObject.put("field_value", value);
            jsonObject.put("is_default", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * get getJson Array.
     * @param servicePerformedList
     * @return json array object
     */
    public static JSONArray getJsonArray(List<ServicePerformed> servicePerformedList) {
        // An empty list gives an empty array. A JSONException ends the loop, so the array then
        // holds only the entries added before the failure.
        JSONArray jsonArray =  new JSONArray();
        try {
            for (ServicePerformed servicePerformed : servicePerformedList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", servicePerformed.position);
                jsonObject.put("servicePerformed_id", servicePerformed.cloudId);
                jsonObject.put("field_name", servicePerformed.name);
                jsonObject.put("field_value", servicePerformed.value);
                jsonObject.put("is_default", servicePerformed.isDefault);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
