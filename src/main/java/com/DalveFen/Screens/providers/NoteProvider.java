/*
 * Stores notes in the SQLite note table per user and vehicle, turning Note objects into rows and
 * back; attachments and custom fields are kept as JSON text and dates as formatted strings.
 * Synchronous methods read and write the database directly, while the async variants run them on
 * one shared background thread and post results to the main thread, either to a given callback or
 * to the registered list listener. The file_status column decides which rows are listed (SYNCED or
 * NOT_SYNCED) and which are handed out as sync work. When a server copy merges with a local row,
 * last_updated_time decides which side is newer. New notes start as placeholder rows and get
 * custom fields from their folder chain and the global list before being delivered.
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
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.Note;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteProvider {

    /**
     * A single worker thread runs every async task here in submission order, so a queued insert
     * finishes before a later queued read of the same table starts.
     */
    final private static ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread, after
     * the background database work has finished.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * Listeners that receive results when an async call has no callback of its own.
     * setProviderCallBack keeps this list at one entry, and it is only read on the main thread,
     * inside the posted runnables.
     */
    final private static List<OnDataListCallBack<Note>> onDataListCallBacks = new ArrayList<>();

    /**
     * Replaces any earlier listener instead of adding to it, so only the most recently set
     * listener gets results from getRecords, getRecordById and callback-less insertAsync.
     */
    public static void setProviderCallBack(OnDataListCallBack<Note> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    @SuppressWarnings("unused")
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        // Removes the listener if it is the one currently held; a listener that was already
        // replaced leaves the list unchanged.
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Called only from runnables posted to the main handler, so listeners always run on the UI
     * thread.
     */
    private static void notifyCallbacks(List<Note> items, int totalCount) {
        for (OnDataListCallBack<Note> callBack : onDataListCallBacks) {
            callBack.onItemListLoad(items, totalCount);
        }
    }

    /**
     * Creates a placeholder row that has only ids, status and timestamp; title, notes, dates and
     * JSON columns stay unset. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(long cloudId,
                              long vehicleId,
                              long ownerUserId,
                              long userId,
                              long lastUpdatedTime,
                              FileStatus fileStatus) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        // Every write path resets the attempt counter to zero, so a freshly stored or refreshed
        // row starts its sync retries from scratch.
        values.put("sync_attempt_count", 0);
        return sqLiteDatabase.insert("note", null, values);
    }

    /**
     * Same placeholder as the other insert, but without cloud_id, so that column takes whatever
     * default the table defines.
     */
    @SuppressWarnings("unused")
    public static long insert(long vehicleId,
                              long ownerUserId,
                              long userId,
                              long lastUpdatedTime,
                              FileStatus fileStatus) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("sync_attempt_count", 0);
        return sqLiteDatabase.insert("note", null, values);
    }

    /**
     * Creates id-only placeholder rows for server notes this user doesn't hold yet, all inside one
     * transaction. Returns how many rows were inserted. Notes already present for the same cloud
     * id and user are skipped, not updated; for example three notes with one already stored give
     * 2.
     */
    public static int insertAndUpdateWithEmptyData(List<Note> notes,
                                                   long userId,
                                                   FileStatus fileStatus,
                                                   long lastUpdatedTime) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        int records = 0;
        sqLiteDatabase.beginTransaction();
        try {
            for (Note item : notes) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                // The row belongs to the passed userId, not to the note's own owner id, which is
                // stored separately in owner_user_id.
                values.put("user_id", userId);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                Cursor cursor = sqLiteDatabase.query(
                        "note",
                        new String[]{"cloud_id"},
                        "cloud_id = ? AND user_id = ? ",
                        new String[]{String.valueOf(item.getCloudId()), String.valueOf(userId)},
                        null,
                        null,
                        null
                );

                // Only placeholder rows that don't exist yet are inserted
                boolean isExist = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;
                long status = -1;
                if (!isExist) {
                    status = sqLiteDatabase.insert("note", null, values);
                }
                // insert returns the new row id, or -1 on failure, so only a real insert counts; a
                // skipped existing note keeps status at -1.
                if (status > 0) {
                    records += 1;
                }
                cursor.close();
            }
            // Without this call endTransaction rolls back every insert of the batch, so an
            // exception from any note discards the whole list.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return records;
    }

    /**
     * Applies server copies of notes onto existing local rows in one transaction and returns how
     * many notes changed a row. It only updates and never inserts, so a note with no matching
     * local row is ignored.
     */
    public static int syncWithServer(List<Note> notes,
                                     long userId,
                                     FileStatus fileStatus) {
        // @formatter:off
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        int records = 0;
        sqLiteDatabase.beginTransaction();
        try {
            for (Note item : notes) {
                // The server's updated time is both stored as last_updated_time and used as the
                // bound in the WHERE clause. A local row edited later than the server copy keeps
                // its content; for example a local time of 5000 against a server time of 4000
                // leaves the row as it is.
                long time = item.getUpdatedDate().getTime();
                String attachments = Attachment.getJsonArray(item.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(item.getCustomFields()).toString();
                // Plain text assembled for searching. Java string concatenation turns null parts
                // into the text "null", and the note date is joined with Date's default toString,
                // not with the storage pattern.
                String metaData = item.getTitle() + " " + item.getNoteDate() + " " + item.getCustomFieldValues() + " " + item.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", item.getTitle());
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("notes", item.getNotes());
                // The same pattern is used by every writer and by getNote's parser, so changing it
                // here alone would make stored dates unreadable.
                values.put("note_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getNoteDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
                values.put("meta_data", metaData);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", time);
                values.put("sync_attempt_count", 0);

                // Updates non-deleted rows that are not newer locally, or the still unsynced local row (cloud_id -1)
                int status = sqLiteDatabase.update(
                        "note",
                        values,
                        "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )",
                        new String[]{String.valueOf(item.getCloudId()), String.valueOf(userId),FileStatus.DELETED.name(), String.valueOf(time), "-1", String.valueOf(item.getId())});
                // AND binds tighter than OR in SQLite, so the clause reads as (matching cloud id,
                // user, not deleted and not newer locally) OR (cloud id -1 with this local _id).
                // The second branch matches a local row whatever its user or status.
                if (status > 0) {
                    records += 1;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return records;
        // @formatter:on
    }

    /**
     * Overwrites every content column of the user's row that has this cloud id, with no timestamp
     * check, and returns the number of rows changed. Here userId is a String; it is bound as text
     * in the same way as the long versions.
     */
    public static int updateByCloudId(String userId, Note item, FileStatus fileStatus, long lastUpdatedTime) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        // @formatter:off
        String attachments = Attachment.getJsonArray(item.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(item.getCustomFields()).toString();
        String metaData = item.getTitle() + " " + item.getNoteDate() + " " + item.getCustomFieldValues() + " " + item.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", item.getCloudId());
        values.put("vehicle_id", item.getVehicleId());
        values.put("owner_user_id", item.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", item.getTitle());
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("notes", item.getNotes());
        values.put("note_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getNoteDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
        values.put("meta_data", metaData);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("sync_attempt_count", 0);

        // @formatter:on
        return sqLiteDatabase.update("note", values, "cloud_id = ? AND user_id = ? ", //
                new String[]{String.valueOf(item.getCloudId()), String.valueOf(userId)});
    }

    /**
     * Same full overwrite as updateByCloudId, but the row is picked by local _id and user, so it
     * also reaches rows that have no cloud id yet. Returns the number of rows changed, 0 if none
     * match.
     */
    public static int updateByLocalId(long userId, Note item, FileStatus fileStatus, long lastUpdatedTime) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        // @formatter:off
        String attachments = Attachment.getJsonArray(item.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(item.getCustomFields()).toString();
        String metaData = item.getTitle() + " " + item.getNoteDate() + " " + item.getCustomFieldValues() + " " + item.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", item.getCloudId());
        values.put("vehicle_id", item.getVehicleId());
        values.put("owner_user_id", item.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", item.getTitle());
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("notes", item.getNotes());
        values.put("note_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getNoteDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
        values.put("meta_data", metaData);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("sync_attempt_count", 0);

        // @formatter:on
        return sqLiteDatabase.update("note", values, "_id = ? AND user_id = ? ", //
                new String[]{String.valueOf(item.getId()), String.valueOf(userId)});
    }

    /**
     * Sets one status on all rows with the given cloud ids, for any user. Rows whose status equals
     * EMPTY's string form are left as they are, so id-only placeholders keep their state. Returns
     * the number of rows changed.
     */
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        final ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());
        // The placeholder helper builds one ? per id, so with an empty array the IN list has no
        // entries.
        return db.update("note", values, "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ") AND file_status != '" + FileStatus.EMPTY + "'", cloudIds);
    }

    /**
     * Runs the synchronous updateByLocalId on the worker thread and hands the changed-row count to
     * the callback on the main thread. The callback must not be null, because it is called without
     * a check.
     */
    public static void updateByLocalId(final long userId, final Note item, final FileStatus fileStatus, final long lastUpdatedTime, final OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final int status = updateByLocalId(userId, item, fileStatus, lastUpdatedTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(status);
                    }
                });
            }
        });
    }

    /**
     * Returns the visible notes for one vehicle and user, meaning rows whose status is SYNCED or
     * NOT_SYNCED, in the order getSortingType gives. With a search text, a row is kept when the
     * title, custom fields JSON, notes or stored note date string contains the text.
     */
    public static List<Note> findAll(long vehicleId, long currentActiveUserId, SortingType sortingType, String searchText) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        // @formatter:off
        List<Note> notes = new ArrayList<>();
        final String[] args;
        final String selection;
        if (TextUtils.isEmpty(searchText)) {
            args = new String[]{String.valueOf(vehicleId), String.valueOf(currentActiveUserId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        } else {
            // The same pattern is bound four times, once for each LIKE. Any % or _ in the search
            // text also acts as an SQL wildcard.
            args = new String[]{String.valueOf(vehicleId), String.valueOf(currentActiveUserId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), // 
                    "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"};
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? ) AND (title LIKE ? OR custom_fields LIKE ?  OR notes LIKE ?  OR note_date LIKE ? )";
        }
        final Cursor cursor = db.query("note", null, // 
                selection, args, null, null, getSortingType(sortingType));
        // @formatter:on

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                Note note = getNote(cursor);
                if (note != null) {
                    notes.add(note);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return notes;
    }

    /**
     * Lists cloud id, vehicle, last update time and status for this user's rows that are neither
     * TEMP_CREATED nor NOT_SYNCED. The maps use the keys note_id, last_update_time and status
     * instead of the column names, and a LinkedHashMap keeps the key order as inserted.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long currentActiveUserId) {
        List<Map<String, Object>> noteDetails = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        // @formatter:off
        String[] projection = {"cloud_id", "vehicle_id", "last_updated_time", "file_status"};
        String[] whereClauseArgs = {String.valueOf(currentActiveUserId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};

        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("note");
        final Cursor cursor = sqLiteQueryBuilder.query(db, projection, "user_id = ? AND file_status != ? AND file_status != ? ", whereClauseArgs, null, null, null);
        // @formatter:on

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));

                Map<String, Object> map = new LinkedHashMap<>();
                map.put("note_id", id);
                map.put("vehicle_id", vehicleId);
                map.put("last_update_time", lastUpdateTime);
                map.put("status", status);
                noteDetails.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return noteDetails;
    }

    /**
     * Collects this user's rows that still need sync work, meaning any status other than
     * TEMP_CREATED, DELETED or SYNCED, with the highest cloud ids first. A row whose status is
     * EMPTY gets a task with no Note, because its content columns were never filled.
     */
    public static List<SyncTask> findSyncableTask(long currentActiveUserId) {
        List<SyncTask> syncTasks = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        db.beginTransaction();
        try {
            // @formatter:off
            String[] whereClauseArgs = {String.valueOf(currentActiveUserId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};

            Cursor cursor = null;
            final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("note");
            try {
                cursor = sqLiteQueryBuilder.query(db, null, "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ", whereClauseArgs, null, null, "cloud_id DESC");
                //  @formatter:on

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        SyncTask syncTask;

                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        // The status is also used below to decide whether the content columns are
                        // worth turning into a Note.
                        FileStatus fileStatus = FileStatus.getValueOf(status);

                        Map<String, String> additionalValues = new LinkedHashMap<>();
                        additionalValues.put("vehicle_id", String.valueOf(vehicleId));
                        additionalValues.put("last_updated_time", String.valueOf(lastUpdateTime));

                        if (fileStatus != FileStatus.EMPTY) {
                            Note note = getNote(cursor);
                            syncTask = new SyncTask(id, cloudId, note, additionalValues, RecordType.NOTES);
                        } else {
                            syncTask = new SyncTask(id, cloudId, null, additionalValues, RecordType.NOTES);
                        }
                        // The thread setting is read again for each row. A value that isn't an
                        // integer throws NumberFormatException, which the catch below absorbs, and
                        // the method then returns only the tasks gathered before it.
                        int i = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        // The size check runs before the add, so the loop stops at one more task
                        // than the setting; with a setting of 3, tasks are added at sizes 0 to 3
                        // and the loop breaks at size 4.
                        if (syncTasks.size() > i) {
                            break;
                        }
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
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return syncTasks;
    }


    /**
     * Turns the sort choice into the ORDER BY text for query. The two DATE cases and the two
     * DATE_ADDED cases give the same ordering. Any other value returns null, which leaves the row
     * order up to SQLite.
     */
    private static String getSortingType(SortingType sortingType) {
        String query;
        switch (sortingType) {
            case DATE_ASC:
                query = "note_date ASC";
                break;
            case DATE_ADDED_ASC:
                query = "note_date ASC";
                break;
            case DATE_DESC:
                query = "note_date DESC";
                break;
            case DATE_ADDED_DESC:
                query = "note_date DESC";
                break;
            case TITLE_ASC:
                // NOCASE makes "apple" and "Banana" sort alphabetically instead of putting all
                // uppercase titles first.
                query = "title COLLATE NOCASE ASC";
                break;
            case TITLE_DESC:
                query = "title COLLATE NOCASE DESC";
                break;
            default:
                query = null;
                break;
        }
        return query;
    }


    /**
     * Loads one note by local id, also checking vehicle and user, so an id that belongs to another
     * vehicle returns null. If several rows matched, the loop would keep the last one.
     */
    public static Note findByLocalId(long localId, long vehicleId, long userId) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        Cursor cursor = sqLiteDatabase.query("note", null, "_id = ? AND vehicle_id = ? AND user_id = ? ", new String[]{String.valueOf(localId), String.valueOf(vehicleId), String.valueOf(userId)}, null, null, null);
        Note note = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                note = getNote(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return note;
    }

    /**
     * Deletes rows by cloud id for every user and returns the number removed.
     */
    public static int delete(String[] value) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        int records = db.delete("note", "cloud_id IN (" + Utility.generatePlaceholder(value.length) + ")", value);
        return records;
    }

    /**
     * Deletes the user's row with this cloud id and returns how many rows went, normally 0 or 1.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("note", "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(cloudId), String.valueOf(userId)});
    }


    public static int deleteById(long id, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("note", "_id = ? AND user_id = ? ", new String[]{String.valueOf(id), String.valueOf(userId)});
    }

    /**
     * Runs deleteById on the worker thread and posts true to the callback when at least one row
     * was removed, false when none matched.
     */
    public static void deleteById(final long id, final long userId, final OnRecordDeleteCallback onRecordDeleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final boolean status = deleteById(id, userId) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordDeleteCallback.onResult(status);
                    }
                });
            }
        });
    }

    /**
     * Builds a Note from the cursor's current row. The caller must have positioned the cursor and
     * queried all columns, because a missing column makes getColumnIndexOrThrow throw.
     */
    private static Note getNote(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));

        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        List<Attachment> attachments = new ArrayList<>();
        String attachmentsJsonStr = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // A null attachments column, as in placeholder rows, gives an empty list. Malformed JSON
        // stops the parse but keeps the attachments read before the error.
        if (attachmentsJsonStr != null) {
            try {
                JSONArray attachmentsArray = new JSONArray(attachmentsJsonStr);
                for (int i = 0; i < attachmentsArray.length(); i++) {
                    JSONObject attachmentObject = attachmentsArray.getJSONObject(i);
                    // Missing ids default to -1 rather than 0, so an absent id can be told apart
                    // from a real value.
                    long localId = attachmentObject.optLong("local_id", -1);
                    long attachmentId = attachmentObject.optLong("attachment_id", -1);
                    int position = attachmentObject.optInt("position");
                    int type = attachmentObject.optInt("type");
                    String fileStatus = attachmentObject.optString("status");
                    FileStatus status = FileStatus.getValueOf(fileStatus);
                    attachments.add(new Attachment(localId, attachmentId, position, type, status));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<CustomField> customFieldList = new ArrayList<>();
        String customFieldsString = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        // The custom_fields column holds an object that wraps the array under the key
        // custom_fields; an empty or null string, or an object without that key, gives no fields.
        if (!TextUtils.isEmpty(customFieldsString)) {
            try {
                JSONObject customFieldJSONObject = new JSONObject(customFieldsString);
                if (customFieldJSONObject.has("custom_fields")) {
                    JSONArray customFieldsArray = customFieldJSONObject.getJSONArray("custom_fields");
                    for (int i = 0; i < customFieldsArray.length(); i++) {
                        JSONObject object = customFieldsArray.getJSONObject(i);
                        long fieldId = object.optLong("field_id");
                        long id1 = object.optLong("id", -1);
                        if (id1 == -1) {
                            // A field stored without an id gets a made-up one, the current time
                            // plus its field id. For example field id 7 at time 1000 gets id 1007,
                            // and the id changes on each load.
                            id1 = DateUtility.getCurrentTimeInMillis() + fieldId;
                        }
                        // getString throws when a key is missing, so one incomplete field ends the
                        // whole loop; fields read before it are kept because the catch is outside
                        // the loop.
                        String fieldName = object.getString("field_name");
                        String fieldValue = object.getString("field_value");
                        boolean isDeafult = object.optBoolean("is_deafult");
                        boolean isMandatory = object.optBoolean("is_mandatory");
                        String scopeStr = object.getString("scope");
                        String dataType = object.getString("data_type");
                        String data = object.getString("data");
                        String status = object.getString("status");

                        // An unknown scope string keeps NONE instead of failing the field.
                        CustomFieldScope scope = CustomFieldScope.NONE;
                        try {
                            scope = CustomFieldScope.valueOf(scopeStr);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // The status "1" is treated as SYNCED; any other text that isn't a
                        // FileStatus name leaves the field marked DELETED.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (status.equalsIgnoreCase("1")) {
                                status = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(status);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        CustomField field = new CustomField(id1, fieldId, fieldName, fieldValue, dataType, data, isDeafult, isMandatory, scope, fileStatus);
                        customFieldList.add(field);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String time = cursor.getString(cursor.getColumnIndexOrThrow("note_date"));
        String time1 = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String time2 = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
        // Dates are parsed with the same pattern that every writer here uses, so the text stored
        // by formatDate reads back into a Date.
        Date noteDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", time);
        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", time1);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ",time2);
        return new Note(id, cloudId, vehicleId, ownerUserId, title, attachments, customFieldList, notes, noteDate, addedDate, updatedDate);
    }


    /**
     * Merges server notes in one transaction: rows that are older are updated, and new ones are
     * inserted. Returns how many notes produced an update or an insert. For an incoming updated
     * time of 2000, a row at 1500 is updated, a row at 2000 is left alone, and a missing row is
     * inserted.
     */
    public static int insertAndUpdate(List<Note> notes, long userId, FileStatus fileStatus) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        int records = 0;
        sqLiteDatabase.beginTransaction();
        try {
            for (Note item : notes) {
                String attachments = Attachment.getJsonArray(item.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(item.getCustomFields()).toString();
                String metaData = item.getTitle() + " " + item.getNoteDate() + " " + item.getCustomFieldValues() + " " + item.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", item.getCloudId());
                values.put("vehicle_id", item.getVehicleId());
                values.put("owner_user_id", item.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", item.getTitle());
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("notes", item.getNotes());
                values.put("note_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getNoteDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", item.getUpdatedDate()));
                values.put("meta_data", metaData);
                // The incoming updated time is stored and is also the bound in the strict
                // less-than check, so an equal time does not count as newer.
                long lastUpdatedTime = item.getUpdatedDate().getTime();
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedTime);
                values.put("sync_attempt_count", 0);

                long status = sqLiteDatabase.update("note", values, "cloud_id = ? AND user_id = ? AND last_updated_time < ? ", //
                        new String[]{String.valueOf(item.getCloudId()), String.valueOf(userId), String.valueOf(lastUpdatedTime)});

                // Nothing newer was updated: insert only if no row with this cloud id exists
                if (status == 0) {
                    // isExist checks cloud_id alone, across all users, so a row held under another
                    // user with the same cloud id also prevents the insert.
                    boolean isExist = isExist(String.valueOf(item.getCloudId()));
                    status = isExist ? 0 : sqLiteDatabase.insert("note", null, values);
                }
                if (status > 0) {
                    records += 1;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return records;
    }

    /**
     * Returns whether any row has this cloud id; LIMIT 1 stops the query at the first match.
     */
    private static boolean isExist(String id) {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        String selection = "cloud_id =?";
        Cursor cursor = sqLiteDatabase.query("note", new String[]{"cloud_id"}, selection, new String[]{id}, //
                null, null, null, "1");

        boolean doesExist = cursor.getCount() > 0;
        cursor.close();
        return doesExist;
    }


    /**
     * Counts the visible notes (SYNCED or NOT_SYNCED) for one vehicle and user. It ignores any
     * search text, so getRecords can report a total larger than the filtered list.
     */
    public static int totalNonNullRecord(long vehicleId, long userId) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        // @formatter:off
        String[] projection = {"_id"};
        String[] whereClauseArgs = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};

        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("note");

        final Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )", whereClauseArgs, // 
                null, null, null, null);

        // With no rows moveToFirst fails, and 0 is returned.
        if (cursor.moveToFirst()) {
            return cursor.getCount();
        }
        return 0;
        // @formatter:on
    }

    /**
     * Same as the full insertAsync with no callback, so the result goes to the registered
     * listener.
     */
    public static void insertAsync(final long cloudId,
                                   final long vehicleId,
                                   final long ownerUserId,
                                   final long userId,
                                   final FileStatus fileStatus,
                                   final long lastUpdateTime) {
        insertAsync(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdateTime, null);
    }

    /**
     * Inserts a placeholder note on the worker thread, fills it with today's date and inherited
     * custom fields, and delivers it as a one-item list. If the insert fails, an empty list is
     * delivered. The total is passed as -1, not as a count of rows.
     */
    public static void insertAsync(final long cloudId,
                                   final long vehicleId,
                                   final long ownerUserId,
                                   final long userId,
                                   final FileStatus fileStatus,
                                   final long lastUpdateTime,
                                   final OnDataListCallBack<Note> onDataListCallBack) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final List<Note> records = new ArrayList<>();
                long id = insert(cloudId, vehicleId, ownerUserId, userId, lastUpdateTime, fileStatus);
                if (id != -1) {
                    // The Note is built in memory; only the ids, status and time were written to
                    // the row, so the date and custom fields added here are not stored until a
                    // later update.
                    final Note note = new Note(vehicleId, ownerUserId);
                    note.setId(id);
                    note.setNoteDate(Calendar.getInstance().getTime());
                    final Folder folderInformation = FolderProvider.find(vehicleId);
                    // A folder id of 0 means no folder applies, so only the global custom fields
                    // are added below.
                    if (folderInformation.getFolderId() != 0) {
                        recursiveCustomField(folderInformation.getFolderId(), note, ownerUserId, folderInformation);
                    }
                    List<CustomField> globalCustomFieldList = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.NOTES);
                    // Global default fields are added after the folder fields, so
                    // addDefaultCustomField sees what the folder chain has already given the note.
                    CustomField.addDefaultCustomField(note.getCustomFields(), globalCustomFieldList);
                    records.add(note);
                }
                final DataContainer<Note> dataContainer = new DataContainer<>(records, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDataListCallBack != null) {
                            onDataListCallBack.onItemListLoad(dataContainer.getItems(), dataContainer.getTotalValidItems());
                        } else {
                            notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                        }
                    }
                });
            }
        });
    }

    // Adds the custom fields of the folder and all its parent folders that the note doesn't have yet
    private static void recursiveCustomField(long folderId, Note note, long ownerUserId, Folder folderInformation) {
        // Loads the note custom fields defined for this folder, then drops any whose cloud id the
        // note already has. Fields from a child folder therefore win over the same field in a
        // parent, because the child is visited first.
        final List<CustomField> list = CustomFieldProvider.findAll(-1, ownerUserId, RecordType.NOTES, folderId);
        List<CustomField> removeCustomField = new ArrayList<>();
        for (CustomField customField : note.getCustomFields()) {
            for (CustomField folderCustomField : list) {
                if (customField.getCloudId() == folderCustomField.getCloudId()) {
                    removeCustomField.add(folderCustomField);
                }
            }
        }
        // Removal happens after the scan, because changing the list while iterating over it would
        // throw ConcurrentModificationException.
        for (CustomField customField : removeCustomField) {
            list.remove(customField);
        }
        if (!list.isEmpty()) {
            note.getCustomFields().addAll(list);
        }
        if (folderInformation.getParentFolderId() != 0) {
            // The parent folder is looked up with the session's user id rather than ownerUserId.
            // Recursion stops at a folder whose parent id is 0.
            Folder folderInformation1 = FolderProvider.getFolderInformation(folderInformation.getParentFolderId(), SessionManager.getInstance().getUserId());
            recursiveCustomField(folderInformation.getParentFolderId(), note, ownerUserId, folderInformation1);
        }
    }

    /**
     * Reloads one note by local id on the worker thread, adds folder-chain and global custom
     * fields, and posts it to the registered listener. A note that is not found gives an empty
     * list.
     */
    public static void getRecordById(final long id, final long vehicleId, final long ownerUserId, final long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final List<Note> records = new ArrayList<>();
                Note note = NoteProvider.findByLocalId(id, vehicleId, userId);
                final Folder folderInformation = FolderProvider.find(vehicleId);
                if (note != null && folderInformation.getFolderId() != 0) {
                    recursiveCustomField(folderInformation.getFolderId(), note, ownerUserId, folderInformation);
                }
                if (note != null) {
                    List<CustomField> globalCustomFieldList = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.NOTES);
                    CustomField.addDefaultCustomField(note.getCustomFields(), globalCustomFieldList);
                    records.add(note);
                }
                final DataContainer<Note> dataContainer = new DataContainer<>(records, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                    }
                });
            }
        });
    }


    /**
     * Loads the filtered, sorted list and the unfiltered visible count on the worker thread, then
     * posts both to the registered listener on the main thread.
     */
    public static void getRecords(final long vehicleId, final long ownerUserId, final long userId, final SortingType sortingType, final String searchText) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<Note> notes = NoteProvider.findAll(vehicleId, userId, sortingType, searchText);
                final int totalRecords = NoteProvider.totalNonNullRecord(vehicleId, userId);
                final DataContainer<Note> dataContainer = new DataContainer<>(notes, totalRecords);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                    }
                });
            }
        });
    }


    /**
     * Counts one vehicle's visible notes for a user and the total number of attachment entries
     * across them. A row with malformed attachments JSON still counts as a record but adds no
     * attachments. The results go under TOTAL_RECORD_COUNT and TOTAL_ATTACHMENT_COUNT.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        // @formatter:off
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query("note", null, "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )", new // 
                String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null);

        int records = 0;
        int attachments = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                records += 1;
                String attachmentsString = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentsString != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentsString);
                        attachments = attachments + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> countMap = new LinkedHashMap<>();
        countMap.put("TOTAL_RECORD_COUNT", records);
        countMap.put("TOTAL_ATTACHMENT_COUNT", attachments);
        return countMap;
        // @formatter:on
    }

    /**
     * Same counting as the vehicle version, across all of the user's vehicles.
     */
    public static Map<String, Integer> countRecords(long userId) {
        // @formatter:off
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query("note", null, "user_id = ? AND (file_status = ? OR file_status = ? )", new // 
                String[]{String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null);

        int records = 0;
        int attachments = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                records += 1;
                String attachmentsString = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentsString != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentsString);
                        attachments = attachments + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> countMap = new LinkedHashMap<>();
        countMap.put("TOTAL_RECORD_COUNT", records);
        countMap.put("TOTAL_ATTACHMENT_COUNT", attachments);
        return countMap;
        // @formatter:on
    }

    @SuppressWarnings("unused")
    public static int clear() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("note", null, null);
    }

    /**
     * Deletes all notes of the given vehicles, for every user, and returns the number of rows
     * removed.
     */
    public static int deleteRow(String[] vehicleIds) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String placeHolders = Utility.generatePlaceholder(vehicleIds.length);
        int records = db.delete("note", "vehicle_id IN (" + placeHolders + ")", vehicleIds);
        return records;
    }

    /**
     * Counts rows in EMPTY status across all users, meaning the id-only placeholders whose content
     * was never filled.
     */
    @SuppressWarnings("unused")
    public static int countOfNotSync() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        // @formatter:off
        String[] projection = {"file_status"};
        String[] whereClauseArgs = {String.valueOf(FileStatus.EMPTY)};

        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("note");

        final Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, "file_status = ?  ", whereClauseArgs, // 
                null, null, null, null);
        // @formatter:on

        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }


    /**
     * Number of rows in the table, whatever their user or status.
     */
    public static int getNoteBoxCount() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        return sqLiteDatabase.rawQuery("SELECT  * FROM note", null).getCount();
    }

    /**
     * Number of SYNCED rows across all users.
     */
    public static int getCurrentNoteCount() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        return sqLiteDatabase.rawQuery("SELECT * FROM note WHERE file_status = ?", new String[]{FileStatus.SYNCED.name()}).getCount();
    }

    /**
     * Inserts server notes in bulk through the caller's database using one compiled statement,
     * then records every attachment cloud id as a NOT_SYNCED image for the same user. Unlike
     * insertAndUpdate, there is no existence or time check, so every note becomes a new row.
     */
    public static void insertBulk(List<Note> tempNotes, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase sqLiteDatabase) {
        List<Long> totalNoteCloudIds = new ArrayList<>();
        try {
            // Durable writes and locking are relaxed only for the batch; the finally block
            // restores locking and sets synchronous back to NORMAL even when an insert throws.
            sqLiteDatabase.execSQL("PRAGMA synchronous=OFF");
            sqLiteDatabase.setLockingEnabled(false);
            sqLiteDatabase.beginTransaction();
            SQLiteStatement stmt = sqLiteDatabase.compileStatement("INSERT INTO note (cloud_id, vehicle_id, owner_user_id, user_id, title, attachments, custom_fields, notes, note_date, added_date, updated_date, meta_data, file_status, last_updated_time, sync_attempt_count) " // 
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            for (Note note : tempNotes) {
                String attachments = Attachment.getJsonArray(note.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(note.getCustomFields()).toString();
                String metaData = note.getTitle() + " " + note.getNoteDate() + " " + note.getCustomFieldValues() + " " + note.getNotes();

                stmt.bindLong(1, note.getCloudId());
                stmt.bindLong(2, note.getVehicleId());
                stmt.bindLong(3, note.getOwnerUserId());
                stmt.bindLong(4, userId);
                // bindString throws IllegalArgumentException on null, so each note needs a
                // non-null title, notes text and formatted dates.
                stmt.bindString(5, note.getTitle());
                stmt.bindString(6, attachments);
                stmt.bindString(7, customFields);
                stmt.bindString(8, note.getNotes());
                stmt.bindString(9, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getNoteDate()));
                stmt.bindString(10, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getAddedDate()));
                stmt.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", note.getUpdatedDate()));
                stmt.bindString(12, metaData);
                long lastUpdatedTime = note.getUpdatedDate().getTime();
                stmt.bindString(13, fileStatus.name());
                stmt.bindLong(14, lastUpdatedTime);
                stmt.bindLong(15, 0);
                stmt.executeInsert();
                // Clearing the bindings keeps a value from the previous note out of the next row
                // if a bind is ever skipped.
                stmt.clearBindings();
                for (Attachment attachment : note.getAttachments()) {
                    totalNoteCloudIds.add(attachment.getCloudId());
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.setLockingEnabled(true);
            sqLiteDatabase.execSQL("PRAGMA synchronous=NORMAL");
        }

        // Runs after the note transaction has ended, so image rows are written even when the note
        // batch was rolled back.
        ImageProvider.insertBulk(totalNoteCloudIds.toArray(new Long[totalNoteCloudIds.size()]), userId, "", FileStatus.NOT_SYNCED, 0L, sqLiteDatabase);
    }

    /**
     * Returns every stored cloud id across all users and statuses, including duplicates and -1 for
     * rows not yet on the server.
     */
    public static List<Long> getNoteIds() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        List<Long> cloudIds = new ArrayList<>();
        String query = "SELECT cloud_id FROM note";
        // @formatter:off
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                cloudIds.add(cloudId);
                cursor.moveToNext();
            }
        }
        // @formatter:on
        return cloudIds;
    }


    /**
     * Returns the updated date of the user's newest row for this vehicle, in epoch milliseconds,
     * skipping TEMP_CREATED rows. The LIMIT is appended to the ORDER BY text, so at most one row
     * is read. If no row is found, or its date doesn't parse, the result is 0.
     */
    public static long getLatestDate(long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query("note", null, // 
                "vehicle_id = ?  And user_id = ? And file_status != ?", new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED)}, null, null, "updated_date DESC limit 1");
        Date date = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String dateStr = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                date = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", dateStr);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return date == null ? 0 : date.getTime();
    }
}
