/*
 * Holds the cost breakdown of a service, which is made of labour rate and hours, tax, other costs
 * and two lists of part lines, and moves it between places in two ways. getDictonaryValue turns it
 * into a JSONObject, and each part line adds its own JSON. The Parcel constructor, writeToParcel,
 * readFromParcel and CREATOR flatten and rebuild it between Android components. All three parcel
 * paths use one fixed field order.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ServiceInventoryPartsDetails is used as a custom model for
 * ServiceInventoryPartsDetails.
 */
public class ServiceInventoryPartsDetails implements Serializable, Cloneable, Parcelable {

	/** The Total cost. */
	public double totalCost = 0;

	/** The Inventory parts cost. */
	public double inventoryPartsCost = 0;

	/** The rate. */
	public double rate = 0;

	/** The hour. */
	public double hour = 0;

	/** The labor. */
	public double labor = 0;

	/** The tax. */
	public double tax = 0;

	/** The other cost. */
	public double other_cost = 0;

	/** The other parts cost. */
	public double other_parts_cost = 0;

	/** The other manually total cost. */
	public double other_manually_total_cost = 0;

	/** The inventory_total_parts_cost. */
	public double inventory_total_parts_cost = 0;

	/** The labour parts info. */
	public String labourPartsInfo = "Fixed";

	/** The inventories. */
	public List<InventoryParts> inventories = new ArrayList<>();

	/** The OtherPartsCost. */
	public List<OtherPartsCost> otherPartsCosts = new ArrayList<>();

	/**
	 * instantiate ServiceInventoryPartsDetails
	 */
	public ServiceInventoryPartsDetails() {
	}

	/**
	 * instantiate ServiceInventoryPartsDetails
	 */
	public ServiceInventoryPartsDetails(double total_cost, double inventory_parts_cost, List<InventoryParts> inventories, double rate, double hour, String labourPartsInfo, List<OtherPartsCost> otherPartsCosts) {
		// Only seven fields are set here. labor, tax, other_cost, other_parts_cost,
		// other_manually_total_cost and inventory_total_parts_cost keep their initial 0. Both
		// lists are kept as the references passed in, so later changes the caller makes to them
		// show up in this object.
		this.totalCost = total_cost;
		this.inventoryPartsCost = inventory_parts_cost;
		this.inventories = inventories;
		this.rate = rate;
		this.hour = hour;
		this.labourPartsInfo = labourPartsInfo;
		this.otherPartsCosts = otherPartsCosts;
	}

	/**
	 * get getDictonaryValue of the data.
	 * @return value in json object.
	 */
	public JSONObject getDictonaryValue() {
		// The ten doubles go out as plain numbers under snake_case keys. A default-built object
		// therefore sends zeros, not missing keys.
		JSONObject jo = new JSONObject();
		try {
			jo.put("total_cost", this.totalCost);
			jo.put("inventory_parts_cost", this.inventoryPartsCost);
			jo.put("inventory_total_parts_cost", this.inventory_total_parts_cost);
			jo.put("other_parts_cost", this.other_parts_cost);
			jo.put("other_manually_total_cost", this.other_manually_total_cost);
			jo.put("rate", this.rate);
			jo.put("hour", this.hour);
			jo.put("labor", this.labor);
			jo.put("tax", this.tax);
			jo.put("other_cost", this.other_cost);
			// The field labourPartsInfo is sent under the key "labor_parts_info", so the Java name
			// and the JSON key are spelled differently.
			jo.put("labor_parts_info", this.labourPartsInfo);
			JSONArray ja = new JSONArray();
			// inventories must be non-null here. An empty list gives an empty "parts" array.
			for (InventoryParts map : inventories) {
				ja.put(map.getDictionaryValue());
			}
			jo.put("parts", ja);
			jo.put("other_parts", OtherPartsCost.getJsonArray(otherPartsCosts));
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the object is still returned, holding
			// only the keys added before the failure.
			e.printStackTrace();
		}
		return jo;
	}


	/**
	 * Reads must follow the exact order of writeToParcel: ten doubles, one string, then two typed
	 * lists. If one side changes without the other, every later value is read into the wrong
	 * field.
	 */
	protected ServiceInventoryPartsDetails(Parcel in) {
		this.totalCost = in.readDouble();
		this.inventoryPartsCost = in.readDouble();
		this.rate = in.readDouble();
		this.hour = in.readDouble();
		this.labor = in.readDouble();
		this.tax = in.readDouble();
		this.other_cost = in.readDouble();
		this.other_parts_cost = in.readDouble();
		this.other_manually_total_cost = in.readDouble();
		this.inventory_total_parts_cost = in.readDouble();
		this.labourPartsInfo = in.readString();
		// Each list is rebuilt through the element type's own CREATOR, so InventoryParts and
		// OtherPartsCost must be Parcelable.
		this.inventories = in.createTypedArrayList(InventoryParts.CREATOR);
		this.otherPartsCosts = in.createTypedArrayList(OtherPartsCost.CREATOR);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the flattened contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.totalCost);
		dest.writeDouble(this.inventoryPartsCost);
		dest.writeDouble(this.rate);
		dest.writeDouble(this.hour);
		dest.writeDouble(this.labor);
		dest.writeDouble(this.tax);
		dest.writeDouble(this.other_cost);
		dest.writeDouble(this.other_parts_cost);
		dest.writeDouble(this.other_manually_total_cost);
		dest.writeDouble(this.inventory_total_parts_cost);
		dest.writeString(this.labourPartsInfo);
		dest.writeTypedList(this.inventories);
		dest.writeTypedList(this.otherPartsCosts);
	}

	/**
	 * Uses the same read order as the Parcel constructor, but fills this existing instance,
	 * replacing both list references.
	 */
	public void readFromParcel(Parcel source) {
		this.totalCost = source.readDouble();
		this.inventoryPartsCost = source.readDouble();
		this.rate = source.readDouble();
		this.hour = source.readDouble();
		this.labor = source.readDouble();
		this.tax = source.readDouble();
		this.other_cost = source.readDouble();
		this.other_parts_cost = source.readDouble();
		this.other_manually_total_cost = source.readDouble();
		this.inventory_total_parts_cost = source.readDouble();
		this.labourPartsInfo = source.readString();
		this.inventories = source.createTypedArrayList(InventoryParts.CREATOR);
		this.otherPartsCosts = source.createTypedArrayList(OtherPartsCost.CREATOR);
	}

	/**
	 * Android uses this to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Creator<ServiceInventoryPartsDetails> CREATOR = new Creator<ServiceInventoryPartsDetails>() {
		@Override
		public ServiceInventoryPartsDetails createFromParcel(Parcel source) {
			return new ServiceInventoryPartsDetails(source);
		}

		@Override
		public ServiceInventoryPartsDetails[] newArray(int size) {
			return new ServiceInventoryPartsDetails[size];
		}
	};
}
