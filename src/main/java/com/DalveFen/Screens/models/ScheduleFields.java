package com.DalveFen.Screens.models;

/**
 * One row of a maintenance schedule: the item and the action to take on it.
 */
public class ScheduleFields {

    private final String item;
    private final String action;

    public ScheduleFields(String item, String action) {
        this.item = item;
        this.action = action;
    }

    public String getItem() {
        return item;
    }

    public String getAction() {
        return action;
    }
}
