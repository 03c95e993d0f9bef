package com.DalveFen.Screens.models;

/**
 * A sort option of a custom form: the shown key (e.g. "Date (Ascending)") and the key name of the field to sort on.
 */
public class SortableKeyWithType {

    private final String key;
    private final String keyName;

    public SortableKeyWithType(String key, String keyName) {
        this.key = key;
        this.keyName = keyName;
    }

    public String getKey() {
        return key;
    }

    public String getKeyName() {
        return keyName;
    }
}
