/*
 * Holds three column header strings and serializes them under the keys table_header1 to
 * table_header3. It can do this for a single header set or for a list of them.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionTableHeader implements Serializable {

    public String tableHeader1;
    public String tableHeader2;
    public String tableHeader3;

    public InspectionTableHeader() {
    }

    public InspectionTableHeader(String tableHeader1, String tableHeader2, String tableHeader3) {
        this.tableHeader1 = tableHeader1;
        this.tableHeader2 = tableHeader2;
        this.tableHeader3 = tableHeader3;
    }

    /**
     * Always returns an object. In org.json, a null header string removes its key, so that key is
     * simply left out of the result.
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
     * Repeats the keys of getInspectionTableHeader instead of calling it, so the two methods must
     * be kept in step. An empty list gives an empty array, and a failure leaves the array holding
     * the rows processed so far.
     */
    public static JSONArray getJsonArray(List<InspectionTableHeader> inspectionTableHeaderList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionTableHeader inspectionTableHeader : inspectionTableHeaderList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("table_header1", inspectionTableHeader.tableHeader1);
                jsonObject.put("table_header2", inspectionTableHeader.tableHeader2);
                jsonObject.put("table_header3", inspectionTableHeader.tableHeader3);
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }
}
