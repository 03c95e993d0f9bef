/*
 * Represents one image or PDF attached to a record, tracked by a local database id and a server
 * id, where -1 in either means that id is not assigned. It can be passed between Android
 * components as a Parcelable, copied with clone, and written to JSON singly or as a list. getUri
 * resolves the content to open, falling back to the local image provider when no explicit URI was
 * set. updateAttachment marks attachments without a server id as not synced in that provider.
 */
package com.DalveFen.Screens.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.providers.DataContract;
import com.DalveFen.Screens.providers.ImageProvider;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements Serializable, Parcelable, Cloneable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected Attachment(Parcel in) {
        localId = in.readLong();
        cloudId = in.readLong();
        this.position = in.readInt();
        this.type = in.readInt();
        this.uriPath = in.readString();
        this.status =FileStatus.getValueOf(in.readString());
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.localId);
        dest.writeLong(this.cloudId);
        dest.writeInt(this.position);
        dest.writeInt(this.type);
        dest.writeString(uriPath);
        // status must be non-null here, because name() is called on it. The parcel constructor
        // turns the name back into a value with FileStatus.getValueOf.
        dest.writeString(this.status.name());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @SerializedName("local_id")
    @Expose
    private long localId = -1;

    @SerializedName("attachment_id")
    @Expose
    private long cloudId = -1;

    @SerializedName("position")
    @Expose
    private int position;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("status")
    @Expose
    private FileStatus status;

    /**
     * Kept as a String instead of a Uri, since a Uri field would not be Serializable while this
     * class is.
     */
    private String uriPath;
    public interface Type {
        int IMAGE = 0;
        int PDF = 1;
    }

    public Attachment(long cloudId, int postion, int type, FileStatus status) {
        this.cloudId = cloudId;
        this.position = postion;
        this.type = type;
        this.status = status;
    }
    public Attachment(long localId,long cloudId, int postion, int type, FileStatus status) {
        this.localId = localId;
        this.cloudId = cloudId;
        this.position = postion;
        this.type = type;
        this.status = status;
    }
    public long getLocalId() {
        return localId;
    }
    public long getCloudId() {
        return cloudId;
    }
    public int getPosition() {
        return position;
    }
    public int getType() {
        return type;
    }
    public FileStatus getStatus() {
        return status;
    }
    /**
     * A null uri leaves the previous path in place rather than clearing it.
     */
    public void setUri (Uri uri){
        if (uri != null) {
            this.uriPath = uri.toString();
        }
    }

    /**
     * Prefers the stored path. Otherwise, when localId is set, it builds a provider URI and caches
     * it in uriPath; for example, localId 7 gives CONTENT_URI/_id/7. That caching has a side
     * effect: after the call, isNewAttachment returns true for an attachment whose cloudId is
     * still -1. Returns null when neither a path nor a local id exists.
     */
    public Uri getUri() {
        Uri uri = null;
        if (uriPath != null) {
            uri = Uri.parse(uriPath);
        }
        if (uri == null && localId != -1) {
            uri = Uri.withAppendedPath(DataContract.Images.CONTENT_URI,"_id/"+localId);
            uriPath = uri.toString();
        }
        return uri;
    }
    /**
     * True only when a URI path is known and no server id has been assigned yet.
     */
    public boolean isNewAttachment(){
        return uriPath!=null && cloudId == -1;
    }
    /**
     * Gives the same URI as the fallback in getUri, but builds it on each call without touching
     * uriPath.
     */
    public Uri getLocalUri(){
        Uri uri = null;
        if (localId != -1) {
            uri = Uri.withAppendedPath(DataContract.Images.CONTENT_URI,"_id/"+localId);
        }
        return uri;
    }

    public Uri getCloudUri(){
        Uri uri = null;
        if (cloudId != -1) {
            uri = Uri.withAppendedPath(DataContract.Images.CONTENT_URI,"cloud_id/"+cloudId);
        }
        return uri;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(FileStatus status) {
        this.status = status;
    }

    /**
     * status is stored as the enum object itself, unlike writeToParcel, which uses its name.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("local_id", localId);
            jsonObject.put("attachment_id", cloudId);
            jsonObject.put("position", position);
            jsonObject.put("type", type);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public  static  JSONArray getJsonArray(List<Attachment> attachments){
        JSONArray jsonArray = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("local_id", attachment.localId);
                jsonObject.put("attachment_id", attachment.cloudId);
                jsonObject.put("position", attachment.position);
                jsonObject.put("type", attachment.type);
                jsonObject.put("status", attachment.status);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Only attachments with cloudId -1 are marked NOT_SYNCED through ImageProvider by their
     * localId; those that already have a server id are skipped.
     */
    public static void updateAttachment(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            if(attachment.cloudId == -1) {
                ImageProvider.update(attachment.localId, FileStatus.NOT_SYNCED);
            }
        }
    }
}
