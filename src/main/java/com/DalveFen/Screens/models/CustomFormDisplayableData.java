/*
 * Holds one value shown for a form in a list, with the field's name, key, input type and sorting
 * settings, and turns it into a flat JSON object; CustomForm.getJsonObject collects these under
 * "displayable_data".
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.SortingTypeRawValue;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormDisplayableData implements Serializable {

    public long formId;
    public int id;
    public String name, keyName, value, inputType, sortingKey, listLocation;
    /**
     * The None default is replaced by whatever the constructor receives, so a null argument leaves
     * this null.
     */
    public SortingTypeRawValue sortingType = SortingTypeRawValue.None;

    public CustomFormDisplayableData(long formId, int id, String name, String keyName, String value, String inputType, SortingTypeRawValue sortingType, String sortingKey, String listLocation) {
        this.formId = formId;
        this.id = id;
        this.name = name;
        this.keyName = keyName;
        this.value = value;
        this.inputType = inputType;
        this.sortingType = sortingType;
        this.sortingKey = sortingKey;
        this.listLocation = listLocation;
    }

    /**
     * Writes every field under a snake_case key, with sortingType put as the enum value itself
     * rather than its name. On JSONException the error is printed and the partly filled object is
     * returned instead of null, unlike CustomForm.getJsonObject.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("form_id", formId);
            json.put("id", id);
            json.put("name", name);
            json.put("key_name", keyName);
            json.put("value", value);
            json.put("input_type", inputType);
            json.put("sorting_type", sortingType);
            json.put("list_location", listLocation);
            json.put("sorting_key", sortingKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The public fields and these accessors reach the same state, so either may be used.
     */
    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public int getId() {
        return id;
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

    public SortingTypeRawValue getSortingType() {
        return sortingType;
    }

    public void setSortingType(SortingTypeRawValue sortingType) {
        this.sortingType = sortingType;
    }

    public String getSortingKey() {
        return sortingKey;
    }

    public void setSortingKey(String sortingKey) {
        this.sortingKey = sortingKey;
    }

    public String getListLocation() {
        return listLocation;
    }

    public void setListLocation(String listLocation) {
        this.listLocation = listLocation;
    }
}
