/*
 * One row of the recall list: an id, a heading, a list of detail entries and a flag for whether
 * the row is open. RecallAdapter shows the heading, reads only the first detail entry, and flips
 * the flag when the row's header is tapped.
 */
package com.DalveFen.Screens.models;

import java.util.List;

/******************************************************************************
 * * Purpose:POJO for Recalls (having Recall Heading and Recall Description)
 *
 ******************************************************************************/

public class Recalls {

    public int id;
    private String recallHeading;
    /**
     * The constructor does not set this, so it starts as false and each new Recalls object starts
     * closed.
     */
    private boolean isExpandable;
    /**
     * Kept by reference. RecallAdapter needs at least one entry here, because it reads index 0.
     */
    public List<RecallDetailsFields> recallDescription;

    public Recalls(int id, String recallHeading, List<RecallDetailsFields> recallDescription) {
        this.id = id;
        this.recallHeading = recallHeading;
        this.recallDescription = recallDescription;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecallHeading() {
        return recallHeading;
    }

    public void setRecallHeading(String recallHeading) {
        this.recallHeading = recallHeading;
    }

    public List<RecallDetailsFields> getRecallDescription() {
        return recallDescription;
    }

    public void setRecallDescription(List<RecallDetailsFields> recallDescription) {
        this.recallDescription = recallDescription;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }

}
