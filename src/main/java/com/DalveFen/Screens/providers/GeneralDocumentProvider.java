/*
 * Stores fleet documents as rows of the fleet_docs table through one shared DatabaseHelper. On
 * write, each GeneralDoc's attachments and custom fields become JSON text and its dates become
 * strings of one fixed pattern, and getNote turns a cursor row back into a GeneralDoc. The
 * file_status column drives most queries: list and count methods show only SYNCED and NOT_SYNCED
 * rows, the sync helpers pick rows by status and compare last_updated_time before overwriting, and
 * EMPTY rows are handed to sync without a document body. The AsyncTask wrappers run the
 * synchronous methods on the thread pool and deliver results on the main thread, either to a
 * per-call callback or to the listener kept in onDataListCallBacks.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralDocumentProvider {

    /**
     * Shared by every method in the class and created from the application context when the class
     * is first loaded.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * Listeners that receive list results from notifyCallbacks; setProviderCallBack keeps at most
     * one entry here, so registering a new screen replaces the previous one.
     */
    private static final List<OnDataListCallBack<GeneralDoc>> onDataListCallBacks = new ArrayList<>();

    /**
     * *********************** Static Method **********************
     */
    public static void setProviderCallBack(OnDataListCallBack<GeneralDoc> onDataListCallBack) {
        // Clearing first keeps a single listener: a second registration silently drops the first,
        // and the earlier screen stops receiving results even if it is still showing.
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removal goes through List.remove, so passing a listener that was already replaced by another
     * registration leaves the list unchanged.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Called only from onPostExecute in the async loaders, so listeners run on the main thread;
     * with no listener registered the result is simply dropped.
     */
    private static void notifyCallbacks(List<GeneralDoc> items, int totalValidRecord) {
        for (OnDataListCallBack<GeneralDoc> onDataListCallBack : onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(items, totalValidRecord);
        }
    }

    /**
     * *****************************************************************************************************
     * ************************************** DATABASE TABLE METHODS ***************************************
     * *****************************************************************************************************
     */

    public static long insert(long cloudId, long vehicleId, long ownerUserId, long userId, long lastUpdatedTime, FileStatus fileStatus) {
        // Creates a row holding only identifiers, status, timestamp and a zero sync attempt count;
        // title, notes, attachments and dates stay unset until an update fills them.
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_id", cloudId);
        contentValues.put("vehicle_id", vehicleId);
        contentValues.put("owner_user_id", ownerUserId);
        contentValues.put("user_id", userId);
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", lastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database.insert("fleet_docs", null, contentValues);
    }

    /**
     * Same as the six-argument insert but without cloud_id, so that column receives whatever the
     * table assigns to columns left out of an insert.
     */
    public static long insert(long vehicleId, long ownerUserId, long userId, long lastUpdatedTime, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("vehicle_id", vehicleId);
        contentValues.put("owner_user_id", ownerUserId);
        contentValues.put("user_id", userId);
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", lastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);
        return database.insert("fleet_docs", null, contentValues);
    }

    /**
     * Adds an id-only row for each document whose cloud_id is not yet stored for this user; rows
     * that already exist are left untouched, so no row is updated. Returns how many rows were
     * inserted, and an empty list returns 0. All inserts share one transaction, so an exception
     * rolls back the whole batch.
     */
    public static int insertAndUpdateWithEmptyData(List<GeneralDoc> noteList, long userId, FileStatus fileStatus, long lastUpdatedTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        int affectedRows = 0;
        database.beginTransaction();
        try {
            for (GeneralDoc note : noteList) {

                // The values are built for every document, but they are used only when the
                // existence check below finds no row.
                ContentValues contentValues = new ContentValues();
                contentValues.put("cloud_id", note.getCloudId());
                contentValues.put("vehicle_id", note.getVehicleId());
                contentValues.put("owner_user_id", note.getOwnerUserId());
                contentValues.put("user_id", userId);
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", lastUpdatedTime);
                contentValues.put("sync_attempt_count", 0);

                // The match is on cloud id and user together, so the same cloud id stored under
                // another user does not count as existing, and a row is still added for this user.
                String query = "cloud_id = ? AND user_id = ? ";
                String[] whereArgs = new String[]{
                        String.valueOf(note.getCloudId()), String.valueOf(userId),
                };
                String[] returnColumns = new String[]{
                        "cloud_id",
                };
                Cursor cursor = database.query("fleet_docs", returnColumns,
                        query, whereArgs, null, null, null);
                boolean entryExist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        entryExist = true;
                    }
                }

                // Only missing documents are inserted, and an insert that fails and returns -1 is
                // not counted.
                if (!entryExist) {
                    long insertedId = database.insert("fleet_docs", null, contentValues);
                    if (insertedId > 0) {
                        affectedRows++;
                    }
                }
                // Each cursor is closed inside the loop, so a long list does not keep many cursors
                // open at once.
                cursor.close();
            }
            // Marking success before endTransaction commits every insert together; if any step
            // throws, endTransaction in the finally block discards them all.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return affectedRows;
    }

    /**
     * Writes server copies over existing local rows and returns how many documents changed at
     * least one row. It never inserts, so documents missing locally are skipped. Each written row
     * takes the given fileStatus and has its sync_attempt_count reset to 0.
     */
    public static int syncWithServer(List<GeneralDoc> noteList, long userId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        int affectedRows = 0;
        database.beginTransaction();
        try {
            for (GeneralDoc note : noteList) {
                // The server's updated date in milliseconds becomes last_updated_time and is also
                // the value compared in the WHERE clause below; getUpdatedDate must not return
                // null.
                long currentTime = note.getUpdatedDate().getTime();
                String attachments = Attachment.getJsonArray(note.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(note.getCustomFields()).toString();
                // meta_data joins title, note date, custom field values and notes with single
                // spaces; the note date enters through its own string form, not the stored date
                // pattern.
                String metaData = note.getTitle() + " " + note.getNoteDate() + " " +
                        note.getCustomFieldValues() + " " + note.getNotes();

                ContentValues contentValues = new ContentValues();
                contentValues.put("cloud_id", note.getCloudId());
                contentValues.put("vehicle_id", note.getVehicleId());
                contentValues.put("owner_user_id", note.getOwnerUserId());
                contentValues.put("user_id", userId);
                contentValues.put("title", note.getTitle());
                contentValues.put("attachments", attachments);
                contentValues.put("custom_fields", customFields);
                contentValues.put("notes", note.getNotes());
                // All three dates use the pattern that getNote and getLatestDate parse with, so
                // this pattern must stay identical to theirs.
                contentValues.put("general_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getNoteDate()));
                contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getAddedDate()));
                contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getUpdatedDate()));
                contentValues.put("meta_data", metaData);
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", currentTime);
                contentValues.put("sync_attempt_count", 0);

                // SQL gives AND precedence over OR, so this selects either of two cases. The first
                // is the row with this cloud id and user that is not DELETED and whose
                // last_updated_time is not newer than the server's. The second is a row whose
                // cloud_id is still -1 and whose _id equals the document's local id. Example: a
                // stored time of 2000 against a server time of 1500 leaves the row alone, while a
                // server time of 2500 overwrites it.
                String whereClause = "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? " +
                        "OR (cloud_id = ? AND _id = ? )";
                String[] whereArgs = new String[]{
                        String.valueOf(note.getCloudId()), String.valueOf(userId), FileStatus.DELETED.name(), String.valueOf(currentTime), "-1", String.valueOf(note.getId()),
                };
                // Each document adds at most one to the total, even when both cases match rows, so
                // the result counts documents, not rows.
                int affectedRow = database.update("fleet_docs", contentValues, whereClause, whereArgs);
                if (affectedRow > 0) {
                    affectedRows++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return affectedRows;
    }

    /**
     * Overwrites every column of the row with this cloud id and user using the document's values.
     * last_updated_time comes from the caller rather than from the document's date. Returns the
     * number of rows changed, which is 0 when no row matches, because nothing is inserted.
     */
    public static int updateByCloudId(String userId, GeneralDoc note, FileStatus fileStatus, long lastUpdatedTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(note.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(note.getCustomFields()).toString();
        String metaData = note.getTitle() + " " + note.getNoteDate() + " " + note.getCustomFieldValues() + " " + note.getNotes();

        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_id", note.getCloudId());
        contentValues.put("vehicle_id", note.getVehicleId());
        contentValues.put("owner_user_id", note.getOwnerUserId());
        contentValues.put("user_id", userId);
        contentValues.put("title", note.getTitle());
        contentValues.put("attachments", attachments);
        contentValues.put("custom_fields", customFields);
        contentValues.put("notes", note.getNotes());
        contentValues.put("general_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getNoteDate()));
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getUpdatedDate()));
        contentValues.put("meta_data", metaData);
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", lastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);

        // Unlike syncWithServer there is no timestamp or status guard, so this write replaces
        // whatever is stored, including a DELETED row.
        String whereClause = "cloud_id = ? AND user_id = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(note.getCloudId()), String.valueOf(userId),
        };
        return database.update("fleet_docs", contentValues, whereClause, whereArgs);
    }

    /**
     * The same full overwrite as updateByCloudId, but the row is found by local _id and user. This
     * also updates rows that have no cloud id yet and writes the document's current cloud id into
     * them.
     */
    public static int updateByLocalId(long userId, GeneralDoc note, FileStatus fileStatus, long lastUpdatedTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(note.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(note.getCustomFields()).toString();
        String metaData = note.getTitle() + " " + note.getNoteDate() + " " + note.getCustomFieldValues() + " " + note.getNotes();

        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_id", note.getCloudId());
        contentValues.put("vehicle_id", note.getVehicleId());
        contentValues.put("owner_user_id", note.getOwnerUserId());
        contentValues.put("user_id", userId);
        contentValues.put("title", note.getTitle());
        contentValues.put("attachments", attachments);
        contentValues.put("custom_fields", customFields);
        contentValues.put("notes", note.getNotes());
        contentValues.put("general_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getNoteDate()));
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getUpdatedDate()));
        contentValues.put("meta_data", metaData);
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", lastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);

        String whereClause = "_id = ? AND user_id = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(note.getId()), String.valueOf(userId),
        };
        return database.update("fleet_docs", contentValues, whereClause, whereArgs);
    }

    /**
     * Sets only file_status on every row whose cloud_id is in the array, across all users, and
     * leaves rows in EMPTY status unchanged. Returns the number of rows changed.
     */
    public static int updateStatusByCloudIds(String[] cloudIdArray, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_status", fileStatus.name());
        // One placeholder is generated per id, so each array element binds its own argument; the
        // EMPTY status is written into the clause as a quoted literal rather than bound, so the
        // array alone supplies the arguments.
        String whereClause = "cloud_id IN (" +
                Utility.generatePlaceholder(cloudIdArray.length) +
                ") AND file_status != '" + FileStatus.EMPTY + "'";
        return database.update("fleet_docs", contentValues, whereClause, cloudIdArray);
    }

    /**
     * Runs the synchronous updateByLocalId on the AsyncTask thread pool and reports the changed
     * row count to the callback on the main thread; the callback is invoked without a null check,
     * so it must be non-null.
     */
    public static void updateByLocalId(final long userId, final GeneralDoc note, final FileStatus fileStatus, final long lastUpdatedTime, final OnRecordUpdateCallback onRecordUpdateCallback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return updateByLocalId(userId, note, fileStatus, lastUpdatedTime);
            }

            @Override
            protected void onPostExecute(Integer affectedRow) {
                super.onPostExecute(affectedRow);
                onRecordUpdateCallback.onResult(affectedRow);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the user's visible documents (status SYNCED or NOT_SYNCED), optionally filtered by
     * searchText and ordered by sortingType; DELETED, TEMP_CREATED and EMPTY rows never appear. A
     * null or empty searchText skips the filter.
     */
    public static List<GeneralDoc> findAll(long userId, SortingType sortingType, String searchText) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<GeneralDoc> documentArrayList = new ArrayList<>();

        String query, sortOrder = null;
        String[] selectionArgs;

        if (TextUtils.isEmpty(searchText)) {
            query = "user_id = ? AND (file_status = ? OR file_status = ? )";
            selectionArgs = new String[]{
                    String.valueOf(userId),
                    String.valueOf(FileStatus.SYNCED),
                    String.valueOf(FileStatus.NOT_SYNCED),
            };
        } else {
            // The search text is wrapped in % so each of the four columns matches it as a
            // substring. custom_fields is searched as raw JSON text and general_date as the stored
            // date string. Any % or _ the user types acts as a LIKE wildcard. Example: "oil"
            // matches the title "Oil change", because SQLite LIKE ignores ASCII case.
            query = "user_id = ? AND (file_status = ? OR file_status = ? ) " +
                    "AND (title LIKE ? OR custom_fields LIKE ?  OR notes LIKE ?  OR general_date LIKE ? )";
            selectionArgs = new String[]{
                    String.valueOf(userId),
                    String.valueOf(FileStatus.SYNCED),
                    String.valueOf(FileStatus.NOT_SYNCED),
                    "%" + searchText + "%", // title like query
                    "%" + searchText + "%", // custom fields like query
                    "%" + searchText + "%", // note like query
                    "%" + searchText + "%", // note date like query
            };
        }

        // When getSortingType returns null, the query has no ORDER BY, and rows come back in
        // whatever order SQLite produces.
        sortOrder = getSortingType(sortingType);

        Cursor cursor = database.query("fleet_docs", null,
                query, selectionArgs, null, null, sortOrder);

        // On a fresh cursor moveToNext lands on the first row, so it works like moveToFirst; an
        // empty result skips the loop and returns an empty list.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                GeneralDoc generalDoc = getNote(cursor);
                // getNote returns null only for a null cursor, so every row read here is added.
                if (generalDoc != null) {
                    documentArrayList.add(generalDoc);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return documentArrayList;
    }

    /**
     * Lists one map per row with the keys fleet_doc_id, last_update_time and status; LinkedHashMap
     * keeps them in that insertion order. TEMP_CREATED and NOT_SYNCED rows are left out, so only
     * rows in other statuses, such as SYNCED, DELETED and EMPTY, are reported.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> fleetDocUpdatedList = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] cols = new String[]{
                "cloud_id",
                "last_updated_time",
                "file_status",
        };
        String query = "user_id = ? AND file_status != ? AND file_status != ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(userId),
                String.valueOf(FileStatus.TEMP_CREATED),
                String.valueOf(FileStatus.NOT_SYNCED),
        };
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("fleet_docs");
        // Only the three selected columns are fetched, so each row is read without parsing any
        // JSON.
        Cursor cursor = queryBuilder.query(database, cols, query, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long fleetDocId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long lastUpdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));

                Map<String, Object> fleetDocUpdated = new LinkedHashMap<>();
                fleetDocUpdated.put("fleet_doc_id", fleetDocId);
                fleetDocUpdated.put("last_update_time", lastUpdatedTime);
                fleetDocUpdated.put("status", status);
                fleetDocUpdatedList.add(fleetDocUpdated);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return fleetDocUpdatedList;
    }

    /**
     * Collects the user's rows whose status is anything other than TEMP_CREATED, DELETED or
     * SYNCED, highest cloud_id first. Each row is wrapped in a SyncTask that carries its
     * last_updated_time under the key last_updated_time and is tagged as FLEET_DOCUMENTS.
     */
    public static List<SyncTask> findSyncableTask(final long userId) {
        List<SyncTask> syncTaskList = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        database.beginTransaction();
        try {
            Cursor cursor = null;
            String query = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
            String orderBy = "cloud_id DESC";

            String[] selectionArgs = new String[]{
                    String.valueOf(userId),
                    String.valueOf(FileStatus.TEMP_CREATED),
                    String.valueOf(FileStatus.DELETED),
                    String.valueOf(FileStatus.SYNCED),
            };
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("fleet_docs");

            try {
                cursor = queryBuilder.query(database, null, query, selectionArgs, null, null, orderBy);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long fleetDocId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String fileStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUpdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus status = FileStatus.getValueOf(fileStatus);

                        GeneralDoc generalDoc;
                        SyncTask syncTask;
                        Map<String, String> querySet = new LinkedHashMap<>();
                        querySet.put("last_updated_time", String.valueOf(lastUpdatedTime));

                        // EMPTY rows have no document body, so their task gets null in place of a
                        // GeneralDoc; every other row is read in full through getNote.
                        if (status != FileStatus.EMPTY) {
                            generalDoc = getNote(cursor);
                            syncTask = new SyncTask(id, fleetDocId, generalDoc, querySet, RecordType.FLEET_DOCUMENTS);
                        } else {
                            syncTask = new SyncTask(id, fleetDocId, null, querySet, RecordType.FLEET_DOCUMENTS);
                        }
                        // The limit is the session's thread-count setting, parsed once per row.
                        // The check runs before a task is added, so the loop stops only after the
                        // list has grown past that number. A non-numeric setting throws
                        // NumberFormatException, which the catch below logs, and the tasks
                        // collected so far are returned.
                        int count = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        if (syncTaskList.size() > count) {
                            break;
                        }
                        syncTaskList.add(syncTask);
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
        return syncTaskList;
    }

    /**
     * Maps the sorting choice to an ORDER BY clause. Titles compare with NOCASE, so letter case
     * does not affect their order, and dates are compared as their stored text. Any other value
     * gives null, which means no ordering. A null sortingType throws NullPointerException from the
     * switch.
     */
    private static String getSortingType(SortingType sortingType) {
        String columnName = null;
        switch (sortingType) {
            case TITLE_ASC:
                columnName = "title COLLATE NOCASE ASC";
                break;

            case TITLE_DESC:
                columnName = "title COLLATE NOCASE DESC";
                break;

            case DATE_ASC:
                columnName = "general_date ASC";
                break;

            case DATE_DESC:
                columnName = "general_date DESC";
                break;

            case DATE_ADDED_ASC:
                columnName = "added_date ASC";
                break;

            case DATE_ADDED_DESC:
                columnName = "added_date DESC";
                break;

            default:
                columnName = null;
                break;
        }
        return columnName;
    }

    /**
     * Looks up a document by local id, restricted to the given vehicle and user. Returns null when
     * no row matches all three, and the last matching row otherwise.
     */
    public static GeneralDoc findByLocalId(long documentLocalId, long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String query = "_id = ? AND vehicle_id = ? AND user_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(documentLocalId),
                String.valueOf(vehicleId),
                String.valueOf(userId),
        };
        Cursor cursor = database.query("fleet_docs", null,
                query, selectionArgs, null, null, null);
        GeneralDoc generalDoc = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                generalDoc = getNote(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return generalDoc;
    }

    /**
     * Deletes rows for the given cloud ids regardless of user, binding each id to its own
     * placeholder; returns the number of rows removed.
     */
    public static int delete(String[] cloudIdArray) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String query = "cloud_id IN (" + Utility.generatePlaceholder(cloudIdArray.length) + ")";
        return database.delete("fleet_docs", query, cloudIdArray);
    }

    /**
     * Removes only this user's row with the given cloud id and returns the number of rows deleted.
     */
    public static int deleteByCloudId(long documentCloudId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String query = "cloud_id = ? AND user_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(documentCloudId), String.valueOf(userId)
        };
        return database.delete("fleet_docs", query, selectionArgs);
    }

    /**
     * Same as deleteByCloudId, but the row is found by local _id, which also removes rows that
     * never received a cloud id.
     */
    public static int deleteById(long documentLocalId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String query = "_id = ? AND user_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(documentLocalId), String.valueOf(userId)
        };
        return database.delete("fleet_docs", query, selectionArgs);
    }

    /**
     * Runs deleteById on the thread pool and reports to the callback on the main thread; the
     * result is true when at least one row was removed. The callback must be non-null.
     */
    public static void deleteById(final long id, final long userId, final OnRecordDeleteCallback onRecordDeleteCallback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return deleteById(id, userId) > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                onRecordDeleteCallback.onResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * *****************************************************************************************************
     * **************************************** PRIVATE HELPER METHODS *************************************
     * *****************************************************************************************************
     */

    private static GeneralDoc getNote(Cursor cursor) {
        // Converts the cursor's current row into a GeneralDoc. A null cursor yields null.
        // Otherwise the cursor must already be positioned and must include every column read
        // below, because getColumnIndexOrThrow throws IllegalArgumentException for a missing
        // column.
        if (cursor == null) {
            return null;
        }
        long documentId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long fleetDocId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

        // get attachment array from attachment string array
        List<Attachment> attachmentArray = new ArrayList<>();
        // Attachments are stored as a JSON array of objects, and a null column gives an empty
        // list. A missing local_id or attachment_id reads as -1, and a missing position or type
        // reads as 0.
        String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        if (attachments != null) {
            try {
                JSONArray jsonArray = new JSONArray(attachments);
                long localId, attachmentId;
                FileStatus status;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    localId = jsonObject.optLong("local_id", -1);
                    attachmentId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    int type = jsonObject.optInt("type");
                    status = FileStatus.getValueOf(jsonObject.optString("status"));
                    Attachment attachment = new Attachment(localId, attachmentId, position, type, status);
                    attachmentArray.add(attachment);
                }
            } catch (JSONException e) {
                // A malformed element ends the loop and is only logged, so attachments parsed
                // before it are kept and the rest are dropped.
                e.printStackTrace();
            }
        }

        List<CustomField> customFieldArray = new ArrayList<>();
        // Custom fields are stored as a JSON object holding a custom_fields array; empty text, or
        // an object without that key, gives an empty list.
        String customFields = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        if (!TextUtils.isEmpty(customFields)) {
            try {
                JSONObject jsonObject = new JSONObject(customFields);
                if (jsonObject.has("custom_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        long customFieldId, fieldCloudId;
                        fieldCloudId = object.optLong("field_id");
                        customFieldId = object.optLong("id", -1);
                        // A field without a local id gets one built from the current time plus its
                        // cloud field id. For example, field_id 7 read at time T becomes T + 7, so
                        // the id changes each time the row is read.
                        if(customFieldId == -1) {
                            customFieldId = DateUtility.getCurrentTimeInMillis() + fieldCloudId;
                        }
                        // getString throws JSONException when a key is absent, which ends parsing
                        // of all remaining fields. The two boolean flags use optBoolean instead
                        // and default to false.
                        String fieldName = object.getString("field_name");
                        String fieldValue = object.getString("field_value");
                        boolean isDefault = object.optBoolean("is_deafult");
                        boolean isMandatory = object.optBoolean("is_mandatory");
                        String scope = object.getString("scope");
                        String dataType = object.getString("data_type");
                        String data = object.getString("data");
                        String fileStatus = object.getString("status");
                        CustomFieldScope customFieldScope = CustomFieldScope.NONE;
                        try {
                            // An unknown scope name is logged and falls back to NONE instead of
                            // dropping the field.
                            customFieldScope = CustomFieldScope.valueOf(scope);
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                        // Status defaults to DELETED when the stored text is not an exact enum
                        // name, and the text "1" is mapped to SYNCED before parsing. Examples: "1"
                        // and "SYNCED" give SYNCED, while "synced" gives DELETED, because valueOf
                        // is case-sensitive.
                        FileStatus status = FileStatus.DELETED;
                        try{
                            if (fileStatus.equalsIgnoreCase("1")) {
                                fileStatus = FileStatus.SYNCED.name();
                            }
                            status = FileStatus.valueOf(fileStatus);
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                        CustomField customField = new CustomField(customFieldId, fieldCloudId, fieldName, fieldValue, dataType, data,
                                isDefault, isMandatory, customFieldScope, status);
                        customFieldArray.add(customField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String noteDate = cursor.getString(cursor.getColumnIndexOrThrow("general_date"));
        String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

        // Dates are parsed with the same pattern the write methods use to format them.
        Date parseNoteDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", noteDate);
        Date parseAddedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
        Date parseUpdatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

        return new GeneralDoc(documentId, fleetDocId, ownerUserId,
                title, attachmentArray, customFieldArray, notes,
                parseNoteDate, parseAddedDate, parseUpdatedDate);
    }

    /**
     * Merges server documents for this user and returns how many were written. A stored copy is
     * overwritten only when it is strictly older than the incoming updated date, and a document is
     * inserted only when no row with its cloud id exists for any user. All writes share one
     * transaction.
     */
    public static int insertAndUpdate(List<GeneralDoc> noteList, long userId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        int affectedRows = 0;
        database.beginTransaction();
        try {
            for (GeneralDoc note : noteList) {
                String attachments = Attachment.getJsonArray(note.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(note.getCustomFields()).toString();
                String metaData = note.getTitle() + " " + note.getNoteDate() + " " +
                        note.getCustomFieldValues() + " " + note.getNotes();

                ContentValues contentValues = new ContentValues();
                contentValues.put("cloud_id", note.getCloudId());
                contentValues.put("vehicle_id", note.getVehicleId());
                contentValues.put("owner_user_id", note.getOwnerUserId());
                contentValues.put("user_id", userId);
                contentValues.put("title", note.getTitle());
                contentValues.put("attachments", attachments);
                contentValues.put("custom_fields", customFields);
                contentValues.put("notes", note.getNotes());
                contentValues.put("general_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getNoteDate()));
                contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getAddedDate()));
                contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getUpdatedDate()));
                contentValues.put("meta_data", metaData);
                long currentTime = note.getUpdatedDate().getTime();
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", currentTime);
                contentValues.put("sync_attempt_count", 0);

                // The strict < means equal timestamps leave the row as it is: a stored 1000
                // against an incoming 1000 changes nothing, while an incoming 1001 overwrites it.
                String whereClause = "cloud_id = ? AND user_id = ? AND last_updated_time < ? ";
                String[] whereArgs = new String[]{
                        String.valueOf(note.getCloudId()), String.valueOf(userId),
                        String.valueOf(currentTime),
                };
                // Because || short-circuits, the existence check and the insert run only when this
                // update changed no row; a row that exists but is as new or newer is neither
                // updated nor counted.
                int affectedRow = database.update("fleet_docs", contentValues, whereClause, whereArgs);
                // count rows that were updated, or newly inserted when no row with this cloud id exists yet
                if (affectedRow > 0 || (!isExist(String.valueOf(note.getCloudId())) &&
                        database.insert("fleet_docs", null, contentValues) > 0)) {
                    ++affectedRows;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return affectedRows;
    }

    /**
     * Checks for the cloud id across all users and asks for at most one row through the limit
     * argument, so it only answers whether any row holds that id.
     */
    private static boolean isExist(String fleetDocId) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.query(
                "fleet_docs",
                new String[]{"cloud_id"},
                "cloud_id =?",
                new String[]{fleetDocId},
                null,
                null,
                null,
                "1"
        );
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Counts the user's visible rows (SYNCED or NOT_SYNCED) without a search filter, so getRecords
     * can report the full total alongside a possibly filtered list. An empty result returns 0.
     */
    public static int totalNonNullRecord(long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] cols = new String[]{
                "_id",
        };
        String query = "user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = new String[]{
                String.valueOf(userId),
                String.valueOf(FileStatus.SYNCED),
                String.valueOf(FileStatus.NOT_SYNCED),
        };
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("fleet_docs");
        Cursor cursor = queryBuilder.query(database, cols, query, selectionArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Same as the seven-argument form with no per-call callback, so the result goes to the
     * listener registered through setProviderCallBack.
     */
    public static void insertAsync(final long documentCloudId, final long vehicleId, final long ownerUserId,
                                   final long userId, final FileStatus fileStatus, final long lastUpdatedTime) {
        GeneralDocumentProvider.insertAsync(documentCloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdatedTime, null);
    }

    /**
     * Creates a row, then builds an in-memory document with the new local id and the vehicle's
     * default custom fields and delivers it as a one-element list. When the insert returns -1 the
     * list is empty. The total is always passed as -1. A non-null callback receives the result in
     * place of the registered listener.
     */
    public static void insertAsync(final long documentCloudId, final long vehicleId, final long ownerUserId,
                                   final long userId, final FileStatus fileStatus, final long lastUpdatedTime, final OnDataListCallBack<GeneralDoc> onDataListCallBack) {
        new AsyncTask<Void, Void, DataContainer<GeneralDoc>>() {
            @Override
            protected DataContainer<GeneralDoc> doInBackground(Void... params) {
                List<GeneralDoc> generalDocList = new ArrayList<>();
                long id = insert(documentCloudId, vehicleId, ownerUserId, userId, lastUpdatedTime, fileStatus);
                if (id != -1) {
                    GeneralDoc note = new GeneralDoc(vehicleId, ownerUserId);
                    note.setId(id);
                    // The note date is set only on the returned object; the inserted row has no
                    // date until an update writes one.
                    note.setNoteDate(Calendar.getInstance().getTime());
                    // Defaults come from CustomFieldProvider for this vehicle and owner and are
                    // merged into the document's own custom field list.
                    List<CustomField> fieldArray = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.FLEET_DOCUMENTS);
                    CustomField.addDefaultCustomField(note.getCustomFields(), fieldArray);
                    generalDocList.add(note);
                }
                return new DataContainer<>(generalDocList, -1);
            }

            @Override
            protected void onPostExecute(DataContainer<GeneralDoc> noteDataContainer) {
                super.onPostExecute(noteDataContainer);
                if (onDataListCallBack != null) {
                    onDataListCallBack.onItemListLoad(noteDataContainer.getItems(), noteDataContainer.getTotalValidItems());
                } else {
                    notifyCallbacks(noteDataContainer.getItems(), noteDataContainer.getTotalValidItems());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads one document by local id on the thread pool, merges the vehicle's default custom
     * fields into it, and sends a list of zero or one item with total -1 to the registered
     * listener. ownerUserId is used only for the custom field lookup.
     */
    public static void getRecordById(final long documentLocalId, final long vehicleId, final long ownerUserId,
                                     final long userId) {
        new AsyncTask<Void, Void, DataContainer<GeneralDoc>>() {
            @Override
            protected DataContainer<GeneralDoc> doInBackground(Void... params) {
                List<GeneralDoc> generalDocList = new ArrayList<>();
                GeneralDoc note = findByLocalId(documentLocalId, vehicleId, userId);
                if (note != null) {
                    List<CustomField> fieldArray = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.FLEET_DOCUMENTS);
                    CustomField.addDefaultCustomField(note.getCustomFields(), fieldArray);
                    generalDocList.add(note);
                }
                return new DataContainer<>(generalDocList, -1);
            }

            @Override
            protected void onPostExecute(DataContainer<GeneralDoc> noteDataContainer) {
                super.onPostExecute(noteDataContainer);
                notifyCallbacks(noteDataContainer.getItems(), noteDataContainer.getTotalValidItems());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the filtered, sorted list and the unfiltered visible total on the thread pool, then
     * passes both to the registered listener on the main thread.
     */
    public static void getRecords(final long userId, final SortingType sortingType, final String searchString) {
        new AsyncTask<Void, Void, DataContainer<GeneralDoc>>() {
            @Override
            protected DataContainer<GeneralDoc> doInBackground(Void... params) {
                List<GeneralDoc> generalDocArrayList = GeneralDocumentProvider.findAll(userId, sortingType, searchString);
                int validItems = GeneralDocumentProvider.totalNonNullRecord(userId);
                return new DataContainer<>(generalDocArrayList, validItems);
            }

            @Override
            protected void onPostExecute(DataContainer<GeneralDoc> noteDataContainer) {
                super.onPostExecute(noteDataContainer);
                notifyCallbacks(noteDataContainer.getItems(), noteDataContainer.getTotalValidItems());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts one vehicle's visible documents for the user and sums the lengths of their attachment
     * arrays. Example: three rows holding 2, 0 and 1 attachments give TOTAL_RECORD_COUNT 3 and
     * TOTAL_ATTACHMENT_COUNT 3. A row whose attachments text is not valid JSON still counts as a
     * record but adds no attachments.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String query = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = new String[]{
                String.valueOf(vehicleId), String.valueOf(userId),
                String.valueOf(FileStatus.SYNCED),
                String.valueOf(FileStatus.NOT_SYNCED),
        };

        Cursor cursor = database.query("fleet_docs", null,
                query, selectionArgs, null, null, null);

        int noteCount = 0, attachmentCount = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                noteCount++;
                String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachments);
                        attachmentCount += jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> countMap = new LinkedHashMap<>();
        countMap.put("TOTAL_RECORD_COUNT", noteCount);
        countMap.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return countMap;
    }

    /**
     * The same two totals as the vehicle form, taken over all of the user's vehicles.
     */
    public static Map<String, Integer> countRecords(long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String query = "user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectionArgs = new String[]{
                String.valueOf(userId),
                String.valueOf(FileStatus.SYNCED),
                String.valueOf(FileStatus.NOT_SYNCED),
        };

        Cursor cursor = database.query("fleet_docs", null,
                query, selectionArgs, null, null, null);

        int noteCount = 0, attachmentCount = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                noteCount++;
                String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachments);
                        attachmentCount += jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> countMap = new LinkedHashMap<>();
        countMap.put("TOTAL_RECORD_COUNT", noteCount);
        countMap.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return countMap;
    }

    /**
     * Removes every row in fleet_docs, for all users and statuses.
     */
    public static int clear() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        return database.delete("fleet_docs", null, null);
    }

    /**
     * Deletes every document belonging to any of the given vehicle ids, for all users, with one
     * placeholder per id.
     */
    public static int deleteRow(String[] vehicleIdArray) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String query = "vehicle_id IN (" + Utility.generatePlaceholder(vehicleIdArray.length) + ")";
        return database.delete("fleet_docs", query, vehicleIdArray);
    }

    /**
     * Counts rows in EMPTY status across all users; an empty result gives 0.
     */
    public static int countOfNotSync() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String[] cols = new String[]{
                "file_status",
        };
        String query = "file_status = ?  ";
        String[] selectionArgs = new String[]{
                String.valueOf(FileStatus.EMPTY),
        };
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("fleet_docs");
        Cursor cursor = builder.query(database, cols, query, selectionArgs, null, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Counts every row in fleet_docs, whatever its user or status.
     */
    public static int getNoteBoxCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String countQuery = "SELECT  * FROM fleet_docs";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor.getCount();
    }

    /**
     * Counts the rows of the note table, not fleet_docs, whose status is SYNCED.
     */
    public static int getCurrentNoteCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String countQuery = "SELECT * FROM note WHERE file_status = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{FileStatus.SYNCED.name()});
        return cursor.getCount();
    }

    /**
     * Inserts every document as a new full row on the caller's database through one compiled
     * statement, without checking for existing rows. It then passes all attachment cloud ids to
     * ImageProvider.insertBulk with status NOT_SYNCED.
     */
    public static void insertBulk(List<GeneralDoc> noteList, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase database) {
        List<Long> noteIds = new ArrayList<>();
        try {
            // synchronous=OFF and disabled locking apply only to this batch; the finally block
            // ends the transaction and then restores both settings, even when an insert throws.
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();

            String query = "INSERT INTO fleet_docs (cloud_id, vehicle_id, owner_user_id, user_id, title, attachments, "
                    + "custom_fields, notes, general_date, added_date, updated_date, meta_data, file_status, "
                    + "last_updated_time, sync_attempt_count) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insert = database.compileStatement(query);

            for (GeneralDoc generalDoc : noteList) {
                // Attachment ids are gathered across all documents, so ImageProvider receives one
                // batch after the document transaction has ended.
                for (Attachment attachment : generalDoc.getAttachments()) {
                    noteIds.add(attachment.getCloudId());
                }
                String attachments = Attachment.getJsonArray(generalDoc.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(generalDoc.getCustomFields()).toString();
                String metaData = generalDoc.getTitle() + " " + generalDoc.getNoteDate() + " " +
                        generalDoc.getCustomFieldValues() + " " + generalDoc.getNotes();

                insert.bindLong(1, generalDoc.getCloudId());
                insert.bindLong(2, generalDoc.getVehicleId());
                insert.bindLong(3, generalDoc.getOwnerUserId());
                insert.bindLong(4, userId);
                // bindString throws IllegalArgumentException for null, so each document needs a
                // non-null title and notes. Such an exception aborts the batch, rolls back the
                // transaction, and skips the ImageProvider call.
                insert.bindString(5, generalDoc.getTitle());
                insert.bindString(6, attachments);
                insert.bindString(7, customFields);
                insert.bindString(8, generalDoc.getNotes());
                insert.bindString(9, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", generalDoc.getNoteDate()));
                insert.bindString(10, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", generalDoc.getAddedDate()));
                insert.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", generalDoc.getUpdatedDate()));
                insert.bindString(12, metaData);
                long currentTime = generalDoc.getUpdatedDate().getTime();
                insert.bindString(13, fileStatus.name());
                insert.bindLong(14, currentTime);
                insert.bindLong(15, 0);

                insert.executeInsert();
                // The compiled statement is reused for each row, and clearBindings resets its
                // arguments so no value carries over into the next document.
                insert.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
        // This call sits after the finally block, so it runs only when every document insert has
        // succeeded.
        ImageProvider.insertBulk(
                noteIds.toArray(new Long[noteIds.size()]),
                userId,
                "",
                FileStatus.NOT_SYNCED,
                0L,
                database
        );
    }

    /**
     * Returns the cloud_id of every row in the note table, not fleet_docs; an empty table gives an
     * empty list.
     */
    public static List<Long> getNoteIds() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<Long> documentArrayList = new ArrayList<>();
        String countQuery = "SELECT cloud_id FROM note";
        Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                documentArrayList.add(cloudId);
                cursor.moveToNext();
            }
        }
        return documentArrayList;
    }

    /**
     * Returns, in milliseconds, the updated date of the user's most recently updated document for
     * this vehicle, ignoring TEMP_CREATED rows, or 0 when no row matches.
     */
    public static long getLatestDate(long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        // The LIMIT is appended inside the orderBy argument, so the SQL ends in ORDER BY
        // updated_date DESC limit 1, ordered by the stored date text.
        Cursor cursor = database.query("fleet_docs", null,
                "vehicle_id = ? And user_id = ? And file_status != ?",
                new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED)}, null, null,
                "updated_date DESC limit 1");
        Date updatedDate = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String date = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", date);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // A missing row or a null parse result both map to 0.
        return updatedDate == null ? 0 : updatedDate.getTime();
    }
}
