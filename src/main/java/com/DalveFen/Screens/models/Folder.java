/*
 * Models a folder with an id, a parent folder id, a name, a list of vehicle ids held as strings,
 * and added and updated dates. It can pass between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order. Static helpers
 * turn folders into JSON and pick an ordering string from a sorting type.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.support.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folder implements Parcelable {
    /**
     * These defaults (id 0, parent -1, empty name, empty list) are what the no-argument
     * constructor leaves in place.
     */
    private long folderId = 0;
    private long parentFolderId = -1;
    private String folderName = "";
    private List<String> vehicleIds = new ArrayList<>();
    private Date addedDate;
    private Date updatedDate;

    public Folder() {
    }

    public Folder(long folderId, long parentFolderId, String folderName, List<String> vehicleIds,
                  Date addedDate, Date updatedDate) {
        this.folderId = folderId;
        this.parentFolderId = parentFolderId;
        this.folderName = folderName;
        // Copies the ids into this object's own list, so later changes to the caller's list do not
        // reach the folder; a null list leaves it empty.
        if (vehicleIds != null) this.vehicleIds.addAll(vehicleIds);
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two longs, the name, the id
     * list, then the two date times. Any change to one method needs the same change in the other.
     */
    protected Folder(Parcel in) {
        folderId = in.readLong();
        parentFolderId = in.readLong();
        folderName = in.readString();
        vehicleIds = in.createStringArrayList();
        long addTime = in.readLong();
        // A time of -1 is read back as a null date, matching how writeToParcel encodes a missing
        // date.
        addedDate = addTime == -1 ? null : new Date(addTime);
        long updTime = in.readLong();
        updatedDate = updTime == -1 ? null : new Date(updTime);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<String> getVehicleIds() {
        return vehicleIds;
    }

    /**
     * Parses each string id as a long, so ids "3" and "15" give [3, 15]. An id that is not a valid
     * number makes Long.parseLong throw NumberFormatException.
     */
    public List<Long> getVehicleIdsLongValue() {
        List<Long> vehicles = new ArrayList<>();
        for (String vehicleId : vehicleIds) {
            vehicles.add(Long.parseLong(vehicleId));
        }
        return vehicles;
    }

    public String getVehicleIdsString() {
        return TextUtils.join(",", vehicleIds);
    }

    public void setVehicleIds(List<String> vehicleIds) {
        // Unlike the constructor, this keeps the caller's list itself rather than a copy.
        this.vehicleIds = vehicleIds;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folderId);
        dest.writeLong(parentFolderId);
        dest.writeString(folderName);
        dest.writeStringList(vehicleIds);
        dest.writeLong(addedDate != null ? addedDate.getTime() : -1);
        dest.writeLong(updatedDate != null ? updatedDate.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only FOLDER_NAME_ASC gives ascending order; every other value, null included, gives
     * descending.
     */
    public static String getFolderSortingType(SortingType sortIndex) {
        return sortIndex == SortingType.FOLDER_NAME_ASC ? "folder_name ASC" : "folder_name DESC";
    }

    /**
     * Returns an empty array for a null list, and skips any folder whose JSON conversion failed
     * instead of adding a null entry.
     */
    public static JSONArray getJsonArray(List<Folder> folders, boolean removeUpdatedDate) {
        JSONArray jsonArray = new JSONArray();
        if (folders == null) {
            return jsonArray;
        }

        for (Folder folder : folders) {
            JSONObject jsonObject = getJsonObject(folder, removeUpdatedDate);

            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Stores vehicle ids as one comma-joined string, so ids 3 and 15 become "3,15". With
     * removeUpdatedDate true the updated_date key is left out; the flag affects only that key. On
     * JSONException the result is null, which getJsonArray skips.
     */
    public static JSONObject getJsonObject(Folder folder, boolean removeUpdatedDate) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("folder_id", folder.getFolderId());
            jsonObject.put("parent_folder_id", folder.getParentFolderId());
            jsonObject.put("folder_name", folder.getFolderName());
            jsonObject.put("vehicle_ids", TextUtils.join(",", folder.getVehicleIds()));
            String addedDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", folder.getAddedDate());
            String updatedDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", folder.getUpdatedDate());

            jsonObject.put("created_date", addedDate);
            if (!removeUpdatedDate) {
                jsonObject.put("updated_date", updatedDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
