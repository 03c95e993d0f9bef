/*
 * Gson model of one displayable field in a custom form: name, input type, value and id, plus
 * settings for autofill, calculation, storage, number and date formatting, sorting and an optional
 * drop-down list. Flags and numbers such as isMandatory, isEditable, no_of_decimal_point and
 * height are kept as raw strings, so parsing them is left to callers.
 */
package com.DalveFen.Screens.newmodelscustomform;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomFormDisplayableJsonData {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("input_type")
    @Expose
    public String inputType;
    @SerializedName("value")
    @Expose
    public String value;
    /**
     * A primitive long, so an absent id reads as 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("auto_fill")
    @Expose
    public String autoFill;
    @SerializedName("calculation")
    @Expose
    public String calculation;
    @SerializedName("list_location")
    @Expose
    public String listLocation;
    @SerializedName("isMandatory")
    @Expose
    public String isMandatory;
    @SerializedName("isEditable")
    @Expose
    public String isEditable;

    @SerializedName("default_value")
    @Expose
    public String defaultValue;
    @SerializedName("table_storage")
    @Expose
    public String tableStorage;
    @SerializedName("storage_location")
    @Expose
    public String storageLocation;
    @SerializedName("no_of_decimal_point")
    @Expose
    public String noOfDecimalPoint;
    /**
     * date_formate and time_formate match the JSON keys exactly; changing these annotation strings
     * would stop those values from being read.
     */
    @SerializedName("date_formate")
    @Expose
    public String dateFormate;
    @SerializedName("time_formate")
    @Expose
    public String timeFormate;
    @SerializedName("key_name")
    @Expose
    public String keyName;
    @SerializedName("sorting_type")
    @Expose
    public String sortingType;
    @SerializedName("sorting_key")
    @Expose
    public String sortingKey;
    @SerializedName("drop_down_id")
    @Expose
    public String dropDownId;
    @SerializedName("drop_down_list")
    @Expose
    public List<CustomFormDropDownList> dropDownList = null;
    @SerializedName("auto_fill_type")
    @Expose
    public String autoFillType;
    @SerializedName("height")
    @Expose
    public String height;

}
