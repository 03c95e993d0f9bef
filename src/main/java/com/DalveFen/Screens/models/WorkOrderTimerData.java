/*
 * Holds one work order timer record (id, status, interval, start and end times as strings, and who
 * started and stopped it) and converts it to Android Parcels and org.json. Parcel transport goes
 * through writeToParcel, the Parcel constructor reached from CREATOR, and readFromParcel. All
 * three must keep the same field order. getJsonObject builds the JSON form, and getJsonArray maps
 * a list through it.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderTimerData implements Parcelable, Serializable, Cloneable {
    private String workOrderTimeId;
    private String status;
    private String interval;
    private String startTime;
    private String endTime;
    private StartedBy startedBy;
    private StoppedBy stoppedBy;

    public WorkOrderTimerData(String workOrderTimeId, String status, String interval, String startTime, String endTime, StartedBy startedBy, StoppedBy stoppedBy) {
        this.workOrderTimeId = workOrderTimeId;
        this.status = status;
        this.interval = interval;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startedBy = startedBy;
        this.stoppedBy = stoppedBy;
    }

    /**
     * Android unpacks a Parcelable through this public static CREATOR. createFromParcel hands the
     * parcel to the protected constructor, which reads fields in the order writeToParcel wrote
     * them.
     */
    public static final Creator<WorkOrderTimerData> CREATOR = new Creator<WorkOrderTimerData>() {
        public WorkOrderTimerData createFromParcel(Parcel source) {
            return new WorkOrderTimerData(source);
        }

        public WorkOrderTimerData[] newArray(int size) {
            return new WorkOrderTimerData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven values are read back by position. Any added, removed or reordered write must
        // be matched in readFromParcel and the Parcel constructor, or every later field lands in
        // the wrong slot.
        dest.writeString(this.workOrderTimeId);
        dest.writeString(this.status);
        dest.writeString(this.interval);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeParcelable(this.startedBy, flags);
        dest.writeParcelable(this.stoppedBy, flags);
    }

    /**
     * Refills an existing instance in the same sequence as the constructor below. The parcel must
     * be positioned at the start of a block written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.workOrderTimeId = source.readString();
        this.status = source.readString();
        this.interval = source.readString();
        this.startTime = source.readString();
        this.endTime = source.readString();
        this.startedBy = source.readParcelable(StartedBy.class.getClassLoader());
        this.stoppedBy = source.readParcelable(StoppedBy.class.getClassLoader());
    }

    protected WorkOrderTimerData(Parcel in) {
        this.workOrderTimeId = in.readString();
        this.status = in.readString();
        this.interval = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.startedBy = in.readParcelable(StartedBy.class.getClassLoader());
        this.stoppedBy = in.readParcelable(StoppedBy.class.getClassLoader());
    }

    public String getWorkOrderTimeId() {
        return workOrderTimeId;
    }

    public void setWorkOrderTimeId(String workOrderTimeId) {
        this.workOrderTimeId = workOrderTimeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    public StartedBy getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(StartedBy startedBy) {
        this.startedBy = startedBy;
    }

    public StoppedBy getStoppedBy() {
        return stoppedBy;
    }

    public void setStoppedBy(StoppedBy stoppedBy) {
        this.stoppedBy = stoppedBy;
    }

    /**
     * Both nested objects must be non-null, because their getJsonObject is called directly and a
     * NullPointerException is not caught by the JSONException handler. A JSONException is printed,
     * and the object is returned with whatever keys were put before it.
     */
    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("wo_time_id", workOrderTimeId);
            object.put("status", status);
            object.put("interval", interval);
            object.put("start_time", startTime);
            object.put("end_time", endTime);
            object.put("startedBy", startedBy.getJsonObject());
            object.put("stoppedBy", stoppedBy.getJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Converts each timer in list order, so an empty list gives an empty array, and the non-null
     * nested-object rule applies to every element.
     */
    public static JSONArray getJsonArray(List<WorkOrderTimerData> workOrderTimeDataList) {
        JSONArray jsonArray = new JSONArray();
        for (WorkOrderTimerData workOrderTimeData : workOrderTimeDataList) {
            jsonArray.put(workOrderTimeData.getJsonObject());
        }
        return jsonArray;
    }

    /**
     * Object.clone makes a shallow copy: the copy shares the same startedBy and stoppedBy objects,
     * so changing them through one instance changes both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
