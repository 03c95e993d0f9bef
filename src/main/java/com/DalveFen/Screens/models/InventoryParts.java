/*
 * Describes one inventory part line: an id, a unit count, brand, part name and part number
 * strings, a unit cost and a per-unit price. It supports Java serialization and Android
 * Parcelable, and getDictionaryValue turns the fields into JSON. Parcel writing and reading must
 * use the same order: a long, a double, three strings, then two doubles. The Parcel constructor
 * and readFromParcel both mirror writeToParcel.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryParts implements Serializable, Parcelable {

    public long inventoryId = -1;
    public double noOfUnit = -1;
    public String inventoryBrandName = "";
    public String inventoryPartName = "";
    public String inventoryPartNumber = "";
    public double inventoryUnitCost = -1;
    public double inventoryPerUnitPrice = -1;

    /**
     * Used only through CREATOR. Each read must match the type and position of the corresponding
     * write in writeToParcel, because reading one field out of order shifts every value after it.
     */
    protected InventoryParts(Parcel in) {
        inventoryId = in.readLong();
        noOfUnit = in.readDouble();
        inventoryBrandName = in.readString();
        inventoryPartName = in.readString();
        inventoryPartNumber = in.readString();
        inventoryUnitCost = in.readDouble();
        inventoryPerUnitPrice = in.readDouble();
    }

    public InventoryParts(long inventoryId, double noOfUnit, String inventoryBrandName, String inventoryPartName, String inventoryPartNumber, double inventoryUnitCost, double inventoryPerUnitPrice) {
        this.inventoryId = inventoryId;
        this.noOfUnit = noOfUnit;
        this.inventoryBrandName = inventoryBrandName;
        this.inventoryPartName = inventoryPartName;
        this.inventoryPartNumber = inventoryPartNumber;
        this.inventoryUnitCost = inventoryUnitCost;
        this.inventoryPerUnitPrice = inventoryPerUnitPrice;
    }

    /**
     * org.json rejects NaN or infinite doubles with JSONException. In that case the object is
     * returned without that key and without the keys after it.
     */
    public JSONObject getDictionaryValue() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inventory_id", inventoryId);
            jsonObject.put("no_of_unit", noOfUnit);
            jsonObject.put("inventory_brand_name", inventoryBrandName);
            jsonObject.put("inventory_part_name", inventoryPartName);
            jsonObject.put("inventory_part_number", inventoryPartNumber);
            jsonObject.put("inventory_unit_cost", inventoryUnitCost);
            jsonObject.put("inventory_per_unit_price", inventoryPerUnitPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances from a Parcel.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<InventoryParts> CREATOR = new Creator<InventoryParts>() {
        @Override
        public InventoryParts createFromParcel(Parcel in) {
            return new InventoryParts(in);
        }

        @Override
        public InventoryParts[] newArray(int size) {
            return new InventoryParts[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or any other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the Parcel layout that both readers depend on.
        dest.writeLong(inventoryId);
        dest.writeDouble(noOfUnit);
        dest.writeString(inventoryBrandName);
        dest.writeString(inventoryPartName);
        dest.writeString(inventoryPartNumber);
        dest.writeDouble(inventoryUnitCost);
        dest.writeDouble(inventoryPerUnitPrice);
    }

    /**
     * Refills an existing instance by reading in the same order as the Parcel constructor. Any
     * field added to the class must be added to the writer and to both readers.
     */
    public void readFromParcel(Parcel in) {
        inventoryId = in.readLong();
        noOfUnit = in.readDouble();
        inventoryBrandName = in.readString();
        inventoryPartName = in.readString();
        inventoryPartNumber = in.readString();
        inventoryUnitCost = in.readDouble();
        inventoryPerUnitPrice = in.readDouble();
    }
}
