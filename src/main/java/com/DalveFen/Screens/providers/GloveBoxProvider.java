/*
 * Stores each user's glove box records in the SQLite table glove_box and reads them back as
 * GloveBox models. Attachments and custom fields are kept as JSON text columns and dates as
 * formatted strings. The synchronous methods work on the database directly. The async variants run
 * those same methods on one shared background thread and post the result to the main thread,
 * either to a passed callback or to the registered listener. Incoming server data goes through
 * syncWithServer, insertAndUpdate and insertBulk, outgoing work comes from findSyncableTask and
 * findRecordsUpdatedData, and the file_status column decides which rows each query sees.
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
import com.DalveFen.Screens.enums.GloveBoxType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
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
 * Every member is static, so all callers share the one database helper, worker thread, main-thread
 * handler and callback list declared below.
 */
public class GloveBoxProvider {

    /**
     * Resolved once when the class loads, from the application context; each method here gets its
     * readable or writable database through this helper.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);

    /**
     * A single worker thread runs background jobs strictly in submission order, so an update
     * queued before a getRecords call is already written when that read runs.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Posts results back onto the main thread, so callbacks can touch views directly.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only by notifyCallbacks, which runs inside handler posts, so iteration happens on the
     * main thread; registering and removing listeners are expected to happen there too.
     */
    private static final List<OnDataListCallBack<GloveBox>> onDataListCallBacks = new ArrayList<>();

    /**
     * Clears the list first, so at most one listener receives list results at a time and an
     * earlier registration is dropped.
     */
    public static void setProviderCallBack(OnDataListCallBack<GloveBox> onGetDataCallback) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onGetDataCallback);
    }

    /**
     * Removes the listener only if it is the registered one; otherwise the list is left as it is.
     */
    public static void removeProviderCallBack(OnDataListCallBack onGetDataCallback) {
        onDataListCallBacks.remove(onGetDataCallback);
    }

    /**
     * totalValidItems is -1 for single-record loads and the count without search text for list
     * loads from getRecords.
     */
    private static void notifyCallbacks(List<GloveBox> items, int totalValidItems) {
        for (OnDataListCallBack<GloveBox> callback : onDataListCallBacks) {
            callback.onItemListLoad(items, totalValidItems);
        }
    }

    /**
     * Creates a placeholder row holding only ids, type, status and timestamp, with
     * sync_attempt_count reset to 0; content columns stay at their table defaults until an update
     * fills them. Returns the new _id, or -1 when SQLite rejects the insert.
     */
    public static long insert(long cloudId, long vehicleId, long userId, long ownerUserId,
                              GloveBoxType gloveBoxType, FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("glove_box_type", gloveBoxType.name());
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);
        return database.insert("glove_box", null, values);
    }

    /**
     * Same as the overload above but without cloud_id, so that column is left to its table default
     * for a record the server does not know yet.
     */
    public static long insert(long vehicleId, long userId, long ownerUserId, GloveBoxType gloveBoxType,
                              FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("glove_box_type", gloveBoxType.name());
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);
        return database.insert("glove_box", null, values);
    }

    /**
     * Adds a bare row for each server record this user does not have yet, matched on cloud_id and
     * user_id; rows already present are not touched. Content columns and glove_box_type are not
     * written here. All inserts share one transaction, and the return value counts only inserts
     * that succeeded.
     */
    public static int insertAndUpdateWithEmptyData(List<GloveBox> gloveBoxes, long userId,
                                                   FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();

        int rowCount = 0;
        Cursor cursor;
        try {
            for (GloveBox gloveBox : gloveBoxes) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", gloveBox.getCloudId());
                values.put("vehicle_id", gloveBox.getVehicleId());
                values.put("owner_user_id", gloveBox.getOwnerUserId());
                values.put("user_id", userId);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdateTime);
                values.put("sync_attempt_count", 0);

                String whereClause = "cloud_id = ? AND user_id = ? ";
                String[] whereArgs = {String.valueOf(gloveBox.getCloudId()), String.valueOf(userId)};
                cursor = database.query("glove_box",
                        new String[]{"cloud_id"}, whereClause, whereArgs,
                        null, null, null);
                // A row counts as present only when the cursor holds at least one result; a null
                // or empty cursor leads to an insert.
                boolean isPresent = cursor != null && cursor.moveToFirst();
                if (cursor != null && cursor.getCount() <= 0) {
                    isPresent = false;
                }

                // A failed insert returns -1 and is not counted.
                if (!isPresent && database.insert("glove_box", null, values) > 0) {
                    rowCount = rowCount + 1;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    /**
     * Overwrites local rows with server copies in one transaction. The status comes from the
     * argument and sync_attempt_count is reset to 0. Returns how many incoming records changed at
     * least one row.
     */
    public static int syncWithServer(List<GloveBox> gloveBoxes, long userId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        int updatedCount = 0;
        try {
            for (GloveBox gloveBox : gloveBoxes) {
                // The record's updated date in milliseconds is both stored and used as the
                // freshness test in the where clause, so getUpdatedDate must not return null.
                long lastUpdatedTime = gloveBox.getUpdatedDate().getTime();
                JSONArray jsonArray = Attachment.getJsonArray(gloveBox.getAttachments());
                String attachmentsJson = jsonArray.toString();
                JSONObject jsonObject = CustomField.getJsonObject(gloveBox.getCustomFields());
                String customFieldJson = jsonObject.toString();
                // meta_data joins title, document date, expire date, custom field values and notes
                // with single spaces, using each value's string form.
                String metaData = gloveBox.getTitle() + " " + gloveBox.getDocumentDate() + " " + gloveBox.getExpireDate() +" "+gloveBox.getCustomFieldValues()+" "+gloveBox.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", gloveBox.getCloudId());
                values.put("vehicle_id", gloveBox.getVehicleId());
                values.put("owner_user_id", gloveBox.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", gloveBox.getTitle());
                values.put("glove_box_type", gloveBox.getGloveBoxType().name());
                values.put("attachments", attachmentsJson);
                values.put("custom_fields", customFieldJson);
                values.put("notes", gloveBox.getNotes());
                values.put("document_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getDocumentDate()));
                values.put("expire_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getExpireDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getUpdatedDate()));
                values.put("meta_data",metaData);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                // SQLite binds AND tighter than OR, so a row matches in two cases. The first is
                // when it has this cloud_id and user, is not DELETED, and its stored
                // last_updated_time is not newer than the incoming one. The second is when its
                // cloud_id is -1 and its _id equals the record's local id. Example: stored time
                // 1000 against incoming 900 fails the first case, so that row keeps its content.
                String whereClause = "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )";
                String[] whereArgs = {String.valueOf(gloveBox.getCloudId()), String.valueOf(userId), String.valueOf(FileStatus.DELETED.name()), String.valueOf(lastUpdatedTime),
                        "-1", String.valueOf(gloveBox.getId())};
                int rowAffect = database.update("glove_box", values, whereClause, whereArgs);
                // One incoming record adds at most 1 to the count, even when several rows changed.
                if (rowAffect > 0) {
                    updatedCount = updatedCount + 1;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return updatedCount;
    }

    /**
     * Rewrites every column of this user's row with the model's cloud_id, taking status and
     * timestamp from the arguments. Unlike updateByLocalId, it keeps the model's vehicle_id even
     * for PERSONAL records. Returns the number of rows changed, 0 when none matches.
     */
    public static int updateByCloudId(String userId, GloveBox gloveBox, FileStatus gloveBoxStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        JSONArray jsonArray = Attachment.getJsonArray(gloveBox.getAttachments());
        String attachmentsJson = jsonArray.toString();
        JSONObject jsonObject = CustomField.getJsonObject(gloveBox.getCustomFields());
        String customFieldJson = jsonObject.toString();
        String metaData = gloveBox.getTitle() + " " + gloveBox.getDocumentDate() + " " + gloveBox.getExpireDate()+" "+gloveBox.getCustomFieldValues()+" "+gloveBox.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", gloveBox.getCloudId());
        values.put("vehicle_id", gloveBox.getVehicleId());
        values.put("owner_user_id", gloveBox.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", gloveBox.getTitle());
        values.put("glove_box_type", gloveBox.getGloveBoxType().name());
        values.put("attachments", attachmentsJson);
        values.put("custom_fields", customFieldJson);
        values.put("notes", gloveBox.getNotes());
        values.put("document_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getDocumentDate()));
        values.put("expire_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getExpireDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getUpdatedDate()));
        values.put("meta_data",metaData);
        values.put("file_status", gloveBoxStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);

        String whereClause = "cloud_id = ? AND user_id = ? ";
        String[] whereArgs = {String.valueOf(gloveBox.getCloudId()), String.valueOf(userId)};
        int rowAffected = database.update("glove_box", values, whereClause, whereArgs);
        return rowAffected;
    }

    /**
     * Writes the whole model back to the row with its local _id and this user, resets
     * sync_attempt_count, and returns the number of rows changed.
     */
    public static int updateByLocalId(GloveBox gloveBox, long userId, FileStatus gloveBoxStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        JSONArray attachmentsJsonArray = Attachment.getJsonArray(gloveBox.getAttachments());
        String attachmentJson = attachmentsJsonArray.toString();
        JSONObject customFieldJsonObject = CustomField.getJsonObject(gloveBox.getCustomFields());
        String customFieldJson = customFieldJsonObject.toString();
        String metaData = gloveBox.getTitle() + " " + gloveBox.getDocumentDate() + " " + gloveBox.getExpireDate()+" "+gloveBox.getCustomFieldValues()+" "+gloveBox.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", gloveBox.getCloudId());
        // PERSONAL records are stored under vehicle 0, the value that findAll and
        // totalNonNullRecord search for with that type.
        if(gloveBox.getGloveBoxType() == GloveBoxType.PERSONAL){
            values.put("vehicle_id", 0);
        }else {
            values.put("vehicle_id", gloveBox.getVehicleId());
        }
        values.put("owner_user_id", gloveBox.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", gloveBox.getTitle());
        values.put("glove_box_type", gloveBox.getGloveBoxType().name());
        values.put("attachments", attachmentJson);
        values.put("custom_fields", customFieldJson);
        values.put("notes", gloveBox.getNotes());
        values.put("document_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getDocumentDate()));
        values.put("expire_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getExpireDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getUpdatedDate()));
        values.put("meta_data",metaData);
        values.put("file_status", gloveBoxStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        values.put("sync_attempt_count", 0);

        String whereClause = "_id = ? AND user_id = ? ";
        String[] whereArgs = {String.valueOf(gloveBox.getId()), String.valueOf(userId)};
        int rowAffected = database.update("glove_box", values, whereClause, whereArgs);
        return rowAffected;
    }

    /**
     * Sets only file_status, for every row of any user whose cloud_id is in the array, and returns
     * the number of rows changed.
     */
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());

        // Rows whose status equals the string form of FileStatus.EMPTY are skipped. That value is
        // concatenated into the SQL, while the ids are bound as arguments through a placeholder
        // list sized to the array length.
        String whereClause = "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ") AND file_status != '" + FileStatus.EMPTY + "'";
        String[] whereArgs = cloudIds;

        int rowAffected = database.update("glove_box", values, whereClause, whereArgs);
        return rowAffected;
    }

    /**
     * Runs updateByLocalId on the worker thread and hands the changed-row count to updateCallback
     * on the main thread; the callback is called without a null check.
     */
    public static void updateByLocalId(GloveBox gloveBox, long userId, FileStatus glovboxStatus, long currentTime, OnRecordUpdateCallback updateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int affectRow = updateByLocalId(gloveBox, userId, glovboxStatus, currentTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCallback.onResult(affectRow);
                    }
                });
            }
        });
    }

    /**
     * Maps a sorting choice to an ORDER BY clause. Title sorts ignore case through NOCASE, while
     * date and note sorts order the stored text. Any value not listed leaves null, which means no
     * ordering, and a null sortingType throws when switched on.
     */
    private static String getSortingType(SortingType sortingType) {
        String orderBy = null;
        switch (sortingType) {
            case TITLE_ASC: {
                orderBy = "title COLLATE NOCASE ASC";
                break;
            }
            case TITLE_DESC: {
                orderBy = "title COLLATE NOCASE DESC";
                break;
            }
            case DATE_ASC: {
                orderBy = "document_date ASC";
                break;
            }
            case DATE_DESC: {
                orderBy = "document_date DESC";
                break;
            }
            case DATE_EXPIRE_ASC: {
                orderBy = "expire_date ASC";
                break;
            }
            case DATE_EXPIRE_DESC: {
                orderBy = "expire_date DESC";
                break;
            }
            case NOTE_ASC: {
                orderBy = "notes ASC";
                break;
            }
            case NOTE_DESC: {
                orderBy = "notes DESC";
                break;
            }
        }
        return orderBy;
    }

    /**
     * Returns one user's visible records for one vehicle and type, in the requested order. Only
     * SYNCED and NOT_SYNCED rows are included, and rows for which getGloveBox returns null are
     * dropped.
     */
    public static List<GloveBox> findAll(long vehicleId, long userId, GloveBoxType gloveBoxType, SortingType sortingType, String searchString) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<GloveBox> glovboxs = new ArrayList<>();
        String whereClause;
        String[] whereArgs;
        // PERSONAL records are stored with vehicle 0, so the passed vehicle id is replaced before
        // querying.
        if(gloveBoxType == GloveBoxType.PERSONAL){
            vehicleId = 0;
        }
        String orderBy = getSortingType(sortingType);
        // A null or empty search string runs the plain filter. Any other text adds a substring
        // match over title, notes, the document_date text and the raw custom_fields JSON.
        boolean isSearching = !TextUtils.isEmpty(searchString);
        if (!isSearching) {
            whereClause = "vehicle_id = ? AND user_id = ? AND glove_box_type = ? AND (file_status = ? OR file_status = ? )";
            whereArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(gloveBoxType), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        } else {
            whereClause = "vehicle_id = ? AND user_id = ? AND glove_box_type = ? AND (file_status = ? OR file_status = ? ) AND (" +
                    "title LIKE ? OR notes LIKE ? " +
                    " OR document_date LIKE ? " +
                    " OR custom_fields LIKE ? )";
            // Each search argument is wrapped in percent signs, so "oil" becomes "%oil%" and
            // matches any of those fields containing it. Percent or underscore typed by the user
            // act as LIKE wildcards as well.
            whereArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(gloveBoxType),
                    String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED),
                    "%" + searchString + "%" ,
                    "%" + searchString + "%" ,
                    "%" + searchString + "%" ,
                    "%" + searchString + "%"};
        }
        Cursor cursor = database.query("glove_box", null, whereClause, whereArgs,
                null, null, orderBy);

        // moveToNext on a fresh cursor lands on the first row, so the loop reads every row from
        // the start.
        if (cursor.moveToNext()){
            while (!cursor.isAfterLast()) {
                GloveBox gloveBox = getGloveBox(cursor);
                if (gloveBox != null) {
                    glovboxs.add(gloveBox);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return glovboxs;
    }

    /**
     * Lists a summary of each of the user's rows for sync comparison, leaving out TEMP_CREATED and
     * NOT_SYNCED rows. Keys are renamed in each map: cloud_id becomes document_id,
     * last_updated_time becomes last_update_time, and file_status becomes status. LinkedHashMap
     * keeps that key order.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> gloveBoxs = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] columns = {"cloud_id", "vehicle_id", "last_updated_time", "file_status"};
        String selection = "user_id = ? AND file_status != ? AND file_status != ? ";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("glove_box");
        Cursor cursor = builder.query(database, columns, selection, selectionArgs, null,
                null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("document_id", cloudId);
                item.put("vehicle_id", vehicleId);
                item.put("last_update_time", lastUpdateTime);
                item.put("status", status);
                gloveBoxs.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return gloveBoxs;
    }

    /**
     * Collects rows that still need pushing: any status except TEMP_CREATED, DELETED and SYNCED,
     * ordered by cloud_id from highest down. EMPTY rows give a task without a record, while every
     * other status carries the full GloveBox built from the row, plus vehicle_id and
     * last_updated_time as string parameters.
     */
    public static List<SyncTask> findSyncableTask(long userId) {
        List<SyncTask> tasks = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        // The read is wrapped in a transaction that is marked successful once the inner block
        // finishes, since nothing is written.
        database.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                String selection = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
                String[] selectionArgs = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED),
                        String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("glove_box");
                // Because of the cloud_id DESC order, the rows with the highest cloud ids make the
                // cut when the limit below stops the loop.
                cursor = builder.query(database, null, selection, selectionArgs, null, null, "cloud_id DESC");
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus recordStatus = FileStatus.getValueOf(status);
                        SyncTask syncTask;
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("vehicle_id", String.valueOf(vehicleId));
                        params.put("last_updated_time", String.valueOf(lastUdatedTime));
                        if (recordStatus != FileStatus.EMPTY) {
                            GloveBox gloveBox = getGloveBox(cursor);
                            syncTask = new SyncTask(id, cloudId, gloveBox, params, RecordType.GLOVBOX);
                        } else {
                            syncTask = new SyncTask(id, cloudId, null, params, RecordType.GLOVBOX);
                        }
                        // The limit is reread from the session on every row. The check runs before
                        // each add, so with a limit of 3 the list fills to 4 before the loop
                        // stops. A non-numeric limit throws, and the catch below keeps whatever
                        // was gathered.
                        int thread = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        if (tasks.size() > thread) {
                            break;
                        }
                        tasks.add(syncTask);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return tasks;
    }

    /**
     * Returns the row with this local _id for the user, or null when none matches; if several rows
     * matched, the last one read would be kept.
     */
    public static GloveBox findByLocalId(long id, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        GloveBox gloveBox = null;
        String whereClause = "_id = ?  AND user_id = ? ";
        String[] whereArgs = {String.valueOf(id), String.valueOf(userId)};
        Cursor cursor = database.query("glove_box", null, whereClause, whereArgs,
                null, null, null);

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                gloveBox = getGloveBox(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return gloveBox;
    }

    /**
     * Deletes rows by cloud_id for every user, binding the ids through a placeholder list sized to
     * the array, and returns the number of rows removed.
     */
    public static int delete(String[] cloudIds) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String whereClause = "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ")";
        String[] whereArgs = cloudIds;
        return database.delete("glove_box", whereClause, whereArgs);
    }

    /**
     * Removes this user's rows with the given cloud_id and returns the count removed.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String whereClause = "cloud_id = ? AND user_id = ? ";
        String[] whereArgs = {String.valueOf(cloudId), String.valueOf(userId)};
        return database.delete("glove_box", whereClause, whereArgs);
    }

    /**
     * Removes the user's row with this local _id; 0 means nothing matched.
     */
    public static int deleteById(long id, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String whereClause = "_id = ? AND user_id = ? ";
        String[] whereArgs = {String.valueOf(id), String.valueOf(userId)};
        return database.delete("glove_box", whereClause, whereArgs);
    }

    /**
     * Runs deleteById on the worker thread and reports true to deleteCallback on the main thread
     * when at least one row was removed.
     */
    public static void deleteById(long id, long userId, OnRecordDeleteCallback deleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int affectedRow = deleteById(id, userId);
                boolean isDeleted = affectedRow > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteCallback.onResult(isDeleted);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds a GloveBox from the cursor's current row, and a null cursor gives null. The cursor
     * must include every column read here, which is why callers query all columns. Bad JSON in
     * either JSON column is printed, and the list keeps whatever entries were parsed before the
     * failure.
     */
    private static GloveBox getGloveBox(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("glove_box_type"));
        GloveBoxType gloveBoxType = GloveBoxType.getValueOf(type);
        List<Attachment> attachments = new ArrayList<>();
        String attachmentJson = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // Each attachment entry reads local_id and attachment_id with -1 when missing, position
        // with 0 when missing, and a status parsed by FileStatus.getValueOf. The fourth
        // constructor argument is always 0 here.
        if (attachmentJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(attachmentJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject attahcJson = jsonArray.getJSONObject(i);
                    long attachId = attahcJson.optLong("local_id", -1);
                    long attchclodId = attahcJson.optLong("attachment_id", -1);
                    int position = attahcJson.optInt("position");
                    String statu = attahcJson.optString("status");
                    FileStatus fileStatus = FileStatus.getValueOf(statu);
                    Attachment attachment = new Attachment(attachId, attchclodId, position, 0, fileStatus);
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        List<CustomField> customFields = new ArrayList<>();
        String customFieldJson = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        // custom_fields holds an object with a "custom_fields" array; an empty column, or an
        // object without that key, gives an empty list.
        try {
            if (!TextUtils.isEmpty(customFieldJson)) {
                JSONObject jsonObject = new JSONObject(customFieldJson);
                if (jsonObject.has("custom_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cObject = jsonArray.getJSONObject(i);
                        long localId = cObject.optLong("field_id");
                        long cloudIdCustomfield = cObject.optLong("id", -1);
                        // An entry without an "id" gets a cloud id of the current time in
                        // milliseconds plus its field_id, so field_id 3 read at time 1000 gets
                        // 1003, and that number changes on every read.
                        if(cloudIdCustomfield == -1){
                            cloudIdCustomfield = DateUtility.getCurrentTimeInMillis()+ localId;
                        }
                        // These getString calls throw for a missing key, which ends the loop;
                        // fields already added stay in the list.
                        String fieldName = cObject.getString("field_name");
                        String fieldValue = cObject.getString("field_value");
                        boolean isDeafult = cObject.optBoolean("is_deafult");
                        boolean isMandatory = cObject.optBoolean("is_mandatory");
                        String scpoestr = cObject.getString("scope");
                        String dataType = cObject.getString("data_type");
                        String data = cObject.getString("data");
                        String statusStr = cObject.getString("status");

                        // A scope name that is not a CustomFieldScope constant leaves NONE.
                        CustomFieldScope scope = CustomFieldScope.NONE;
                        try {
                            scope = CustomFieldScope.valueOf(scpoestr);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // A status of "1" is read as SYNCED; any other text that is not a
                        // FileStatus name leaves DELETED.
                        FileStatus status = FileStatus.DELETED;
                        try {
                            if (statusStr.equalsIgnoreCase("1")){
                                statusStr = FileStatus.SYNCED.name();
                            }
                            status = FileStatus.valueOf(statusStr);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        CustomField customField = new CustomField(cloudIdCustomfield, localId, fieldName,
                                fieldValue, dataType, data, isDeafult, isMandatory, scope, status);
                        customFields.add(customField);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String documentDateStr = cursor.getString(cursor.getColumnIndexOrThrow("document_date"));
        String expireDateStr = cursor.getString(cursor.getColumnIndexOrThrow("expire_date"));
        String addedDateStr = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDateStr = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

        // Dates are parsed with the same pattern used when writing them, so reading and writing
        // must keep that pattern in step.
        Date documentDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", documentDateStr);
        Date expireDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", expireDateStr);
        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDateStr);
        Date updateDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDateStr);
        GloveBox gloveBox = new GloveBox(id, cloudId, vehicleId, ownerUserId, title, gloveBoxType, attachments, customFields, notes, documentDate,
                expireDate, addedDate, updateDate);
        return gloveBox;
    }

    /**
     * Counts the same rows findAll returns without a search, so the total ignores any search text.
     * PERSONAL forces vehicle 0 as findAll does, and an empty result leaves 0.
     */
    public static int totalNonNullRecord(long vehicleId, long userId, GloveBoxType gloveBoxType) {
        if(gloveBoxType == GloveBoxType.PERSONAL){
            vehicleId = 0;
        }
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        int recordCounts = 0;
        Cursor cursor;

        String[] columns = {"_id"};
        String selection = "vehicle_id = ? AND user_id = ? AND glove_box_type = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = {String.valueOf(vehicleId), String.valueOf(userId), gloveBoxType.name(),
                String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("glove_box");
        cursor = builder.query(database, columns, selection, selectionArgs, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            // getCount on the positioned cursor gives the number of matching rows.
            recordCounts = cursor.getCount();
        }
        cursor.close();

        return recordCounts;
    }

    /**
     * Merges server records in one transaction. This user's row for the cloud_id is overwritten
     * only if its stored last_updated_time is older than the incoming updated date. Otherwise a
     * new row is inserted, but only when no row anywhere has that cloud_id. Returns how many
     * records were updated or inserted.
     */
    public static int insertAndUpdate(List<GloveBox> gloveBoxes, long userId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        int rowCount = 0;
        try {
            for (GloveBox gloveBox : gloveBoxes) {
                JSONArray jsonArray = Attachment.getJsonArray(gloveBox.getAttachments());
                String attachmentJson = jsonArray.toString();
                JSONObject jsonObject = CustomField.getJsonObject(gloveBox.getCustomFields());
                String customFieldJson = jsonObject.toString();
                String metaData = gloveBox.getTitle() + " " + gloveBox.getDocumentDate() + " " + gloveBox.getExpireDate()+" "+gloveBox.getCustomFieldValues()+" "+gloveBox.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", gloveBox.getCloudId());
                values.put("vehicle_id", gloveBox.getVehicleId());
                values.put("owner_user_id", gloveBox.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", gloveBox.getTitle());
                values.put("glove_box_type", gloveBox.getGloveBoxType().name());
                values.put("attachments", attachmentJson);
                values.put("custom_fields", customFieldJson);
                values.put("notes", gloveBox.getNotes());
                values.put("document_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getDocumentDate()));
                values.put("expire_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getExpireDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getUpdatedDate()));
                values.put("meta_data", metaData);
                long lastUpdatedTime = gloveBox.getUpdatedDate().getTime();
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                String whereClause = "cloud_id = ? AND user_id = ? AND last_updated_time < ? ";
                String[] whereArgs = {String.valueOf(gloveBox.getCloudId()), String.valueOf(userId), String.valueOf(lastUpdatedTime)};
                int rowAffected = database.update("glove_box", values, whereClause, whereArgs);
                // Zero rows changed means either no row exists for this user or the stored row is
                // as new or newer. Example: stored 1000 against incoming 1000 updates nothing,
                // isExist then finds the id, so nothing is written and the count stays the same.
                if (rowAffected == 0) {
                    // isExist checks cloud_id across all users, so a record already held in
                    // another user's row is not inserted for this one.
                    if (!isExist(String.valueOf(gloveBox.getCloudId()))) {
                        long id = database.insert("glove_box", null, values);
                        if (id > 0) {
                            rowCount = rowCount + 1;
                        }
                    }
                } else {
                    rowCount = rowCount + 1;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    /**
     * True when any row, of any user, has this cloud_id; the query is limited to one row.
     */
    private static boolean isExist(String cloudId) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.query("glove_box", new String[]{"cloud_id"}, "cloud_id =?",
                new String[]{cloudId}, null, null, null, "1");

        boolean isExist = false;
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * Adds to gloveBox the custom fields defined on folderId and then on each ancestor, following
     * parentFolderId until it is 0. A folder field whose cloud id matches one already on the
     * record is skipped, so the record's own fields and those from nearer folders win over fields
     * with the same id further up. Parent folders are looked up with the session user id, fields
     * with ownerUserId.
     */
    private static void recursiveCustomField(long folderId, GloveBox gloveBox, long ownerUserId, Folder folder) {
        List<CustomField> customFields = CustomFieldProvider.findAll(-1, ownerUserId, RecordType.GLOVBOX, folderId);
        List<CustomField> duplicateFields = new ArrayList<>();

        for (CustomField gloveBoxcustomField : gloveBox.getCustomFields()) {
            for (CustomField customField : customFields) {
                if (gloveBoxcustomField.getCloudId() == customField.getCloudId()) {
                    duplicateFields.add(customField);
                }
            }
        }

        for (CustomField field : duplicateFields) {
            customFields.remove(field);
        }

        if (!customFields.isEmpty()) {
            gloveBox.getCustomFields().addAll(customFields);
        }

        if (folder.getParentFolderId() != 0) {
            Folder parentFolder = FolderProvider.getFolderInformation(folder.getParentFolderId(), SessionManager.getInstance().getUserId());
            recursiveCustomField(folder.getParentFolderId(), gloveBox, ownerUserId, parentFolder);
        }
    }

    /**
     * Inserts a new record in the background with no callback, so the result goes to the
     * registered listener. Arguments are passed through in the same positions.
     */
    public static void insertAsync(long cloudId, long vehicleId, long userId, long glovboxUserId, GloveBoxType gloveboxType,
                                   FileStatus glovboxStatus, long currentTime) {
        insertAsync(cloudId, vehicleId, userId, glovboxUserId, gloveboxType, glovboxStatus, currentTime, null);
    }

    /**
     * On the worker thread, this inserts a placeholder row and builds an in-memory GloveBox
     * carrying the new _id, vehicle, owner and type. It then fills that model's custom fields from
     * the vehicle's folder chain and the default fields for this vehicle and owner. The one-item
     * list is posted to the main thread with a total of -1.
     */
    public static void insertAsync(long cloudId, long vehicleId, long vehicleOwnerUserId, long userId,
                                   GloveBoxType gloveboxType, FileStatus glovboxStatus, long lastUpdateTime, OnDataListCallBack<GloveBox> onGetDataCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<GloveBox> gloveBoxArrayList = new ArrayList<>();
                long newGloveboxId = insert(cloudId, vehicleId, userId, vehicleOwnerUserId, gloveboxType, glovboxStatus, lastUpdateTime);
                GloveBox newGloveBox = new GloveBox(vehicleId, vehicleOwnerUserId, gloveboxType);
                newGloveBox.setId(newGloveboxId);
                Folder folder = FolderProvider.find(vehicleId);
                // A folder id of 0 skips the folder walk, leaving only the default fields.
                if (folder.getFolderId() != 0) {
                    recursiveCustomField(folder.getFolderId(), newGloveBox, vehicleOwnerUserId, folder);
                }
                List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, vehicleOwnerUserId, RecordType.GLOVBOX);
                // Default fields for this vehicle and owner are merged in last, after the folder
                // walk.
                CustomField.addDefaultCustomField(newGloveBox.getCustomFields(), customFields);
                gloveBoxArrayList.add(newGloveBox);
                DataContainer<GloveBox> container = new DataContainer<>(gloveBoxArrayList, -1);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A passed callback receives the result on its own; registered listeners
                        // get it only when no callback was passed.
                        if (onGetDataCallback != null) {
                            onGetDataCallback.onItemListLoad(container.getItems(), container.getTotalValidItems());
                        } else {
                            notifyCallbacks(container.getItems(), container.getTotalValidItems());
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads one record by local id on the worker thread and adds folder and default custom fields
     * the same way insertAsync does. Registered listeners are then notified with a total of -1,
     * and get an empty list when no row matches.
     */
    public static void getRecordById(long id, long vehicleId, long ownerUserId, long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<GloveBox> gloveBoxArrayList = new ArrayList<>();
                GloveBox gloveBox = findByLocalId(id, userId);
                Folder folder = FolderProvider.find(vehicleId);
                if (folder.getFolderId() != 0 && gloveBox != null) {
                    recursiveCustomField(folder.getFolderId(), gloveBox, ownerUserId, folder);
                }
                if (gloveBox != null) {
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.GLOVBOX);
                    CustomField.addDefaultCustomField(gloveBox.getCustomFields(), customFields);
                    gloveBoxArrayList.add(gloveBox);
                }
                DataContainer<GloveBox> container = new DataContainer<>(gloveBoxArrayList, -1);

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
     * Loads a filtered, sorted list on the worker thread and notifies registered listeners with
     * that list and the count from totalNonNullRecord.
     */
    public static void getRecords(long vehicleId, long recordId, long userId, GloveBoxType gloveBoxType, SortingType sortingType, String searchString) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<GloveBox> glovboxs = findAll(vehicleId, userId, gloveBoxType, sortingType, searchString);
                // The count uses the same vehicle and type filter but no search, so with a search
                // active it can exceed the list size.
                int totalItems = totalNonNullRecord(vehicleId, userId, gloveBoxType);
                DataContainer<GloveBox> container = new DataContainer<>(glovboxs, totalItems);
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
     * Counts a user's visible records (SYNCED or NOT_SYNCED) stored under this vehicle or under
     * vehicle 0, and sums attachment entries across them. A row whose attachments text fails to
     * parse still counts as a record but adds no attachments. Example: two rows holding 2 and 3
     * attachments give 2 records and 5 attachments.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId){
        int totalRecordCount = 0;
        int totalAttachmentCount = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String whereClause = "( vehicle_id = ? OR vehicle_id = '0' ) AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] whereArgs = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = database.query("glove_box", null, whereClause, whereArgs,
                null, null, null);
        if (cursor.moveToNext()){
            while (!cursor.isAfterLast()) {
                totalRecordCount++;
                String attachmentJson = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if(attachmentJson != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentJson);
                        totalAttachmentCount = totalAttachmentCount + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> data = new LinkedHashMap<>();
        data.put("TOTAL_RECORD_COUNT",totalRecordCount);
        data.put("TOTAL_ATTACHMENT_COUNT",totalAttachmentCount);
        return data;
    }

    /**
     * Gives the same two counts as the overload above, across all of the user's rows regardless of
     * vehicle.
     */
    public static Map<String, Integer> countRecords(long userId){
        int totalRecordCount = 0;
        int totalAttachmentCount = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String whereClause = "user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] whereArgs = {String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = database.query("glove_box", null, whereClause, whereArgs,
                null, null, null);
        if (cursor.moveToNext()){
            while (!cursor.isAfterLast()) {
                totalRecordCount++;
                String attachmentJson = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if(attachmentJson != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentJson);
                        totalAttachmentCount = totalAttachmentCount + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> data = new LinkedHashMap<>();
        data.put("TOTAL_RECORD_COUNT",totalRecordCount);
        data.put("TOTAL_ATTACHMENT_COUNT",totalAttachmentCount);
        return data;
    }

    /**
     * Deletes every row of every user and returns how many were removed.
     */
    public static int clear(){
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        int rowsDeleted = database.delete("glove_box", null, null);
        return rowsDeleted;
    }

    /**
     * Matches the array values against vehicle_id, removing all records of those vehicles for all
     * users.
     */
    public static int deleteRow(String[] cloudId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String whereClause = "vehicle_id IN (" + Utility.generatePlaceholder(cloudId.length) + ")";
        String[] whereArgs = cloudId;
        return database.delete("glove_box", whereClause, whereArgs);
    }

    /**
     * Counts rows of any user whose status is EMPTY; only the status column is fetched.
     */
    public static int countOfNotSync(){
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        int recordCounts = 0;
        Cursor cursor;

        String[] columns = {"file_status"};
        String selection = "file_status = ?  ";
        String[] selectionArgs = {String.valueOf(FileStatus.EMPTY)};

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("glove_box");
        cursor = builder.query(database, columns, selection, selectionArgs, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            recordCounts = cursor.getCount();
        }
        cursor.close();
        return recordCounts;
    }

    /**
     * Counts all rows of all users by loading every row into a cursor.
     */
    public static int getGloveBoxCount() {
        String countQuery = "SELECT  * FROM glove_box";
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Counts SYNCED rows across all users.
     */
    public static int getCurrentGloveCount(){
        String countQuery = "SELECT * FROM glove_box WHERE file_status = ?";
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery(countQuery, new String[]{FileStatus.SYNCED.name()});
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Inserts server records in bulk through one compiled statement inside a single transaction,
     * on a database the caller passes in. Unlike insertAndUpdate, rows are inserted without
     * checking for existing cloud ids.
     */
    public static void insertBulk(List<GloveBox> gloveBoxes, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase database) {
        List<Long> cloudIds = new ArrayList<>();
        try {
            // Disk syncing and locking are turned off for the batch, and the finally block
            // restores both even if an insert fails.
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            SQLiteStatement statement = database.compileStatement("INSERT INTO glove_box (cloud_id, " +
                    "vehicle_id, owner_user_id, user_id, title, glove_box_type, " +
                    "attachments, custom_fields, notes , document_date, " +
                    "expire_date, added_date, updated_date, meta_data, file_status, " +
                    "last_updated_time, sync_attempt_count) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (GloveBox gloveBox : gloveBoxes) {
                long lastUpdatedTime = gloveBox.getUpdatedDate().getTime();
                // Each attachment cloud id is collected here so image entries can be created once
                // the records are committed.
                for (Attachment attachment : gloveBox.getAttachments()) {
                    cloudIds.add(attachment.getCloudId());
                }
                JSONArray jsonArray = Attachment.getJsonArray(gloveBox.getAttachments());
                String attachmentsJson = jsonArray.toString();
                JSONObject jsonObject = CustomField.getJsonObject(gloveBox.getCustomFields());
                String customFieldJson = jsonObject.toString();
                String metaData = gloveBox.getTitle() + " " + gloveBox.getDocumentDate() + " " + gloveBox.getExpireDate()+" "+gloveBox.getCustomFieldValues()+" "+gloveBox.getNotes();

                statement.bindLong(1, gloveBox.getCloudId());
                statement.bindLong(2, gloveBox.getVehicleId());
                statement.bindLong(3, gloveBox.getOwnerUserId());
                statement.bindLong(4, userId);
                // bindString rejects null, so title, notes and each formatted date must be
                // non-null; otherwise the transaction rolls back and the exception propagates.
                statement.bindString(5, gloveBox.getTitle());
                statement.bindString(6, gloveBox.getGloveBoxType().name());
                statement.bindString(7, attachmentsJson);
                statement.bindString(8, customFieldJson);
                statement.bindString(9, gloveBox.getNotes());
                statement.bindString(10, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getDocumentDate()));
                statement.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getExpireDate()));
                statement.bindString(12, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getAddedDate()));
                statement.bindString(13, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", gloveBox.getUpdatedDate()));
                statement.bindString(14, metaData);
                statement.bindString(15, fileStatus.name());
                statement.bindLong(16, lastUpdatedTime);
                statement.bindLong(17, 0);
                statement.executeInsert();
                // Bindings are cleared after each execution so no value from this record carries
                // into the next one.
                statement.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }

        // Reached only when the block above finishes without an exception. It creates NOT_SYNCED
        // image entries for every collected attachment id on the same database.
        ImageProvider.insertBulk(cloudIds.toArray(new Long[cloudIds.size()]), userId, "", FileStatus.NOT_SYNCED, 0L, database);
    }

    /**
     * Returns the cloud_id of every row, for all users and statuses, in the order the query
     * returns them.
     */
    public static List<Long> getGloveBoxIds(){
        SQLiteDatabase db =  databaseHelper.getDatabaseReadable();
        List<Long> gloveBoxIds = new ArrayList<Long>();
        long id = 0;
        String query = "SELECT cloud_id FROM glove_box";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                gloveBoxIds.add(id);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return gloveBoxIds;
    }

    /**
     * Returns the newest updated_date for one vehicle and user in milliseconds, ignoring
     * TEMP_CREATED rows, or 0 when no row exists or the date fails to parse.
     */
    public static long getLatestDate(long vehicleId,long uerId) {
        SQLiteDatabase db =  databaseHelper.getDatabaseReadable();
        Date latestDate = null;
        // LIMIT 1 is carried inside the orderBy string, so at most one row comes back: the one
        // whose updated_date text sorts last.
        Cursor cursor = db.query("glove_box",
                null, "vehicle_id = ?  And user_id = ? And file_status != ?", new String[]{String.valueOf(vehicleId),String.valueOf(uerId),String.valueOf(FileStatus.TEMP_CREATED)},
                null, null, "updated_date DESC limit 1");
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String updatedDateStr = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

                latestDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDateStr);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if(latestDate==null){
            return 0;
        }
        return latestDate.getTime();
    }

}
