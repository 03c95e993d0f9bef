/*
 * Holds the fuel type, brand and fill-up location of one fill-up and builds a JSON object from
 * them under the keys fuel_type, fuel_brand and fill_up_location. The getters turn a null field
 * into an empty string. getJsonObject reads the raw fields instead, so a null set through a setter
 * or the three-argument constructor reaches put as null.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceDetail implements Serializable {
    private String fuelType;
    private String brand;
    private String fillUpLocation;

    /**
     * Starts every field as an empty string, so the getters and the JSON both see empty text
     * rather than null.
     */
    public AdvanceDetail() {
        this.fuelType = "";
        this.brand = "";
        this.fillUpLocation = "";
    }

    public AdvanceDetail(String fuelType, String brand, String fillUpLocation) {
        this.fuelType = fuelType;
        this.brand = brand;
        this.fillUpLocation = fillUpLocation;
    }

    public String getFuelType() {
        return fuelType == null ? "" : fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getBrand() {
        return brand == null ? "" : brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getFillUpLocation() {
        return fillUpLocation == null ? "" : fillUpLocation;
    }

    public void setFillUpLocation(String fillUpLocation) {
        this.fillUpLocation = fillUpLocation;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fuel_type", fuelType);
            jsonObject.put("fuel_brand", brand);
            jsonObject.put("fill_up_location", fillUpLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
