package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user who stopped a work order timer.
 */
public class StoppedBy implements Parcelable, Serializable {

    private String userId;
    private String email;
    private String firstName;
    private String lastName;

    public StoppedBy(String userId, String email, String firstName, String lastName) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    protected StoppedBy(Parcel in) {
        this.userId = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public static final Creator<StoppedBy> CREATOR = new Creator<StoppedBy>() {
        public StoppedBy createFromParcel(Parcel source) {
            return new StoppedBy(source);
        }

        public StoppedBy[] newArray(int size) {
            return new StoppedBy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("email", email);
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
