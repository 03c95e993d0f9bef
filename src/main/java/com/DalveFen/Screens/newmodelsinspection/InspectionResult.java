/*
 * Wraps a single inspection section under the JSON key "section", so Gson can read a result object
 * whose only content is that section.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InspectionResult {
    @SerializedName("section")
    @Expose
    private InspectionSection inspectionSection;


    public InspectionSection getInspectionSection() {
        return inspectionSection;
    }

    public void setInspectionSection(InspectionSection inspectionSection) {
        this.inspectionSection = inspectionSection;
    }
}
