package com.DalveFen.Screens.models;

/**
 * A vehicle status defined on the server (id, name and background colour).
 */
public class VehicleCustomStatus {

    private final String id;
    private final String name;
    private final String bgColor;

    public VehicleCustomStatus(String id, String name, String bgColor) {
        this.id = id;
        this.name = name;
        this.bgColor = bgColor;
    }

    public String getId() {
        return id;
    }
}
