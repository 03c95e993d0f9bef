/*
 * Describes one user who can be assigned to a vehicle, with a per-instance selection flag, and
 * converts single users or lists of them to JSON. The two list converters differ.
 * getSelfJsonObject emits every user together with its selection flag, while the static
 * getJsonObject emits only the selected users and leaves the flag out.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignTo implements Serializable, Cloneable {

    private String emailId;
    private long userId;
    private String firstName;
    private String lastName;
    private long vehicleId;
    /**
     * Static, so one value is shared by all instances rather than tracking any single user.
     */
    public static boolean isAllSelected;
    /**
     * Per-user flag read by both list converters. It starts false, so a user is left out of the
     * filtered list until setSelected(true) is called.
     */
    private boolean isSelected;

    public AssignTo(String emailId, long userId, String firstName, String lastName, long vehicleId) {
        this.emailId = emailId;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.vehicleId = vehicleId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public long  getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * A shallow copy is enough for a separate object here, since the fields are primitives or
     * immutable Strings.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    /**
     * If put throws a JSONException, the loop stops and the array holds only the users converted
     * before it. The flag goes out under the key is_selectd as written.
     */
    public static JSONArray getSelfJsonObject(List<AssignTo> assignTos) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AssignTo assignTo : assignTos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", assignTo.emailId);
                jsonObject.put("vehicle_id", assignTo.vehicleId);
                jsonObject.put("user_id", assignTo.userId);
                jsonObject.put("first_name", assignTo.firstName);
                jsonObject.put("last_name", assignTo.lastName);
                jsonObject.put("is_selectd", assignTo.isSelected);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Unlike the list converters, returns null instead of a partly filled object when a
     * JSONException is raised.
     */
    public JSONObject getJsonObject()  {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("email", this.emailId);
            jsonObject.put("vehicle_id", this.vehicleId);
            jsonObject.put("user_id", this.userId);
            jsonObject.put("first_name", this.firstName);
            jsonObject.put("last_name", this.lastName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    /**
     * Builds an object for every user but adds it only when isSelected is true. For example, three
     * users with only the second selected give a one-element array.
     */
    public static JSONArray getJsonObject(List<AssignTo> assignTos) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AssignTo assignTo : assignTos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", assignTo.emailId);
                jsonObject.put("vehicle_id", assignTo.vehicleId);
                jsonObject.put("user_id", assignTo.userId);
                jsonObject.put("first_name", assignTo.firstName);
                jsonObject.put("last_name", assignTo.lastName);
                if (assignTo.isSelected){
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
