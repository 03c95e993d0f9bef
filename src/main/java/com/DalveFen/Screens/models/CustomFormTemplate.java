/*
 * Immutable holder that pairs a form template id with its name and JSON definition; all three
 * values are fixed in the constructor and can only be read afterwards.
 */
package com.DalveFen.Screens.models;

public class CustomFormTemplate {

    private long formTemplateId;
    private String jsonData, formName;

    public CustomFormTemplate(long formTemplateId, String jsonData, String formName) {
        this.formTemplateId = formTemplateId;
        this.jsonData = jsonData;
        this.formName = formName;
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
