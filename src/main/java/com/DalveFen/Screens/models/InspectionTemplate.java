/*
 * Holds a form template for a user, pairing the user and template ids with the template's JSON
 * text and form name. All fields are set once in the constructor and are only read back through
 * getters.
 */
package com.DalveFen.Screens.models;

public class InspectionTemplate {
    private long userId;
    private long formTemplateId;
    private String jsonData;
    private String formName;

    public InspectionTemplate(long userId, long formTemplateId, String jsonData, String formName) {
        this.userId = userId;
        this.formTemplateId = formTemplateId;
        this.jsonData = jsonData;
        this.formName = formName;
    }

    public long getUserId() {
        return userId;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getFormName() {
        return formName;
    }
}
