package com.DalveFen.Screens.interfaces;

/** An inspection template changed on the server (push message). */
public interface OnInspectionTemplateListener {
    void updateTemplate(String action, String cloudId, int status);
}
