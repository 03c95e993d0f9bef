/*
 * Stores, reads and removes inspection records in the SQLite "inspection" table, converting
 * between InspectionData models and columns where nested lists are kept as JSON text. The insert
 * and update overloads differ in which columns they set and in whether they match a row by _id or
 * by cloud_id. The batch writers (syncWithServer, insertAndUpdate, insertAndUpdateWithEmptyData,
 * insertNewlyEmptyRow, updateBulk, insertBulk) each wrap their whole list in one transaction. The
 * async entry points queue work on one shared single-thread executor, so jobs run in submission
 * order, and post results to the main looper for a per-call callback or the registered listeners.
 * getInspections is the cursor-to-model decoder that the find methods and findSyncableTask share,
 * and the file_status text decides which rows count as visible, syncable or skipped.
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
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.InspectionTableHeader;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * It provides comprehensive methods to manipulate "inspection" table, including inserting, updating,
 * deleting, and retrieving inspection data under different conditions.
 * Also, syncing operations, custom field handling, and temporary record management, directly interacts
 * with the SQLite database to support persistent storage and retrieval of inspection-related data.
 */
public class InspectionProvider {

    private static final String TAG = "InspectionProvider";
    // for db
    private static final DatabaseHelper databaseHelper;
    /**
     * Listeners that notifyCallbacks walks. setProviderCallBack clears the list before adding, and
     * it is the only method here that adds, so the list holds at most one entry.
     */
    private static final List<OnDataListCallBack<InspectionData>> onDataListCallBacks;
    /**
     * One worker thread, so the jobs queued by getRecords, getRecordById, deleteById,
     * updateByLocalId and insertAsync run one at a time in the order submitted. A delete queued
     * before a reload finishes before that reload reads the table.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every Runnable posted here, and the callbacks it invokes, runs
     * on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Running sum, in milliseconds, of the time spent in syncWithServer calls during this process.
     * In this class it is read only by the timing log line.
     */
    static long totalTime = 0;
    static long totalCount = 0;

    // to initialize db
    static {
        // Runs once, when the class is first used, so BaseApplication.applicationContext has to be
        // set before any method here is called.
        databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
        onDataListCallBacks = new ArrayList<>();
    }

    /**
     * Replaces whatever listener was registered. Clearing first means only the most recently set
     * listener receives the results that notifyCallbacks delivers.
     */
    public static void setProviderCallBack(OnDataListCallBack<InspectionData> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes by equals(). If a different listener has been set since then, this call leaves the
     * list unchanged.
     */
    public static void removeProviderCallBack(OnDataListCallBack onInspectionDataCallBack) {
        onDataListCallBacks.remove(onInspectionDataCallBack);
    }

    /**
     * Delivers a result list and its total to every registered listener. Its only callers are
     * Runnables posted to the main handler, so listeners run on the main thread.
     */
    private static void notifyCallbacks(List<InspectionData> data, int totalRecords) {
        for (OnDataListCallBack<InspectionData> callback : onDataListCallBacks) {
            callback.onItemListLoad(data, totalRecords);
        }
    }

    /**
     * Creates a placeholder row that holds only the vehicle, the owner, the user, the status and
     * the timestamp; cloud_id and every content column are left unset. Returns the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public static long insert(long vehicleId, long userId, long ownerUserId, long lastUpdatedTime, FileStatus fileStatus) {

        long id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        // Starts the row's attempt counter at zero, as the other insert paths in this class do.
        values.put("sync_attempt_count", 0);

        id = db.insert("inspection", null, values);

        return id;
    }

    /**
     * Inserts a locally created inspection with its full content but no cloud_id. Until a cloud id
     * is written (by the update overload that takes both localId and cloudId), the row is reached
     * by its _id. inspection_date is stored as "MMM dd, yyyy, hh:mm:ss a" text and the added and
     * updated dates as text with a zone offset. getInspections parses them back with the same
     * patterns, so changing a pattern on one side needs the same change on the other.
     */
    public static long insert(long vehicleId, long userId, long ownerUserId, InspectionData inspectionData, long lastUpdatedTime,
                              FileStatus fileStatus, InspectionStatus inspectionStatus) {

        long id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("form_name", inspectionData.getFormName());
        values.put("additional_data", inspectionData.getAddinationalData());
        values.put("form_template_id", inspectionData.getFormTemplateId());
        values.put("owner_user_id", ownerUserId);
        values.put("vehicle_id", vehicleId);
        values.put("odometer", inspectionData.getOdometer());
        // Appending "" stores the text of whatever getJsonArray returns; a null return becomes the
        // text "null". getInspections cannot parse that as an array and reads it as no sections.
        values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()) + "");
        values.put("signature", inspectionData.getSignature());
        values.put("genaral_comments", inspectionData.getGeneralComments());
        values.put("inspected_by", inspectionData.getInspectedBy());
        values.put("title", inspectionData.getTitle());
        values.put("issues", inspectionData.getIssues());
        values.put("form_attachments", inspectionData.getFormAttachments());
        values.put("file_status", fileStatus.toString());
        values.put("status", inspectionData.getStatusForArchive());
        // The Boolean goes in through ContentValues, and getInspections reads it back with
        // getInt(...) > 0, so it is stored as 1 or 0.
        values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
        values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
        values.put("last_updated_time", lastUpdatedTime);
        values.put("inspection_status", String.valueOf(inspectionStatus));
        // getInspections reads this column with new JSONArray(...). Only array-shaped text gives
        // form data on load; any other text falls into its JSONException handler and yields an
        // empty list.
        values.put("inspection_form_data", inspectionData.getInspectionJsonObject() + "");
        // Set to empty text wherever this class writes it. The custom field list is kept in the
        // separate custom_fields column, which only insertAndUpdate and updateByLocalId fill from
        // the model.
        values.put("custom_fields_data", "");
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));
        values.put("sync_attempt_count", 0);

        id = db.insert("inspection", null, values);
        return id;
    }

    /**
     * Stores only identifiers, status and timestamp next to a known cloud id; the content columns
     * stay unset until an update or a bulk write fills them. insertAsync calls this and returns
     * the new row id inside a bare InspectionData. The parameter order here is userId then
     * ownerUserId, the reverse of insertAsync's own parameters.
     */
    public static long insert(long cloudId, long vehicleId, long userId, long ownerUserId, long lastUpdatedTime, FileStatus fileStatus) {

        long id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();

        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("user_id", userId);
        values.put("owner_user_id", ownerUserId);
        values.put("last_updated_time", lastUpdatedTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("sync_attempt_count", 0);

        id = db.insert("inspection", null, values);
        return id;
    }

    /**
     * Writes the same content as the full insert without a cloud id, and also records the cloud_id
     * of an inspection the server already holds. Neither full insert writes table_header or
     * attachments, so those stay unset until an update path writes them, and getInspections
     * returns empty lists for them.
     */
    public static long insert(long cloudId, long vehicleId, long userId, long ownerUserId, InspectionData inspectionData, long lastUpdatedTime,
                              FileStatus fileStatus, InspectionStatus inspectionStatus) {

        long id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();

        values.put("cloud_id", cloudId);

        values.put("vehicle_id", vehicleId);
        values.put("user_id", userId);
        values.put("owner_user_id", ownerUserId);
        values.put("odometer", inspectionData.getOdometer());
        values.put("issues", inspectionData.getIssues());
        values.put("title", inspectionData.getTitle());
        values.put("form_template_id", inspectionData.getFormTemplateId());
        values.put("form_name", inspectionData.getFormName());
        values.put("form_attachments", inspectionData.getFormAttachments());
        values.put("additional_data", inspectionData.getAddinationalData());
        values.put("inspected_by", inspectionData.getInspectedBy());
        values.put("genaral_comments", inspectionData.getGeneralComments());
        values.put("signature", inspectionData.getSignature());
        values.put("status", inspectionData.getStatusForArchive());
        values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
        values.put("last_updated_time", lastUpdatedTime);
        values.put("inspection_form_data", inspectionData.getInspectionJsonObject() + "");
        values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()) + "");
        values.put("sync_attempt_count", 0);
        values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
        values.put("file_status", String.valueOf(fileStatus));
        values.put("inspection_status", String.valueOf(inspectionStatus));
        values.put("custom_fields_data", "");
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));


        id = db.insert("inspection", null, values);
        return id;
    }

    /**
     * Applies a batch of server records to existing rows in one transaction and returns how many
     * records matched at least one row. Nothing is inserted. A record is skipped, and not counted,
     * when its row is missing, is marked DELETED locally, or carries a newer last_updated_time
     * than the server copy (the second branch of the match is the exception, below). If any record
     * throws, for example because its updated date is null, setTransactionSuccessful is never
     * reached and the whole batch rolls back.
     */
    public static int syncWithServer(List<InspectionData> inspectionDataList, long userId, FileStatus fileStatus) {

        // Logs the batch size under the same "Time Diff" label that the timing line below uses.
        Logger.d(TAG, "Time Diff " + inspectionDataList.size());
        long startTime = System.currentTimeMillis();
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        int totalAffectedRecord = 0;
        db.beginTransaction();
        try {
            for (InspectionData data : inspectionDataList) {
                // Server update time in epoch milliseconds. It is stored as the new
                // last_updated_time and also bounds the match, so a row that was changed locally
                // after the server edit keeps its local content.
                long updatedTime = data.getUpdatedDate().getTime();
                int affectedRecord;
                final ContentValues values;
                values = new ContentValues();
                values.put("cloud_id", data.getCloudId());
                values.put("status", data.getStatusForArchive());
                values.put("user_id", userId);
                values.put("vehicle_id", data.getVehicleId());
                // Each nested list is serialized to JSON text with its model's getJsonArray; the
                // matching parser for every one of these columns is in getInspections.
                values.put("attachments", Attachment.getJsonArray(data.getAttachments()).toString());
                values.put("custom_fields_data", "");
                values.put("json_data", InspectionSectionDetails.getJsonArray(data.getFormJsonData()).toString());
                values.put("inspection_status", String.valueOf(data.getInspectionStatus()));
                values.put("odometer", data.getOdometer());
                values.put("issues", data.getIssues());
                values.put("title", data.getTitle());
                values.put("form_name", data.getFormName());
                values.put("form_attachments", data.getFormAttachments());
                values.put("is_work_order_created", data.isWorkOrderCreated());
                values.put("form_template_id", data.getFormTemplateId());
                values.put("additional_data", data.getAddinationalData());
                values.put("inspected_by", data.getInspectedBy());
                values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", data.getInspectionDate()));
                values.put("inspection_form_data", InspectionFormData.getJsonArray(data.getInspectionFormData()).toString());
                values.put("table_header", InspectionTableHeader.getJsonArray(data.getTableHeader()).toString());
                values.put("genaral_comments", data.getGeneralComments());
                values.put("signature", data.getSignature());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", data.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", data.getUpdatedDate()));
                values.put("file_status", String.valueOf(fileStatus));
                values.put("last_updated_time", data.getUpdatedDate().getTime());
                values.put("sync_attempt_count", 0);

                // Matches the synced row, or a locally created row that has no cloud id yet
                String selection = "cloud_id = ? "
                        + "AND user_id = ? "
                        + "AND file_status != ? "
                        + "AND last_updated_time <= ? "
                        + "OR (cloud_id = ? "
                        + "AND _id = ? )";

                // The arguments follow the placeholders in order: cloud id, user, the excluded
                // DELETED status, the time bound, then the literal -1 and the local row id. In
                // SQL, AND binds tighter than OR, so the clause reads (cloud_id AND user_id AND
                // status AND time) OR (cloud_id = -1 AND _id), and the second branch ignores user,
                // status and time. For example, a record with cloud id 42, local id 7 and time
                // 1000 matches a row with cloud_id 42 and last_updated_time 900, or row 7 whose
                // cloud_id is still -1.
                String[] selectionArgs = {String.valueOf(data.getCloudId()),
                        String.valueOf(userId),
                        FileStatus.DELETED.name(),
                        String.valueOf(updatedTime),
                        "-1",
                        String.valueOf(data.getLocalId())
                };

                affectedRecord = db.update("inspection", values, selection, selectionArgs);

                // Counts records, not rows. A record that matches both its synced row and a -1 row
                // still adds one.
                if (affectedRecord > 0) {
                    totalAffectedRecord++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Elapsed time for this batch. It is added to the static total, and both are logged in
        // seconds.
        long timeDiff = System.currentTimeMillis() - startTime;
        totalTime += timeDiff;
        Logger.d(TAG, "Time Diff " + (timeDiff / 1000F) + " " + inspectionDataList.size() + " Total Time: " + (totalTime / 1000F));

        return totalAffectedRecord;
    }

    /**
     * Rewrites the content columns of every row that carries this cloud id, with no user or
     * vehicle filter, and returns the number of rows changed. The dates go into form_added_date
     * and form_updated_date as Date.toString() text, not into the added_date and updated_date
     * columns that getInspections reads. As a result, the dates getInspections returns are not
     * changed by this call.
     */
    public static int update(long cloudId, InspectionData inspectionData, long lastUpdatedTime, FileStatus fileStatus, InspectionStatus inspectionStatus) {

        int id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();

        values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()).toString());
        values.put("form_added_date", String.valueOf(inspectionData.getAddedDate()));
        values.put("form_updated_date", String.valueOf(inspectionData.getUpdatedDate()));
        values.put("attachments", Attachment.getJsonArray(inspectionData.getAttachments()).toString());
        values.put("custom_fields_data", "");

        values.put("sync_attempt_count", 0);
        values.put("last_updated_time", lastUpdatedTime);
        values.put("status", inspectionData.getStatusForArchive());
        values.put("file_status", String.valueOf(fileStatus));

        values.put("inspection_status", String.valueOf(inspectionData.getInspectionStatus()));

        values.put("odometer", inspectionData.getOdometer());
        values.put("issues", inspectionData.getIssues());
        values.put("title", inspectionData.getTitle());
        values.put("form_name", inspectionData.getFormName());
        values.put("form_template_id", inspectionData.getFormTemplateId());
        values.put("additional_data", inspectionData.getAddinationalData());
        values.put("form_attachments", inspectionData.getFormAttachments());
        values.put("is_work_order_created", inspectionData.isWorkOrderCreated());

        values.put("inspected_by", inspectionData.getInspectedBy());
        values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
        values.put("inspection_form_data", InspectionFormData.getJsonArray(inspectionData.getInspectionFormData()).toString());
        values.put("table_header", InspectionTableHeader.getJsonArray(inspectionData.getTableHeader()).toString());
        values.put("genaral_comments", inspectionData.getGeneralComments());
        values.put("signature", inspectionData.getSignature());

        values.put("status", inspectionData.getStatusForArchive());


        // The match uses cloud_id alone, so rows of other users that hold the same cloud id are
        // rewritten too.
        String selection = "cloud_id= ?";
        String[] selectionArgs = {String.valueOf(cloudId)};

        id = db.update("inspection", values, selection, selectionArgs);

        return id;
    }

    /**
     * Rewrites the content of the row with this primary key and returns the number of rows
     * changed. Unlike the other update overloads, it leaves json_data, cloud_id, form_name,
     * form_template_id and additional_data as they are, so section answers stored earlier survive
     * this call.
     */
    public static int update(long localId, long lastUpdatedTime, InspectionData inspectionData, FileStatus fileStatus, InspectionStatus inspectionStatus) {

        int id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();

        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));
        values.put("sync_attempt_count", 0);
        values.put("last_updated_time", lastUpdatedTime);
        values.put("file_status", String.valueOf(fileStatus));
        values.put("status", inspectionData.getStatusForArchive());
        values.put("attachments", Attachment.getJsonArray(inspectionData.getAttachments()).toString());
        values.put("custom_fields_data", "");
        values.put("form_attachments", inspectionData.getFormAttachments());
        values.put("inspection_status", String.valueOf(inspectionData.getInspectionStatus()));
        values.put("odometer", inspectionData.getOdometer());
        values.put("issues", inspectionData.getIssues());
        values.put("title", inspectionData.getTitle());
        values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
        values.put("inspected_by", inspectionData.getInspectedBy());
        values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
        values.put("inspection_form_data", InspectionFormData.getJsonArray(inspectionData.getInspectionFormData()).toString());
        values.put("table_header", InspectionTableHeader.getJsonArray(inspectionData.getTableHeader()).toString());
        values.put("genaral_comments", inspectionData.getGeneralComments());
        values.put("signature", inspectionData.getSignature());

        String selection = "_id= ?";
        String[] selectionArgs = {String.valueOf(localId)};

        id = db.update("inspection", values, selection, selectionArgs);

        return id;
    }

    /**
     * Writes a server id into a locally created row, found by its _id, and rewrites the row's
     * content in the same statement. After this, findByCloudId and the cloud-id filters in the
     * sync code can find the row. Returns 0 when the local id no longer exists. form_name,
     * form_template_id and additional_data are not changed here.
     */
    public static int update(long localId, long cloudId, InspectionData inspectionData, long lastUpdatedTime, FileStatus fileStatus, InspectionStatus inspectionStatus) {

        int id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues values = new ContentValues();

        values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()).toString());
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));
        values.put("attachments", Attachment.getJsonArray(inspectionData.getAttachments()).toString());
        values.put("custom_fields_data", "");
        values.put("cloud_id", cloudId);
        values.put("sync_attempt_count", 0);
        values.put("status", inspectionData.getStatusForArchive());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("file_status", String.valueOf(fileStatus));

        values.put("odometer", inspectionData.getOdometer());
        values.put("issues", inspectionData.getIssues());
        values.put("title", inspectionData.getTitle());
        values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
        values.put("form_attachments", inspectionData.getFormAttachments());

        values.put("inspected_by", inspectionData.getInspectedBy());
        values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
        values.put("inspection_form_data", InspectionFormData.getJsonArray(inspectionData.getInspectionFormData()).toString());
        values.put("table_header", InspectionTableHeader.getJsonArray(inspectionData.getTableHeader()).toString());
        values.put("genaral_comments", inspectionData.getGeneralComments());
        values.put("signature", inspectionData.getSignature());

        values.put("inspection_status", String.valueOf(inspectionData.getInspectionStatus()));


        String selection = "_id= ?";
        String[] selectionArgs = {String.valueOf(localId)};

        id = db.update("inspection", values, selection, selectionArgs);

        return id;
    }

    /**
     * Deletes every row of every user and returns how many were removed; deleteAllRow does the
     * same through the writable handle.
     */
    public static int clear() {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return db.delete("inspection", null, null);
    }

    /**
     * Looks up one row by primary key and also requires the vehicle and the user to match, so an
     * id that belongs to another vehicle or user yields null. Returns null when nothing matches;
     * otherwise it returns the last row decoded.
     */
    public static InspectionData findByLocalId(long localId, long vehicleId, long userId) {
        InspectionData data = null;

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String selection = "_id = ? AND vehicle_id = ? AND " +
                "user_id = ? ";

        String[] selectionArgs = {String.valueOf(localId), String.valueOf(vehicleId), String.valueOf(userId)};
        Cursor cursor = db.query("inspection", null, selection, selectionArgs, null, null, null);

        // On a fresh cursor, moveToNext lands on the first row; the while loop then decodes rows
        // until it passes the end, so the last matching row is the one kept.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                data = getInspections(cursor);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return data;
    }

    /**
     * Matches on cloud id and vehicle with no user or status filter, so DELETED rows and rows of
     * other users qualify. When several rows match, for example duplicates that findDuplicateRow
     * has not yet removed, the last row the cursor yields wins, and without ORDER BY that order is
     * not fixed.
     */
    public static InspectionData findByCloudId(long cloudId, long vehicleId) {
        InspectionData data = null;

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String selection = "cloud_id = ? AND vehicle_id = ?  ";

        String[] selectionArgs = {String.valueOf(cloudId), String.valueOf(vehicleId)};
        Cursor cursor = db.query("inspection", null, selection, selectionArgs, null, null, null);

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                data = getInspections(cursor);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return data;
    }

    /**
     * Decodes the cursor's current row into an InspectionData; the caller positions the cursor and
     * advances it. Scalar columns are read directly. custom_fields, attachments,
     * inspection_form_data, table_header and json_data hold JSON text that is parsed here, and a
     * malformed JSON column is logged and yields an empty or partial list instead of failing the
     * row. Every column named here must be in the query, which is why the callers pass null
     * projections. A non-empty inspection_status that is not an InspectionStatus name makes
     * valueOf throw out of this method.
     */
    private static InspectionData getInspections(Cursor cursor) {

        // findAll's null check on the result depends on this branch.
        if (cursor == null) {

            return null;
        }
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        long odometer = cursor.getLong(cursor.getColumnIndexOrThrow("odometer"));
        long issues = cursor.getLong(cursor.getColumnIndexOrThrow("issues"));
        String statusForArchive = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String formName = cursor.getString(cursor.getColumnIndexOrThrow("form_name"));
        String addinationalData = cursor.getString(cursor.getColumnIndexOrThrow("additional_data"));
        long formTemplateId = cursor.getLong(cursor.getColumnIndexOrThrow("form_template_id"));
        String inspectedBy = cursor.getString(cursor.getColumnIndexOrThrow("inspected_by"));
        String generalComments = cursor.getString(cursor.getColumnIndexOrThrow("genaral_comments"));
        String formAttachments = cursor.getString(cursor.getColumnIndexOrThrow("form_attachments"));
        boolean isWorkOrderCreated = cursor.getInt(cursor.getColumnIndexOrThrow("is_work_order_created")) > 0;
        String signature = cursor.getString(cursor.getColumnIndexOrThrow("signature"));
        // Parsed with the same pattern every writer in this class uses for inspection_date.
        Date inspectionDate = DateUtility.parseDate("MMM dd, yyyy, hh:mm:ss a", cursor.getString(cursor.getColumnIndexOrThrow("inspection_date")));
        String inspectionStatus = cursor.getString(cursor.getColumnIndexOrThrow("inspection_status"));

        String addedDateString = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDateString = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

        // Must stay in step with the "yyyy-MM-dd HH:mm:ss ZZZZ" pattern used when added_date and
        // updated_date are written.
        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDateString);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDateString);

        List<CustomField> customFieldList = new ArrayList<>();
        // Parsed as a JSON object that contains a "custom_fields" array. Text that is not an
        // object ends in the JSONException handler with an empty list, and an object without that
        // key also gives an empty list.
        String strCustomFields = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));

        if (!TextUtils.isEmpty(strCustomFields)) {
            try {
                JSONObject jsonObject = new JSONObject(strCustomFields);
                if (jsonObject.has("custom_fields")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonCustomField = jsonArray.getJSONObject(i);

                        long fieldId = jsonCustomField.optLong("field_id");
                        // A field without its own id gets a made-up one: the current time in
                        // milliseconds plus the field id. If the clock reads 5000 and field_id is
                        // 12, the id becomes 5012. The value changes on each load, so it cannot
                        // match the same field across reads.
                        long id = jsonCustomField.optLong("id", -1);
                        if (id == -1) {
                            id = DateUtility.getCurrentTimeInMillis() + fieldId;
                        }

                        // getString, unlike the opt calls, throws when the key is missing. That
                        // ends the loop through the outer catch, and the fields already added stay
                        // in the list.
                        String fieldName = jsonCustomField.getString("field_name");
                        String fieldValue = jsonCustomField.getString("field_value");
                        boolean isDefaultField = jsonCustomField.optBoolean("is_deafult");
                        boolean isMandatory = jsonCustomField.optBoolean("is_mandatory");
                        String scopeString = jsonCustomField.getString("scope");
                        String dataType = jsonCustomField.getString("data_type");
                        String listOfValues = jsonCustomField.getString("data");
                        String fileStatusString = jsonCustomField.getString("status");

                        // Unknown scope text keeps NONE, since the IllegalArgumentException is
                        // caught and only logged.
                        CustomFieldScope scope = CustomFieldScope.NONE;

                        try {
                            scope = CustomFieldScope.valueOf(scopeString);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // Unknown status text leaves the field marked DELETED. The text "1" is
                        // first mapped to SYNCED before valueOf runs.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (fileStatusString.equalsIgnoreCase("1")) {
                                fileStatusString = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(fileStatusString);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        customFieldList.add(new CustomField(id, fieldId, fieldName, fieldValue, dataType, listOfValues, isDefaultField, isMandatory, scope, fileStatus));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Attachment> attachmentList = new ArrayList<>();
        String strAttachment = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // Only null is skipped here. Empty text would throw JSONException, be logged, and give no
        // attachments as well.
        if (strAttachment != null) {
            try {
                JSONArray jsonArray = new JSONArray(strAttachment);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonAttachment = jsonArray.getJSONObject(i);
                    // -1 stands for a missing local id or attachment_id. Status text goes through
                    // FileStatus.getValueOf rather than valueOf, so no IllegalArgumentException
                    // handling is needed here.
                    long id = jsonAttachment.optLong("local_id", -1);
                    long cloudIdA = jsonAttachment.optLong("attachment_id", -1);
                    int position = jsonAttachment.optInt("position");
                    int type = jsonAttachment.optInt("type");
                    FileStatus fileStatus = FileStatus.getValueOf(jsonAttachment.optString("status"));

                    attachmentList.add(new Attachment(id, cloudIdA, position, type, fileStatus));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<InspectionFormData> inspectionFormDataList = new ArrayList<>();
        String inspectionFormDataJson = cursor.getString(cursor.getColumnIndexOrThrow("inspection_form_data"));
        if (!TextUtils.isEmpty(inspectionFormDataJson)) {
            try {
                JSONArray jsonArray = new JSONArray(inspectionFormDataJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Retrieve attributes
                    long id = jsonObject.optLong("id", -1);
                    String name = jsonObject.optString("name");
                    String value = jsonObject.optString("value");
                    String inputType = jsonObject.optString("input_type");
                    // Flags are stored as numbers: any positive value counts as true, and a
                    // missing key reads as 0, which means false.
                    boolean isEditable = jsonObject.optInt("isEditable") > 0;
                    boolean isMandatory = jsonObject.optInt("isMandatory") > 0;
                    String defaultValue = jsonObject.optString("default_value");
                    String storageLocation = jsonObject.optString("storage_location");

                    // Create InspectionFormData object and add it to inspectionFormDataList
                    InspectionFormData inspectionFormData = new InspectionFormData(id, name, value, inputType, isEditable, isMandatory, defaultValue, storageLocation);
                    inspectionFormDataList.add(inspectionFormData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<InspectionTableHeader> inspectionTableHeaderList = new ArrayList<>();
        String inspectionTableHeaderJson = cursor.getString(cursor.getColumnIndexOrThrow("table_header"));
        if (!TextUtils.isEmpty(inspectionTableHeaderJson)) {
            try {
                JSONArray jsonArray = new JSONArray(inspectionTableHeaderJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Retrieve attributes
                    String tableHeader1 = jsonObject.optString("table_header1");
                    String tableHeader2 = jsonObject.optString("table_header2");
                    String tableHeader3 = jsonObject.optString("table_header3");

                    // Create InspectionTableHeader object and add it to inspectionTableHeaderList
                    InspectionTableHeader inspectionTableHeader = new InspectionTableHeader(tableHeader1, tableHeader2, tableHeader3);
                    inspectionTableHeaderList.add(inspectionTableHeader);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<InspectionSectionDetails> inspectionPointList = new ArrayList<>();
        // Expected as an array of entries, each with a "section" object that holds section_name
        // and a PointArray list of points.
        String inspectionJsonString = cursor.getString(cursor.getColumnIndexOrThrow("json_data"));
        if (!TextUtils.isEmpty(inspectionJsonString)) {
            try {
                JSONArray fullJsonArray = new JSONArray(inspectionJsonString);

                for (int i = 0; i < fullJsonArray.length(); i++) {
                    JSONObject innerObject2 = fullJsonArray.getJSONObject(i);
                    // An entry without a "section" object throws, which stops parsing; only the
                    // sections already added are kept.
                    JSONObject section = innerObject2.getJSONObject("section");

                    String sectionName = section.optString("section_name");

                    List<InspectionPointArray> pointList = new ArrayList<>();

                    JSONArray pointArray = section.optJSONArray("PointArray");
                    for (int j = 0; j < pointArray.length(); j++) {
                        JSONObject point = pointArray.getJSONObject(j);

                        // Retrieve attributes
                        String name = point.optString("name", "");
                        // The point's value argument comes from the minimum_selection_count key
                        // and costmp from proper_working_order; the constructor's argument order
                        // decides how InspectionPointArray uses each one.
                        String value = point.optString("minimum_selection_count", "");
                        String costmp = point.optString("proper_working_order", "");
                        String comments = point.optString("comments", "");
                        String comments_mandatory_on_no = point.optString("comments_mandatory_on_no", "");
                        String comments_mandatory_on_na = point.optString("comments_mandatory_on_na", "");
                        String type = point.optString("type", "");
                        String commentsType = point.optString("comments_type", "");


                        List<InspectionFieldTypeOptions> fieldTypeOptionsList = new ArrayList<>();
                        // Options are read only when the key is present. Option names use
                        // getString, so an option without a name throws and ends the parsing of
                        // all remaining sections.
                        if (point.has("field_type_options")) {
                            JSONArray fieldTypeOptionsArray = point.optJSONArray("field_type_options");
                            for (int k = 0; k < fieldTypeOptionsArray.length(); k++) {
                                JSONObject option = fieldTypeOptionsArray.getJSONObject(k);
                                // Retrieve attributes for each option
                                String optionName = option.getString("name");
                                boolean commentsMandatory = option.optBoolean("comments_mandatory");
                                boolean imageMandatory = option.optBoolean("image_mandatory");
                                boolean isSelected = option.optBoolean("is_selected");
                                boolean is_for_issues = option.optBoolean("is_for_issues");

                                // Add the option to the list
                                fieldTypeOptionsList.add(new InspectionFieldTypeOptions(optionName, commentsMandatory, imageMandatory, isSelected, is_for_issues));
                            }
                        }

                        // Both branches build the same point; a point without an attachments key
                        // gets an empty attachment list.
                        List<Attachment> attachments = new ArrayList<>();
                        if (point.has("attachments")) {
                            JSONArray fieldAttachments = point.optJSONArray("attachments");
                            for (int k = 0; k < fieldAttachments.length(); k++) {
                                JSONObject jsonAttachment = fieldAttachments.getJSONObject(k);
                                long id = jsonAttachment.optLong("local_id", -1);
                                long cloudIdA = jsonAttachment.optLong("attachment_id", -1);
                                int position = jsonAttachment.optInt("position");
                                int typeA = jsonAttachment.optInt("type");
                                FileStatus fileStatus = FileStatus.getValueOf(jsonAttachment.optString("status"));

                                attachments.add(new Attachment(id, cloudIdA, position, typeA, fileStatus));
                            }
                            pointList.add(new InspectionPointArray(value, name, comments, type, commentsType, costmp, comments_mandatory_on_no, comments_mandatory_on_na, fieldTypeOptionsList, attachments));
                        } else {
                            pointList.add(new InspectionPointArray(value, name, comments, type, commentsType, costmp, comments_mandatory_on_no, comments_mandatory_on_na, fieldTypeOptionsList, attachments));
                        }

                    }

                    InspectionSectionDetails sectionDetails = new InspectionSectionDetails(sectionName, pointList);
                    inspectionPointList.add(sectionDetails);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty inspection_status, as left by the placeholder inserts that never set it,
        // decodes to NONE. Any other text must be an exact InspectionStatus name.
        InspectionStatus status = InspectionStatus.NONE;
        if (TextUtils.isEmpty(inspectionStatus)) {
            status = InspectionStatus.NONE;
        } else {
            status = InspectionStatus.valueOf(inspectionStatus);
        }

        InspectionData data = new InspectionData(localId, cloudId, vehicleId, userId, odometer, issues, title, inspectedBy,
                inspectionPointList, inspectionTableHeaderList, inspectionFormDataList, attachmentList, customFieldList, inspectionDate, addedDate, updatedDate, status,
                generalComments, signature, formAttachments, addinationalData, formTemplateId, formName, isWorkOrderCreated);
        // The archive status read from the status column is not a constructor argument, so it is
        // set after construction.
        data.setStatusForArchive(statusForArchive);
        return data;

    }

    /**
     * Loads every visible inspection for one vehicle and user, where visible means file_status
     * SYNCED or NOT_SYNCED; placeholder, TEMP_CREATED and DELETED rows are left out. With search
     * text, the filter is a substring LIKE over the raw inspection_form_data JSON, so a term can
     * also match JSON keys and syntax, not only field values. Any % or _ in the search text acts
     * as a LIKE wildcard.
     */
    public static List<InspectionData> findAll(long vehicleId, long userId, SortingType sortingType, String searchText) {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        List<InspectionData> inspectionDataList = new ArrayList<>();

        String[] selectionArgs;
        String selection;

        if (TextUtils.isEmpty(searchText)) {
            selectionArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
            selection = "vehicle_id = ? AND user_id = ? AND " +
                    "(" + "file_status = ? " + "OR " +
                    "file_status = ? " + ")";
        } else {
            selectionArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "%" + searchText + "%"};
            selection = "vehicle_id = ? AND user_id = ? AND " +
                    "(" + "file_status = ? " + "OR " +
                    "file_status = ? " + ") AND " +
                    "(" + "inspection_form_data LIKE ? " + ")";
        }

        Cursor cursor = db.query("inspection", null, selection, selectionArgs, null, null, null);
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            InspectionData data = getInspections(cursor);

            if (data != null) {
                inspectionDataList.add(data);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return inspectionDataList;
    }

    /**
     * Builds the list of rows that still need syncing for a user: every row except TEMP_CREATED,
     * DELETED and SYNCED, highest cloud_id first. EMPTY rows become tasks that carry no
     * InspectionData, only ids and extra params; all other rows carry their decoded record. Any
     * exception while scanning is logged, and the tasks collected so far are returned.
     */
    public static List<SyncTask> findSyncableTask(long userId) {

        List<SyncTask> syncTaskList = new ArrayList<>();

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        db.beginTransaction();
        try {
            String[] selection = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("inspection");
            Cursor cursor = null;
            try {

                cursor = qb.query(db, null, "user_id = ? AND file_status != ? " +
                                "AND file_status != ? " +
                                "AND file_status != ? ",
                        selection,
                        null,
                        null,
                        "cloud_id DESC");

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String fileStatusString = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUpdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus fileStatus = FileStatus.getValueOf(fileStatusString);

                        // LinkedHashMap keeps vehicle_id ahead of last_updated_time whenever the
                        // task's params are iterated.
                        Map<String, String> extraParams = new LinkedHashMap<>();
                        extraParams.put("vehicle_id", String.valueOf(vehicleId));
                        extraParams.put("last_updated_time", String.valueOf(lastUpdatedTime));

                        SyncTask task = null;
                        if (fileStatus != FileStatus.EMPTY) {
                            InspectionData data = getInspections(cursor);
                            task = new SyncTask(localId, cloudId, data, extraParams, RecordType.INSPECTION);
                        } else {
                            task = new SyncTask(localId, cloudId, null, extraParams, RecordType.INSPECTION);
                        }

                        // The limit is read from the session for every row. If the text is not a
                        // number, parseInt throws, and the catch below returns the tasks collected
                        // so far.
                        int numberOfThread = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());

                        // The size check runs before add, so up to numberOfThread + 1 tasks come
                        // back. With a limit of 3, sizes 0 to 3 each pass, giving four tasks, and
                        // the check breaks at size 4. A negative limit breaks at once with no
                        // tasks.
                        if (syncTaskList.size() > numberOfThread) {
                            break;
                        }
                        syncTaskList.add(task);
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
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return syncTaskList;
    }

  /**
   * Summarizes each of the user's rows except TEMP_CREATED and NOT_SYNCED as a map of
   * inspection_id (the cloud id), vehicle_id, last_update_time and status, with keys in that
   * order. The key last_update_time differs from the column name last_updated_time, so consumers
   * must read the map key. SYNCED, DELETED and EMPTY rows are all included.
   */
  public static List<Map<String, Object>> findRecordsUpdatedData (long userId) {

        List<Map<String, Object>> recordData = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();


        String[] columns = {
                "cloud_id",
                "vehicle_id",
                "last_updated_time",
                "file_status"
        };
        String selection = "user_id = ? AND " +
                "file_status != ? " +
                "AND " + "file_status != ? ";

        String[] selectionArgs = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};

        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("inspection");

        Cursor cursor = sqLiteQueryBuilder.query(db, columns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));

                Map<String, Object> map = new LinkedHashMap<>();
                map.put("inspection_id", cloudId);
                map.put("vehicle_id", vehicleId);
                map.put("last_update_time", lastUpdatedTime);
                map.put("status", status);
                recordData.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return recordData;
    }

    /**
     * Deletes every row whose cloud_id is in the array, for all users, binding each id as an
     * argument. Utility.generatePlaceholder must produce exactly cloudIds.length placeholders so
     * they line up with the bound ids.
     */
    public static int delete(String[] cloudIds) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String where = "cloud_id" +
                " IN (" + Utility.generatePlaceholder(cloudIds.length) + ")";

        return db.delete("inspection",
                where,
                cloudIds);
    }

    /**
     * Sets file_status for the listed cloud ids across all users but leaves EMPTY rows as they
     * are. The EMPTY name is written into the SQL as a quoted literal, while the ids are bound.
     * Returns the number of rows changed; sync_attempt_count and last_updated_time are not
     * touched.
     */
    public static int updateStatusByCloudIds(String[] cloudId, FileStatus fileStatus) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());

        String selection = "cloud_id" +
                " IN (" + Utility.generatePlaceholder(cloudId.length) + ")" +
                " AND file_status != '" + FileStatus.EMPTY + "'";

        return db.update("inspection",
                values,
                selection,
                cloudId);
    }

    /**
     * Only inserts. For each record it checks whether a row with that cloud id and user already
     * exists, and if none does, adds a row with the ids, the given status and the timestamp.
     * Existing rows are left as they are, and the return value counts only the new rows. One
     * transaction covers the whole batch, so a failure rolls back every insert.
     */
    public static int insertAndUpdateWithEmptyData(List<InspectionData> inspectionDataList, long userId, FileStatus fileStatus, long lastUpdatedTime) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        int totalInsertOrUpdatedRows = 0;
        db.beginTransaction();
        try {
            for (InspectionData inspectionData : inspectionDataList) {
                boolean isExist;
                ContentValues values = new ContentValues();
                values.put("cloud_id", inspectionData.getCloudId());
                values.put("vehicle_id", inspectionData.getVehicleId());
                values.put("user_id", userId);
                values.put("owner_user_id", inspectionData.getOwnerUserId());
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                String[] selectionArgs = {String.valueOf(inspectionData.getCloudId()), String.valueOf(userId)};
                Cursor cursor = db.query("inspection",
                        new String[]{"cloud_id"},
                        "cloud_id = ? AND user_id = ? ",
                        selectionArgs,
                        null,
                        null,
                        null);

                // A row with the same cloud id and user in any file_status, DELETED included,
                // counts as existing.
                isExist = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;

                if (!isExist) {
                    long id = db.insert("inspection", null, values);
                    if (id > 0) {
                        totalInsertOrUpdatedRows++;
                    }
                }
                // Closed inside the loop so the batch does not keep one open cursor per record
                // until the transaction ends.
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return totalInsertOrUpdatedRows;
    }

    /**
     * Bulk-inserts one placeholder row per record with a single precompiled statement, clearing
     * its bindings after each execute. Unlike insertAndUpdateWithEmptyData, it does not look for
     * existing rows first. The method returns 0 no matter how many rows were inserted.
     */
    public static int insertNewlyEmptyRow(List<InspectionData> inspectionDataList, long userId, FileStatus fileStatus, long lastUpdatedTime) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        final String sql = "INSERT INTO inspection" +
                " (" +
                "cloud_id, " +
                "user_id, " +
                " owner_user_id, " +
                "vehicle_id, " +
                "file_status, " +
                " last_updated_time, " +
                "sync_attempt_count" +
                ") VALUES (?,?,?,?,?,?,?)";

        try {

            // Turns off SQLite's wait for data to reach disk so the batch runs faster; the finally
            // block sets NORMAL again. While the setting is OFF, a power loss can lose or damage
            // recently committed data.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(sql);
            for (InspectionData inspectionData : inspectionDataList) {
                stmt.bindLong(1, inspectionData.getCloudId());
                stmt.bindLong(2, userId);
                stmt.bindLong(3, inspectionData.getOwnerUserId());
                stmt.bindLong(4, inspectionData.getVehicleId());
                stmt.bindString(5, fileStatus.name());
                stmt.bindLong(6, lastUpdatedTime);
                stmt.bindLong(7, 0);

                stmt.executeInsert();

                // Clearing between rows stops a value from one record carrying over to the next.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();

        } finally {
            // Ends the transaction first, committing only if setTransactionSuccessful ran, then
            // restores locking and NORMAL sync mode even after a failed insert.
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
        return 0;
    }

    /**
     * Counts the rows that findAll returns without a search term, using the same vehicle, user and
     * SYNCED/NOT_SYNCED filter. getRecords reports this number as the total even when a search
     * narrows the list. The count stays 0 when nothing matches, because moveToFirst fails.
     */
    public static int totalNonNullRecord(long vehicleId, long userId) {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String columns[] = {"_id"};
        String[] selectionArgs = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        int count = 0;
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("inspection");
        Cursor cursor = sqLiteQueryBuilder.query(db,
                columns,
                "vehicle_id = ? AND user_id = ? AND " +
                        "(" + "file_status = ? " + "OR " +
                        "file_status = ? " + ")",
                selectionArgs,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();

        return count;
    }

    /**
     * Returns up to 1000 _id values of surplus rows. Rows with a cloud_id other than -1 are
     * grouped by cloud_id, user_id and file_status; in each group the row with the smallest rowid
     * is kept and all others are listed. For example, three rows for cloud id 42, user 5 and
     * SYNCED, with rowids 10, 11 and 14, yield 11 and 14. Rows with the same cloud id but
     * different statuses fall into separate groups and are not listed as each other's duplicates.
     */
    public static String[] findDuplicateRow() {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        Cursor cursor = null;
        List<String> duplicateRows = new ArrayList<>();

        try {

            // Every row except the first one of each (cloud_id, user_id, file_status) group
            String query = "SELECT _id FROM inspection WHERE " +
                    "cloud_id != -1 AND " +
                    "rowid NOT IN ( " +
                    " SELECT MIN(rowid) " +
                    "  FROM inspection" +
                    "   WHERE cloud_id != -1 " +
                    "  GROUP BY cloud_id, user_id, " +
                    "file_status) LIMIT 1000";

            cursor = db.rawQuery(query, null);

            // The LIMIT caps one pass. getRecords calls this before each list load, so a larger
            // backlog shrinks over successive loads.
            while (cursor.moveToNext()) {
                duplicateRows.add(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return duplicateRows.toArray(new String[0]);
    }

    /**
     * Loads the list for a vehicle on the worker thread. It counts the visible rows, deletes
     * duplicate rows, reads the visible rows, and then posts the list and the count to the
     * registered listeners on the main thread. The count is taken before duplicates are deleted,
     * so when visible duplicates existed, the reported total can be larger than the list for that
     * load.
     */
    public static void getRecords(long vehicleId, long ownerId, long userId, SortingType sortingType, String searchText) {

        executors.execute(new Runnable() {
            @Override
            public void run() {

                int totalRecord = InspectionProvider.totalNonNullRecord(vehicleId, userId);
                String[] rowIds = InspectionProvider.findDuplicateRow();
                // Skipped when nothing was found, so no delete runs with an empty id list.
                if (rowIds.length > 0) {

                    InspectionProvider.deleteRowInspections(rowIds);
                }
                List<InspectionData> inspectionDataList = InspectionProvider.findAll(vehicleId, userId, sortingType, searchText);

                DataContainer<InspectionData> dataContainer = new DataContainer<>(inspectionDataList, totalRecord);
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InspectionProvider.notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Loads one inspection on the worker thread and passes its own custom fields, together with
     * the vehicle and owner definitions from CustomFieldProvider, to
     * CustomField.addDefaultCustomField. It then posts a one-element list, or an empty list when
     * the row is gone, to the registered listeners. The total passed is -1, which the
     * single-record and insert results use in place of a count.
     */
    public static void getRecordById(long localId, long vehicleId, long ownerId, long userId) {

        executors.execute(new Runnable() {
            @Override
            public void run() {

                List<InspectionData> inspectionDataList = new ArrayList<>();

                InspectionData inspectionData = InspectionProvider.findByLocalId(localId, vehicleId, userId);
                if (inspectionData != null) {

                    List<CustomField> customFieldList = CustomFieldProvider.findAll(vehicleId, ownerId, RecordType.INSPECTION);
                    CustomField.addDefaultCustomField(inspectionData.getCustomFields(), customFieldList);
                    inspectionDataList.add(inspectionData);
                }

                DataContainer<InspectionData> dataContainer = new DataContainer<>(inspectionDataList, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InspectionProvider.notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                    }
                });
            }
        });
    }

    //Class InspectionData = models
    public static int insertAndUpdate(List<InspectionData> inspectionDataList, long userId, FileStatus fileStatus) {

        // Upserts a batch in one transaction. Each record first updates the row with its cloud id
        // and user whose last_updated_time is strictly older than the record's updated date. If
        // nothing changed, it inserts only when no row with that cloud id and user exists at all.
        // For example, a row at 900 and a record at 1000 give an update and count +1; a row at
        // 1000 and a record at 1000 give no update, the row exists, and the count stays the same.
        // The bound is strict here, while syncWithServer also accepts equal times.
        int totalInsertOrUpdatedRows = 0;
        long id;
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            for (InspectionData inspectionData : inspectionDataList) {
                boolean isExist = false;
                ContentValues values = new ContentValues();
                values.put("custom_fields_data", "");
                values.put("cloud_id", inspectionData.getCloudId());
                values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate()));
                values.put("user_id", userId);
                values.put("additional_data", inspectionData.getAddinationalData());
                values.put("form_name", inspectionData.getFormName());
                values.put("form_template_id", inspectionData.getFormTemplateId());
                values.put("status", inspectionData.getStatusForArchive());
                values.put("inspection_form_data", inspectionData.getInspectionJsonObject() + "");
                values.put("inspection_status", String.valueOf(inspectionData.getInspectionStatus()));
                values.put("attachments", Attachment.getJsonArray(inspectionData.getAttachments()).toString());
                values.put("custom_fields", CustomField.getJsonArray(inspectionData.getCustomFields()).toString());
                values.put("custom_fields_data", "");
                // This put replaces the getInspectionJsonObject text set a few lines above,
                // because ContentValues keeps the last value per key, so the column receives the
                // array form that getInspections parses.
                values.put("inspection_form_data", InspectionFormData.getJsonArray(inspectionData.getInspectionFormData()).toString());
                values.put("table_header", InspectionTableHeader.getJsonArray(inspectionData.getTableHeader()).toString());
                values.put("vehicle_id", inspectionData.getVehicleId());
                values.put("odometer", inspectionData.getOdometer());
                values.put("signature", inspectionData.getSignature());
                values.put("genaral_comments", inspectionData.getGeneralComments());
                values.put("inspected_by", inspectionData.getInspectedBy());
                values.put("title", inspectionData.getTitle());
                values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
                values.put("issues", inspectionData.getIssues());
                values.put("form_attachments", inspectionData.getFormAttachments());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));
                values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()) + "");

                // The record's update time is both the stored timestamp and the freshness bound. A
                // null updated date throws here and rolls back the whole batch.
                long lastUpdatedTime = inspectionData.getUpdatedDate().getTime();
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                String selection = "cloud_id = ? AND " +
                        "user_id = ? AND " +
                        "last_updated_time < ? ";

                String[] selectionArgs = {String.valueOf(inspectionData.getCloudId()),
                        String.valueOf(userId),
                        String.valueOf(lastUpdatedTime)};

                int affectedRecords = db.update("inspection", values, selection, selectionArgs);

                if (affectedRecords == 0) {

                    // isExist queries again without the time bound, so a local row that is newer
                    // or equally new counts as present and blocks a second insert.
                    isExist = isExist(String.valueOf(inspectionData.getCloudId()), userId);
                    // An id of 0 means the row exists and was skipped; -1 from a failed insert is
                    // not counted either, because only ids above zero add to the total.
                    id = isExist ? 0 : db.insert("inspection", null, values);
                    if (id > 0) {
                        totalInsertOrUpdatedRows++;
                    }
                } else {
                    totalInsertOrUpdatedRows++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return totalInsertOrUpdatedRows;
    }

    /**
     * Checks for any row with this cloud id and user, whatever its file_status, reading at most
     * one row.
     */
    private static boolean isExist(String inspectionId, long userId) {

        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String[] columns = {"cloud_id"};

        String selection = "cloud_id =? AND user_id = ?";
        String[] selection_args = {inspectionId, String.valueOf(userId)};
        String limit = "1";
        Cursor cursor = db.query("inspection",
                columns,
                selection,
                selection_args,
                null,
                null,
                null,
                limit);

        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Deletes on the worker thread and tells the callback on the main thread whether at least one
     * row was removed. The callback is called without a null check, so it must not be null.
     */
    public static void deleteById(long localId, long userId, OnRecordDeleteCallback onRecordDeleteCallback) {

        executors.execute(new Runnable() {
            @Override
            public void run() {

                boolean isSuccess = InspectionProvider.deleteById(localId, userId) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordDeleteCallback.onResult(isSuccess);
                    }
                });
            }
        });
    }

    /**
     * Removes the row outright instead of marking it DELETED. Because of the user_id condition, a
     * local id that belongs to another user removes nothing and returns 0.
     */
    public static int deleteById(long localId, long userId) {
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String selection = "_id = ? AND " +
                "user_id = ? ";
        String[] selectionArgs = {String.valueOf(localId), String.valueOf(userId)};

        return db.delete("inspection",
                selection,
                selectionArgs);
    }

    /**
     * Runs the synchronous update below on the worker thread and passes the number of affected
     * rows to the callback on the main thread.
     */
    public static void updateByLocalId(long userId, InspectionData fillUp, FileStatus fileStatus, long lastUpdateTime, OnRecordUpdateCallback onRecordUpdateCallback) {

        executors.execute(new Runnable() {
            @Override
            public void run() {

                int affectedRecords = InspectionProvider.updateByLocalId(userId, fillUp, fileStatus, lastUpdateTime);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(affectedRecords);
                    }
                });
            }
        });

    }

    /**
     * Overwrites the row identified by the record's own local id and the user, including cloud_id
     * and vehicle_id taken from the model, so the model must carry the current values of those.
     * Returns the number of rows changed.
     */
    public static int updateByLocalId(long userId, InspectionData inspectionData, FileStatus fileStatus, long lastUpdatedTime) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        int totalAffectedRows = 0;

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("custom_fields_data", "");

            // Formatted with Locale.US. The other writers call the overload without a locale, and
            // getInspections parses with that overload, so both must produce the same month names
            // for this value to read back.
            values.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate(), Locale.US));
            values.put("user_id", userId);
            values.put("cloud_id", inspectionData.getCloudId());
            values.put("additional_data", inspectionData.getAddinationalData());
            values.put("form_name", inspectionData.getFormName());
            values.put("form_template_id", inspectionData.getFormTemplateId());
            values.put("status", inspectionData.getStatusForArchive());
            values.put("inspection_form_data", inspectionData.getInspectionJsonObject() + "");
            values.put("inspection_status", String.valueOf(inspectionData.getInspectionStatus()));
            values.put("attachments", Attachment.getJsonArray(inspectionData.getAttachments()).toString());
            values.put("custom_fields", CustomField.getJsonArray(inspectionData.getCustomFields()).toString());
            values.put("custom_fields_data", "");
            // Replaces the value put from getInspectionJsonObject above, as in insertAndUpdate.
            values.put("inspection_form_data", InspectionFormData.getJsonArray(inspectionData.getInspectionFormData()).toString());
            values.put("table_header", InspectionTableHeader.getJsonArray(inspectionData.getTableHeader()).toString());
            values.put("vehicle_id", inspectionData.getVehicleId());
            values.put("is_work_order_created", inspectionData.isWorkOrderCreated());
            values.put("form_attachments", inspectionData.getFormAttachments());
            values.put("odometer", inspectionData.getOdometer());
            values.put("signature", inspectionData.getSignature());
            values.put("genaral_comments", inspectionData.getGeneralComments());
            values.put("inspected_by", inspectionData.getInspectedBy());
            values.put("title", inspectionData.getTitle());
            values.put("issues", inspectionData.getIssues());
            values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getAddedDate()));
            values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", inspectionData.getUpdatedDate()));
            values.put("json_data", InspectionSectionDetails.getJsonArray(inspectionData.getFormJsonData()) + "");

            values.put("file_status", fileStatus.name());
            values.put("last_updated_time", lastUpdatedTime);
            values.put("sync_attempt_count", 0);
            String selection = "_id = ? AND " +
                    "user_id = ? ";

            String selectionArgs[] = {String.valueOf(inspectionData.getLocalId()), String.valueOf(userId)};
            totalAffectedRows = db.update("inspection", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return totalAffectedRows;
    }

    /**
     * Passes a null callback, so the result goes to the registered listeners.
     */
    public static void insertAsync(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime) {

        insertAsync(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdateTime, null);
    }

    /**
     * Inserts a placeholder row with the given cloud id on the worker thread, then posts a
     * one-element list holding a minimal InspectionData with the new local id and the current time
     * as its inspection date. If the insert fails, the local id is -1 and is still posted. A
     * non-null callback receives the result instead of the registered listeners, never both.
     */
    public static void insertAsync(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime, OnDataListCallBack<InspectionData> callBack) {

        executors.execute(new Runnable() {
            @Override
            public void run() {

                List<InspectionData> inspectionDataList = new ArrayList<>();
                // Arguments are reordered to match the insert overload's userId-then-ownerUserId
                // order.
                long id = InspectionProvider.insert(cloudId, vehicleId, userId, ownerUserId, lastUpdateTime, fileStatus);

                InspectionData inspectionData = new InspectionData(vehicleId, ownerUserId);
                inspectionData.setLocalId(id);
                inspectionData.setInspectionDate(Calendar.getInstance().getTime());

                inspectionDataList.add(inspectionData);

                DataContainer<InspectionData> dataContainer = new DataContainer<>(inspectionDataList, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onItemListLoad(dataContainer.getItems(), dataContainer.getTotalValidItems());
                        } else {
                            InspectionProvider.notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes every inspection of the listed vehicles, for all users, and returns the number of
     * rows removed.
     */
    public static int deleteRow(String[] vehicleIds) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String selectionArray = "vehicle_id" +
                " IN (" + Utility.generatePlaceholder(vehicleIds.length) + ")";

        return db.delete("inspection", selectionArray, vehicleIds);
    }

    /**
     * Deletes rows by primary key; getRecords passes it the ids found by findDuplicateRow.
     */
    public static int deleteRowInspections(String[] rowIds) {

        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String selectionArray = "_id" +
                " IN (" + Utility.generatePlaceholder(rowIds.length) + ")";

        return db.delete("inspection", selectionArray, rowIds);
    }

    /**
     * Empties the table for all users and returns the number of rows removed.
     */
    public static int deleteAllRow() {
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("inspection", null, null);
    }

    /**
     * Counts only rows whose file_status is EMPTY, across all users, by fetching the matching rows
     * and taking the cursor size.
     */
    public static int countOfNotSync() {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String columns[] = {"file_status"};
        String selection = "file_status = ?  ";
        String[] selectionArgs = {String.valueOf(FileStatus.EMPTY)};
        int count = 0;
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("inspection");
        Cursor cursor = sqLiteQueryBuilder.query(db,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();

        return count;
    }

    /**
     * Counts every row of every user and status by loading them with SELECT * and reading the
     * cursor size.
     */
    public static int getInspectionBoxCount() {

        int countToReturn = 0;
        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery("SELECT  * FROM inspection", null);
        countToReturn = cursor.getCount();
        return countToReturn;
    }

    /**
     * Counts SYNCED rows across all users and vehicles.
     */
    public static int getCurrentInspectionCount() {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String selectQuery = "SELECT * FROM inspection WHERE "
                + "file_status = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{FileStatus.SYNCED.name()});
        return cursor.getCount();
    }

    /**
     * Applies server records of the newmodelsinspection model to existing rows with one compiled
     * UPDATE reused for each record, inside one transaction. It then sends every record's
     * attachment cloud ids to ImageProvider.insertBulk as NOT_SYNCED. The WHERE clause has the
     * same shape as in syncWithServer: the user's non-DELETED row with that cloud id and
     * last_updated_time at or below the record's time, or the row whose _id is the local id while
     * its cloud_id is still -1. The return value counts records processed, including records whose
     * update matched no row.
     */
    public static int updateBulk(List<com.DalveFen.Screens.newmodelsinspection.InspectionData> safeRecord, long userId, FileStatus syncType, Gson gson) {

        // Collects attachment cloud ids from every record in the batch, including records whose
        // update matched no row.
        List<Long> cloudIds = new ArrayList<>();
        int totalAffected = 0;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final String insertQuery = "Update  inspection" +
                " set  " +
                "status=?, " +
                "is_work_order_created=?, " +
                "cloud_id=?, " +
                "user_id=?, " +
                "owner_user_id=?, " +
                "vehicle_id=?, " +
                "attachments=?, " +
                "custom_fields_data=?, " +
                "json_data=?, " +
                "inspection_status=?, " +
                "odometer=?," +
                "issues=?, " +
                "title=?, " +
                "form_name=?, " +
                "form_attachments=?, " +
                "form_template_id=?, " +
                "additional_data=?, " +
                "inspected_by=?, " +
                "inspection_date=?, " +
                "inspection_form_data=?, " +
                "table_header=?, " +
                "genaral_comments=?, " +
                "signature=?," +
                "added_date=?, " +
                "updated_date=?, " +
                "file_status=?, " +
                "last_updated_time=?, " +
                "sync_attempt_count=?," +
                "custom_fields=? " +
                "where cloud_id = ? " +
                "AND user_id = ? " +
                "AND file_status != ? " +
                "AND last_updated_time <= ? " +
                "OR (cloud_id = ? " +
                "AND _id = ? ) ";

        try {
            // Uses the same fast-write setup and restore pattern as insertNewlyEmptyRow.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(insertQuery);
            for (com.DalveFen.Screens.newmodelsinspection.InspectionData inspectionData : safeRecord) {

                for (Attachment a : inspectionData.getAttachments()) {
                    cloudIds.add(a.getCloudId());
                }

                // Bind positions 1 to 29 follow the SET list in order and 30 to 35 the WHERE list,
                // so adding a column means shifting every later index.
                stmt.bindString(1, inspectionData.getArchiveStatus());
                stmt.bindLong(2, inspectionData.isWorkOrderCreated() ? 1 : 0);
                stmt.bindLong(3, inspectionData.getCloudId());
                stmt.bindLong(4, userId);
                stmt.bindLong(5, inspectionData.getOwnerUserId());
                stmt.bindLong(6, inspectionData.getVehicleId());
                stmt.bindString(7, gson.toJson(inspectionData.getAttachments()));
                stmt.bindString(8, "");
                // The server's JSON strings are stored as received, so getInspections parses
                // json_data and inspection_form_data in whatever form they arrive.
                stmt.bindString(9, inspectionData.getInspectionJsonData().getInspectionResult());
                stmt.bindString(10, String.valueOf(inspectionData.getInspectionStatus()));
                // Bound as a double here, while the ContentValues paths store a long.
                // getInspections reads the value back with getLong, which drops any fraction.
                stmt.bindDouble(11, inspectionData.getOdometer());
                stmt.bindString(12, String.valueOf(inspectionData.getIssues()));
                stmt.bindString(13, inspectionData.getTitle());
                stmt.bindString(14, inspectionData.getFormName());
                stmt.bindString(15, gson.toJson(inspectionData.getInspectionJsonData().getFormAttachments()));
                stmt.bindString(16, String.valueOf(inspectionData.getFormTemplateId()));
                stmt.bindString(17, inspectionData.getAdditionalData());
                stmt.bindString(18, inspectionData.getInspectedBy());
                stmt.bindString(19, DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a"
                        , inspectionData.getInspectionDate()));
                stmt.bindString(20, inspectionData.getInspectionJsonData().getInspectionFormData());
                // Empty text, which getInspections turns into an empty table-header list.
                stmt.bindString(21, "");
                stmt.bindString(22, inspectionData.getInspectionJsonData().getGeneralComments());
                stmt.bindString(23, inspectionData.getInspectionJsonData().getSignature());
                stmt.bindString(24, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ"
                        , inspectionData.getAddedDate()));
                stmt.bindString(25, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ"
                        , inspectionData.getUpdatedDate()));
                stmt.bindString(26, String.valueOf(syncType));
                long lastUpdatedTime = inspectionData.getUpdatedDate().getTime();
                stmt.bindLong(27, lastUpdatedTime);
                stmt.bindLong(28, 0);
                // custom_fields is stored empty, so getInspections returns no custom fields for
                // these rows.
                stmt.bindString(29, "");

                stmt.bindLong(30, inspectionData.getCloudId());
                stmt.bindLong(31, userId);
                stmt.bindString(32, FileStatus.DELETED.name());
                stmt.bindLong(33, lastUpdatedTime);
                stmt.bindString(34, "-1");
                stmt.bindString(35, String.valueOf(inspectionData.getLocalId()));

                stmt.executeInsert();

                stmt.clearBindings();
                totalAffected++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
        // Reached only when the batch finished without throwing, after the transaction has ended
        // and the sync mode is restored. It receives the same database handle.
        ImageProvider.insertBulk(cloudIds.toArray(new Long[cloudIds.size()]), userId, "", FileStatus.NOT_SYNCED, 0, db);
        return totalAffected;
    }

    /**
     * Inserts a full row for each server record with one compiled INSERT on the caller's database
     * handle, without checking for existing rows, then passes the attachment cloud ids to
     * ImageProvider.insertBulk. The column order in the SQL fixes bind indexes 1 to 29.
     * table_header and custom_fields are stored empty, and status takes the record's archive
     * status. Unlike updateBulk, it returns nothing.
     */
    public static void insertBulk(List<com.DalveFen.Screens.newmodelsinspection.InspectionData> inspectionList, long userId, FileStatus syncType, Gson gson, SQLiteDatabase db) {
        List<Long> cloudIds = new ArrayList<>();
        final String sql = "INSERT INTO inspection" +
                " (" +
                "cloud_id, " +
                "user_id, " +
                "owner_user_id, " +
                "vehicle_id, " +
                "attachments, " +
                "custom_fields_data, " +
                "json_data, " +
                "inspection_status, " +
                "odometer," +
                "issues, " +
                "title, " +
                "form_name, " +
                "form_attachments, " +
                "form_template_id, " +
                "additional_data, " +
                "inspected_by, " +
                "inspection_date, " +
                "inspection_form_data, " +
                "table_header, " +
                "genaral_comments, " +
                "signature," +
                "added_date, " +
                "updated_date, " +
                "file_status, " +
                "last_updated_time, " +
                "sync_attempt_count," +
                "custom_fields," +
                "is_work_order_created," +
                "status" +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try {
            // Changes the sync mode on the caller's handle for the batch. The finally block sets
            // it to NORMAL, not to whatever value it had before.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(sql);
            for (com.DalveFen.Screens.newmodelsinspection.InspectionData inspectionData : inspectionList) {
                for (Attachment a : inspectionData.getAttachments()) {
                    cloudIds.add(a.getCloudId());
                }
                stmt.bindLong(1, inspectionData.getCloudId());
                stmt.bindLong(2, userId);
                stmt.bindLong(3, inspectionData.getOwnerUserId());
                stmt.bindLong(4, inspectionData.getVehicleId());
                stmt.bindString(5, gson.toJson(inspectionData.getAttachments()));
                stmt.bindString(6, "");
                stmt.bindString(7, inspectionData.getInspectionJsonData().getInspectionResult());
                stmt.bindString(8, String.valueOf(inspectionData.getInspectionStatus()));
                stmt.bindDouble(9, inspectionData.getOdometer());
                stmt.bindString(10, String.valueOf(inspectionData.getIssues()));
                stmt.bindString(11, inspectionData.getTitle());
                stmt.bindString(12, inspectionData.getFormName());
                stmt.bindString(13, gson.toJson(inspectionData.getInspectionJsonData().getFormAttachments()));
                stmt.bindString(14, String.valueOf(inspectionData.getFormTemplateId()));
                stmt.bindString(15, inspectionData.getAdditionalData());
                stmt.bindString(16, inspectionData.getInspectedBy());
                stmt.bindString(17, DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a"
                        , inspectionData.getInspectionDate()));
                stmt.bindString(18, inspectionData.getInspectionJsonData().getInspectionFormData());
                stmt.bindString(19, "");
                stmt.bindString(20, inspectionData.getInspectionJsonData().getGeneralComments());
                stmt.bindString(21, inspectionData.getInspectionJsonData().getSignature());
                stmt.bindString(22, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ"
                        , inspectionData.getAddedDate()));
                stmt.bindString(23, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ"
                        , inspectionData.getUpdatedDate()));
                stmt.bindString(24, String.valueOf(syncType));
                long lastUpdatedTime = inspectionData.getUpdatedDate().getTime();
                stmt.bindLong(25, lastUpdatedTime);
                stmt.bindLong(26, 0);
                stmt.bindString(27, "");
                stmt.bindLong(28, inspectionData.isWorkOrderCreated() ? 1 : 0);
                stmt.bindString(29, inspectionData.getArchiveStatus());

                stmt.executeInsert();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
        // Runs only when the insert batch finished without throwing, and uses the same handle the
        // caller passed in.
        ImageProvider.insertBulk(cloudIds.toArray(new Long[cloudIds.size()]), userId, "", FileStatus.NOT_SYNCED, 0, db);
    }

    /**
     * Returns the newest updated_date for a vehicle and user as epoch milliseconds, skipping
     * TEMP_CREATED rows, or 0 when there is none. "limit 1" is appended to the ORDER BY argument
     * so only one row is fetched. The sort compares the stored "yyyy-MM-dd HH:mm:ss ZZZZ" text, so
     * it follows time order only when the rows share the same zone offset.
     */
    public static long getLatestDate(long vehicleId, long userId) {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        Cursor cursor = db.query("inspection",
                null,
                "vehicle_id = ? " + " And user_id = ? AND file_status != ?",
                new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED)},
                null,
                null,
                "updated_date DESC limit 1");
        Date date = null;

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String dateString = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                date = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", dateString);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return date == null ? 0 : date.getTime();
    }

    /**
     * Lists the cloud_id of every row in the table for all users, including -1 for rows without a
     * server id and any duplicates.
     */
    public static List<Long> getInspectionIds() {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String selectQuery = "SELECT cloud_id FROM inspection";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<Long> list = new ArrayList<>();
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                list.add(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
                cursor.moveToNext();
            }
        }
        return list;
    }

    /**
     * Returns the _id of the last visible (SYNCED or NOT_SYNCED) row the cursor yields for the
     * vehicle and user, or 0 when there is none. Without ORDER BY, which row comes last is
     * whatever SQLite returns.
     */
    public static long getLocalId(long vehicleId, long userId) {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String columns[] = {"_id"};

        String[] selectionArgs = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        long id = 0;
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("inspection");
        Cursor cursor = sqLiteQueryBuilder.query(db,
                columns,
                "vehicle_id = ? AND user_id = ? AND " +
                        "(" + "file_status = ? " + "OR " +
                        "file_status = ? " + ")",
                selectionArgs,
                null,
                null,
                null,
                null);

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return id;
    }

    /**
     * Works like getLocalId but is limited to one cloud id, so it maps a server id to its visible
     * local row; it returns 0 when no visible row matches.
     */
    public static long getLocalIdByDashBoard(long cloudId, long vehicleId, long userId) {

        final SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String columns[] = {"_id"};
        String[] selectionArgs = {String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        long id = 0;
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("inspection");
        Cursor cursor = sqLiteQueryBuilder.query(db,
                columns,
                "cloud_id = ? AND vehicle_id = ? AND user_id = ? AND " +
                        "(" + "file_status = ? " + "OR " +
                        "file_status = ? " + ")",
                selectionArgs,
                null,
                null,
                null,
                null);

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return id;
    }
}
