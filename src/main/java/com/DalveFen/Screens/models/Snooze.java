package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.support.DateUtility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Snooze is used as a custom model for Snooze Notification.
 */

public class Snooze implements Serializable {
	
	/** The interval. */
	private double interval;
	
	/** The next snooze time. */
	private Date nextSnoozeTime;
	
	/** The interval type. */
	private IntervalType intervalType;
	
	/** The status. */
	private int status;

	/**
	 *  instantiate Snooze
	 */
    public Snooze(double interval, Date nextSnoozeTime, IntervalType intervalType, int status) {
		this.interval = interval;
		this.nextSnoozeTime = nextSnoozeTime;
		this.intervalType = intervalType;
		this.status = status;
	}

    /**
     * Access method for the interval property.
     *
     * @return   the current value of the interval property
     */
    public double getInterval() {
		return this.interval;
	}

    /**
     * Sets the value of the interval property.
     *
     * @param interval sets the interval property to the specify value.
     */
    public void setInterval(double interval) {
		this.interval = interval;
	}

    /**
     * Access method for the nextSnoozeTime property.
     *
     * @return   the current value of the nextSnoozeTime property
     */
    public Date getNextSnoozeTime() {
		return this.nextSnoozeTime;
	}

    /**
     * Sets the value of the nextSnoozeTime property.
     *
     * @param nextSnoozeTime sets the nextSnoozeTime property to the specify value.
     */
    public void setNextSnoozeTime(Date nextSnoozeTime) {
		this.nextSnoozeTime = nextSnoozeTime;
	}

    /**
     * Access method for the intervalType property.
     *
     * @return   the current value of the intervalType property
     */
    public IntervalType getIntervalType() {
		return this.intervalType;
	}

    /**
     * Sets the value of the intervalType property.
     *
     * @param intervalType sets the intervalType property to the specify value.
     */
    public void setIntervalType(IntervalType intervalType) {
		this.intervalType = intervalType;
	}

    /**
     * Access method for the status property.
     *
     * @return   the current value of the status property
     */
    public int isStatus() {
		// Returns the raw int despite the name; only the value 1 counts as on when the object is
		// serialized.
		return this.status;
	}

    /**
     * Sets the value of the status property.
     *
     * @param status sets the status property to the specify value.
     */
    public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 *  get JsonObject of the data.
	 * @return value in json object.
	 */
    public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("snooze_interval", this.interval);
			jsonObject.put("snooze_next_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", this.nextSnoozeTime));
			// Only HOUR gets an "s" suffix: "HOUR" + "s" is sent as "HOURs", while every other
			// type is sent as its bare enum name.
			jsonObject.put("snooze_unit", this.intervalType == IntervalType.HOUR ? this.intervalType.name() + "s" : this.intervalType.name());
			// Any status other than 1, such as 0, 2 or -1, is sent as 0.
			jsonObject.put("status",  this.status == 1 ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 *  get JsonArray of the data.
	 * @return value in json array.
	 */
	public JSONArray getJsonArray() {
		// Builds the same object as getJsonObject, wrapped as the single element of an array;
		// keys, date pattern and unit rule must stay in step between the two methods.
		JSONArray jsonArray =  new JSONArray();
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("snooze_interval", this.interval);
			jsonObject.put("snooze_next_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", this.nextSnoozeTime));
			jsonObject.put("snooze_unit", this.intervalType == IntervalType.HOUR ? this.intervalType.name() + "s" : this.intervalType.name());
			jsonObject.put("status",  this.status == 1 ? 1 : 0);

			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
