/*
 * Models one user-defined field on a record or vehicle, with a local id and a server id (-1 when
 * unassigned), a name and value, type metadata, a scope and a sync status. Fields travel as JSON,
 * as Parcels and through Java serialization, which deepCopy uses. Equality and hashing rest on a
 * single unique value: the server id when set, otherwise the local id. The two merge methods
 * depend on that value when they skip defaults already present. Each merge prunes a field list by
 * scope and by membership in a default list, then appends the defaults that are missing.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomField implements Serializable, Parcelable {


    /**
     * Local id; -1 when the field has not been stored locally.
     */
    private long id = -1;

    @SerializedName("field_id")
    @Expose
    private long cloudId = -1;
    @SerializedName("section_id")
    @Expose
    private long sectionId = -1;
    @SerializedName("field_name")
    @Expose
    private String name;
    @SerializedName("field_value")
    @Expose
    private String value;

    /**
     * quantity and unitPrice are carried through Parcels and Java serialization but are not part
     * of any JSON output or Gson name.
     */
    private String quantity;

    private String unitPrice;

    /**
     * Gson maps this field to the key is_deafult, while getJsonObject and the list converters
     * write is_default.
     */
    @SerializedName("is_deafult")
    @Expose
    private boolean isDefault;
    @SerializedName("is_mandatory")
    @Expose
    private boolean isMandatory;
    /**
     * Defaults to NONE, which is also the value that remains if the Parcel constructor rejects the
     * stored scope.
     */
    @SerializedName("scope")
    @Expose
    private CustomFieldScope scope = CustomFieldScope.NONE;
    @SerializedName("status")
    @Expose
    private FileStatus fileStatus;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("data")
    @Expose
    private String data;

    /**
     * quantity and unitPrice stay null and sectionId stays -1, since this constructor does not set
     * them.
     */
    public CustomField(long id, long cloudId, String name, String value, String dataType, String data, boolean isDefault, boolean isMandatory, CustomFieldScope scope, FileStatus fileStatus) {
        this.id = id;
        this.cloudId = cloudId;
        this.name = name;
        this.value = value;
        this.dataType = dataType;
        this.data = data;
        this.isDefault = isDefault;
        this.isMandatory = isMandatory;
        this.scope = scope;
        this.fileStatus = fileStatus;
    }

    public long getId() {
        return id;
    }

    public long getCloudId() {
        return cloudId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public CustomFieldScope getScope() {
        return scope;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setScope(CustomFieldScope scope) {
        this.scope = scope;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * scope and fileStatus must be non-null, because getValue() and name() are called on them. The
     * resulting NullPointerException is not a JSONException, so the catch does not stop it.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("field_id", cloudId);
            jsonObject.put("field_name", name);
            jsonObject.put("field_value", value);
            jsonObject.put("is_default", isDefault);
            jsonObject.put("is_mandatory", isMandatory);
            jsonObject.put("data_type", dataType);
            jsonObject.put("data", data);
            jsonObject.put("scope", scope.getValue());
            jsonObject.put("status", fileStatus.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the same per-field object as getJsonObject for each entry. A JSONException stops the
     * loop and keeps the entries built so far.
     */
    public static JSONArray getJsonArray(List<CustomField> customFieldList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (CustomField customField : customFieldList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", customField.id);
                jsonObject.put("field_id", customField.cloudId);
                jsonObject.put("field_name", customField.name);
                jsonObject.put("field_value", customField.value);
                jsonObject.put("is_default", customField.isDefault);
                jsonObject.put("is_mandatory", customField.isMandatory);
                jsonObject.put("data_type", customField.dataType);
                jsonObject.put("data", customField.data);
                jsonObject.put("scope", customField.scope.getValue());
                jsonObject.put("status", customField.fileStatus.name());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }
    /**
     * Wraps the same per-field objects in an array under the single key custom_fields.
     */
    public static JSONObject getJsonObject(List<CustomField> customFieldList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (CustomField customField : customFieldList) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", customField.id);
                jsonObject1.put("field_id", customField.cloudId);
                jsonObject1.put("field_name", customField.name);
                jsonObject1.put("field_value", customField.value);
                jsonObject1.put("is_default", customField.isDefault);
                jsonObject1.put("is_mandatory", customField.isMandatory);
                jsonObject1.put("data_type", customField.dataType);
                jsonObject1.put("data", customField.data);
                jsonObject1.put("scope", customField.scope.getValue());
                jsonObject1.put("status", customField.fileStatus.name());

                jsonArray.put(jsonObject1);
            }
            jsonObject.put("custom_fields",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Merges defaults into a vehicle's field list in place. A field survives if its scope is
     * CURRENT_VEHICLE or CURRENT_FOLDER_ALL_RECORD, or if its cloudId matches a default; each
     * default not equal to a surviving field is then appended. For example, take fields A(cloud 5,
     * NONE), B(cloud 9, CURRENT_VEHICLE) and C(cloud 3, NONE) with defaults D(cloud 5) and E(cloud
     * 8). C is dropped, D equals A so it is skipped, and the list ends as A, B, E.
     */
    public static void addVehicleDefaultCustomField(List<CustomField> custom_fields, List<CustomField> defaultFields) {
        // Check if the list is empty, add defaultFields and return, no need to check further
        if (custom_fields.size( ) == 0) {
            custom_fields.addAll(defaultFields);
            return;
        }

        // List to keep track of items to remove
        List<CustomField> itemsToRemove = new ArrayList<>( );
        // Iterate through custom_fields
        for (CustomField customField : custom_fields) {
            // Check if the scope of customField is different and check existence in defaultFields
            if ((customField.scope != CustomFieldScope.CURRENT_VEHICLE && customField.scope != CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) && !isCustomFieldExist(customField.cloudId, defaultFields)) {
                itemsToRemove.add(customField);
            }
        }
        // Remove the items after iteration to avoid ConcurrentModificationException
        custom_fields.removeAll(itemsToRemove);
        // removeAll uses equals, so a default whose unique value matches a kept field is not added
        // again, and the kept field's own data wins over the default's.
        List<CustomField> A_B = new ArrayList<>(defaultFields);
        A_B.removeAll(custom_fields);
        System.out.println("Subtraction  A-B: " + A_B);
        custom_fields.addAll(A_B);
    }

    /**
     * Same merge as addVehicleDefaultCustomField, except that the scopes kept regardless of the
     * defaults are CURRENT_RECORD and CURRENT_FOLDER_ALL_RECORD.
     */
    public static void addDefaultCustomField(List<CustomField> custom_fields, List<CustomField> defaultFields) {
        // Check if the list is empty, add defaultFields and return, no need to check further
        if (custom_fields.size( ) == 0) {
            custom_fields.addAll(defaultFields);
            return;
        }

        // List to keep track of items to remove
        List<CustomField> itemsToRemove = new ArrayList<>( );
        // Iterate through custom_fields
        for (CustomField customField : custom_fields) {
            // Check if the scope of customField is different and check existence in defaultFields
            if ((customField.scope != CustomFieldScope.CURRENT_RECORD && customField.scope != CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) && !isCustomFieldExist(customField.cloudId, defaultFields)) {
                itemsToRemove.add(customField);
            }
        }
        // Remove the items after iteration to avoid ConcurrentModificationException
        custom_fields.removeAll(itemsToRemove);
        // Subtracts by equals, matching on cloudId or, for unsynced fields, on the local id,
        // whereas the pruning loop matched on cloudId alone.
        List<CustomField> A_B = new ArrayList<>(defaultFields);
        A_B.removeAll(custom_fields);
        System.out.println("Subtraction  A-B: " + A_B);
        custom_fields.addAll(A_B);
    }

    // Helper method to check if a CustomField with a specific cloud id exists in the list
    public static boolean isCustomFieldExist(long id, List<CustomField> customFieldsList) {
        for (CustomField customField : customFieldsList) {
            if (customField.cloudId == id) {
                return true;
            }
        }
        return false;
    }


    /**
     * Two fields of the same class are equal when their unique values match, so an unsynced field
     * with local id 5 equals a synced field with server id 5.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CustomField other = (CustomField) obj;
        return getUniqueValue() == other.getUniqueValue();
    }

    @Override
    public int hashCode() {
        return getUniqueValue();
    }

    /**
     * Picks cloudId when assigned, otherwise id, then keeps only the low 32 bits. For example,
     * 4294967301 becomes 5, so it compares equal to an id of 5.
     */
    private int getUniqueValue() {
        return (int) (cloudId == -1 ? id : cloudId);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * The write order must match the Parcel constructor's read order. Booleans travel as bytes 1
     * and 0, and scope and fileStatus must be non-null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.cloudId);
        parcel.writeString(this.name);
        parcel.writeString(this.value);
        parcel.writeString(this.unitPrice);
        parcel.writeString(this.quantity);
        parcel.writeString(this.dataType);
        parcel.writeString(this.data);
        parcel.writeByte((byte) (this.isDefault ? 1:0));
        parcel.writeByte((byte) (this.isMandatory ? 1:0));
        parcel.writeString(this.scope.getValue());
        parcel.writeString(this.fileStatus.name());
    }
    /**
     * If the scope lookup throws IllegalArgumentException, scope keeps its initial NONE and
     * fileStatus stays null; if only the status lookup throws, fileStatus alone stays null. Either
     * way the error is printed and the object is still returned.
     */
    protected CustomField(Parcel in) {
        this.id = in.readLong();
        this.cloudId = in.readLong();
        this.name = in.readString();
        this.value = in.readString();
        this.unitPrice = in.readString();
        this.quantity = in.readString();
        this.dataType = in.readString();
        this.data = in.readString();
        this.isDefault = in.readByte() != 0;
        this.isMandatory = in.readByte() != 0;
        try {
            this.scope = CustomFieldScope.valueOf(in.readString());
            this.fileStatus = FileStatus.getValueOf(in.readString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    /**
     * Copies by writing this object through Java serialization into memory and reading it back, so
     * the result is a separate object carrying every non-transient field, quantity and unitPrice
     * included. Any IOException or ClassNotFoundException is wrapped in CopyException.
     */
    public CustomField deepCopy() throws CopyException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream( );
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray( ));
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (CustomField) ois.readObject( );
        } catch (IOException | ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }
}
