/*
 * Groups the custom forms listed under one section of a vehicle for one user, together with a
 * show-option flag. It can travel between Android components as a Parcelable and be rendered as
 * JSON, with each form rendered by CustomFormDetails.getJsonValue. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order.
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

public class CustomSections implements Serializable, Parcelable {

    public long userId = -1, vehicleId = -1, sectionId = -1;
    private boolean customFieldShowOption;
    public String sectionName = "";
    public List<CustomFormDetails> customFormDetails = new ArrayList<>();

    public CustomSections(long userId, long vehicleId, long sectionId, String sectionName, List<CustomFormDetails> customFormDetails, boolean customFieldShowOption) {
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        this.customFormDetails = customFormDetails;
        this.customFieldShowOption = customFieldShowOption;
    }

    /**
     * Reads in the order writeToParcel wrote: three longs, the name, the form list, then one byte
     * for the flag; changing either side alone misreads every later value. The list is rebuilt
     * into a new ArrayList, and its elements come back through Java serialization because
     * CustomFormDetails is Serializable, not Parcelable.
     */
    protected CustomSections(Parcel in) {
        userId = in.readLong();
        vehicleId = in.readLong();
        sectionId = in.readLong();
        sectionName = in.readString();
        customFormDetails = new ArrayList<CustomFormDetails>();
        in.readList(customFormDetails, CustomFormDetails.class.getClassLoader());
        customFieldShowOption = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<CustomSections> CREATOR = new Creator<CustomSections>() {
        @Override
        public CustomSections createFromParcel(Parcel in) {
            return new CustomSections(in);
        }

        @Override
        public CustomSections[] newArray(int size) {
            return new CustomSections[size];
        }
    };

    /**
     * On JSONException the error is printed and the object filled so far is returned; the initial
     * null is replaced before any put, so the result is not null.
     */
    public JSONObject getJsonValue() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("user_id", userId);
            object.put("vehicle_id", vehicleId);
            object.put("section_id", sectionId);
            object.put("custom_field_show_option", customFieldShowOption);
            object.put("section_name", sectionName);

            JSONArray customFormDetailsArray = new JSONArray();
            for (CustomFormDetails customFormDetail : customFormDetails) {
                customFormDetailsArray.put(customFormDetail.getJsonValue());
            }
            object.put("custom_forms", customFormDetailsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public boolean isCustomFieldShowOption() {
        return customFieldShowOption;
    }

    public void setCustomFieldShowOption(boolean customFieldShowOption) {
        this.customFieldShowOption = customFieldShowOption;
    }
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<CustomFormDetails> getCustomFormDetails() {
        return customFormDetails;
    }

    public void setCustomFormDetails(List<CustomFormDetails> customFormDetails) {
        this.customFormDetails = customFormDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(vehicleId);
        dest.writeLong(sectionId);
        dest.writeString(sectionName);
        // writeList writes each CustomFormDetails by Java serialization, so every element must
        // stay Serializable.
        dest.writeList(customFormDetails);
        // The boolean is stored as a byte, 1 for true and 0 for false, and read back as true for
        // any nonzero byte.
        dest.writeByte((byte) (customFieldShowOption ? 1:0));
    }
}
