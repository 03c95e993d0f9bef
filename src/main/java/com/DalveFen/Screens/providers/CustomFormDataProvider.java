/*
 * Keeps custom form records in the SQLite table customForm and turns its rows back into CustomForm
 * objects. The plain static methods insert, update, delete, count and query on the caller's
 * thread. getRecords, insertAsync, getRecordById and the callback overloads of updateByLocalId and
 * deleteById queue their work on one background thread and post the outcome to the main thread,
 * either to a passed callback or to the listener stored by setProviderCallBack. Each row has a
 * local _id, a server cloud_id, user, vehicle and section ids, a file_status and a
 * last_updated_time; these decide which rows are listed, which are queued for sync and whether a
 * server copy may overwrite a local one. Every read of a full row goes through getCustomForm,
 * which parses the JSON columns that the insert, update and bulk methods write.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.CustomFormStatus;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.SortingTypeRawValue;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormDisplayableData;
import com.DalveFen.Screens.models.CustomFormValue;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormDataProvider {
    /**
     * One worker thread serves every queued job, so background loads, inserts, updates and deletes
     * started here run one after another in submission order and never overlap each other.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so results posted through it reach callbacks and listeners on the
     * UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Obtained once when the class is initialised, from the application context, and shared by
     * every method here.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * Listeners for list results. Access is not synchronised; notifyCallbacks reads the list only
     * from Runnables posted to the main-thread handler, so registering and removing on the main
     * thread keeps all access on one thread.
     */
    private static final List<OnDataListCallBack<CustomForm>> onDataListCallBacks = new ArrayList<>();

    /**
     * Replaces instead of adding. After this call the given listener is the only one notified, so
     * a second screen that registers takes over from the first.
     */
    public static void setProviderCallBack(OnDataListCallBack<CustomForm> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes the listener only if it is the one registered; any other argument leaves the list
     * unchanged.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Passes one result to each registered listener. currentCount is the SYNCED plus NOT_SYNCED
     * total from getRecords, or -1 from the single-record loads.
     */
    private static void notifyCallbacks(List<CustomForm> items, int currentCount) {
        for (OnDataListCallBack<CustomForm> onDataListCallBack : onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(items, currentCount);
        }
    }

    /**
     * Adds a bare row holding only ids, status and time, with no cloud_id, JSON, dates or
     * attachments. Returns the new row id, or -1 when SQLiteDatabase.insert fails. Such a row has
     * no json_data, so getCustomForm builds an empty value list for it.
     */
    public static long insert(long vehicleId, long userId, long sectionId, long ownerUserId, long lastUpdateTime, FileStatus fileStatus) {
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("section_id", sectionId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.insert("customForm", null, values);
    }

    /**
     * Same bare row, but with the server id stored in cloud_id. insertAsync uses this overload.
     * Its order (cloud id, vehicle, section, owner, current user, status, time) differs from the
     * other seven-argument overload, so a call is matched by the sequence of its argument types.
     */
    public static long insert(long customFormId, long vehicleId, long sectionId, long ownerUserId, long currentUserId, FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", customFormId);
        values.put("vehicle_id", vehicleId);
        values.put("section_id", sectionId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", currentUserId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);
        return database.insert("customForm", null, values);
    }

    /**
     * Inserts a complete form with no cloud_id. Dates are written with the pattern yyyy-MM-dd
     * HH:mm:ss ZZZZ, the same pattern getCustomForm parses, and the form status goes to the column
     * spelled submited_status.
     */
    public static long insert(long vehicleId, long userId, long sectionId, long ownerId, CustomForm form, long lastUpdateTime, FileStatus fileStatus, CustomFormStatus submittedStatus) {
        ContentValues values = new ContentValues();
        values.put("owner_user_id", ownerId);
        values.put("vehicle_id", vehicleId);
        values.put("section_id", sectionId);
        values.put("user_id", userId);
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", fileStatus.toString());
        values.put("submited_status", submittedStatus.toString());
        values.put("json_data", form.formJsonData);
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", form.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", form.getUpdatedDate()));
        values.put("sync_attempt_count", 0);
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.insert("customForm", null, values);
    }

    /**
     * Bare row that also records cloud_id and the owner; no JSON, dates or attachments are stored.
     */
    public static long insert(long customFormId, long vehicleId, long userId, long sectionId, long ownerId, long lastUpdateTime, FileStatus fileStatus) {
        ContentValues values = new ContentValues();
        values.put("owner_user_id", ownerId);
        values.put("cloud_id", customFormId);
        values.put("owner_user_id", ownerId);
        values.put("vehicle_id", vehicleId);
        values.put("section_id", sectionId);
        values.put("user_id", userId);
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", fileStatus.toString());
        values.put("sync_attempt_count", 0);
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.insert("customForm", null, values);
    }

    /**
     * Full row with cloud_id. Dates go through String.valueOf here, so the stored text is
     * Date.toString output (or the text null for a null date) rather than the formatted pattern.
     * sync_attempt_count is not written.
     */
    public static long insert(long cloudId, long vehicleId, long userId, long sectionId, long ownerId, CustomForm form, long lastUpdateTime, FileStatus fileStatus, CustomFormStatus submittedStatus) {
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("user_id", userId);
        values.put("section_id", sectionId);
        values.put("owner_user_id", ownerId);
        values.put("json_data", form.getFormJsonData());
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("submited_status", String.valueOf(submittedStatus));
        values.put("added_date", String.valueOf(form.getAddedDate()));
        values.put("updated_date", String.valueOf(form.getUpdatedDate()));
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.insert("customForm", null, values);
    }

    /**
     * Overwrites content and status on every row with this cloud_id, whatever its user, resets
     * sync_attempt_count to 0 and returns how many rows changed (0 when none match).
     */
    public static int update(CustomForm customForm, long cloudId, long lastUpdateTime, FileStatus fileStatus, CustomFormStatus formStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("json_data", customForm.getFormJsonData());
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()));
        values.put("sync_attempt_count", 0);
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("submited_status", String.valueOf(formStatus));
        values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
        String where = "cloud_id= ?";
        String[] selectionArgs = {String.valueOf(cloudId)};
        return database.update("customForm", values, where, selectionArgs);
    }

    /**
     * Same content update keyed by local _id. Dates are stored through String.valueOf, not the
     * formatted pattern.
     */
    public static int update(long localId, CustomForm customForm, long lastUpdateTime, FileStatus fileStatus, CustomFormStatus formStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("json_data", customForm.getFormJsonData());
        values.put("added_date", String.valueOf(customForm.getAddedDate()));
        values.put("updated_date", String.valueOf(customForm.getUpdatedDate()));
        values.put("sync_attempt_count", 0);
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("submited_status", String.valueOf(formStatus));
        values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
        String where = "_id= ?";
        String[] selectionArgs = {String.valueOf(localId)};
        return database.update("customForm", values, where, selectionArgs);
    }

    /**
     * Like the _id update, but also writes cloud_id, so a row found by its local id can receive a
     * server id.
     */
    public static int update(long localId, long cloudId, CustomForm customForm, long lastUpdateTime, FileStatus fileStatus, CustomFormStatus formStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("json_data", customForm.getFormJsonData());
        values.put("cloud_id", cloudId);
        values.put("added_date", String.valueOf(customForm.getAddedDate()));
        values.put("updated_date", String.valueOf(customForm.getUpdatedDate()));
        values.put("sync_attempt_count", 0);
        values.put("last_updated_time", lastUpdateTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("submited_status", String.valueOf(formStatus));
        values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
        String where = "_id= ?";
        String[] selectionArgs = {String.valueOf(localId)};
        return database.update("customForm", values, where, selectionArgs);
    }

    /**
     * Hard delete limited to one user's copy of the cloud record; returns the number of rows
     * removed.
     */
    public static int deleteByCloud(long cloudId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("customForm", "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(cloudId), String.valueOf(userId)});
    }

    /**
     * Hard delete by local row id, limited to the given user so another user's row with that _id
     * is left in place.
     */
    public static int deleteByLocal(long localId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("customForm", "_id = ? AND user_id = ? ", new String[]{String.valueOf(localId), String.valueOf(userId)});
    }

    /**
     * Merges server forms into the table in one transaction. Each form first updates the user's
     * row only if the stored last_updated_time is older than the form's updated date. When nothing
     * is updated, it inserts only if no row with that cloud_id and user exists at all. For
     * example, a stored time of 1000 and incoming 2000 updates the row and counts 1; incoming 1000
     * updates nothing, finds the row and is skipped uncounted. An exception skips
     * setTransactionSuccessful, so every change in the batch rolls back.
     */
    public static int insertAndUpdate(List<CustomForm> customForms, long userId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        int count = 0;
        try {
            for (CustomForm customForm : customForms) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", customForm.getCloudId());
                values.put("user_id", userId);
                values.put("section_id", customForm.sectionId);
                values.put("vehicle_id", customForm.getVehicleId());
                values.put("json_data", customForm.getFormJsonData());
                // Display data is serialised as a JSON array, the form
                // getCustomFormDisplayableData reads back.
                JSONArray jsonArray = new JSONArray();
                for (CustomFormDisplayableData customFormDisplayableData : customForm.getCustomFormDisplayableData()) {
                    jsonArray.put(customFormDisplayableData.getJson());
                }
                String customFieldJson = CustomField.getJsonObject(customForm.getCustomFields()).toString();

                // meta_data holds every form value joined by spaces, the text findAll searches
                // with LIKE.
                values.put("meta_data", String.valueOf(makingMetaData(customForm.formJsonData)));
                values.put("custom_fields", customFieldJson);
                values.put("display_data", jsonArray.toString());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()));
                values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
                values.put("file_status", String.valueOf(fileStatus));
                values.put("submited_status", String.valueOf(customForm.getStatus()));
                // The incoming updated date in milliseconds becomes last_updated_time, the value
                // compared in the next update and in later merges.
                values.put("last_updated_time", customForm.getUpdatedDate().getTime());
                values.put("sync_attempt_count", 0);

                // Strict less-than: a stored row with an equal or newer time is left untouched.
                int update_status = database.update("customForm", values, "cloud_id = ? AND user_id = ? AND last_updated_time < ? ", new String[]{String.valueOf(customForm.getCloudId()), String.valueOf(userId), String.valueOf(customForm.getUpdatedDate().getTime())});
                if (update_status == 0) {
                    // Gives 0 when the row already exists (nothing inserted); otherwise the insert
                    // result, which is -1 on failure, so only real inserts are counted.
                    long isExist = isExist(String.valueOf(customForm.getCloudId()), userId) ? 0 : database.insert("customForm", null, values);
                    if (isExist > 0) {
                        count += 1;
                    }
                } else {
                    count += 1;
                }
            }
            // Reached only if every form was handled without an exception; otherwise
            // endTransaction rolls the batch back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Asks for at most one row matching cloud_id and user, so the count is 0 or 1 and the answer
     * is whether any such row exists.
     */
    private static boolean isExist(String cloudId, long userId) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String[] colums = new String[]{"cloud_id"};
        String selection = "cloud_id =? AND user_id = ?";
        String[] selectionArgs = new String[]{cloudId, String.valueOf(userId)};
        String limit = "1";
        Cursor cursor = database.query("customForm", colums, selection, selectionArgs, null, null, null, limit);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Collects the value of every field in every section, each followed by a space. For example,
     * fields with values A and 12 give "A 12 ". On a JSON error the text built so far is returned,
     * which may be empty.
     */
    private static StringBuilder makingMetaData(String formJsonData) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(formJsonData);
            // A document without a sections array throws here and leaves the builder empty.
            JSONArray sections = obj.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                JSONArray sectionData = section.getJSONArray("form_data");
                for (int j = 0; j < sectionData.length(); j++) {
                    JSONObject js = sectionData.getJSONObject(j);
                    // getString coerces numbers and booleans to text, so non-string values are
                    // searchable too.
                    builder.append(js.getString("value"));
                    builder.append(" ");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return builder;

    }

    /**
     * Finds a row by local id, limited to vehicle and user. The loop visits every match and keeps
     * the last; null when nothing matches.
     */
    public static CustomForm findByLocalId(long customFormId, long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        Cursor cursor = database.query("customForm", null, "_id = ? AND vehicle_id = ? AND user_id = ? ",
                new String[]{String.valueOf(customFormId), String.valueOf(vehicleId), String.valueOf(userId)}, null, null, null);
        CustomForm customForms = null;
        // moveToNext on a fresh cursor lands on the first row, and the inner loop walks the rest
        // until it passes the end.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                customForms = getCustomForm(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return customForms;
    }

    /**
     * Matches on cloud_id and vehicle only, not user, so if several users hold the same form the
     * last row read is returned.
     */
    public static CustomForm findByCloudId(long cloudId, long vehicleId) {
        CustomForm customForm = null;
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        Cursor cursor = database.query("customForm", null, "cloud_id = ? AND vehicle_id = ?  ",
                new String[]{String.valueOf(cloudId), String.valueOf(vehicleId)}, null, null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                customForm = getCustomForm(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return customForm;
    }

    /**
     * Builds the user's sync queue from rows whose status is not TEMP_CREATED, DELETED or SYNCED,
     * highest cloud_id first. Any exception while reading is printed and the tasks gathered so far
     * are returned, because the catch sits inside the transaction block, which is still marked
     * successful.
     */
    public static List<SyncTask> findSyncableTask(long userID) {
        List<SyncTask> syncTasks = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        database.beginTransaction();
        try {
            // The trailing comma in the array initialiser is legal Java and adds no element; four
            // arguments match the four placeholders.
            String[] selectionArgs = new String[]{String.valueOf(userID), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED),};
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("customForm");
            String selection = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(database, null, selection, selectionArgs, null, null, "cloud_id DESC");
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String fileStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus status = FileStatus.getValueOf(fileStatus);
                        // LinkedHashMap keeps vehicle_id before last_updated_time when the map is
                        // iterated.
                        Map<String, String> meta = new LinkedHashMap<>();
                        meta.put("vehicle_id", String.valueOf(vehicleId));
                        meta.put("last_updated_time", String.valueOf(lastUpdateTime));
                        SyncTask syncTask;
                        // EMPTY rows go into the queue with no form payload, only their ids and
                        // meta.
                        if (status != FileStatus.EMPTY) {
                            CustomForm customForm = getCustomForm(cursor);
                            syncTask = new SyncTask(localId, cloudId, customForm, meta, RecordType.CUSTOM_FORM);
                        } else {
                            syncTask = new SyncTask(localId, cloudId, null, meta, RecordType.CUSTOM_FORM);
                        }
                        // The limit is read from the session on each row. A non-numeric value
                        // throws NumberFormatException, which the catch below turns into an empty
                        // or partial list.
                        int maxSize = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        // The check runs before the add, so up to maxSize + 1 tasks are collected.
                        // With maxSize 3, tasks are added at sizes 0 to 3 and the loop stops at
                        // size 4.
                        if (syncTasks.size() > maxSize)
                            break;
                        syncTasks.add(syncTask);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return syncTasks;
    }

    /**
     * Counts the listed rows (SYNCED or NOT_SYNCED) of one vehicle and user, and sums the lengths
     * of their attachment arrays. For example, two rows with a two-element array and a null give 2
     * records and 2 attachments. A row with malformed JSON still counts as a record but adds no
     * attachments.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        Cursor cursor = database.query("customForm", null, selection,
                new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null);
        int totalRecord = 0;
        int totalAttachments = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecord++;
                String attachmentJSON = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentJSON != null) {
                    try {
                        totalAttachments += new JSONArray(attachmentJSON).length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // LinkedHashMap keeps the record count before the attachment count when iterated.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("TOTAL_RECORD_COUNT", totalRecord);
        map.put("TOTAL_ATTACHMENT_COUNT", totalAttachments);
        return map;
    }

    /**
     * Deletes every row of every user and returns how many were removed.
     */
    public static int clear() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        return database.delete("customForm", null, null);
    }

    /**
     * Reads the cursor's current row without moving it. Custom fields, attachments and form values
     * are each parsed in their own try, so bad JSON in one column leaves only that list empty or
     * partial while the rest of the form is still built.
     */
    private static CustomForm getCustomForm(Cursor cursor) {
        // A null cursor gives null, which findAll skips.
        if (cursor == null) return null;
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        long section_id = cursor.getLong(cursor.getColumnIndexOrThrow("section_id"));
        String jsonData = cursor.getString(cursor.getColumnIndexOrThrow("json_data"));
        String displayableJsonData = cursor.getString(cursor.getColumnIndexOrThrow("display_data"));
        String submittedStatus = cursor.getString(cursor.getColumnIndexOrThrow("submited_status"));
        String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
        // Both dates are parsed with the same pattern the formatted writes use; text stored by
        // String.valueOf goes through the same parse.
        Date formatAddedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
        Date formatUpdatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);
        List<CustomField> customFields = new ArrayList<>();
        String customFieldStr = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        // TextUtils.isEmpty treats null and "" alike, so such rows get an empty field list.
        if (!TextUtils.isEmpty(customFieldStr)) {
            try {
                JSONObject customFieldJSONObject = new JSONObject(customFieldStr);
                // Expects an object wrapping the array under custom_fields, the same shape
                // insertBulk writes through its dictionary; any other object yields no fields.
                if (customFieldJSONObject.has("custom_fields")) {
                    JSONArray customFieldJSONArray = customFieldJSONObject.getJSONArray("custom_fields");
                    for (int k = 0; k < customFieldJSONArray.length(); k++) {
                        JSONObject jsonObject = customFieldJSONArray.getJSONObject(k);
                        long customFieldLocalId = jsonObject.optLong("field_id");
                        // optLong gives -1 when id is missing, marking a field that has no server
                        // id.
                        long customFieldId = jsonObject.optLong("id", -1);
                        if (customFieldId == -1) {
                            // A field with no server id gets current time plus its field_id, e.g.
                            // time T and field_id 5 give T + 5. The value changes on every read.
                            customFieldId = DateUtility.getCurrentTimeInMillis() + customFieldLocalId;
                        }
                        // These getString calls require their keys. A missing key throws
                        // JSONException, which ends the whole field loop: fields already added
                        // stay, later ones are dropped.
                        String customFieldName = jsonObject.getString("field_name");
                        String customFieldValue = jsonObject.getString("field_value");
                        boolean isDefault = jsonObject.optBoolean("is_deafult");
                        boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                        String dataValue = jsonObject.getString("data");
                        String dataType = jsonObject.getString("data_type");
                        String customFieldScope = jsonObject.getString("scope");
                        String status = jsonObject.getString("status");

                        CustomFieldScope scope = CustomFieldScope.NONE;
                        try {
                            // valueOf needs the exact constant name; any other text leaves the
                            // scope at NONE.
                            scope = CustomFieldScope.valueOf(customFieldScope);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            // The text "1" is mapped to SYNCED before lookup. Other names resolve
                            // directly, and any unknown text such as "2" leaves the status at
                            // DELETED.
                            if (status.equalsIgnoreCase("1")) {
                                status = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(status);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        CustomField customField = new CustomField(customFieldId, customFieldLocalId, customFieldName, customFieldValue, dataType, dataValue, isDefault, isMandatory, scope, fileStatus);
                        customFields.add(customField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<Attachment> attachments = new ArrayList<>();
        String attachmentStr = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // A null attachments column yields an empty list, not an error.
        if (attachmentStr != null) {
            try {
                JSONArray attachmentJSONArray = new JSONArray(attachmentStr);
                for (int k = 0; k < attachmentJSONArray.length(); k++) {
                    JSONObject jsonObject = attachmentJSONArray.getJSONObject(k);
                    // Missing local_id or attachment_id becomes -1; missing position or type
                    // becomes 0.
                    long attachmentLocalId = jsonObject.optLong("local_id", -1);
                    long attachmentCloudId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    int documentType = jsonObject.optInt("type");
                    FileStatus attachmentFileStatus = FileStatus.getValueOf(jsonObject.optString("status"));
                    Attachment attachment = new Attachment(attachmentLocalId, attachmentCloudId, position, documentType, attachmentFileStatus);
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<CustomFormValue> customFormValues = new ArrayList<>();
        try {
            // Catches Throwable, so JSON errors, a bad numeric id or a null json_data all end
            // parsing and keep the values collected so far.
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray sections = jsonObject.getJSONArray("sections");
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                // The section name and id are discarded, but reading them still fails if either
                // key is missing, which stops parsing at that section.
                section.getString("section_name");
                section.getString("section_id");
                JSONArray formArray = section.getJSONArray("form_data");
                for (int i = 0; i < formArray.length(); i++) {
                    JSONObject object = formArray.getJSONObject(i);
                    // The id is read as text and parsed, so "7" works while "7.0" throws
                    // NumberFormatException and ends parsing.
                    int id = Integer.parseInt(object.getString("id"));
                    String name = object.getString("name");
                    String keyName = object.getString("key_name");
                    String value = object.getString("value");
                    String inputType = object.getString("input_type");
                    String no_of_decimal_point = object.getString("no_of_decimal_point");
                    String height = object.getString("height");
                    String table_storage = object.getString("table_storage");
                    String isEditable = object.getString("isEditable");
                    String isMandatory = object.getString("isMandatory");
                    String default_value = object.getString("default_value");
                    String auto_fill = object.getString("auto_fill");
                    String auto_fill_type = object.getString("auto_fill_type");
                    String calculation = object.getString("calculation");
                    String date_formate = object.getString("date_formate");
                    String storage_location = object.getString("storage_location");
                    String time_formate = object.getString("time_formate");
                    String drop_down_list = object.getString("drop_down_list");
                    String drop_down_id = object.getString("drop_down_id");
                    String list_location = object.getString("list_location");
                    String sorting_type = object.getString("sorting_type");
                    String sorting_key = object.getString("sorting_key");
                    // tag is also required; getInt accepts a number or numeric text.
                    int tag = object.getInt("tag");
                    boolean isLong = false;
                    // A Boolean is used as is and an Integer counts as true when above zero: true
                    // and 1 give true, 0 gives false. Any other type, such as the text "1", leaves
                    // it false.
                    if (object.has("is_name_long")) {
                        Object isLongValue = object.get("is_name_long");
                        if (isLongValue instanceof Boolean) {
                            isLong = object.optBoolean("is_name_long", false);
                        } else if (isLongValue instanceof Integer) {
                            isLong = object.optInt("is_name_long", 0) > 0;
                        }
                    }
                    customFormValues.add(new CustomFormValue(id, name, keyName, value, inputType, no_of_decimal_point, height, table_storage, isEditable, isMandatory, default_value, auto_fill, auto_fill_type, calculation, date_formate, storage_location, time_formate, drop_down_list, drop_down_id, list_location, sorting_key, sorting_type, tag, isLong));
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        // display_data is parsed separately; a null or malformed value yields an empty or partial
        // list.
        List<CustomFormDisplayableData> customFormDisplayableData = getCustomFormDisplayableData(displayableJsonData);
        CustomForm customForm = new CustomForm(localId, cloudId, vehicleId, userId, section_id, jsonData, displayableJsonData, customFormValues, customFormDisplayableData, attachments, formatAddedDate, formatUpdatedDate, CustomFormStatus.getValueOf(submittedStatus));
        // Custom fields are attached after construction because the constructor does not take
        // them.
        customForm.setCustomFields(customFields);
        return customForm;
    }

    /**
     * Counts the listed rows (SYNCED or NOT_SYNCED) of one section, vehicle and user, fetching
     * only _id. Search text is not applied, so while searching this total can exceed the number of
     * rows shown.
     */
    public static int totalNonNullRecord(long vehicleId, long userId, long sectionId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] columns = {"_id"};
        String selection = "section_id = ? AND vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = {String.valueOf(sectionId), String.valueOf(vehicleId),
                String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("customForm");
        Cursor cursor = queryBuilder.query(database, columns, selection, selectionArgs, null, null, null, null);
        int totalRecordCount = 0;
        // moveToFirst fails on an empty result, leaving the count at 0.
        if (cursor.moveToFirst()) {
            totalRecordCount = cursor.getCount();
        }
        return totalRecordCount;
    }

    /**
     * Finds surplus copies among rows that have a cloud id. Rows sharing cloud_id, user_id and
     * file_status form a group; the row with the smallest rowid is kept and the _id of every other
     * row is returned, at most 1000 per call. For example, three SYNCED rows for cloud 42 and user
     * 7 at rowids 3, 8 and 9 return the _id of rows 8 and 9. Copies whose status differs are not
     * matched.
     */
    public static String[] findDuplicateRow() {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        List<String> recIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT _id FROM customForm WHERE cloud_id != -1 AND rowid NOT IN (  SELECT MIN(rowid)   FROM customForm   WHERE cloud_id != -1   GROUP BY cloud_id, user_id, file_status) LIMIT 1000";

            cursor = writableDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String id = cursor.getInt(cursor.getColumnIndexOrThrow("_id")) + "";
                recIds.add(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recIds.toArray(new String[0]);
    }

    /**
     * Deletes by local _id; each id is bound to one generated placeholder, so the number of
     * placeholders follows the array length.
     */
    public static int deleteRows(String[] ids) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();

        return writableDatabase.delete("customForm",
                "_id IN (" + Utility.generatePlaceholder(ids.length) + ")",
                ids);
    }

    /**
     * Queues a list load: first removes duplicate server copies, then reads the filtered list and
     * the section's listed total, and posts both to the registered listener on the main thread.
     */
    public static void getRecords(long vehicleId, long sectionId,
                                  long otherId, long userId,
                                  SortingType sortingType, String searchText) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                String[] duplicateRow = findDuplicateRow();
                // Delete only when duplicates were found, so an empty id array never builds an
                // empty IN list.
                if (duplicateRow.length > 0) {
                    deleteRows(duplicateRow);
                }

                List<CustomForm> customForms = findAll(userId, vehicleId, sectionId, sortingType, searchText);
                int totalNonNullRecord = totalNonNullRecord(vehicleId, userId, sectionId);
                // The container pairs the list with the unfiltered total, which listeners receive
                // as currentCount.
                DataContainer<CustomForm> container = new DataContainer<>(customForms, totalNonNullRecord);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(container.getItems(), container.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Returns the rows of one user, vehicle and section whose status is SYNCED or NOT_SYNCED,
     * narrowed by search text when given. Rows that getCustomForm cannot map are skipped.
     */
    public static List<CustomForm> findAll
            (long userId, long vehicleId, long sectionId, SortingType sortingType, String searchText) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<CustomForm> customForms = new ArrayList<>();
        String selection;
        String[] selectionArgs;
        if (TextUtils.isEmpty(searchText)) {
            selection = "user_id = ? AND vehicle_id = ? AND section_id = ? AND (file_status = ? OR file_status = ? )";
            selectionArgs = new String[]{String.valueOf(userId), String.valueOf(vehicleId), String.valueOf(sectionId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};

        } else {
            // Wrapping in % makes a substring match on meta_data: "abc" becomes "%abc%" and
            // matches "x abc y ". SQLite's LIKE ignores case for ASCII letters by default.
            searchText = "%" + searchText + "%";
            selection = "user_id = ? AND vehicle_id = ? AND section_id = ? AND (file_status = ? OR file_status = ? ) AND (meta_data LIKE ? )";
            selectionArgs = new String[]{String.valueOf(userId), String.valueOf(vehicleId), String.valueOf(sectionId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), searchText};
        }
        // The order comes from getSortedQuery.
        Cursor cursor = database.query("customForm", null, selection,
                selectionArgs, null, null, getSortedQuery(sortingType));
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                CustomForm customForm = getCustomForm(cursor);
                if (customForm != null) {
                    customForms.add(customForm);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return customForms;
    }

    /**
     * Reorders its arguments for the other overload (cloud id, vehicle, section, ...), so each
     * value reaches the parameter of the same name, and passes no callback, sending the result to
     * the registered listener.
     */
    public static void insertAsync(long customFormId, long sectionId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime) {
        insertAsync(customFormId, vehicleId, sectionId, ownerUserId, userId, fileStatus, lastUpdateTime, null);
    }

    /**
     * Merges the custom fields of a folder and then of each ancestor into the form. A folder's
     * field is skipped when a field with the same cloud id is already on the form, so the nearest
     * folder's copy wins over an ancestor's. The walk ends only when a folder's parent id is 0.
     */
    private static void recursiveCustomField(long folderId, CustomForm customForm, long ownerUserId, Folder folder) {

        List<CustomField> alternateCustomFields = CustomFieldProvider.findAll(-1,
                ownerUserId, RecordType.CUSTOM_FORM, folderId, customForm);
        List<CustomField> remove_customField = new ArrayList<>();
        // Collects the loaded fields whose cloud id already appears on the form; with one existing
        // field of cloud id 10 and loaded ids 10 and 11, only the one with id 10 is dropped.
        for (CustomField customField : customForm.getCustomFields()) {
            for (CustomField updated : alternateCustomFields) {
                if (customField.getCloudId() == updated.getCloudId()) {
                    remove_customField.add(updated);
                }
            }
        }
        for (CustomField customField : remove_customField) {
            alternateCustomFields.remove(customField);
        }
        if (!alternateCustomFields.isEmpty()) {
            customForm.getCustomFields().addAll(alternateCustomFields);
        }
        // Walk up the folder hierarchy, collecting the parents' custom fields too.
        if (folder.getParentFolderId() != 0) {
            // The parent folder is looked up for the session user, not for ownerUserId.
            Folder parent_folder = FolderProvider.getFolderInformation
                    (folder.getParentFolderId(), SessionManager.getInstance().getUserId());
            recursiveCustomField(folder.getParentFolderId(), customForm, ownerUserId, parent_folder);
        }
    }

    /**
     * Inserts a bare row for a cloud form on the background thread. On success it builds a
     * CustomForm with the new local id and adds folder and default custom fields. It posts the
     * list, empty when the insert failed, with count -1 to the given callback or, when that is
     * null, to the registered listener.
     */
    public static void insertAsync(long customFormId, long vehicleId, long sectionId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime, OnDataListCallBack<CustomForm> callback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<CustomForm> customForms = new ArrayList<>();
                long rowId = insert(customFormId, vehicleId, sectionId, ownerUserId, userId, fileStatus, lastUpdateTime);
                // insert returns -1 on failure; the form is built and reported only when a row was
                // written.
                if (rowId != -1) {
                    CustomForm customForm = new CustomForm(customFormId, vehicleId);
                    customForm.sectionId = sectionId;
                    customForm.setLocalId(rowId);
                    {
                        Folder folder = FolderProvider.find(vehicleId);
                        // A folder id of 0 means no folder fields are merged.
                        if (folder.getFolderId() != 0)
                            recursiveCustomField(folder.getFolderId(), customForm, ownerUserId, folder);
                    }
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, sectionId, ownerUserId, RecordType.CUSTOM_FORM);
                    // Default fields for the vehicle and section are merged after the folder
                    // fields.
                    CustomField.addDefaultCustomField(customForm.getCustomFields(), customFields);
                    customForms.add(customForm);
                }
                DataContainer<CustomForm> container = new DataContainer<>(customForms, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onItemListLoad(container.getItems(), container.getTotalValidItems());
                        } else
                            notifyCallbacks(container.getItems(), container.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Loads one form by local id in the background, adds folder and default custom fields, and
     * posts a list of zero or one item with count -1 to the registered listener.
     */
    public static void getRecordById(long customFormId, long vehicleId, long ownerUserId, long userId) {

        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<CustomForm> customForms = new ArrayList<>();
                CustomForm customForm = findByLocalId(customFormId, vehicleId, userId);
                {
                    Folder folder = FolderProvider.find(vehicleId);
                    // The null check comes first, so a missing form skips the folder merge.
                    if (customForm != null && folder.getFolderId() != 0)
                        recursiveCustomField(folder.getFolderId(), customForm, ownerUserId, folder);
                }
                if (customForm != null) {
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, customForm.sectionId, ownerUserId, RecordType.CUSTOM_FORM);
                    CustomField.addDefaultCustomField(customForm.getCustomFields(), customFields);
                    customForms.add(customForm);
                }
                DataContainer<CustomForm> container = new DataContainer<>(customForms, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(container.getItems(), container.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Runs the synchronous update on the background thread and passes the number of updated rows
     * to the callback on the main thread; the callback must not be null.
     */
    public static void updateByLocalId(long userId, CustomForm customForm, FileStatus fileStatus, long lastUpdateTime, OnRecordUpdateCallback callback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int updateCount = updateByLocalId(userId, customForm, fileStatus, lastUpdateTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(updateCount);
                    }
                });
            }
        });
    }

    /**
     * Writes every content column of the form to the row with its local id and this user, inside a
     * transaction. The update runs only when isExist finds no matching row; when it is skipped or
     * no row matches, 0 is returned.
     */
    public static int updateByLocalId(long userId, CustomForm customForm, FileStatus fileStatus, long lastUpdateTime) {
        int count = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("json_data", customForm.getFormJsonData());

            JSONArray jsonArray = new JSONArray();
            for (CustomFormDisplayableData customFormDisplayableData : customForm.getCustomFormDisplayableData()) {
                jsonArray.put(customFormDisplayableData.getJson());
            }
            // meta_data is rebuilt from the form JSON so search keeps working after an edit.
            values.put("meta_data", String.valueOf(makingMetaData(customForm.formJsonData)));
            String customFieldJson = CustomField.getJsonObject(customForm.getCustomFields()).toString();

            values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
            values.put("display_data", jsonArray.toString());
            // cloud_id is rewritten from the form as well, so the row takes the form's current
            // server id.
            values.put("cloud_id", customForm.getCloudId());
            values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getAddedDate()));
            values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()));
            values.put("file_status", fileStatus.name());
            values.put("last_updated_time", lastUpdateTime);
            values.put("sync_attempt_count", 0);
            values.put("custom_fields", customFieldJson);
            values.put("submited_status", String.valueOf(customForm.getStatus()));
            // The row is chosen by the form's local id, with the user as an extra check.
            String selection = "_id = ? AND user_id = ? ";
            String[] selectionArgs = new String[]{String.valueOf(customForm.getLocalId()), String.valueOf(userId)};
            boolean isExist = isExist(String.valueOf(customForm.getCloudId() != -1), userId);
            if (!isExist) {
                count = database.update("customForm", values, selection, selectionArgs);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Deletes in the background and tells the callback on the main thread whether at least one row
     * was removed.
     */
    public static void deleteById(long localId, long userId, OnRecordDeleteCallback callback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                boolean isDeleted = deleteById(localId, userId) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isDeleted);
                    }
                });
            }
        });

    }

    /**
     * Hard delete of one local row, limited to this user; returns the rows removed, 0 when nothing
     * matched.
     */
    public static int deleteById(long customFormId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("customForm",
                "_id = ? AND user_id = ? ",
                new String[]{String.valueOf(customFormId), String.valueOf(userId)});
    }

    /**
     * Lists the user's rows except TEMP_CREATED and NOT_SYNCED as maps with the keys
     * custom_form_id, vehicle_id, last_update_time and status. SYNCED, DELETED and EMPTY rows are
     * all included; no order is requested.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] columns = {
                "cloud_id",
                "vehicle_id",
                "last_updated_time",
                "file_status",};
        String selection = "user_id = ? AND file_status != ? AND file_status != ? ";
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED),};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("customForm");
        Cursor cursor = queryBuilder.query(database, columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long formID = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleID = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpdatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String recordStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                // LinkedHashMap keeps the four keys in insertion order when the map is iterated or
                // serialised.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("custom_form_id", formID);
                params.put("vehicle_id", vehicleID);
                params.put("last_update_time", lastUpdatedAt);
                params.put("status", recordStatus);
                list.add(params);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Applies server copies to rows that already exist and never inserts. It returns how many
     * forms updated at least one row, in one transaction that rolls back as a whole on an
     * exception.
     */
    public static int syncWithServer(List<CustomForm> listFromServer, long currentUserId, FileStatus fileStatus) {

        int count = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (CustomForm customForm : listFromServer) {

                // The server's updated date in milliseconds is both the value stored and the bound
                // of the comparison below.
                long lastUpdateTime = customForm.getUpdatedDate().getTime();
                ContentValues values = new ContentValues();
                values.put("cloud_id", customForm.getCloudId());
                values.put("user_id", currentUserId);
                values.put("section_id", customForm.getSectionId());
                values.put("vehicle_id", customForm.getVehicleId());
                values.put("json_data", customForm.getFormJsonData());
                values.put("attachments", Attachment.getJsonArray(customForm.getAttachments()).toString());
                values.put("custom_fields", CustomField.getJsonObject(customForm.getCustomFields()).toString());

                JSONArray jsonArray = new JSONArray();
                for (CustomFormDisplayableData customFormDisplayableData : customForm.getCustomFormDisplayableData()) {
                    jsonArray.put(customFormDisplayableData.getJson());
                }
                values.put("meta_data", String.valueOf(makingMetaData(customForm.formJsonData)));
                values.put("display_data", jsonArray.toString());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()));
                values.put("file_status", String.valueOf(fileStatus));
                values.put("submited_status", String.valueOf(customForm.getStatus()));
                values.put("last_updated_time", customForm.getUpdatedDate().getTime());
                values.put("sync_attempt_count", 0);
                // AND binds tighter than OR, so a row matches either when it holds this cloud id
                // for this user, is not DELETED and has a time no newer than the server's (equal
                // times still overwrite), or when its cloud_id is -1 and its _id equals the form's
                // local id. For example, a local row _id 12 with cloud_id -1 and a server form
                // with cloud id 500 and local id 12 gets cloud_id 500.
                String where = "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )";
                String[] args = new String[]{String.valueOf(customForm.getCloudId()),
                        String.valueOf(currentUserId),
                        FileStatus.DELETED.name(),
                        String.valueOf(lastUpdateTime), "-1", String.valueOf(customForm.getLocalId())};
                int update = database.update("customForm", values, where, args);
                // One form may update several rows but adds only 1 to the count.
                if (update > 0) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Deletes every row whose cloud_id is in the list, for all users.
     */
    public static int delete(String[] deletedRecordList) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        return writableDatabase.delete("customForm",
                "cloud_id IN (" + Utility.generatePlaceholder(deletedRecordList.length) + ")",
                deletedRecordList);
    }

    /**
     * Sets one status on every row with any of these cloud ids, for all users, except rows whose
     * status is EMPTY; returns the number changed.
     */
    public static int updateStatusByCloudIds(String[] ids, FileStatus status) {

        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("file_status", status.name());
        // Only the cloud ids are bound parameters; the EMPTY text is written into the SQL inside
        // single quotes.
        String condition = "cloud_id IN (" + Utility.generatePlaceholder(ids.length) + ")" +
                " AND file_status != '" + FileStatus.EMPTY + "'";

        return database.update("customForm", values, condition, ids);
    }

    /**
     * Inserts a bare row with status and time for each server form that this user does not hold
     * yet, checked by cloud_id and user inside one transaction. Existing rows are left untouched,
     * and the return value counts only new rows.
     */
    public static int insertAndUpdateWithEmptyData(List<CustomForm> listFromServer, long userId, FileStatus fileStatus, long dateModified) {
        int count = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (CustomForm customForm : listFromServer) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", customForm.getCloudId());
                values.put("vehicle_id", customForm.getVehicleId());
                values.put("section_id", customForm.getSectionId());
                values.put("user_id", userId);
                // The form's own user id goes to owner_user_id, while user_id is the local user
                // the row belongs to.
                values.put("owner_user_id", customForm.getUserId());
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", dateModified);
                values.put("sync_attempt_count", 0);

                String[] columns = {
                        "cloud_id"
                };

                String selection = "cloud_id = ? AND user_id = ? ";
                Cursor cursor = database.query("customForm", columns, selection, new String[]{String.valueOf(customForm.getCloudId()), String.valueOf(userId)}, null, null, null);
                // moveToFirst is false for an empty result, so this is true only when a matching
                // row exists.
                boolean isAvailable = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;
                if (!isAvailable) {
                    long resultID = database.insert("customForm", null, values);
                    if (resultID > 0) {
                        count++;
                    }
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Bulk-inserts bare rows for every pending form through one compiled statement in one
     * transaction, without checking for existing rows, so a repeated cloud id gives another copy.
     * Returns 0 whatever happens.
     */
    public static int insertNewlyEmptyRow(List<CustomForm> pendingRecords, long userId, FileStatus fileStatus, long dateModified) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        try {
            // Turning synchronous off during the batch speeds up writes at the cost of durability
            // if the device loses power; the finally block sets it back to NORMAL.
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();

            String insertSQL = "INSERT INTO customForm (cloud_id, user_id, section_id, owner_user_id, vehicle_id, file_status,  last_updated_time, sync_attempt_count) VALUES (?,?,?,?,?,?,?,?)";

            // Compiled once and reused for every form, with values bound by position.
            SQLiteStatement statement = database.compileStatement(insertSQL);
            for (CustomForm customForm : pendingRecords) {
                statement.bindLong(1, customForm.getCloudId());
                statement.bindLong(2, userId);
                statement.bindLong(3, customForm.getSectionId());
                statement.bindLong(4, customForm.getUserId());
                statement.bindLong(5, customForm.getVehicleId());
                statement.bindString(6, fileStatus.name());
                statement.bindLong(7, dateModified);
                statement.bindLong(8, 0L);
                statement.executeInsert();
                // Bindings are cleared after each row so no value carries over to the next.
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
        return 0;
    }

    /**
     * Parses a JSON array of display items, giving each local id 0. An empty sorting_type maps to
     * None. The first missing key or bad value stops parsing, keeping earlier items; null or
     * malformed input yields an empty list.
     */
    public static List<CustomFormDisplayableData> getCustomFormDisplayableData(String jsonData) {
        List<CustomFormDisplayableData> dataList = new ArrayList<>();
        int id;
        String name;
        String keyName;
        String value;
        String inputType;
        String listLocation;
        String sortingType;
        String sortingKey;

        SortingTypeRawValue type = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject formData = jsonArray.getJSONObject(j);
                id = formData.getInt("id");
                name = formData.getString("name");
                keyName = formData.getString("key_name");
                value = formData.getString("value");
                inputType = formData.getString("input_type");
                listLocation = formData.getString("list_location");
                sortingType = formData.getString("sorting_type");
                sortingKey = formData.getString("sorting_key");
                if (TextUtils.isEmpty(sortingType)) {
                    type = SortingTypeRawValue.None;
                } else {
                    type = SortingTypeRawValue.getValueOf(sortingType);
                }
                dataList.add(new CustomFormDisplayableData(0L, id, name, keyName, value, inputType, type, sortingKey, listLocation));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Parses a full form document. Each section starts a new list, so the result holds only the
     * values of the last section: sections A with 2 fields and B with 3 return B's 3 values.
     * Returns null when there are no sections or the header fails. Only JSONException is caught,
     * so a non-numeric id throws NumberFormatException to the caller.
     */
    public static List<CustomFormValue> getCustomFormData(String jsonData) {
        int id;
        String name;
        String keyName;
        String value;
        String inputType;
        String no_of_decimal_point;
        String height;
        String table_storage;
        String isEditable;
        String isMandatory;
        String default_value;
        String auto_fill;
        String auto_fill_type;
        String calculation;
        String date_formate;
        String storage_location;
        String time_formate;
        String drop_down_list;
        String drop_down_id;
        String list_location;
        String sorting_type;
        String sorting_key;
        boolean isNameLong;
        int tag;
        List<CustomFormValue> customFormValues = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            //header
            JSONObject header = jsonObject.getJSONObject("header");
            // Header fields are read and discarded, but all three must be present or parsing stops
            // before any section.
            header.getInt("form_id");
            header.getString("form_name");
            header.getString("form_ddescription");
            JSONArray sectionsData = jsonObject.getJSONArray("sections");
            for (int i = 0; i < sectionsData.length(); i++) {
                JSONObject section = sectionsData.getJSONObject(i);
                section.getString("section_name");
                section.getString("section_id");
                JSONArray formData = section.getJSONArray("form_data");
                customFormValues = new ArrayList<>();
                for (int j = 0; j < formData.length(); j++) {
                    JSONObject formObject = formData.getJSONObject(j);
                    id = Integer.parseInt(formObject.getString("id"));
                    name = formObject.getString("name");
                    keyName = formObject.getString("key_name");
                    value = formObject.getString("value");
                    inputType = formObject.getString("input_type");
                    no_of_decimal_point = formObject.getString("no_of_decimal_point");
                    height = formObject.getString("height");
                    table_storage = formObject.getString("table_storage");
                    isEditable = formObject.getString("isEditable");
                    isMandatory = formObject.getString("isMandatory");
                    default_value = formObject.getString("default_value");
                    auto_fill = formObject.getString("auto_fill");
                    auto_fill_type = formObject.getString("auto_fill_type");
                    calculation = formObject.getString("calculation");
                    date_formate = formObject.getString("date_formate");
                    storage_location = formObject.getString("storage_location");
                    time_formate = formObject.getString("time_formate");
                    drop_down_list = formObject.getString("drop_down_list");
                    drop_down_id = formObject.getString("drop_down_id");
                    list_location = formObject.getString("list_location");
                    sorting_type = formObject.getString("sorting_type");
                    sorting_key = formObject.getString("sorting_key");
                    // Same rule as in getCustomForm: Boolean as is, Integer true when above zero,
                    // anything else false.
                    if (formObject.has("is_name_long")) {
                        Object isLongObj = formObject.get("is_name_long");
                        if (isLongObj instanceof Boolean) {
                            isNameLong = formObject.optBoolean("is_name_long", false);
                        } else if (isLongObj instanceof Integer) {
                            isNameLong = formObject.optInt("is_name_long", 0) > 0;
                        } else {
                            isNameLong = false;
                        }
                    } else {
                        isNameLong = false;
                    }


                    tag = formObject.getInt("tag");
                    customFormValues.add(new CustomFormValue(id, name, keyName, value, inputType,
                            no_of_decimal_point, height, table_storage, isEditable, isMandatory,
                            default_value, auto_fill, auto_fill_type, calculation, date_formate,
                            storage_location, time_formate, drop_down_list, drop_down_id,
                            list_location, sorting_key, sorting_type, tag, isNameLong));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customFormValues;
    }

    /**
     * Deletes every row, for all users, whose vehicle id is in the list.
     */
    public static int deleteRow(String[] vehicleArray) {

        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        return writableDatabase.delete("customForm",
                "vehicle_id IN (" + Utility.generatePlaceholder(vehicleArray.length) + ")",
                vehicleArray);
    }

    /**
     * Counts the rows with status EMPTY across all users, fetching only the status column.
     */
    public static int countOfNotSync() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] columns = {
                "file_status"
        };
        String selection = "file_status = ?  ";
        String[] selectionArgs = new String[]{String.valueOf(FileStatus.EMPTY)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("customForm");
        Cursor cursor = queryBuilder.query(database, columns, selection, selectionArgs, null, null, null, null);
        int totalRecordCount = 0;
        if (cursor.moveToFirst()) {
            totalRecordCount = cursor.getCount();
        }
        cursor.close();
        return totalRecordCount;

    }

    /**
     * Counts every row in the table, for all users and statuses.
     */
    public static int getCustomBoxCount() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selectQuery = "SELECT  * FROM customForm";
        Cursor cursor = database.rawQuery(selectQuery, null);
        return cursor.getCount();
    }

    /**
     * Counts the SYNCED rows of all users.
     */
    public static int getCurrentCustomCount() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selectQuery = "SELECT * FROM customForm WHERE file_status = ?";
        String[] args = {FileStatus.SYNCED.name()};
        Cursor cursor = database.rawQuery(selectQuery, args);
        return cursor.getCount();
    }

    /**
     * Returns the cloud_id of every row in table order, with repeats and -1 values kept.
     */
    public static List<Long> getCustomFormIds() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<Long> list = new ArrayList<>();
        String selectQuery = "SELECT cloud_id FROM customForm";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                long cloudID = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                list.add(cloudID);
                cursor.moveToNext();
            }
        }
        return list;
    }

    /**
     * Bulk-inserts full rows from the server model on the caller's database in one transaction,
     * without checking for existing rows; repeated copies that share cloud_id, user and status are
     * what findDuplicateRow later removes. After the commit, every attachment cloud id gathered
     * goes to ImageProvider.insertBulk as NOT_SYNCED, so a failure there leaves the form rows in
     * place.
     */
    public static void insertBulk(List<com.DalveFen.Screens.newmodelscustomform.CustomForm> customFormList, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase database) {
        List<Long> attachmentIds = new ArrayList<>();
        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            String insertSQL = "INSERT INTO customForm (cloud_id, user_id, section_id, owner_user_id, vehicle_id, json_data, attachments, custom_fields, meta_data, display_data, added_date, updated_date, file_status, submited_status, last_updated_time, sync_attempt_count) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = database.compileStatement(insertSQL);
            for (com.DalveFen.Screens.newmodelscustomform.CustomForm customForm : customFormList) {
                // Attachment ids are gathered before the form row is written, so rows that fail
                // later still have their attachment ids gathered.
                for (Attachment attachment : customForm.getFormAttachments()) {
                    attachmentIds.add(attachment.getCloudId());
                }
                long customFormId = customForm.getCustomFormId();
                long vehicleId = customForm.getVehicleId();
                long sectionId = customForm.getSectionId();
                long ownerId = customForm.getUserId();

                statement.bindLong(1, customFormId);
                statement.bindLong(2, userId);
                statement.bindLong(3, sectionId);
                statement.bindLong(4, ownerId);
                statement.bindLong(5, vehicleId);
                statement.bindString(6, customForm.getFormData());
                statement.bindString(7, gson.toJson(customForm.getFormAttachments()));

                // Wrapping the list in a map under custom_fields gives the object shape that
                // getCustomForm reads.
                Dictionary jsonDictionary = new Hashtable();
                jsonDictionary.put("custom_fields", customForm.getCustomFields());
                String json = gson.toJson(jsonDictionary);

                statement.bindString(8, json);
                // Bindings go by index, so setting 10 before 9 puts the display and meta values in
                // their matching columns.
                statement.bindString(10, gson.toJson(customForm.getDisplayableJsonData()));
                statement.bindString(9, customForm.getMetaData());

                // Parsing and re-formatting with the same pattern stores the dates in the layout
                // getCustomForm parses.
                statement.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ",
                        DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getCreatedDate())));

                statement.bindString(12, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ",
                        DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate())));

                statement.bindString(13, String.valueOf(fileStatus));
                statement.bindString(14, String.valueOf(customForm.getCustomFormStatus()));
                // last_updated_time is the updated date in milliseconds, the value the merge
                // methods compare.
                statement.bindLong(15, DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()).getTime());
                statement.bindLong(16, 0);
                statement.executeInsert();
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }

        Long[] ids = attachmentIds.toArray(new Long[attachmentIds.size()]);
        ImageProvider.insertBulk(ids, userId, "", FileStatus.NOT_SYNCED, 0L, database);
    }


    /**
     * Updates existing rows from the server model through one compiled statement with the same row
     * match as syncWithServer: an older or equal non-DELETED copy for this user, or the -1 cloud
     * id row with the form's local id. It never inserts. successCount counts each form processed,
     * not the rows matched. Attachment ids go to ImageProvider afterwards, as in insertBulk.
     */
    public static int updateBulk(List<com.DalveFen.Screens.newmodelscustomform.CustomForm> customFormList, long userId, FileStatus fileStatus, Gson gson) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int successCount = 0;
        List<Long> attachmentIds = new ArrayList<>();
        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            // Parameters 1 to 16 fill the SET list and 17 to 22 the WHERE clause, so the bind
            // indexes must keep this order.
            String insertSQL = "Update customForm set cloud_id=?, user_id=?, section_id=?, owner_user_id=?, vehicle_id=?, json_data=?, attachments=?, custom_fields=?, meta_data=?, display_data=?, added_date=?, updated_date=?, file_status=?, submited_status=?, last_updated_time=?, sync_attempt_count=?  where cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )";

            SQLiteStatement statement = database.compileStatement(insertSQL);
            for (com.DalveFen.Screens.newmodelscustomform.CustomForm customForm : customFormList) {
                for (Attachment attachment : customForm.getFormAttachments()) {
                    attachmentIds.add(attachment.getCloudId());
                }
                long customFormId = customForm.getCustomFormId();
                long vehicleId = customForm.getVehicleId();
                long sectionId = customForm.getSectionId();
                long ownerId = customForm.getUserId();
                statement.bindLong(1, customFormId);
                statement.bindLong(2, userId);
                statement.bindLong(3, sectionId);
                statement.bindLong(4, ownerId);
                statement.bindLong(5, vehicleId);
                statement.bindString(6, customForm.getFormData());
                statement.bindString(7, gson.toJson(customForm.getFormAttachments()));

                Dictionary jsonDictionary = new Hashtable();
                jsonDictionary.put("custom_fields", customForm.getCustomFields());
                String json = gson.toJson(jsonDictionary);

                statement.bindString(8, json);
                statement.bindString(10, gson.toJson(customForm.getDisplayableJsonData()));
                statement.bindString(9, customForm.getMetaData());

                statement.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ",
                        DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getCreatedDate())));

                statement.bindString(12, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ",
                        DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate())));

                statement.bindString(13, String.valueOf(fileStatus));
                statement.bindString(14, String.valueOf(customForm.getCustomFormStatus()));
                statement.bindLong(15, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()).getTime());
                statement.bindLong(16, 0);

                statement.bindLong(17, customForm.getCustomFormId());
                statement.bindLong(18, userId);
                statement.bindString(19, FileStatus.DELETED.name());
                statement.bindLong(20, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", customForm.getUpdatedDate()).getTime());
                // -1 and the local id are bound as text for the branch that matches a row without
                // a cloud id.
                statement.bindString(21, "-1");
                statement.bindString(22, String.valueOf(customForm.getLocalId()));

                statement.executeInsert();
                statement.clearBindings();
                // Incremented for every form whether or not a row matched.
                successCount++;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }

        Long[] ids = attachmentIds.toArray(new Long[attachmentIds.size()]);
        ImageProvider.insertBulk(ids, userId, "", FileStatus.NOT_SYNCED, 0L, database);
        return successCount;
    }

    /**
     * Returns the updated date, in milliseconds, of the newest row of a vehicle and user,
     * excluding TEMP_CREATED, or 0 when there is no row or the date cannot be parsed.
     */
    public static long getLatestDate(long vehicleId, long userID) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        // The sort is on the stored text, which follows time only while rows share one zone
        // offset; the appended limit keeps a single row.
        String order = "updated_date DESC limit 1";
        Cursor cursor = database.query("customForm", null, "vehicle_id = ?  And user_id = ? And file_status != ?",
                new String[]{String.valueOf(vehicleId), String.valueOf(userID),
                        String.valueOf(FileStatus.TEMP_CREATED)}, null, null, order);

        Date lastDate = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                lastDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lastDate == null ? 0L : lastDate.getTime();
    }

    /**
     * Returns "_id DESC" for every sorting type, so lists come in descending local id order.
     */
    private static String getSortedQuery(SortingType sortingType) {
        String query = "_id DESC";
        return query;

    }
}
