package com.DalveFen.Screens.models;

/**
 * An inspection form template (id and name) shown in the template picker.
 */
public class InspectionFormString {

    private final long formTemplateId;
    private final String templateName;

    public InspectionFormString(long formTemplateId, String templateName) {
        this.formTemplateId = formTemplateId;
        this.templateName = templateName;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public String getTemplateName() {
        return templateName;
    }
}
