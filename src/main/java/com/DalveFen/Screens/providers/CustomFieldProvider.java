/*
 * Keeps the local SQLite table "custom_field" in step with a JSON array of custom field
 * definitions and reads it back as CustomField models. insertUpdate upserts each entry by its
 * cloud id inside one transaction, and a missing or empty array wipes the table instead. The
 * findAll variants filter rows by section, owner, record type and vehicle or folder, skip rows
 * whose status is DELETED, and turn each row into a model through getCustomField. All methods
 * share one static DatabaseHelper, created from the application context when the class loads.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldProvider {

    /**
     * Log tag used for the inserted-or-updated count that insertUpdate reports.
     */
    private static final String TAG = CustomFieldProvider.class.getName();
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);

    /**
     * Returns how many entries were updated or inserted. lastUpdatedTime is written unchanged to
     * every row, so all rows from one call share the same timestamp.
     */
    public static long insertUpdate(JSONArray customFieldArray, long lastUpdatedTime) {
        // A null or empty array is treated as "no fields on the server": every local row is
        // deleted, not just the matching ones.
        if (customFieldArray == null || customFieldArray.length() == 0) {
            CustomFieldProvider.deleteAll();
            return 0;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        long rowID;
        int itemCount = 0;
        // One transaction covers the whole array, so readers see either all entries applied or
        // none.
        db.beginTransaction();
        try {
            for (int i = 0; i < customFieldArray.length(); i++) {
                // Reset for each entry so a row id from the previous entry cannot count this one
                // as inserted.
                rowID = -1;
                String[] selectId = new String[1];
                try {
                    JSONObject entry = customFieldArray.getJSONObject(i);
                    long fieldId = entry.getLong("field_id");
                    String fieldName = entry.getString("field_name");
                    String fieldType = entry.getString("field_type");
                    String folderId = entry.getString("folder_id");
                    // Only the text "1" counts as true; "0", "true" or any other text gives false.
                    boolean isDefault = entry.getString("is_default").equalsIgnoreCase("1");
                    boolean isMandatory = entry.getString("is_mandatory").equalsIgnoreCase("1");
                    String scope = entry.getString("scope");
                    String dataType = entry.getString("data_type");
                    String data = entry.getString("data");
                    long vehicleId = entry.getLong("vehicle_id");
                    long ownerId = entry.getLong("owner_user_id");
                    // optLong falls back to 0 when section_id is absent, which matches the default
                    // section that the three- and four-argument findAll overloads search.
                    long sectionId = entry.optLong("section_id");

                    // Status "1" maps to SYNCED and any other number to DELETED. Non-numeric text
                    // throws NumberFormatException, which the JSONException catch does not handle,
                    // so the whole transaction ends without success and is rolled back.
                    int status = Integer.parseInt(entry.getString("status"));
                    FileStatus fileStatus = status == 1 ? FileStatus.SYNCED : FileStatus.DELETED;

                    // Create a new map of values, where column names are the keys
                    ContentValues values = new ContentValues();
                    values.put("cloud_id", fieldId);
                    values.put("vehicle_id", vehicleId);
                    values.put("owner_user_id", ownerId);
                    values.put("section_id", sectionId);
                    values.put("field_name", fieldName);
                    values.put("field_type", fieldType);
                    values.put("is_default", isDefault);
                    values.put("folderId", folderId);
                    values.put("is_mandatory", isMandatory);
                    values.put("data_type", dataType);
                    values.put("data", data);
                    values.put("scope", scope);
                    // Stores the enum's name, such as "SYNCED". getCustomField reads it back with
                    // FileStatus.valueOf, and the queries compare against the name of DELETED.
                    values.put("status", String.valueOf(fileStatus));
                    values.put("last_updated_time", lastUpdatedTime);
                    selectId[0] = String.valueOf(fieldId);

                    // Update the existing row first and insert only when nothing was updated
                    int updatedRows = db.update(
                            "custom_field",
                            values,
                            "cloud_id = ? ",
                            selectId);
                    // db.insert returns -1 on failure, and that leaves the entry uncounted.
                    // Example: update hits 0 rows and the insert returns 7, so the count rises by
                    // one.
                    if (updatedRows == 0) {
                        rowID = db.insert("custom_field", null, values);
                    }
                    // An update that touches several rows with the same cloud_id still adds only
                    // one to the count.
                    if (updatedRows != 0 || rowID > 0) {
                        itemCount = itemCount + 1;
                    }
                } catch (JSONException e) {
                    // A malformed entry is skipped, and the rest of the array is still processed
                    // and committed.
                    e.printStackTrace();
                }
            }
            // Reached only when no unchecked exception escaped the loop. Otherwise endTransaction
            // rolls back every write of this call.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        Logger.d(TAG, "Custom Field Count: " + itemCount);
        return itemCount;
    }

    /*
        This will fetch all the custom fields added in required vehicle excluding those which are deleted
    */
    public static List<CustomField> findAll(long vehicleId, long userId, RecordType recordType) {
        // Searches section 0, the value stored for entries that had no section_id.
        return CustomFieldProvider.findAll(vehicleId, 0, userId, recordType);
    }

    public static List<CustomField> findAll(long vehicleId, long userId, RecordType recordType, long folderId) {
        // Searches section 0, but it requires an exact vehicle and folder match.
        return CustomFieldProvider.findAll(vehicleId, 0, userId, recordType, folderId);
    }

    public static List<CustomField> findAll(long vehicleId, long userId, RecordType recordType, long folderId, CustomForm customForm) {
        // customForm must not be null. Its sectionId selects the section.
        return CustomFieldProvider.findAll(vehicleId, customForm.sectionId, userId, recordType, folderId);
    }

    /*
        This will fetch all the custom fields added in required vehicle excluding those which are deleted
    */
    public static List<CustomField> findAll(long vehicleId, long sectionId, long userId, RecordType recordType) {
        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor;
        List<CustomField> customFieldList = new ArrayList<>();

        // Rows with vehicle_id 0 match for any vehicle, so they show up next to the fields of the
        // requested vehicle. Unlike the folder overload, this one does not filter by folderId.
        String selection = "section_id = ? AND " +
                "status != ? AND " +
                "field_type == ? AND " +
                "owner_user_id = ? AND " +
                "(vehicle_id = ? OR " +
                "vehicle_id = ? )";

        String[] selectionArgs = {
                String.valueOf(sectionId),
                String.valueOf(FileStatus.DELETED),
                String.valueOf(recordType),
                String.valueOf(userId),
                String.valueOf(0), String.valueOf(vehicleId)
        };

        cursor = db.query(
                "custom_field",  // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,          // The columns for the WHERE clause
                selectionArgs,      // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );
        // The first moveToNext places the cursor on row one. The loop then reads until it passes
        // the last row, so an empty result returns an empty list.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                final CustomField customField = getCustomField(cursor);
                if (customField != null)
                    customFieldList.add(customField);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return customFieldList;
    }

    /*
        This will fetch all the custom fields added in required vehicle excluding those which are deleted
    */
    public static List<CustomField> findAll(long vehicleId, long sectionId, long userId, RecordType recordType, long folderId) {
        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor;
        List<CustomField> customFieldList = new ArrayList<>();

        // Unlike the four-argument variant, vehicle_id must equal the given vehicle exactly and
        // folderId must match too, so rows stored with vehicle_id 0 are not returned.
        String selection = "section_id = ? AND " +
                "status != ? AND " +
                "field_type == ? AND " +
                "owner_user_id = ? AND " +
                "(vehicle_id = ? AND " +
                "folderId = ? )";

        String[] selectionArgs = {
                String.valueOf(sectionId),
                String.valueOf(FileStatus.DELETED),
                String.valueOf(recordType),
                String.valueOf(userId),
                String.valueOf(vehicleId), String.valueOf(folderId)
        };

        cursor = db.query(
                "custom_field",  // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,          // The columns for the WHERE clause
                selectionArgs,      // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                final CustomField customField = getCustomField(cursor);
                if (customField != null)
                    customFieldList.add(customField);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return customFieldList;
    }

    /**
     * Returns the cloud ids, as strings, of every non-deleted field of the given record type,
     * leaving out rows whose cloud_id is -1.
     */
    public static List<String> findAll(RecordType recordType) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        List<String> customFieldIds = new ArrayList<>();
        Cursor cursor = db.query(
                "custom_field",  // The table to query
                null,                   // The array of columns to return (pass null to get all)
                "status != ? AND cloud_id != ? AND field_type == ?  ", // The columns for the WHERE clause
                new String[]{String.valueOf(FileStatus.DELETED), "-1", String.valueOf(recordType)},  // The values for the WHERE clause
                null,                                   // don't group the rows
                null,                                   // don't filter by row groups
                null                                    // The sort order
        );

        try {
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    customFieldIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"))));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The cursor is closed here and again after the block. Ids gathered before the failure
            // are still returned.
            cursor.close();
        }
        cursor.close();
        return customFieldIds;
    }

    /**
     * is_default and is_mandatory were stored from booleans, so they read back as 1 or 0, and 1
     * becomes true.
     */
    private static CustomField getCustomField(Cursor cursor) {
        if (cursor == null)
            return null;
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        String fieldName = cursor.getString(cursor.getColumnIndexOrThrow("field_name"));
        int isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default"));
        int isMandatory = cursor.getInt(cursor.getColumnIndexOrThrow("is_mandatory"));
        String dataType = cursor.getString(cursor.getColumnIndexOrThrow("data_type"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        String scope = cursor.getString(cursor.getColumnIndexOrThrow("scope"));
        String statusString = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        boolean toRepeat = isDefault == 1;
        boolean mandatory = isMandatory == 1;

        CustomFieldScope customFieldScope = CustomFieldScope.NONE;
        try {
            // Scope text that names no CustomFieldScope constant, null included, leaves the field
            // at NONE.
            customFieldScope = CustomFieldScope.valueOf(scope);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A status that cannot be parsed makes the field DELETED.
        FileStatus status = FileStatus.DELETED;
        try {
            status = FileStatus.valueOf(statusString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The fourth argument is always an empty string, because this table stores no value for
        // it.
        return new CustomField(id,
                cloudId,
                fieldName,
                "",
                dataType,
                data,
                toRepeat,
                mandatory,
                customFieldScope,
                status);
    }

    /*
         Deletes the custom field with the given cloud id
    */
    public static long delete(long cloudId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        // Returns the number of rows removed, which is 0 when no row has that cloud id.
        return db.delete("custom_field",
                "cloud_id = ? ",
                new String[]{String.valueOf(cloudId)});
    }

    /*
         This will delete all the records in the custom field table
    */
    public static long deleteAll() {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        // A null where clause removes every row, and the returned count is the number deleted.
        return db.delete("custom_field", null, null);
    }

    public static int clear() {
        // Deletes every row like deleteAll, but reaches the database through getReadableDatabase
        // and returns the count as an int.
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("custom_field", null, null);
    }


}
