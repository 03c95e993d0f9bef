package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a service / work order that is not taken from the inventory ("other parts"):
 * name, cost, unit price and quantity, stored as the "other_parts" array of the inventory data.
 */
public class OtherPartsCost implements Serializable, Parcelable {

    /** The part name. */
    private String keyName;

    /** The part cost. */
    private String keyValue;

    /** The unit price. */
    private String unitPrice;

    /** The quantity. */
    private String quantity;

    public OtherPartsCost(String keyName, String keyValue, String unitPrice, String quantity) {
        this.keyName = keyName;
        this.keyValue = keyValue;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
    }

    protected OtherPartsCost(Parcel in) {
        keyName = in.readString();
        keyValue = in.readString();
        unitPrice = in.readString();
        quantity = in.readString();
    }

    public static final Creator<OtherPartsCost> CREATOR = new Creator<OtherPartsCost>() {
        @Override
        public OtherPartsCost createFromParcel(Parcel in) {
            return new OtherPartsCost(in);
        }

        @Override
        public OtherPartsCost[] newArray(int size) {
            return new OtherPartsCost[size];
        }
    };

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * get the "other_parts" array of the parts.
     * @return one {name, cost, price, quantity} object per part.
     */
    public static JSONArray getJsonArray(List<OtherPartsCost> otherPartsCosts) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (OtherPartsCost otherPartsCost : otherPartsCosts) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", otherPartsCost.keyName);
                jsonObject.put("cost", otherPartsCost.keyValue);
                jsonObject.put("price", otherPartsCost.unitPrice);
                jsonObject.put("quantity", otherPartsCost.quantity);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyName);
        dest.writeString(keyValue);
        dest.writeString(unitPrice);
        dest.writeString(quantity);
    }
}
