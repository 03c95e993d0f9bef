/*
 * Gson model of one drop-down choice in a custom form field: its value, display color and
 * drop-down name.
 */
package com.DalveFen.Screens.newmodelscustomform;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomFormDropDownList {

    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("color")
    @Expose
    public String color;
    @SerializedName("drop_down_name")
    @Expose
    public String dropDownName;
}
