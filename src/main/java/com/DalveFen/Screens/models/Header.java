/*
 * Holds a form header made of id, name and description, and turns it into a JSON object keyed
 * form_id, form_name and form_ddescription.
 */
package com.DalveFen.Screens.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Header {
    private int formId;
    private String formName;
    private String form_ddescription;

    public Header(int formId, String formName, String form_ddescription) {
        this.formId = formId;
        this.formName = formName;
        this.form_ddescription = form_ddescription;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getForm_ddescription() {
        return form_ddescription;
    }

    public void setForm_ddescription(String form_ddescription) {
        this.form_ddescription = form_ddescription;
    }

    /**
     * The description key is spelled exactly like the field. On JSONException the stack trace is
     * printed and null is returned, so callers must handle null.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject Object = new JSONObject();
            Object.put("form_id", formId);
            Object.put("form_name", formName);
            Object.put("form_ddescription", form_ddescription);
            return Object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
