/*
 * Represents one field of a custom form: its identity, current value and every setting from the
 * form definition, all held as strings, plus the Android views the field is shown in. The views
 * are transient, so serialization drops them, for instance in CustomForm.deepCopy, and the screen
 * must set them again afterwards. getJsonObject first pulls the current text from the bound
 * EditText into value. It then rewrites Spanish-locale dates, parses the drop-down list as a JSON
 * array and writes every setting under its key.
 */
package com.DalveFen.Screens.models;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormValue implements Serializable {

    /**
     * Set by the screen that draws the field; within this class only editText is read, by
     * getJsonObject.
     */
    private transient View view;
    private transient EditText editText;
    private transient TextView txtView;
    private int id, tag;
    /**
     * Flags such as isEditable and isMandatory, and numbers such as noOfDecimalPoint and height,
     * stay strings and are passed to JSON unchanged; dropDownList holds JSON array text.
     */
    private String name, keyName, value, inputType, noOfDecimalPoint, height, tableStorage, isEditable, isMandatory, defaultValue, autoFill, autoFillType, calculation, dateFormate, storageLocation, timeFormate, dropDownList, dropDownID, listLocation, sortingKey, sortingType;
    private boolean isNameLong;

    public TextView getTxtView() {
        return txtView;
    }

    public void setTxtView(TextView txtView) {
        this.txtView = txtView;
    }

    /**
     * Takes every setting by position; sortingKey and sortingType have no accessors here, so only
     * this constructor sets them.
     */
    public CustomFormValue(int id, String name, String keyName, String value, String inputType, String noOfDecimalPoint, String height, String tableStorage, String isEditable, String isMandatory, String defaultValue, String autoFill, String autoFillType, String calculation, String dateFormate, String storageLocation, String timeFormate, String dropDownList, String dropDownID, String listLocation, String sortingKey, String sortingType, int tag, boolean isNameLong) {
        this.id = id;
        this.name = name;
        this.keyName = keyName;
        this.value = value;
        this.inputType = inputType;
        this.noOfDecimalPoint = noOfDecimalPoint;
        this.height = height;
        this.tableStorage = tableStorage;
        this.isEditable = isEditable;
        this.isMandatory = isMandatory;
        this.defaultValue = defaultValue;
        this.autoFill = autoFill;
        this.autoFillType = autoFillType;
        this.calculation = calculation;
        this.dateFormate = dateFormate;
        this.storageLocation = storageLocation;
        this.timeFormate = timeFormate;
        this.dropDownList = dropDownList;
        this.dropDownID = dropDownID;
        this.listLocation = listLocation;
        this.sortingKey = sortingKey;
        this.sortingType = sortingType;
        this.tag = tag;
        this.isNameLong = isNameLong;
    }

    public boolean isNameLong() {
        return isNameLong;
    }

    public void setNameLong(boolean nameLong) {
        isNameLong = nameLong;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getId() {
        return id;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getNoOfDecimalPoint() {
        return noOfDecimalPoint;
    }

    public void setNoOfDecimalPoint(String noOfDecimalPoint) {
        this.noOfDecimalPoint = noOfDecimalPoint;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getTableStorage() {
        return tableStorage;
    }

    public void setTableStorage(String tableStorage) {
        this.tableStorage = tableStorage;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(String isEditable) {
        this.isEditable = isEditable;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getAutoFill() {
        return autoFill;
    }

    public void setAutoFill(String autoFill) {
        this.autoFill = autoFill;
    }

    public String getAutoFillType() {
        return autoFillType;
    }

    public void setAutoFillType(String autoFillType) {
        this.autoFillType = autoFillType;
    }

    public String getCalculation() {
        return calculation;
    }

    public void setCalculation(String calculation) {
        this.calculation = calculation;
    }

    public String getDateFormate() {
        return dateFormate;
    }

    public void setDateFormate(String dateFormate) {
        this.dateFormate = dateFormate;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public String getTimeFormate() {
        return timeFormate;
    }

    public void setTimeFormate(String timeFormate) {
        this.timeFormate = timeFormate;
    }

    public String getDropDownList() {
        return dropDownList;
    }

    public void setDropDownList(String dropDownList) {
        this.dropDownList = dropDownList;
    }

    public String getDropDownID() {
        return dropDownID;
    }

    public void setDropDownID(String dropDownID) {
        this.dropDownID = dropDownID;
    }

    public String getListLocation() {
        return listLocation;
    }

    public void setListLocation(String listLocation) {
        this.listLocation = listLocation;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Has a side effect: when an EditText is bound and the field is not a LABEL, its current text
     * overwrites value before serializing, so the stored value follows what the user typed.
     * inputType must not be null, because it is compared before anything is written. Returns null
     * if an outer put throws JSONException.
     */
    public JSONObject getJsonObject() {
        if (editText != null && !inputType.equalsIgnoreCase("LABEL")) {
            value = editText.getText().toString();
        }
        JSONObject fieldObject = new JSONObject();
        try {
            fieldObject.put("id", id);
            fieldObject.put("name", name);
            fieldObject.put("key_name", keyName);
            fieldObject.put("input_type", inputType);
            fieldObject.put("no_of_decimal_point", noOfDecimalPoint);
            // Only the language part of the default locale is checked, so any Spanish region
            // counts.
            String currentLanguage = Locale.getDefault().getLanguage();
            boolean isSpanishLanguage = currentLanguage.equalsIgnoreCase("es");
            // Only DATE fields on a Spanish device are rewritten. value is expected in the "MMM
            // dd, yyyy" pattern with device-locale month names and is reformatted with the same
            // pattern in US English, so a Spanish month abbreviation becomes the English one while
            // the day and year stay the same.
            if (inputType.equalsIgnoreCase("DATE") && isSpanishLanguage) {
                // Dates are sent in English month names regardless of the device locale
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    Date parsedDate = inputFormat.parse(value);
                    SimpleDateFormat englishFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                    value = englishFormat.format(parsedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fieldObject.put("value", value);
            fieldObject.put("height", height);
            fieldObject.put("table_storage", tableStorage);
            // Unlike the other keys, these two use camelCase.
            fieldObject.put("isEditable", isEditable);
            fieldObject.put("isMandatory", isMandatory);
            fieldObject.put("default_value", defaultValue);
            fieldObject.put("auto_fill", autoFill);
            fieldObject.put("auto_fill_type", autoFillType);
            fieldObject.put("calculation", calculation);
            fieldObject.put("date_formate", dateFormate);
            fieldObject.put("storage_location", storageLocation);
            fieldObject.put("time_formate", timeFormate);
            try {
                // dropDownList must be JSON array text such as ["A","B"], which is sent as a real
                // two-element array; text that does not parse as an array, such as "A,B", is
                // printed and sent as an empty string, so the key holds either an array or "".
                JSONArray dropDownListJSON = new JSONArray(dropDownList);
                fieldObject.put("drop_down_list", dropDownListJSON);
            } catch (JSONException e) {
                e.printStackTrace();
                fieldObject.put("drop_down_list", "");
            }
            fieldObject.put("drop_down_id", dropDownID);
            fieldObject.put("list_location", listLocation);
            fieldObject.put("sorting_type", sortingType);
            fieldObject.put("sorting_key", sortingKey);
            fieldObject.put("tag", tag);
            fieldObject.put("is_name_long", isNameLong);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers such as CustomForm.getJsonObject add this result to an array without
            // checking it.
            return null;
        }
        return fieldObject;
    }
}
