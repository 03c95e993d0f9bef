/*
 * Describes a unit of measure by name, short name, symbol, character symbol and unit type. It can
 * be sent out in three ways: as a JSONObject, as Android Parcel data, or through Gson using the
 * annotated names. The two Parcel paths must agree on order, and unitType is read and written
 * first. deepCopy makes an independent copy by sending the object through Java serialization into
 * a byte array and reading it back.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.DalveFen.Screens.enums.UnitType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Unit.
 */

public class Unit implements Parcelable, Serializable {

    /** The short name. */
    @Expose
    @SerializedName("short_name")
    public String shortName;

    /** The name. */
    @Expose
    @SerializedName("name")
    public String name;

    /** The symbol. */
    @Expose
    @SerializedName("symbol")
    public String symbol;

    /** The value symbol. */
    @Expose
    @SerializedName("character_symbol")
    public String characterSymbol;

    /** The unit type i.e temperature, length etc. */
    public UnitType unitType = UnitType.NONE;

    /**
     * instantiate Unit
     * @param name
     * @param shortName
     * @param symbol
     * @param characterSymbol
     */
    public Unit(String name, String shortName, String symbol, String characterSymbol, UnitType unitType) {
        this.name = name;
        this.shortName = shortName;
        this.symbol = symbol;
        this.characterSymbol = characterSymbol;
        this.unitType = unitType;
    }

    /**
     * get Json Object of the data.
     * @return value in json object.
     */
    public JSONObject getJsonObject() {
        // Uses the same keys as the Gson annotations and adds "unit_type", which the Gson
        // annotations do not cover.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("short_name", this.shortName);
            jsonObject.put("symbol", this.symbol);
            jsonObject.put("character_symbol", this.characterSymbol);
            // The enum value itself is stored, not its name string.
            jsonObject.put("unit_type", this.unitType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected Unit(Parcel in) {
        // The type name comes first and goes through UnitType.getValueOf, followed by the four
        // strings in the order writeToParcel writes them.
        this.unitType = UnitType.getValueOf(in.readString());
        this.shortName = in.readString();
        this.name = in.readString();
        this.symbol = in.readString();
        this.characterSymbol = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // unitType must be non-null here, because name() is called on it.
        parcel.writeString(this.unitType.name());
        parcel.writeString(this.shortName);
        parcel.writeString(this.name);
        parcel.writeString(this.symbol);
        parcel.writeString(this.characterSymbol);
    }

    /**
     * Android calls this to rebuild Units and Unit arrays from a Parcel.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public Unit deepCopy(){
        Unit obj = null;
        ByteArrayInputStream bis;
        ByteArrayOutputStream bos;
        ObjectOutputStream oos;
        ObjectInputStream ois;
        try {
            // Writes this object into an in-memory byte array and reads it back, so the result
            // shares no mutable state with the source.
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);
            // Because unitType is an enum, the copy keeps the same constant and does not get a new
            // instance.
            obj = (Unit) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // If serialization or class loading fails, the stack trace is printed and the method
        // returns this same instance instead of a copy, so callers cannot count on getting a
        // separate object.
        return obj != null ? obj : this;
    }
}
