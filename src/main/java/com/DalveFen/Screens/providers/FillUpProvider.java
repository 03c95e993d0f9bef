/*
 * Stores and reads fuel fill-up records in the SQLite table "fill_up", where each row has a local
 * _id and a cloud_id and is scoped to a user_id. Write paths flatten a FillUp into columns: the
 * advance detail becomes a JSON object, attachments a JSON array, custom fields a JSON object,
 * dates formatted text, and meta_data a space-joined string that text search reads; getFillUp
 * reverses this for reads. The async methods run the synchronous ones on one shared single-thread
 * executor and post the result to the main thread, either to a given callback or to the listener
 * registered through setProviderCallBack. The file_status column controls visibility and sync:
 * list and count queries show only SYNCED or NOT_SYNCED rows, and the server-sync writes compare
 * last_updated_time before they overwrite a row.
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
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.AdvanceDetail;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Folder;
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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the helper, executor, handler and listener list below are shared by
 * all callers in the process.
 */
public class FillUpProvider {

    /**
     * Resolved once when the class is loaded, so BaseApplication.applicationContext must already
     * be set before the first call into this class.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * A single worker thread runs the queued tasks one at a time in submission order, so a
     * getRecords queued after an insertAsync sees the inserted row.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so each posted result runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Listeners for results posted by the async loaders that receive no explicit callback; the
     * list is read only inside runnables posted to the main thread.
     */
    private static final List<OnDataListCallBack<FillUp>> onDataListCallBacks = new ArrayList<>();


    /**
     * Clears the list before adding, so at most one listener is registered after this call and it
     * replaces whichever one was there.
     */
    public static void setProviderCallBack(OnDataListCallBack<FillUp> callBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(callBack);
    }

    /**
     * Removes by equals; passing a callback that is not registered leaves the list unchanged.
     */
    public static void removeProviderCallBack(OnDataListCallBack callBack) {
        onDataListCallBacks.remove(callBack);
    }

    /**
     * Called only from runnables posted through handler, so delivery always happens on the main
     * thread.
     */
    private static void notifyCallbacks(List<FillUp> value, int totalValidItems) {
        for (OnDataListCallBack<FillUp> callBack : onDataListCallBacks) {
            callBack.onItemListLoad(value, totalValidItems);
        }
    }

    /**
     * Inserts a stub row that holds only ids and status, leaving every content column to its table
     * default and cloud_id unset; returns the new _id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(long vehicleId, long userId, long ownerId, long lastSynced, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastSynced);
        values.put("sync_attempt_count", 0);

        long id = db.insert("fill_up", null, values);

        return id;
    }


    /**
     * Writes a complete row from item, but the userId argument replaces any user on the item;
     * returns the new _id or -1.
     */
    public static long insert(long userId, FillUp item, FileStatus fileStatus, long lastSynced) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // The same three serializations appear in every full write path, and getFillUp parses them
        // back, so a change to one format must be made in all of them.
        String advanceDetail = item.getAdvanceDetail().getJsonObject().toString();
        String importantInformation = Attachment.getJsonArray(item.getAttachments()).toString();
        String extraInformation = CustomField.getJsonObject(item.getCustomFields()).toString();

        // Search text for findAll: fields joined by single spaces with numbers in Java string
        // form, e.g. title "Trip" and odometer 1200.0 start the text with "Trip 1200.0 ". The
        // fill-up type is appended through string concatenation here, while the fill_up_type
        // column takes getValue().
        String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                + item.getCustomFieldValues() + " " + item.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", item.getCloudId());
        values.put("vehicle_id", item.getVehicleId());
        values.put("owner_user_id", item.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", item.getTitle());
        values.put("odometer", item.getOdometer());
        values.put("last_odometer", item.getLastOdometer());
        values.put("volume", item.getVolume());
        values.put("rate", item.getRate());
        values.put("total_cost", item.getTotalCost());
        values.put("trip", item.getTrip());
        values.put("economy", item.getEconomy());
        // The column stores getValue(), and getFillUp turns it back through FillUpType.getValueOf.
        values.put("fill_up_type", item.getFillUpType().getValue());
        values.put("advance_detail", advanceDetail);
        values.put("attachments", importantInformation);
        values.put("custom_fields", extraInformation);
        values.put("notes", item.getNotes());
        // Dates are stored as text in the pattern "yyyy-MM-dd HH:mm:ss ZZZZ"; getFillUp and
        // getLatestDate parse with the same pattern, so the two must stay identical.
        values.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
        values.put("meta_data", metaData);

        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastSynced);
        // Each full write resets sync_attempt_count to 0.
        values.put("sync_attempt_count", 0);

        long id = db.insert("fill_up", null, values);

        return id;
    }

    /**
     * for sync data
     *
     * @param cloudId     cloudId
     * @param vehicleId   vehicle id
     * @param userId      user id
     * @param ownerUserId owner user id
     * @param fileStatus  fileStatus
     * @return row id
     */
    public static long insert(long cloudId, long vehicleId, long userId, long ownerUserId, FileStatus fileStatus, long lastSynced) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Unlike the first stub overload, this one stores cloud_id, so later cloud-id lookups such
        // as updateByCloudId and syncWithServer can find the row.
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastSynced);
        values.put("sync_attempt_count", 0);

        long id = db.insert("fill_up", null, values);

        return id;
    }

    /**
     * Inserts a stub row for each item whose (cloud_id, user_id) pair is not yet in the table and
     * leaves existing rows untouched; returns how many stubs were inserted, which is 0 for an
     * empty list.
     */
    public static int insertAndUpdateWithEmptyData(List<FillUp> preparedData, long userId, FileStatus fileStatus, long lastSynced) {
        int totalAffectedRows = 0;

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // One transaction for the whole batch: if anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every insert made so far.
        db.beginTransaction();

        try {
            for (FillUp item : preparedData) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                values.put("user_id", userId);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastSynced);
                values.put("sync_attempt_count", 0);

                String selection = "cloud_id = ? AND user_id = ? ";
                String[] selectionArgs = { String.valueOf(item.getCloudId()), String.valueOf(userId) };
                String[] projection = { "cloud_id" };
                // Only cloud_id is projected because the query serves as an existence check.
                Cursor cursor = db.query("fill_up", projection, selection, selectionArgs, null, null, null);
                long newRowId = 0;
                // For example, cloud_id 42 for user 7 already present makes exists true, so no
                // insert happens and newRowId stays 0.
                boolean exists = (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0);
                if (!exists)
                    newRowId = db.insert("fill_up", null, values);

                // newRowId stays 0 for skipped items, and insert returns -1 on failure, so only
                // rows that were really inserted are counted.
                if (newRowId > 0) {
                    totalAffectedRows++;
                }

                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return totalAffectedRows;
    }

    /**
     * use in adding data in bulk
     *
     * @param preparedData preparedData
     * @param userId       user id
     * @return affected row counts
     */
    public static int syncWithServer(List<FillUp> preparedData, long userId, FileStatus fileStatus) {
        // Only updates rows and never inserts; the return value counts items that changed at least
        // one row.
        int totalAffectedRows = 0;

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        db.beginTransaction();

        try {
            for (FillUp item : preparedData) {
                // The server's updated date in milliseconds serves both as the new
                // last_updated_time and as the threshold in the WHERE clause below.
                long syncData = item.getUpdatedDate().getTime();
                String advanceDetail = item.getAdvanceDetail().getJsonObject().toString();
                String importantInformation = Attachment.getJsonArray(item.getAttachments()).toString();
                String extraInformation = CustomField.getJsonObject(item.getCustomFields()).toString();

                String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                        + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                        + item.getCustomFieldValues() + " " + item.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", item.getTitle());
                values.put("odometer", item.getOdometer());
                values.put("last_odometer", item.getLastOdometer());
                values.put("volume", item.getVolume());
                values.put("rate", item.getRate());
                values.put("total_cost", item.getTotalCost());
                values.put("trip", item.getTrip());
                values.put("economy", item.getEconomy());
                values.put("fill_up_type", item.getFillUpType().getValue());
                values.put("advance_detail", advanceDetail);
                values.put("attachments", importantInformation);
                values.put("custom_fields", extraInformation);
                values.put("notes", item.getNotes());
                values.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
                values.put("meta_data", metaData);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", syncData);
                values.put("sync_attempt_count", 0);

                // AND binds tighter than OR in SQLite, so this reads as (same cloud_id and user,
                // not DELETED locally, stored last_updated_time <= server time) OR (cloud_id = -1
                // AND _id = item id). For example, a stored time of 1000 with server time 1500 is
                // overwritten, while a stored 2000 is kept. The second branch matches a row still
                // holding cloud_id -1 through its local _id.
                int affectedRows = db.update("fill_up", values,
                        "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )",
                        new String[] { String.valueOf(item.getCloudId()), String.valueOf(userId), FileStatus.DELETED.name(),
                                String.valueOf(syncData), "-1", String.valueOf(item.getId())});


                // Adds 1 per item however many rows matched, so two matching rows still count
                // once.
                totalAffectedRows += affectedRows > 0 ? 1 : 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return totalAffectedRows;
    }

    /**
     * The string where acts as the user id: it is written into user_id and also used as the second
     * WHERE argument. There is no transaction, and the method returns the number of rows updated.
     */
    public static int updateByCloudId(String where, FillUp item, FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        int affectedRows = 0;

        String advanceDetail = item.getAdvanceDetail().getJsonObject().toString();
        String importantInformation = Attachment.getJsonArray(item.getAttachments()).toString();
        String extraInformation = CustomField.getJsonObject(item.getCustomFields()).toString();

        String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                + item.getCustomFieldValues() + " " + item.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", item.getCloudId());
        values.put("vehicle_id", item.getVehicleId());
        values.put("owner_user_id", item.getOwnerUserId());
        values.put("user_id", where);
        values.put("title", item.getTitle());
        values.put("odometer", item.getOdometer());
        values.put("last_odometer", item.getLastOdometer());
        values.put("volume", item.getVolume());
        values.put("rate", item.getRate());
        values.put("total_cost", item.getTotalCost());
        values.put("trip", item.getTrip());
        values.put("economy", item.getEconomy());
        values.put("fill_up_type", item.getFillUpType().getValue());
        values.put("advance_detail", advanceDetail);
        values.put("attachments", importantInformation);
        values.put("custom_fields", extraInformation);
        values.put("notes", item.getNotes());
        values.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
        values.put("meta_data", metaData);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);

        // Matches on the item's cloud_id together with the user, so a row that has no cloud_id yet
        // is not reached by this method.
        affectedRows = db.update("fill_up", values, "cloud_id = ? AND user_id = ? ",
                new String[] { String.valueOf(item.getCloudId()), String.valueOf(where) });

        return affectedRows;
    }

    /**
     * Overwrites every content column of the row whose _id and user_id match; returns the number
     * of rows updated, 0 when no row matches.
     */
    public static int updateByLocalId(long userId, FillUp item, FileStatus fileStatus, long lastSynced) {
        int affectedRows = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();

        try {
            String advanceDetail = item.getAdvanceDetail().getJsonObject().toString();
            String importantInformation = Attachment.getJsonArray(item.getAttachments()).toString();
            String extraInformation = CustomField.getJsonObject(item.getCustomFields()).toString();

            String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                    + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                    + item.getCustomFieldValues() + " " + item.getNotes();

            ContentValues values = new ContentValues();
            values.put("cloud_id", item.getCloudId());
            values.put("vehicle_id", item.getVehicleId());
            values.put("owner_user_id", item.getOwnerUserId());
            values.put("user_id", userId);
            values.put("title", item.getTitle());
            values.put("odometer", item.getOdometer());
            values.put("last_odometer", item.getLastOdometer());
            values.put("volume", item.getVolume());
            values.put("rate", item.getRate());
            values.put("total_cost", item.getTotalCost());
            values.put("trip", item.getTrip());
            values.put("economy", item.getEconomy());
            values.put("fill_up_type", item.getFillUpType().getValue());
            values.put("advance_detail", advanceDetail);
            values.put("attachments", importantInformation);
            values.put("custom_fields", extraInformation);
            values.put("notes", item.getNotes());
            values.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
            values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
            values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
            values.put("meta_data", metaData);
            values.put("file_status", fileStatus.name());
            values.put("last_updated_time", lastSynced);
            values.put("sync_attempt_count", 0);

            affectedRows = db.update("fill_up", values, "_id = ? AND user_id = ? ",
                    new String[] { String.valueOf(item.getId()), String.valueOf(userId) });

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return affectedRows;
    }

    /**
     * Runs the synchronous updateByLocalId on the worker thread and hands the row count to
     * onRecordUpdateCallback on the main thread; the callback must be non-null because it is
     * called without a check.
     */
    public static void updateByLocalId(long userId, final FillUp item, FileStatus fileStatus, long lastSynced, final OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final int total = FillUpProvider.updateByLocalId(userId, item, fileStatus, lastSynced);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(total);
                    }
                });
            }
        });
    }

    /**
     * The id argument is matched against cloud_id, not _id; only file_status changes and the
     * attempt count is reset, while last_updated_time keeps its value.
     */
    public static int update(long id, long userId, FileStatus fileStatus) {
        int affectedRows = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());
        values.put("sync_attempt_count", 0);

        affectedRows = db.update("fill_up", values, "cloud_id = ? AND user_id = ? ",
                new String[] { String.valueOf(id), String.valueOf(userId) });

        return affectedRows;
    }

    /**
     * Sets the status on rows with any of the given cloud ids for every user, but skips rows whose
     * status is EMPTY. Because the array also serves as the bind arguments, the placeholder count
     * must equal cloudId.length.
     */
    public static int updateStatusByCloudIds(String[] cloudId, FileStatus fileStatus) {
        int affectedRows = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues values = new ContentValues();

        values.put("file_status", fileStatus.name());
        affectedRows = db.update("fill_up", values, "cloud_id IN (" + Utility.generatePlaceholder(cloudId.length) + ")" + " AND "
                + "file_status != '" + FileStatus.EMPTY + "'", cloudId);

        return affectedRows;
    }

    /**
     * Parameters as named: where is the row _id and whereArgs is the user id. Returns null when no
     * row matches, and if several rows match, the last one read is returned.
     */
    public static FillUp findByLocalId(long where, long vehicleId, long whereArgs) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        FillUp item = null;

        Cursor cursor = db.query("fill_up", null, "_id = ? AND vehicle_id = ? AND user_id = ? ",
                new String[] { String.valueOf(where), String.valueOf(vehicleId), String.valueOf(whereArgs) }, null, null, null);

        // On a fresh cursor moveToNext moves to the first row, so it acts here like moveToFirst.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                item = getFillUp(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return item;
    }

    /**
     * Builds one map per row for the user, including DELETED and EMPTY rows but excluding
     * TEMP_CREATED and NOT_SYNCED ones. Column names are renamed to the keys fill_up_id,
     * vehicle_id, last_update_time and status, and LinkedHashMap keeps that insertion order.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] projection = {
                "cloud_id",
                "vehicle_id",
                "last_updated_time",
                "file_status"
        };

        String selection = "user_id = ? AND file_status != ? AND file_status != ? ";
        // String.valueOf on an enum gives toString(), which equals name() unless the enum
        // overrides it; stored statuses are written with name(), so the filter relies on the two
        // matching.
        String[] selectionArgs = { String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED) };
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("fill_up");
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                // localId holds the vehicle_id column.
                long localId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long syncData = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String fileStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));

                Map<String, Object> map = new LinkedHashMap<>();
                map.put("fill_up_id", cloudId);
                map.put("vehicle_id", localId);
                map.put("last_update_time", syncData);

                map.put("status", fileStatus);

                list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();


        return list;
    }

    /**
     * Collects the user's rows still waiting for sync, which are those not TEMP_CREATED, DELETED
     * or SYNCED, newest cloud_id first, as FUEL SyncTasks. The batch is capped by the session's
     * thread count; the transaction wraps reads only.
     */
    public static List<SyncTask> findSyncableTask(long userId) {
        List<SyncTask> categories = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        db.beginTransaction();

        try {
            String selection = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
            String[] selectionArgs = {
                    String.valueOf(userId),
                    String.valueOf(FileStatus.TEMP_CREATED),
                    String.valueOf(FileStatus.DELETED),
                    String.valueOf(FileStatus.SYNCED),
            };

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("fill_up");
            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(
                        db,
                        null, // Columns to return
                        selection, // Columns for the WHERE clause
                        selectionArgs, // Values for the WHERE clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        "cloud_id DESC"
                );

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        long refId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long recordId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastSynced = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus fileStatus = FileStatus.getValueOf(status);

                        Map<String, String> details = new LinkedHashMap<>();
                        details.put("vehicle_id", String.valueOf(vehicleId));
                        details.put("last_updated_time", String.valueOf(lastSynced));

                        SyncTask item;

                        // EMPTY rows are stubs from the id-only inserts and have no content
                        // columns, so the task carries null data and only its ids and details.
                        if (fileStatus != FileStatus.EMPTY) {
                            FillUp data = getFillUp(cursor);
                            item = new SyncTask(refId, recordId, data, details, RecordType.FUEL);
                        } else {
                            item = new SyncTask(refId, recordId, null, details, RecordType.FUEL);
                        }
                        // Read again for every row. A non-numeric value makes parseInt throw
                        // NumberFormatException, which the catch below handles, and the method
                        // then returns the tasks gathered so far.
                        String rawNumberOfThread = SessionManager.getInstance().getNumberOfThread();
                        int numberOfThread = Integer.parseInt(rawNumberOfThread);

                        // The check runs before adding, so with numberOfThread 3 items are added
                        // at sizes 0, 1, 2 and 3 and the loop stops at size 4, giving
                        // numberOfThread + 1 tasks.
                        if (categories.size() > numberOfThread)
                            break;

                        categories.add(item);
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

        return categories;
    }

    /**
     * Returns the vehicle's visible rows (SYNCED or NOT_SYNCED) for the user, ordered by
     * getSortingType. A non-empty searchText is matched as a substring against title, odometer,
     * meta_data and fill_up_date; "12" would match odometer 1200.0 or a date in December. A % or _
     * in searchText acts as a LIKE wildcard.
     */
    public static List<FillUp> findAll(long localId, long userId, SortingType sortingType, String searchText) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        List<FillUp> items = new ArrayList<>();

        String selection;

        String[] selectionArgs;

        if (TextUtils.isEmpty(searchText)) {
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
            selectionArgs = new String[] { String.valueOf(localId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED),
                    String.valueOf(FileStatus.NOT_SYNCED) };
        } else {
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? ) AND (title LIKE ? OR "
                    + "odometer LIKE ?  OR meta_data LIKE ?  OR "
                    + "fill_up_date LIKE ? )";
            selectionArgs = new String[] { String.valueOf(localId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED),
                    String.valueOf(FileStatus.NOT_SYNCED), "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%" };
        }

        // A null order string leaves the order to SQLite.
        Cursor cursor = db.query("fill_up", null, selection, selectionArgs, null, null, getSortingType(sortingType));

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                FillUp item = getFillUp(cursor);

                // getFillUp returns null only for a null cursor, so with an open cursor every row
                // is added.
                if (item != null)
                    items.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return items;
    }

    /**
     * Maps a SortingType to an ORDER BY clause, and DATE_EXPIRE_DESC shares DATE_DESC's clause.
     * Values not listed give null, which means no ordering; a null sortingType throws
     * NullPointerException at the switch. Dates sort as text, so their order follows time only
     * among dates written with the same zone suffix.
     */
    private static String getSortingType(SortingType sortingType) {
        String type = null;

        switch (sortingType) {
            case TITLE_ASC:
                type = "title COLLATE NOCASE ASC";
                break;
            case TITLE_DESC:
                type = "title COLLATE NOCASE DESC";
                break;
            case DATE_ASC:
                type = "fill_up_date ASC";
                break;
            case DATE_DESC:
            case DATE_EXPIRE_DESC:
                type = "fill_up_date DESC";
                break;
            case COST_ASC:
                type = "total_cost ASC";
                break;
            case COST_DESC:
                type = "total_cost DESC";
                break;
            case ODOMETER_ASC:
                type = "odometer ASC";
                break;
            case ODOMETER_DESC:
                type = "odometer DESC";
                break;
            default:
                type = null;
        }

        return type;
    }

    /**
     * Removes rows having any of the given cloud ids, for every user and status; returns the count
     * removed.
     */
    public static int delete(String[] cloudIds) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        return db.delete("fill_up", "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ")", cloudIds);
    }

    /**
     * Deletes only the given user's rows with this cloud_id; returns the count removed.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        return db.delete("fill_up", "cloud_id = ? AND user_id = ? ",
                new String[] { String.valueOf(cloudId), String.valueOf(userId) });
    }

    /**
     * Matches on the local _id together with user_id; returns the count removed.
     */
    public static int deleteById(long id, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        return db.delete("fill_up", "_id = ? AND user_id = ? ",
                new String[] { String.valueOf(id), String.valueOf(userId) });
    }

    /**
     * Reports success as true when at least one row was removed, delivered on the main thread; the
     * callback must be non-null.
     */
    public static void deleteById(final long id, final long userId, final OnRecordDeleteCallback onRecordDeleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = FillUpProvider.deleteById(id, userId) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordDeleteCallback.onResult(success);
                    }
                });
            }
        });
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it. A JSON parse error in
     * a nested column is printed, and that part is left empty or at its defaults; the row itself
     * is still returned.
     */
    private static FillUp getFillUp(Cursor cursor) {
        if (cursor == null)
            return null;

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        double odometer = cursor.getDouble(cursor.getColumnIndexOrThrow("odometer"));
        double lastOdometer = cursor.getDouble(cursor.getColumnIndexOrThrow("last_odometer"));
        double volume = cursor.getDouble(cursor.getColumnIndexOrThrow("volume"));
        double rate = cursor.getDouble(cursor.getColumnIndexOrThrow("rate"));
        double totalCost = cursor.getDouble(cursor.getColumnIndexOrThrow("total_cost"));
        double trip = cursor.getDouble(cursor.getColumnIndexOrThrow("trip"));
        double economy = cursor.getDouble(cursor.getColumnIndexOrThrow("economy"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("fill_up_type"));
        FillUpType fillUpType = FillUpType.getValueOf(type);

        AdvanceDetail advanceDetail = new AdvanceDetail();
        String ad = cursor.getString(cursor.getColumnIndexOrThrow("advance_detail"));
        if (ad != null) {
            try {
                JSONObject advanceDetailObject = new JSONObject(ad);
                // optString returns an empty string for a missing key, so absent keys leave empty
                // text rather than null.
                advanceDetail.setFuelType(advanceDetailObject.optString("fuel_type"));
                advanceDetail.setBrand(advanceDetailObject.optString("fuel_brand"));
                advanceDetail.setFillUpLocation(advanceDetailObject.optString("fill_up_location"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Attachment> attachments = new ArrayList<>();
        String im = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        if (im != null) {
            try {
                JSONArray importantJsonArray = new JSONArray(im);

                for (int i = 0; i < importantJsonArray.length(); i++) {
                    JSONObject jsonObject = importantJsonArray.getJSONObject(i);

                    // Missing ids default to -1, and the "type" key is read into the orientation
                    // argument of Attachment.
                    long localId = jsonObject.optLong("local_id", -1);
                    long imageId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    int orientation = jsonObject.optInt("type");
                    String img = jsonObject.optString("status");
                    FileStatus status = FileStatus.getValueOf(img);

                    attachments.add(new Attachment(localId, imageId, position, orientation, status));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<CustomField> customFields = new ArrayList<>();
        String ic = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        // TextUtils.isEmpty treats null and "" alike, so both give an empty custom-field list.
        if (!TextUtils.isEmpty(ic)) {
            try {
                JSONObject jsonObject = new JSONObject(ic);
                // The column must hold an object that wraps an array under "custom_fields"; any
                // other shape yields no fields.
                if (jsonObject.has("custom_fields")) {
                    JSONArray extraJsonArray = jsonObject.getJSONArray("custom_fields");

                    for (int i = 0; i < extraJsonArray.length(); i++) {
                        JSONObject jsonObject1 = extraJsonArray.getJSONObject(i);

                        // optLong returns 0 when field_id is absent. For example, with no id and
                        // field_id 7, localId becomes the current time plus 7, so the value
                        // differs each time the row is loaded.
                        long fieldId = jsonObject1.optLong("field_id");

                        long localId = jsonObject1.optLong("id", -1);

                        // no stored id: derive a temporary one from the current time
                        if (localId == -1)
                            localId = DateUtility.getCurrentTimeInMillis() + fieldId;

                        // getString throws JSONException when a key is missing; the outer catch
                        // then stops the loop, and fields parsed before that entry are kept.
                        String label = jsonObject1.getString("field_name");
                        String data = jsonObject1.getString("field_value");
                        boolean isDefault = jsonObject1.optBoolean("is_deafult");
                        boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                        String categoryValue = jsonObject1.getString("scope");
                        String type_ = jsonObject1.getString("data_type");
                        String metaData = jsonObject1.getString("data");
                        String status_ = jsonObject1.getString("status");

                        // Falls back to NONE when the stored scope is not the name of a
                        // CustomFieldScope constant.
                        CustomFieldScope scope = CustomFieldScope.NONE;
                        try {
                            scope = CustomFieldScope.valueOf(categoryValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        // Status mapping: "1" becomes SYNCED, a constant name such as "NOT_SYNCED"
                        // maps to itself, and anything else leaves DELETED.
                        FileStatus fileStatus = FileStatus.DELETED;

                        try {
                            if (status_.equalsIgnoreCase("1"))
                                status_ = FileStatus.SYNCED.name();

                            fileStatus = FileStatus.valueOf(status_);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        customFields.add(new CustomField(localId, fieldId, label, data, type_, metaData, isDefault,
                                isMandatory, scope, fileStatus));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String fillUpDate = cursor.getString(cursor.getColumnIndexOrThrow("fill_up_date"));
        String added_date = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updated_date = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
        // Parsed with the same pattern the write paths use.
        Date fillUpDate_ = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", fillUpDate);
        Date addedDate_ = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", added_date);
        Date updatedDate_ = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updated_date);

        return new FillUp(id, cloudId, vehicleId, ownerUserId, title, odometer, lastOdometer, volume, rate, totalCost, trip, economy, fillUpType,
                advanceDetail, attachments, customFields, notes, fillUpDate_, addedDate_, updatedDate_);
    }

    /**
     * Returns the highest odometer stored for the vehicle across every user and status. MAX always
     * yields exactly one row, and that row holds NULL when the vehicle has no fill-ups.
     */
    public static double getLastOdometer(long vehicleId) {
        double odometer = 0d;

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        Cursor cursor = db.rawQuery("SELECT MAX(odometer) FROM fill_up WHERE vehicle_id = '" + vehicleId + "'",
                null);

        if (cursor.moveToFirst())
            odometer = cursor.getDouble(0);

        cursor.close();

        return odometer;
    }

    /**
     * Upsert inside one transaction. Each item first tries to update the user's row with its
     * cloud_id, but only if the stored last_updated_time is strictly older. If nothing changed, it
     * inserts only when no row of any user holds that cloud_id. Returns the number of items that
     * updated or inserted.
     */
    public static int insertAndUpdate(List<FillUp> items, long userId, FileStatus fileStatus) {
        int totalAffectedCount = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            long newRowId;
            for (FillUp item : items) {
                String advanceDetail = item.getAdvanceDetail().getJsonObject().toString();
                String importantInformation = Attachment.getJsonArray(item.getAttachments()).toString();
                String extraInformation = CustomField.getJsonObject(item.getCustomFields()).toString();

                String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                        + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                        + item.getCustomFieldValues() + " " + item.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", item.getTitle());
                values.put("odometer", item.getOdometer());
                values.put("last_odometer", item.getLastOdometer());
                values.put("volume", item.getVolume());
                values.put("rate", item.getRate());
                values.put("total_cost", item.getTotalCost());
                values.put("trip", item.getTrip());
                values.put("economy", item.getEconomy());
                values.put("fill_up_type", item.getFillUpType().getValue());
                values.put("advance_detail", advanceDetail);
                values.put("attachments", importantInformation);
                values.put("custom_fields", extraInformation);
                values.put("notes", item.getNotes());
                values.put("fill_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
                values.put("meta_data", metaData);

                long syncData = item.getUpdatedDate().getTime();

                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", syncData);
                values.put("sync_attempt_count", 0);

                // Strict < here, where syncWithServer uses <=: for example, a stored 1500 against
                // an incoming 1500 updates nothing, isExist is then true, and the item adds 0; an
                // incoming 1600 updates the row and adds 1.
                int affectCount = db.update("fill_up", values,
                        "cloud_id = ? AND user_id = ? AND last_updated_time < ? ",
                        new String[] { String.valueOf(item.getCloudId()), String.valueOf(userId), String.valueOf(syncData) });

                if (affectCount == 0) {
                    // A new cloud_id is inserted; an existing one that was not updated yields 0.
                    // Insert returns -1 on failure, so that case is not counted either.
                    newRowId = isExist(String.valueOf(item.getCloudId())) ? 0 : db.insert("fill_up", null, values);
                    if (newRowId > 0)
                        affectCount = 1;
                }
                totalAffectedCount += affectCount > 0 ? 1 : 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return totalAffectedCount;
    }

    /**
     * check row exist or not in table
     *
     * @param cloudId cloudId
     * @return true or false
     */
    private static boolean isExist(String cloudId) {
        // Matches cloud_id alone, for any user, and the limit of "1" stops the read after one row.
        String[] columns = new String[] { "cloud_id"};
        String whereClause = "cloud_id =?";
        String[] whereArgs = new String[] { cloudId};

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("fill_up", columns, whereClause, whereArgs, null, null, null, "1");
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Counts rows under the same filter as findAll without a search; getRecords reports this as
     * the total. An empty result leaves count at 0.
     */
    public static int totalNonNullRecord(long localId, long userId) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] projection = {
                "_id"
        };

        String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = { String.valueOf(localId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED),
                String.valueOf(FileStatus.NOT_SYNCED) };
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("fill_up");

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null, null);

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }

        cursor.close();
        return count;
    }

    /**
     * @param cloudId     cloudId
     * @param vehicleId   vehicle Id
     * @param ownerUserId owner user id
     * @param userId      user id
     * @param fileStatus  fileStatus
     */
    public static void insertAsync(final long cloudId, final long vehicleId, final long ownerUserId, final long userId, final FileStatus fileStatus,
            final long lastSynced) {
        // A null callback makes the result go to the listener registered through
        // setProviderCallBack.
        insertAsync(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastSynced, null);
    }

    /**
     * @param cloudId     cloudId
     * @param vehicleId   vehicle Id
     * @param ownerUserId owner user id
     * @param userId      user id
     * @param fileStatus  fileStatus
     * @param callBack    callback
     */

    public static void insertAsync(final long cloudId, final long vehicleId, final long ownerUserId, final long userId, final FileStatus fileStatus,
            final long lastSynced, final OnDataListCallBack<FillUp> callBack) {
        // Inserts a stub row, then builds the matching FillUp in memory instead of reading it
        // back. It takes the new _id, the current time as fill-up date and the vehicle's highest
        // odometer as last odometer, adds custom fields from the folder chain and the vehicle
        // defaults, and delivers it as a one-item list with -1 as the total.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<FillUp> items = new ArrayList<>();
                FillUp item;

                // The argument order follows that insert overload's parameter order: cloudId,
                // vehicleId, userId, ownerUserId.
                final long id = FillUpProvider.insert(cloudId, vehicleId, userId, ownerUserId, fileStatus, lastSynced);

                item = new FillUp(vehicleId, ownerUserId);
                item.setId(id);
                item.setFillUpDate(Calendar.getInstance().getTime());
                item.setLastOdometer(getLastOdometer(vehicleId));
                Folder folder = FolderProvider.find(vehicleId);

                // A folder id of 0 skips the walk up the folder chain.
                if (folder.getFolderId() != 0)
                    recursiveCustomField(folder.getFolderId(), item, ownerUserId, folder);

                List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.FUEL);
                CustomField.addDefaultCustomField(item.getCustomFields(), customFields);

                items.add(item);
                final DataContainer<FillUp> dataValue = new DataContainer<>(items, -1);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An explicit callback takes the result; otherwise the registered listener
                        // receives it.
                        if (callBack != null)
                            callBack.onItemListLoad(dataValue.getItems(), dataValue.getTotalValidItems());
                        else
                            notifyCallbacks(dataValue.getItems(), dataValue.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Appends the FUEL custom fields of folderId whose cloud ids are not already on the item, then
     * repeats for the parent folder until the parent id is 0. Nearer folders therefore add first.
     * For example, if folder A (parent B) defines fields 1 and 2 and B defines 2 and 3, the item
     * gains 1 and 2 from A and then only 3 from B.
     */
    private static void recursiveCustomField(long folderId, FillUp item, long userId, Folder itemFolder) {

        List<CustomField> list = CustomFieldProvider.findAll(-1, userId, RecordType.FUEL, folderId);

        List<CustomField> temp = new ArrayList<>();

        for (CustomField customField : item.getCustomFields()) {
            for (CustomField tempCustomField : list) {
                if (customField.getCloudId() == tempCustomField.getCloudId())
                    temp.add(tempCustomField);
            }
        }

        // Duplicates are collected first and removed afterwards, so the list is not modified while
        // the nested loop iterates it.
        for (CustomField customField : temp) {
            list.remove(customField);
        }

        if (!list.isEmpty())
            item.getCustomFields().addAll(list);

        if (itemFolder.getParentFolderId() != 0) {
            // The parent is looked up with the session's user id, while the custom fields above
            // are found with the userId argument.
            Folder folder = FolderProvider.getFolderInformation(itemFolder.getParentFolderId(), SessionManager.getInstance().getUserId());

            recursiveCustomField(itemFolder.getParentFolderId(), item, userId, folder);
        }
    }

    /**
     * Parameters as named: where is the local _id. Loads one row, adds custom fields the way
     * insertAsync does, and posts to the registered listener; the list is empty when no row
     * matches, and -1 is the total.
     */
    public static void getRecordById(final long where, final long vehicleId, final long ownerId, final long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<FillUp> items = new ArrayList<>();
                FillUp item;
                item = FillUpProvider.findByLocalId(where, vehicleId, userId);

                Folder folder = FolderProvider.find(vehicleId);

                if (item != null && folder.getFolderId() != 0)
                    recursiveCustomField(folder.getFolderId(), item, ownerId, folder);

                if (item != null) {
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, ownerId, RecordType.FUEL);
                    CustomField.addDefaultCustomField(item.getCustomFields(), customFields);
                    items.add(item);
                }
                final DataContainer<FillUp> dataValue = new DataContainer<>(items, -1);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(dataValue.getItems(), dataValue.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Loads the full filtered and sorted list together with its visible-row total on the worker
     * thread, then hands both to the registered listener on the main thread.
     */
    public static void getRecords(final long localId, final long startIndex, final long userId, final SortingType sortingType, final String searchText) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<FillUp> items = FillUpProvider.findAll(localId, userId, sortingType, searchText);
                Logger.e("FillUpProvider", "" + items.size());
                int totalItems = FillUpProvider.totalNonNullRecord(localId, userId);

                final DataContainer<FillUp> dataValue = new DataContainer<>(items, totalItems);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(dataValue.getItems(), dataValue.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * @param vehicleId:Vehicle ID
     * @param userId:User ID
     * @return Map containing record and attachment count
     * <pre>
     *     TOTAL_RECORD_COUNT: total record count,
     *     TOTAL_ATTACHMENT_COUNT: total attachment count
     * </pre>
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        int recordCount = 0;
        int attachmentCount = 0;

        Cursor cursor = db.query("fill_up", null, "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )",
                new String[] { String.valueOf(vehicleId), String.valueOf(userId),
                String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED) }, null, null, null);
        // Each visible row adds 1 to the record count and the length of its attachments array to
        // the attachment count. A row with invalid JSON still counts as a record but adds no
        // attachments: "[]", a two-element array and an invalid string give 3 records and 2
        // attachments.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                recordCount++;
                String attachmentJson = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentJson != null) {
                    try {
                        JSONArray attachmentJsonArray = new JSONArray(attachmentJson);
                        attachmentCount += attachmentJsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("TOTAL_RECORD_COUNT", recordCount);
        counts.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return counts;
    }

    /**
     * @param ownerId: User ID
     * @return Map containing record and attachment count
     * <pre>
     *     TOTAL_RECORD_COUNT: total record count,
     *     TOTAL_ATTACHMENT_COUNT: total attachment count
     * </pre>
     */
    public static Map<String, Integer> countRecords(long ownerId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        int recordCount = 0;
        int attachmentCount = 0;
        // Counts by owner_user_id alone, so it spans every vehicle and user_id of that owner.
        Cursor cursor = db.query("fill_up", null, "owner_user_id = ? AND (file_status = ? OR file_status = ? )",
                new String[] { String.valueOf(ownerId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED) }, null,
                null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                recordCount++;
                String attachmentJson = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentJson != null) {
                    try {
                        JSONArray attachmentJsonArray = new JSONArray(attachmentJson);
                        attachmentCount += attachmentJsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("TOTAL_RECORD_COUNT", recordCount);
        counts.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return counts;
    }

    /**
     * clear data
     *
     * @return affected row count
     */
    public static int clear() {
        // Removes every row of the table for all users; returns the count removed.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("fill_up", null, null);
    }

    /**
     * delete rows by vehicle id
     *
     * @param values vehicle ids
     * @return affected row count
     */
    public static int deleteRow(String[] values) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Removes every row belonging to any listed vehicle, for all users and statuses; the
        // placeholder count must match values.length.
        return db.delete("fill_up", "vehicle_id IN (" + Utility.generatePlaceholder(values.length) + ")", values);
    }

    /**
     * Counts rows whose file_status is EMPTY, across all users.
     */
    public static int countOfNotSync() {
        int count = 0;

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] projection = {
                "file_status"
        };

        String selection = "file_status = ?  ";


        String[] selectionArgs = { String.valueOf(FileStatus.EMPTY) };

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("fill_up");
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null, null);

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }

        cursor.close();
        return count;
    }

    /**
     * Counts every row in the table, regardless of user or status.
     */
    public static int getFillUpCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String query = "SELECT  * FROM fill_up";
        Cursor cursor = db.rawQuery(query, null);
        return cursor.getCount();
    }

    /**
     * Returns the cloud_id of every row in table order, with repeats and stub values included.
     */
    public static List<Long> getFillUpIds() {
        List<Long> list = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String query = "SELECT cloud_id FROM fill_up";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));

                list.add(cloudId);
                cursor.moveToNext();
            }
        }
        return list;
    }

    /**
     * Counts SYNCED rows for all users; unlike the other filters, this one binds name() directly.
     */
    public static int getCurrentFillUpCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String query = "SELECT * FROM fill_up WHERE file_status = ?";
        Cursor cursor = db.rawQuery(query, new String[] { FileStatus.SYNCED.name() });
        return cursor.getCount();
    }

    /**
     * Writes every item with a plain INSERT on the caller's database and does no existence check
     * first. Each item's attachment cloud ids are gathered, and after the commit they are passed
     * to ImageProvider.insertBulk as NOT_SYNCED. If anything throws, the exception leaves after
     * the finally block, so the ImageProvider call does not happen.
     */
    public static void insertBulk(List<FillUp> data, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase db) {
        List<Long> cloudImagesIds = new ArrayList<>();

        try {
            // With synchronous=OFF, SQLite does not wait for the disk after writes, which speeds
            // up the batch; the finally block restores NORMAL even when an insert fails.
            // setLockingEnabled is deprecated and does nothing on newer Android releases.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            // Compiled once and rebound for each item; the 24 placeholders follow the column list
            // order, and bind indexes start at 1.
            SQLiteStatement stmt = db.compileStatement(
                    //Insert query
                    "INSERT INTO fill_up (cloud_id,vehicle_id,owner_user_id,user_id,title,odometer,last_odometer,volume,rate,total_cost,trip,"
                            + "economy,fill_up_type,advance_detail,attachments,custom_fields,notes,fill_up_date,added_date,updated_date,"
                            + "meta_data,file_status,last_updated_time,sync_attempt_count) VALUES ("
                            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            for (FillUp item : data) {
                for (Attachment attachment : item.getAttachments())
                    cloudImagesIds.add(attachment.getCloudId());

                long syncData = item.getUpdatedDate().getTime();
                String advanceDetailInformation = item.getAdvanceDetail().getJsonObject().toString();
                String fillUpAttachments = Attachment.getJsonArray(item.getAttachments()).toString();
                String fillUpCustomFields = CustomField.getJsonObject(item.getCustomFields()).toString();

                String metaData = item.getTitle() + " " + item.getOdometer() + " " + item.getLastOdometer() + " " + item.getVolume() + " "
                        + item.getRate() + " " + item.getTotalCost() + " " + item.getTrip() + " " + item.getEconomy() + " " + item.getFillUpType() + " "
                        + item.getCustomFieldValues() + " " + item.getNotes();

                stmt.bindLong(1, item.getCloudId());
                stmt.bindLong(2, item.getVehicleId());
                stmt.bindLong(3, item.getOwnerUserId());
                stmt.bindLong(4, userId);
                // SQLiteStatement.bindString throws IllegalArgumentException on null, so title,
                // notes and the formatted dates must be non-null here.
                stmt.bindString(5, item.getTitle());
                stmt.bindDouble(6, item.getOdometer());
                stmt.bindDouble(7, item.getLastOdometer());
                stmt.bindDouble(8, item.getVolume());
                stmt.bindDouble(9, item.getRate());
                stmt.bindDouble(10, item.getTotalCost());
                stmt.bindDouble(11, item.getTrip());
                stmt.bindDouble(12, item.getEconomy());
                stmt.bindString(13, item.getFillUpType().getValue());
                stmt.bindString(14, advanceDetailInformation);
                stmt.bindString(15, fillUpAttachments);
                stmt.bindString(16, fillUpCustomFields);
                stmt.bindString(17, item.getNotes());
                stmt.bindString(18, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getFillUpDate()));
                stmt.bindString(19, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
                stmt.bindString(20, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
                stmt.bindString(21, metaData);
                stmt.bindString(22, fileStatus.name());
                stmt.bindLong(23, syncData);
                stmt.bindLong(24, 0);
                stmt.executeInsert();
                // Clears the previous item's values before the next bind.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }

        Long[] mIds = new Long[cloudImagesIds.size()];
        // A null or empty attachment list on an item would fail earlier in the loop, so this point
        // is reached only after every item was written and committed.
        ImageProvider.insertBulk(cloudImagesIds.toArray(mIds), userId, "", FileStatus.NOT_SYNCED, 0L, db);
    }

    /**
     * Returns the most recent updated_date in milliseconds for the vehicle and user, ignoring
     * TEMP_CREATED rows, or 0 when no row is found. Dates are compared as stored text.
     */
    public static long getLatestDate(long currentVehicleId, long userId) {
        Date latestDate = null;

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        // The LIMIT clause rides inside the orderBy argument, so at most one row comes back and
        // the loop reads it once.
        Cursor cursor = db.query("fill_up", null,
                "vehicle_id = ?  And user_id = ? AND file_status != ?",
                new String[] { String.valueOf(currentVehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED) },
                null, null, "updated_date DESC limit 1");

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String updateDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                latestDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDate);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return (latestDate == null) ? 0 : latestDate.getTime();
    }

}
