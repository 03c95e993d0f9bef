/*
 * Holds one row of three table header labels and turns headers into org.json objects, using the
 * same keys Gson uses for the fields. getInspectionTableHeader converts a single header, and
 * getJsonArray converts a list in order, one object per header.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionTableHeader implements Serializable {

    @SerializedName("table_header1")
    @Expose
    public String tableHeader1;

    @SerializedName("table_header2")
    @Expose
    public String tableHeader2;

    @SerializedName("table_header3")
    @Expose
    public String tableHeader3;

    public InspectionTableHeader() { }

    public InspectionTableHeader(String tableHeader1, String tableHeader2, String tableHeader3) {
        this.tableHeader1 = tableHeader1;
        this.tableHeader2 = tableHeader2;
        this.tableHeader3 = tableHeader3;
    }

    /**
     * org.json's put removes the key when the value is null, so a null header is left out of the
     * object rather than written as null.
     */
    public JSONObject getInspectionTableHeader() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table_header1", tableHeader1);
            jsonObject.put("table_header2", tableHeader2);
            jsonObject.put("table_header3", tableHeader3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null list throws NullPointerException, which the JSONException catch does not handle. If a
     * put fails partway, the returned array holds the headers added before the failure.
     */
    public static JSONArray getJsonArray(List<InspectionTableHeader> inspectionTableHeader) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionTableHeader h : inspectionTableHeader) {
                JSONObject jObj = new JSONObject();
                jObj.put("table_header1", h.tableHeader1);
                jObj.put("table_header2", h.tableHeader2);
                jObj.put("table_header3", h.tableHeader3);
                jsonArray.put(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
