/*
 * Models a named inspection section and its ordered list of points, bound to the JSON keys
 * "section_name" and "PointArray". Gson fills it through the no-arg constructor and the public
 * fields.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionSection implements Serializable {

    @SerializedName("section_name")
    @Expose
    public String sectionName;

    @SerializedName("PointArray")
    @Expose
    public List<InspectionPointArray> pointArray = new ArrayList<InspectionPointArray>();

    /**
     * Leaves pointArray as an empty list, so callers can add points without creating the list
     * first.
     */
    public InspectionSection(){}

    /**
     * Stores the given list itself, not a copy, and a null argument leaves the section with no
     * list.
     */
    public InspectionSection(String sectionName, List<InspectionPointArray> pointArray) {
        this.sectionName = sectionName;
        this.pointArray = pointArray;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<InspectionPointArray> getPointArray() {
        return pointArray;
    }

    public void setPointArray(List<InspectionPointArray> pointArray) {
        this.pointArray = pointArray;
    }
}
