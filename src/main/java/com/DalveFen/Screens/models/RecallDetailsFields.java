/*
 * Holds the five text values shown in one recall's detail panel. RecallAdapter reads them through
 * the getters and prints each one after its label. The fields are public and also have setters, so
 * they can be changed either way, and nothing checks them; null values reach the display as they
 * are.
 */
package com.DalveFen.Screens.models;

/******************************************************************************
 * * Purpose:POJO for RecallDetailsFields (fields are Recall, Issue, Full Description, Corrective Action, Total Affected)
 *
 ******************************************************************************/

public class RecallDetailsFields {

    public String recall;
    public String issue;
    public String correctiveAction;
    public String fullDescription;
    /**
     * Kept as a String, so it is shown exactly as given, with no number formatting.
     */
    public String totalAffected;

    /**
     * All five arguments are Strings, so passing them in the wrong order still compiles and puts
     * the wrong values under the wrong labels.
     */
    public RecallDetailsFields(String recall, String issue, String correctiveAction, String fullDescription, String totalAffected) {
        this.recall = recall;
        this.issue = issue;
        this.correctiveAction = correctiveAction;
        this.fullDescription = fullDescription;
        this.totalAffected = totalAffected;

    }

    public String getRecall() {
        return recall;
    }

    public void setRecall(String recall) {
        this.recall = recall;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public void setCorrectiveAction(String correctiveAction) {
        this.correctiveAction = correctiveAction;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getTotalAffected() {
        return totalAffected;
    }

    public void setTotalAffected(String totalAffected) {
        this.totalAffected = totalAffected;
    }
}
