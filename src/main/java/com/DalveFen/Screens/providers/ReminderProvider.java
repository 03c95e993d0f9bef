/*
 * Keeps the local SQLite table of reminders in step with a server copy and feeds reminder lists to
 * the UI. Writes come in several forms: single inserts, full overwrites by cloud or local id,
 * transactional batch merges that compare last_updated_time, and a fast bulk insert. Reads go
 * through getReminder, which rebuilds a Reminder from one cursor row, including its JSON
 * attachment, custom field and snooze columns, while other queries pick rows for syncing by
 * file_status. The async variants all run on one shared single-thread executor, so queued work
 * executes in submission order, and they post results to the main thread through one Handler,
 * either to a passed callback or to the registered listener list.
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
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Snooze;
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
 * All members are static and share the helper, executor, handler and listener list below, so every
 * caller in the process works on the same table and the same background queue.
 */
public class ReminderProvider {
    /**
     * Obtained once from the application context when the class is first loaded; every read and
     * write in this class goes through it.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * One worker thread, so background tasks never overlap. For example, a getRecords call queued
     * after an async insertAndUpdate sees that merge's writes.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives lists from notifyCallbacks; setProviderCallBack keeps it at a single entry.
     */
    private static final List<OnDataListCallBack<Reminder>> onDataListCallBacks = new ArrayList<>();

    public static void setProviderCallBack(OnDataListCallBack<Reminder> onDataListCallBack) {
        // Clearing first means a new listener replaces the previous one instead of joining it.
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes the listener only if it equals the registered one. After that, results posted to the
     * list by getRecords, getRecordById or insertAsync without a callback reach nobody until
     * another listener is set.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Called only from runnables posted to the main handler, so listeners always run on the UI
     * thread; each one gets the same list and total.
     */
    private static void notifyCallbacks(List<Reminder> items, int totalValidItems) {
        for (OnDataListCallBack<Reminder> callBack : onDataListCallBacks)
            callBack.onItemListLoad(items, totalValidItems);
    }

    /**
     * Creates a placeholder row holding only ids and sync fields, so every content column keeps
     * its table default. Returns the new row id from SQLiteDatabase.insert, which is -1 if the
     * insert fails; insertAsync uses this overload.
     */
    public static long insert(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        // Fresh rows start with no sync attempts counted.
        values.put("sync_attempt_count", 0);
        return writableDatabase.insert("reminder", null, values);
    }

    /**
     * Same placeholder row as the overload above, with a title added.
     */
    public static long insert(long cloudId, long vehicleId, long ownerUserId, long userId, String title, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("title", title);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        values.put("sync_attempt_count", 0);
        return writableDatabase.insert("reminder", null, values);
    }

    /**
     * Leaves cloud_id out, so the row takes whatever default the table defines for that column,
     * unlike the overloads that take a cloudId.
     */
    public static long insert(long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        values.put("sync_attempt_count", 0);
        return writableDatabase.insert("reminder", null, values);
    }

    /**
     * Stores only title, notes and next reminder date besides the ids and sync fields, and
     * discards the new row id. The owner comes from the reminder but the user from the argument.
     */
    public static void insert(Reminder reminder, long userId, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", reminder.getCloudId());
        values.put("vehicle_id", reminder.getVehicleId());
        values.put("owner_user_id", reminder.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", reminder.getTitle());
        values.put("notes", reminder.getNotes());
        // The date is written as text in the same pattern getReminder later parses back.
        values.put("next_reminder_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        values.put("sync_attempt_count", 0);
        writableDatabase.insert("reminder", null, values);
    }

    /**
     * Inserts data into the database if not present, ignoring existing entries.
     * Only inserts if the record does not already exist.
     */
    public static int insertAndUpdateWithEmptyData(List<Reminder> items, long userId, FileStatus fileStatus, long lastUpdatedDate) {
        // All checks and inserts run in one transaction: every new row commits, or if anything
        // throws, none does. The rows carry only ids and sync fields, no reminder content. The
        // returned count covers inserted rows only. For example, three items of which one cloud id
        // already exists for this user give 2, and the existing row is left untouched.
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        int count = 0;
        writableDatabase.beginTransaction();
        try {
            for (Reminder reminder : items) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", reminder.getCloudId());
                values.put("vehicle_id", reminder.getVehicleId());
                values.put("owner_user_id", reminder.getOwnerUserId());
                values.put("user_id", userId);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedDate);
                values.put("sync_attempt_count", 0);

                // The existence check is scoped to the user, so the same cloud id stored under
                // another user does not block an insert here.
                String selection = "cloud_id = ? AND " +
                        "user_id = ? ";
                String[] selectionArgs = {String.valueOf(reminder.getCloudId()), String.valueOf(userId)};

                Cursor checkCursor = writableDatabase.query("reminder", new String[]{"cloud_id"},
                        selection, selectionArgs, null, null, null);
                boolean isExist = (checkCursor != null && checkCursor.moveToFirst() && checkCursor.getCount() > 0);
                if (!isExist) {
                    long insert = writableDatabase.insert("reminder", null, values);
                    if (insert > 0)
                        count++;
                }
                checkCursor.close();
            }
            // Marks the batch for commit; endTransaction in finally then commits, or rolls back if
            // an exception skipped this line.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return count;
    }


    /**
     * Updates local reminders with the server's versions. A row is updated when it is not marked as deleted
     * and is not newer than the server copy, or when it is the given local row that has no cloud id yet (-1).
     */
    public static int syncWithServer(List<Reminder> items, long userId, FileStatus fileStatus) {
        // Nothing is inserted here: a reminder with no matching local row is simply not counted.
        // The whole list commits or rolls back as one transaction, and each matched row gets the
        // reminder's full content plus the given status.
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        int count = 0;
        writableDatabase.beginTransaction();
        try {
            for (Reminder reminder : items) {
                // getUpdatedDate must be non-null. Its millisecond value is both the stored
                // last_updated_time and the bound for the freshness test below, so the server
                // timestamp is what later merges compare against.
                long lastUpdatedDate = reminder.getUpdatedDate().getTime();
                // Attachments and custom fields are stored as JSON text that getReminder parses
                // back; snooze is stored as SQL NULL when the reminder has none.
                String attachments = Attachment.getJsonArray(reminder.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(reminder.getCustomFields()).toString();
                String snoozeJson = reminder.getSnooze() != null ? reminder.getSnooze().getJsonObject().toString() : null;

                // meta_data is a space-joined text of the main fields, built the same way in every
                // full write here. Date and enum parts use their toString forms rather than the
                // stored date pattern, and a null title or notes becomes the word null.
                String allTitle = reminder.getTitle() + " " +
                        reminder.getNextReminderDate() + " " +
                        reminder.getNextReminderOdometer() + " " +
                        reminder.getIntervalType() + " " +
                        reminder.getRecurringDateInterval() + " " +
                        reminder.getRecurringOdometer() + "  " +
                        reminder.getCustomFieldValues() + " " +
                        reminder.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", reminder.getCloudId());
                values.put("vehicle_id", reminder.getVehicleId());
                values.put("owner_user_id", reminder.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", reminder.getTitle());
                values.put("next_reminder_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
                values.put("next_reminder_odometer", reminder.getNextReminderOdometer());
                values.put("recurring_type", reminder.getIntervalType().name());
                // Widened to double on write; getReminder reads it back with getInt.
                values.put("recurring_interval", (double) reminder.getRecurringDateInterval());
                values.put("recurring_odometer", reminder.getRecurringOdometer());
                // ContentValues stores booleans as 1 or 0, which matches the > 0 tests in
                // getReminder and the "1"/"0" arguments in findAll.
                values.put("is_due", reminder.isDue());
                values.put("is_completed", reminder.isCompleted());
                values.put("is_work_order_created", reminder.isWorkOrderCreated());
                values.put("is_read", reminder.isRead());
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("reminder_priority", reminder.getReminderPriority().name());
                values.put("snooze_data", snoozeJson);
                values.put("notes", reminder.getNotes());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getUpdatedDate()));
                values.put("meta_data", allTitle);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedDate);
                values.put("sync_attempt_count", 0);

                // SQL AND binds tighter than OR, so this reads as (same cloud id and user, not
                // DELETED, local last_updated_time <= server time) OR (cloud_id = -1 AND _id = the
                // reminder's local id). Example: local time 500 and server time 700 in status
                // SYNCED gives an update; local time 900 leaves the row alone unless it is the -1
                // row with the reminder's own _id. The second branch checks neither user nor
                // status.
                int update = writableDatabase.update("reminder", values,
                        "cloud_id = ? AND " +
                                "user_id = ? AND " +
                                "file_status != ? AND " +
                                "last_updated_time <= ? OR " +
                                "(cloud_id = ? AND " +
                                "_id = ? )",
                        new String[]{String.valueOf(reminder.getCloudId()), String.valueOf(userId), FileStatus.DELETED.name(), String.valueOf(lastUpdatedDate), "-1", String.valueOf(reminder.getId())});
                // update returns the number of rows changed, but the count grows by one per
                // reminder even when several rows matched it.
                if (update > 0)
                    count++;
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return count;
    }

    /**
     * Overwrites every row for this cloud id and user with the reminder's full content, the given
     * status and the given time, with no freshness check. Returns the number of rows changed, 0 if
     * none match. userId is a String here and is stored exactly as given.
     */
    public static int updateByCloudId(Reminder reminder, String userId, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(reminder.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(reminder.getCustomFields()).toString();
        String snoozeJson = reminder.getSnooze() != null ? reminder.getSnooze().getJsonObject().toString() : null;

        String allTitle = reminder.getTitle() + " " +
                reminder.getNextReminderDate() + " " +
                reminder.getNextReminderOdometer() + " " +
                reminder.getIntervalType() + " " +
                reminder.getRecurringDateInterval() + " " +
                reminder.getRecurringOdometer() + "  " +
                reminder.getCustomFieldValues() + " " +
                reminder.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", reminder.getCloudId());
        values.put("vehicle_id", reminder.getVehicleId());
        values.put("owner_user_id", reminder.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", reminder.getTitle());
        values.put("next_reminder_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
        values.put("next_reminder_odometer", reminder.getNextReminderOdometer());
        values.put("recurring_type", reminder.getIntervalType().name());
        values.put("recurring_interval", (double) reminder.getRecurringDateInterval());
        values.put("recurring_odometer", reminder.getRecurringOdometer());
        values.put("is_due", reminder.isDue());
        values.put("is_completed", reminder.isCompleted());
        values.put("is_read", reminder.isRead());
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("is_work_order_created", reminder.isWorkOrderCreated());
        values.put("reminder_priority", reminder.getReminderPriority().name());
        values.put("snooze_data", snoozeJson);
        values.put("notes", reminder.getNotes());
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getUpdatedDate()));
        values.put("meta_data", allTitle);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        values.put("sync_attempt_count", 0);

        String selection = "cloud_id = ? AND " +
                "user_id = ? ";
        String[] selectionArgs = {String.valueOf(reminder.getCloudId()), String.valueOf(userId)};
        return writableDatabase.update("reminder", values, selection, selectionArgs);
    }

    /**
     * Same full overwrite as updateByCloudId, but keyed on the local _id, so it also reaches rows
     * with no cloud id yet. The cloud_id column is overwritten with the reminder's value, which is
     * how a local row can take on its cloud id.
     */
    public static int updateByLocalId(long userId, Reminder reminder, FileStatus fileStatus, long lastUpdatedDate) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(reminder.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(reminder.getCustomFields()).toString();
        String snoozeJson = reminder.getSnooze() != null ? reminder.getSnooze().getJsonObject().toString() : null;

        String allTitle = reminder.getTitle() + " " +
                reminder.getNextReminderDate() + " " +
                reminder.getNextReminderOdometer() + " " +
                reminder.getIntervalType() + " " +
                reminder.getRecurringDateInterval() + " " +
                reminder.getRecurringOdometer() + "  " +
                reminder.getCustomFieldValues() + " " +
                reminder.getNotes();

        ContentValues values = new ContentValues();
        values.put("cloud_id", reminder.getCloudId());
        values.put("vehicle_id", reminder.getVehicleId());
        values.put("owner_user_id", reminder.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", reminder.getTitle());
        values.put("next_reminder_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
        values.put("next_reminder_odometer", reminder.getNextReminderOdometer());
        values.put("recurring_type", reminder.getIntervalType().name());
        values.put("recurring_interval", (double) reminder.getRecurringDateInterval());
        values.put("recurring_odometer", reminder.getRecurringOdometer());
        values.put("is_due", reminder.isDue());
        values.put("is_completed", reminder.isCompleted());
        values.put("is_read", reminder.isRead());
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("reminder_priority", reminder.getReminderPriority().name());
        values.put("snooze_data", snoozeJson);
        values.put("notes", reminder.getNotes());
        values.put("is_work_order_created", reminder.isWorkOrderCreated());
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getUpdatedDate()));
        values.put("meta_data", allTitle);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedDate);
        values.put("sync_attempt_count", 0);

        String selection = "_id = ? AND " +
                "user_id = ? ";
        String[] selectionArgs = {String.valueOf(reminder.getId()), String.valueOf(userId)};
        return writableDatabase.update("reminder", values, selection, selectionArgs);
    }

    /**
     * Bulk status change by cloud id across all users, leaving rows in EMPTY status as they are.
     * Returns the number of rows changed. cloudIds supplies both the placeholder count and the
     * bound values.
     */
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus status) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();

        ContentValues values = new ContentValues();
        values.put("file_status", status.name());

        // The EMPTY status is written into the SQL text as a quoted literal; only the cloud ids
        // are bound parameters.
        String whereClause = "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ") AND " +
                "file_status != '" + FileStatus.EMPTY + "'";
        return writableDatabase.update("reminder", values, whereClause, cloudIds);
    }

    /**
     * Removes extra rows that share a cloud id and vehicle id, keeping only the row with the
     * lowest rowid in each group. Rows with cloud_id 0 or below, including -1, are never deleted
     * by this statement.
     */
    public static void deleteDuplicateRow() {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        // rawQuery only prepares the statement. The DELETE actually runs when moveToFirst first
        // steps the cursor, and the cursor is closed right after.
        Cursor cursor = writableDatabase.rawQuery("DELETE FROM reminder WHERE cloud_id > 0 AND rowid NOT IN (SELECT min(rowid) FROM reminder GROUP BY cloud_id, vehicle_id);", null);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Background form of updateByLocalId: the update runs on the shared executor and the row count
     * is delivered on the main thread. onRecordUpdateCallback must not be null, because it is
     * called without a check.
     */
    public static void updateByLocalId(long userId, Reminder reminder, FileStatus fileStatus, long lastUpdatedDate, OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int rowEffected = updateByLocalId(userId, reminder, fileStatus, lastUpdatedDate);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(rowEffected);
                    }
                });
            }
        });
    }

    /**
     * Builds the per-row summary sent for comparison with the server: cloud id, vehicle id, last
     * update time and status, one ordered map per row of this user, with TEMP_CREATED and
     * NOT_SYNCED rows left out. The map keys differ from the column names (reminder_id,
     * last_update_time, status), so code reading these maps must use the keys below.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> requestBody = new ArrayList<>();
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String[] field = {"cloud_id", "vehicle_id", "last_updated_time", "file_status"};
        String selection = "user_id = ? AND " +
                "file_status != ? AND " +
                "file_status != ? ";
        String[] selectionArg = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reminder");
        Cursor cursor = queryBuilder.query(readableDatabase, field, selection, selectionArg, null, null, null);
        // moveToFirst followed by isAfterLast and moveToNext walks every row once; an empty result
        // returns an empty list.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long reminderId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpDatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));

                Map<String, Object> dataType = new LinkedHashMap<>();
                dataType.put("reminder_id", reminderId);
                dataType.put("vehicle_id", vehicleId);
                dataType.put("last_update_time", lastUpDatedTime);
                dataType.put("status", status);
                requestBody.add(dataType);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return requestBody;
    }

    /**
     * Collects rows that still need pushing: this user's rows whose status is none of
     * TEMP_CREATED, DELETED or SYNCED, highest cloud id first. Rows in EMPTY status get a task
     * with no Reminder payload, and the others carry the full Reminder from getReminder. Any
     * exception while reading is printed, and the tasks gathered so far are returned.
     */
    public static List<SyncTask> findSyncableTask(long userId) {
        List<SyncTask> syncTasks = new ArrayList<>();
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        // The read runs inside a transaction on the readable handle, which commits with no changes
        // once reading ends.
        readableDatabase.beginTransaction();
        try {
            String selection = "user_id = ? AND " +
                    "file_status != ? AND " +
                    "file_status != ? AND " +
                    "file_status != ? ";
            String[] selectionArg = {String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};
            // Rows with cloud_id -1 sort after any positive cloud id, so they are the first to be
            // cut off by the size limit below.
            String orderBy = "cloud_id DESC";
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("reminder");
            Cursor filteredCursor = null;
            try {
                filteredCursor = queryBuilder.query(readableDatabase, null, selection, selectionArg, null, null, orderBy);
                if (filteredCursor.moveToFirst()) {
                    while (!filteredCursor.isAfterLast()) {
                        long localId = filteredCursor.getLong(filteredCursor.getColumnIndexOrThrow("_id"));
                        long cloudId = filteredCursor.getLong(filteredCursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = filteredCursor.getLong(filteredCursor.getColumnIndexOrThrow("vehicle_id"));
                        String status = filteredCursor.getString(filteredCursor.getColumnIndexOrThrow("file_status"));
                        long lastUpDatedTime = filteredCursor.getLong(filteredCursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus fileStatus = FileStatus.getValueOf(status);
                        // The request body carries the vehicle id and last update time as strings.
                        Map<String, String> requestBody = new LinkedHashMap<>();
                        requestBody.put("vehicle_id", String.valueOf(vehicleId));
                        requestBody.put("last_updated_time", String.valueOf(lastUpDatedTime));
                        SyncTask syncTask = null;

                        if (fileStatus != FileStatus.EMPTY) {
                            Reminder reminder = getReminder(filteredCursor);
                            syncTask = new SyncTask(localId, cloudId, reminder, requestBody, RecordType.REMINDER);

                        } else
                            syncTask = new SyncTask(localId, cloudId, null, requestBody, RecordType.REMINDER);
                        // The thread setting is re-read and parsed for every row. The check comes
                        // before the add, so the list can reach the setting plus one. With a
                        // setting of 4, rows 1 to 5 are added, and the sixth sees size 5 > 4 and
                        // stops. A value that does not parse throws NumberFormatException, which
                        // the catch below handles, leaving the list as built so far.
                        int configNumberOfThread = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        if (syncTasks.size() > configNumberOfThread)
                            break;
                        syncTasks.add(syncTask);
                        filteredCursor.moveToNext();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // The cursor is closed whether reading finished, broke early or threw.
                if (filteredCursor != null) filteredCursor.close();
            }
            readableDatabase.setTransactionSuccessful();
        } finally {
            readableDatabase.endTransaction();
        }
        return syncTasks;
    }

    /**
     * Returns this vehicle's and user's SYNCED or NOT_SYNCED reminders in two passes: due ones
     * (is_due 1) first, then the rest (is_due 0). Each pass is sorted by the chosen order, so due
     * reminders always lead whatever the sorting. Non-empty search text adds a LIKE match on
     * several text columns, which SQLite compares without case for ASCII letters.
     */
    public static List<Reminder> findAll(long vehicleId, long userId, SortingType sortingType, String searchText) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        List<Reminder> items = new ArrayList<>();

        {
            String selection = "";
            String[] selectionArg = {};
            if (TextUtils.isEmpty(searchText)) {
                selection = "vehicle_id = ? AND " +
                        "user_id = ? AND (" +
                        "file_status = ? OR " +
                        "file_status = ? ) AND " +
                        "is_due = ? ";
                selectionArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "1"};
            } else {
                selection = "vehicle_id = ? AND " +
                        "user_id = ? AND (" +
                        "file_status = ? OR " +
                        "file_status = ? ) AND " +
                        "is_due = ?  AND (" +
                        "title LIKE ? OR " +
                        "recurring_odometer LIKE ?  OR " +
                        "notes LIKE ?  OR " +
                        "snooze_data LIKE ?  OR " +
                        "next_reminder_date LIKE  ? OR " +
                        "recurring_type LIKE ?  OR " +
                        "custom_fields LIKE ? ) ";
                // The search text is wrapped in % on both sides for a substring match, and any %
                // or _ inside it also act as LIKE wildcards. Example: searching oil matches a
                // title Engine Oil or notes containing oil change.
                selectionArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "1",
                        "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%",
                        "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"};
            }
            // A null order, from an unmatched sorting type, leaves rows in SQLite's own order.
            String orderBy = getSortingType(sortingType);
            // The empty limit string adds no LIMIT clause, so every matching row is read.
            Cursor cursor = readableDatabase.query("reminder", null, selection, selectionArg, null, null, orderBy, "");
            // moveToNext from the initial position lands on the first row, the same as
            // moveToFirst.
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    Reminder reminder = getReminder(cursor);
                    if (reminder != null)
                        items.add(reminder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        {
            // Second pass: the same query with is_due 0, appended after the due items.
            String selection = "";
            String[] selectionArg = {};
            if (TextUtils.isEmpty(searchText)) {
                selection = "vehicle_id = ? AND " +
                        "user_id = ? AND (" +
                        "file_status = ? OR " +
                        "file_status = ? ) AND " +
                        "is_due = ? ";
                selectionArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "0"};
            } else {
                selection = "vehicle_id = ? AND " +
                        "user_id = ? AND (" +
                        "file_status = ? OR " +
                        "file_status = ? ) AND " +
                        "is_due = ?  AND (" +
                        "title LIKE ? OR " +
                        "recurring_odometer LIKE ?  OR " +
                        "notes LIKE ?  OR " +
                        "snooze_data LIKE ?  OR " +
                        "next_reminder_date LIKE  ? OR " +
                        "recurring_type LIKE ?  OR " +
                        "custom_fields LIKE ? ) ";
                selectionArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "0",
                        "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%",
                        "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"};
            }
            String orderBy = getSortingType(sortingType);
            Cursor cursor = readableDatabase.query("reminder", null, selection, selectionArg, null, null, orderBy, "");
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    Reminder reminder = getReminder(cursor);
                    if (reminder != null)
                        items.add(reminder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Maps a sorting type to an ORDER BY clause. DUE_ODOMETER and DUE_ODOMETER_DESC give the same
     * order, and any other type leaves orderBy null, meaning no ORDER BY. The switch throws
     * NullPointerException if sortingType is null.
     */
    private static String getSortingType(SortingType sortingType) {
        String orderBy = null;
        switch (sortingType) {
            case DUE_DATE:
                // next_reminder_date holds formatted text, so this orders by that text, year
                // first, not by a parsed date.
                orderBy = "next_reminder_date ASC";
                break;
            case DUE_ODOMETER:
                orderBy = "next_reminder_odometer DESC";
                break;
            case REMINDER_PRIORITY:
                // Priority is stored as the enum name, so this orders alphabetically by name, not
                // by the enum's declaration order.
                orderBy = "reminder_priority ASC";
                break;
            case TITLE_ASC:
                // NOCASE compares ASCII letters without regard to case, so apple sorts before
                // Banana.
                orderBy = "title COLLATE NOCASE ASC";
                break;
            case TITLE_DESC:
                orderBy = "title COLLATE NOCASE DESC";
                break;
            case DUE_ODOMETER_ASC:
                orderBy = "next_reminder_odometer ASC";
                break;
            case DUE_ODOMETER_DESC:
                orderBy = "next_reminder_odometer DESC";
                break;
        }
        return orderBy;
    }

    /**
     * Looks up one row by local id, vehicle and user, in any status including DELETED. Returns
     * null when nothing matches; if several rows matched, the loop would keep the last one.
     */
    public static Reminder findByLocalId(long reminderLocalId, long vehicleId, long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String selection = "_id = ? AND " +
                "vehicle_id = ? AND " +
                "user_id = ? ";
        String[] selectionArg = {String.valueOf(reminderLocalId), String.valueOf(vehicleId), String.valueOf(userId)};
        Cursor cursor = readableDatabase.query("reminder", null, selection, selectionArg, null, null, null);
        Reminder reminder = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                reminder = getReminder(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return reminder;
    }

    /**
     * Looks up by local id alone, across users, skipping DELETED rows; returns null if there is no
     * such row.
     */
    public static Reminder findReminderLocald(long localId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String selection = "_id = ? AND " +
                "file_status != ? ";
        String[] selectionArg = {String.valueOf(localId), String.valueOf(FileStatus.DELETED)};
        Cursor cursor = readableDatabase.query("reminder", null, selection, selectionArg, null, null, null);
        Reminder reminder = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                reminder = getReminder(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return reminder;
    }


    /**
     * Takes a cloud id and returns the whole Reminder for it, across all users and skipping
     * DELETED rows. When several rows match, the last one read wins; when none match, it returns
     * null.
     */
    public static Reminder findLocald(long cloudId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String selection = "cloud_id = ? AND " +
                "file_status != ? ";
        String[] selectionArg = {String.valueOf(cloudId), String.valueOf(FileStatus.DELETED)};
        Cursor cursor = readableDatabase.query("reminder", null, selection, selectionArg, null, null, null);
        Reminder reminder = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                reminder = getReminder(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return reminder;
    }

    /**
     * Hard-deletes the rows for the given cloud ids for every user and returns how many were
     * removed.
     */
    public static int delete(String[] cloudIds) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String whereClause = "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ")";
        return writableDatabase.delete("reminder", whereClause, cloudIds);
    }

    /**
     * Hard delete limited to one user, so the same cloud id under another user survives.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String whereArgs = "cloud_id = ? AND " +
                "user_id = ? ";
        return writableDatabase.delete("reminder", whereArgs, new String[]{String.valueOf(cloudId), String.valueOf(userId)});
    }

    /**
     * Hard delete by local id limited to one user; returns 0 when the id is gone or belongs to
     * another user.
     */
    public static int deleteById(long localId, long userId) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String whereArgs = "_id = ? AND " +
                "user_id = ? ";
        return writableDatabase.delete("reminder", whereArgs, new String[]{String.valueOf(localId), String.valueOf(userId)});
    }

    /**
     * Runs the delete on the shared executor and reports on the main thread whether at least one
     * row was removed.
     */
    public static void deleteById(long localId, long userId, OnRecordDeleteCallback onRecordDeleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = deleteById(localId, userId) > 0;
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
     * Rebuilds a Reminder from the cursor's current row. The cursor must include every reminder
     * column, since getColumnIndexOrThrow throws for a missing one, which is why callers query
     * with a null projection. Bad JSON in the attachment, custom field or snooze columns is
     * printed and leaves that part partial, empty or null instead of failing the row.
     */
    private static Reminder getReminder(Cursor cursor) {
        if (cursor == null)
            return null;
        long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String reminderDateString = cursor.getString(cursor.getColumnIndexOrThrow("next_reminder_date"));
        // Parses the text written by the insert and update methods, using the same pattern.
        Date nextReminderDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminderDateString);
        double nextReminderOdometer = cursor.getDouble(cursor.getColumnIndexOrThrow("next_reminder_odometer"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("recurring_type"));
        IntervalType intervalType = IntervalType.getValueOf(type);
        // Read as int although written as double, so a fractional interval is truncated: 2.5 comes
        // back as 2.
        int recurringDateInterval = cursor.getInt(cursor.getColumnIndexOrThrow("recurring_interval"));
        double recurringOdometer = cursor.getDouble(cursor.getColumnIndexOrThrow("recurring_odometer"));
        int dueStatus = cursor.getInt(cursor.getColumnIndexOrThrow("is_due"));
        // Any positive stored value counts as true; the write paths store 1 or 0.
        boolean isDue = dueStatus > 0;
        boolean isComplete = cursor.getInt(cursor.getColumnIndexOrThrow("is_completed")) > 0;
        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read")) > 0;
        boolean isWorkOrderCreated = cursor.getInt(cursor.getColumnIndexOrThrow("is_work_order_created")) > 0;

        List<Attachment> attachmentList = new ArrayList<>();
        String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // A null column means no attachments. Parsing stops at the first bad element but keeps the
        // attachments already built.
        if (attachments != null) {
            try {
                JSONArray jsonArray = new JSONArray(attachments);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Missing ids default to -1. is_default is set to 0 for every attachment
                    // rather than taken from the JSON.
                    long id = jsonObject.optLong("local_id", -1);
                    long attachmentId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    String status = jsonObject.optString("status");
                    FileStatus fileStatus = FileStatus.getValueOf(status);
                    int is_default = 0;
                    Attachment attachment = new Attachment(id, attachmentId, position, is_default, fileStatus);
                    attachmentList.add(attachment);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<CustomField> customFieldList = new ArrayList<>();
        String customFieldString = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        // The column holds an object whose custom_fields key holds the array; empty text, or an
        // object without that key, gives an empty list.
        if (!TextUtils.isEmpty(customFieldString)) {
            try {
                JSONObject jsonObject = new JSONObject(customFieldString);
                if (jsonObject.has("custom_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        long fieldId = jsonObject1.optLong("field_id");
                        long customId = jsonObject1.optLong("id", -1);
                        // A field without an id gets one made from the current time plus its field
                        // id. For example, field 7 read at time 1000 gets 1007, so the id differs
                        // between reads.
                        if (customId == -1)
                            customId = DateUtility.getCurrentTimeInMillis() + fieldId;
                        // getString throws JSONException when a key is missing, which ends the
                        // whole array loop but keeps the fields already added.
                        String field_name = jsonObject1.getString("field_name");
                        String field_value = jsonObject1.getString("field_value");
                        // Reads the key is_deafult exactly as spelled; a missing key gives false.
                        boolean is_default = jsonObject1.optBoolean("is_deafult");
                        boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                        String scope = jsonObject1.getString("scope");
                        String data_type = jsonObject1.getString("data_type");
                        String data = jsonObject1.getString("data");
                        String status = jsonObject1.getString("status");
                        // An unknown scope name falls back to NONE.
                        CustomFieldScope customFieldScope = CustomFieldScope.NONE;
                        try {
                            customFieldScope = CustomFieldScope.valueOf(scope);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        // Status defaults to DELETED when the text is not a FileStatus name, and
                        // the text 1 is first rewritten to SYNCED. Examples: "1" gives SYNCED,
                        // "SYNCED" gives SYNCED, and "2" gives DELETED.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (status.equalsIgnoreCase("1"))
                                status = FileStatus.SYNCED.name();
                            fileStatus = FileStatus.valueOf(status);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        CustomField customField = new CustomField(customId, fieldId, field_name, field_value, data_type, data, is_default, isMandatory, customFieldScope, fileStatus);
                        customFieldList.add(customField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String reminderPriorityString = cursor.getString(cursor.getColumnIndexOrThrow("reminder_priority"));
        ReminderPriority reminderPriority = ReminderPriority.getValueOf(reminderPriorityString);

        Snooze snooze = null;
        try {
            String snoozeJson = cursor.getString(cursor.getColumnIndexOrThrow("snooze_data"));
            // Null or empty snooze text leaves snooze null, and a JSON parse error does the same.
            if (!TextUtils.isEmpty(snoozeJson)) {
                JSONObject jsonObject = new JSONObject(snoozeJson);
                double snoozeInterval = jsonObject.optDouble("snooze_interval", 0);
                String snoozeNextTime = jsonObject.optString("snooze_next_time", "");
                String snoozeUnit = jsonObject.optString("snooze_unit");
                int status = jsonObject.optInt("status");
                Date snoozeNextTimeAsDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", snoozeNextTime);
                // Every letter s is removed from the unit before lookup, so days becomes day.
                IntervalType unitIntervalType = IntervalType.getValueOf(snoozeUnit.replace("s", ""));
                snooze = new Snooze(snoozeInterval, snoozeNextTimeAsDate, unitIntervalType, status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String date_added = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String date_updated = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", date_added);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", date_updated);


        return new Reminder(_id, cloudId, vehicleId, ownerUserId, title, nextReminderDate, nextReminderOdometer, intervalType, recurringDateInterval,
                recurringOdometer, isDue, isComplete, isRead, attachmentList, customFieldList, reminderPriority, snooze, notes, addedDate, updatedDate, isWorkOrderCreated);
    }

    /**
     * Counts this vehicle's and user's SYNCED or NOT_SYNCED rows, ignoring due state and search
     * text; getRecords sends it as the total alongside a list that may be filtered.
     */
    public static int totalNonNullRecord(long vehicleId, long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String[] field = {"_id"};
        String selection = "vehicle_id = ? AND " +
                "user_id = ? AND (" +
                "file_status = ? OR " +
                "file_status = ? )";
        String[] selectionArg = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reminder");
        Cursor cursor = queryBuilder.query(readableDatabase, field, selection, selectionArg, null, null, null, null);
        int total = 0;
        // getCount gives the full row count once the cursor is positioned; an empty result stays
        // 0.
        if (cursor.moveToFirst()) {
            total = cursor.getCount();
        }
        cursor.close();
        return total;
    }

    /**
     * Merges server reminders in one transaction. A row is overwritten only when its stored
     * last_updated_time is strictly older than the reminder's updated date, and a new row is
     * inserted only when no row anywhere has that cloud id. Returns how many reminders caused an
     * update or an insert.
     */
    public static int insertAndUpdate(List<Reminder> items, long userId, FileStatus fileStatus) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        int count = 0;
        writableDatabase.beginTransaction();
        try {
            for (Reminder reminder : items) {
                String attachments = Attachment.getJsonArray(reminder.getAttachments()).toString();

                String customFields = CustomField.getJsonObject(reminder.getCustomFields()).toString();
                String snoozeJson = reminder.getSnooze() != null ? reminder.getSnooze().getJsonObject().toString() : null;

                String allTitle = reminder.getTitle() + " " +
                        reminder.getNextReminderDate() + " " +
                        reminder.getNextReminderOdometer() + " " +
                        reminder.getIntervalType() + " " +
                        reminder.getRecurringDateInterval() + " " +
                        reminder.getRecurringOdometer() + "  " +
                        reminder.getCustomFieldValues() + " " +
                        reminder.getNotes();

                ContentValues values = new ContentValues();
                values.put("cloud_id", reminder.getCloudId());
                values.put("vehicle_id", reminder.getVehicleId());
                values.put("owner_user_id", reminder.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", reminder.getTitle());
                values.put("next_reminder_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
                values.put("next_reminder_odometer", reminder.getNextReminderOdometer());
                values.put("recurring_type", reminder.getIntervalType().name());
                values.put("recurring_interval", (double) reminder.getRecurringDateInterval());
                values.put("recurring_odometer", reminder.getRecurringOdometer());
                values.put("is_due", reminder.isDue());
                values.put("is_completed", reminder.isCompleted());
                values.put("is_read", reminder.isRead());
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("reminder_priority", reminder.getReminderPriority().name());
                values.put("snooze_data", snoozeJson);
                values.put("notes", reminder.getNotes());
                values.put("is_work_order_created", reminder.isWorkOrderCreated());
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getUpdatedDate()));
                values.put("meta_data", allTitle);

                // The server's updated time becomes the row's last_updated_time, so a later merge
                // carrying the same date sees equal times and skips the row.
                long lastUpdatedDate = reminder.getUpdatedDate().getTime();
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdatedDate);
                values.put("sync_attempt_count", 0);

                // Update older rows; insert only when no row with this cloud id exists at all
                String selection = "cloud_id = ? AND " +
                        "user_id = ? AND " +
                        "last_updated_time < ? ";
                // Example: stored time 100 and incoming 200 gives an update, counted. Stored 200
                // and incoming 200 gives no update; the id exists, so nothing is written or
                // counted. With no stored row at all, the reminder is inserted and counted.
                String[] selectionArgs = {String.valueOf(reminder.getCloudId()), String.valueOf(userId), String.valueOf(lastUpdatedDate)};
                boolean isUpdated = writableDatabase.update("reminder", values, selection, selectionArgs) > 0;
                if (!isUpdated) {
                    // isExist checks every user, so a cloud id held by another user also blocks
                    // the insert.
                    boolean isExist = isExist(String.valueOf(reminder.getCloudId()));
                    long insert = isExist ? 0 : writableDatabase.insert("reminder", null, values);
                    if (insert > 0)
                        count++;
                } else
                    count++;
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return count;
    }

    /**
     * True when any row has this cloud id, regardless of user or status; LIMIT 1 stops at the
     * first match.
     */
    private static boolean isExist(String id) {
        boolean isExist = false;
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String selection = "cloud_id =?";
        String[] arguments = {id};
        String[] field = {"cloud_id"};
        Cursor cursor = database.query("reminder", field, selection, arguments, null, null, null, "1");
        if (cursor.getCount() > 0)
            isExist = true;
        cursor.close();
        return isExist;
    }


    /**
     * Async merge on the shared executor. The callback may be null, in which case the count is
     * simply dropped.
     */
    public static void insertAndUpdate(List<Reminder> items, long userId, FileStatus fileStatus, OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int affectedRows = insertAndUpdate(items, userId, fileStatus);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecordUpdateCallback != null)
                            onRecordUpdateCallback.onResult(affectedRows);
                    }
                });
            }
        });
    }

    /**
     * Shorthand that passes no callback, so the result goes to the registered listener.
     */
    public static void insertAsync(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdatedDate) {
        insertAsync(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdatedDate, null);
    }

    /**
     * Walks up the folder chain, adding to the reminder each reminder custom field defined on a
     * folder whose cloud id the reminder does not already have. Nearer folders are handled first,
     * so a parent's field with a cloud id already added is skipped. Recursion ends at a folder
     * whose parent id is 0, and folder must not be null.
     */
    private static void recursiveCustomField(long folderId, Reminder reminder, long ownerUserId, Folder folder) {
        List<CustomField> folderCustomFields = CustomFieldProvider.findAll(-1, ownerUserId, RecordType.REMINDER, folderId);
        List<CustomField> duplicateCustomField = new ArrayList<>();
        for (CustomField oldCustomField : reminder.getCustomFields()) {
            for (CustomField customField : folderCustomFields) {
                if (oldCustomField.getCloudId() == customField.getCloudId())
                    duplicateCustomField.add(customField);
            }
        }
        // Duplicates are removed after the nested scan instead of during it, because changing the
        // list inside its own for-each loop would throw ConcurrentModificationException.
        for (CustomField customField : duplicateCustomField)
            folderCustomFields.remove(customField);

        if (!folderCustomFields.isEmpty())
            reminder.getCustomFields().addAll(folderCustomFields);
        if (folder.getParentFolderId() != 0) {
            // The parent folder is looked up for the session's user, not for ownerUserId.
            Folder parentFolder = FolderProvider.getFolderInformation(folder.getParentFolderId(), SessionManager.getInstance().getUserId());
            recursiveCustomField(folder.getParentFolderId(), reminder, ownerUserId, parentFolder);
        }
    }

    /**
     * Creates an empty row, then builds the matching in-memory Reminder: custom fields inherited
     * from the vehicle's folder chain first, then the vehicle's own defaults through
     * addDefaultCustomField. The single-item list goes to the passed callback, or to the
     * registered listener if there is none, with -1 as the total.
     */
    public static void insertAsync(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdatedDate, OnDataListCallBack<Reminder> onDataListCallBack) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<Reminder> items = new ArrayList<>();
                // The new row id, or -1 if the insert failed, becomes the Reminder's local id,
                // which ties the in-memory reminder to the stored row.
                long id = ReminderProvider.insert(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdatedDate);
                Reminder reminder = new Reminder(vehicleId, ownerUserId);
                reminder.setId(id);
                Folder vehicleDetail = FolderProvider.find(vehicleId);
                // A folder id of 0 means there is no enclosing folder, so no folder fields are
                // inherited. FolderProvider.find must return a non-null Folder here.
                if (vehicleDetail.getFolderId() != 0) {
                    Folder folder = vehicleDetail;
                    long folderId = folder.getFolderId();
                    recursiveCustomField(folderId, reminder, ownerUserId, folder);
                }
                List<CustomField> vehicleCustomFields = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.REMINDER);
                CustomField.addDefaultCustomField(reminder.getCustomFields(), vehicleCustomFields);
                items.add(reminder);
                DataContainer<Reminder> dataContainer = new DataContainer<>(items, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDataListCallBack != null)
                            onDataListCallBack.onItemListLoad(dataContainer.getItems(), dataContainer.getTotalValidItems());
                        else
                            notifyCallbacks(dataContainer.getItems(), dataContainer.getTotalValidItems());
                    }
                });
            }
        });
    }

    /**
     * Loads one reminder by local id and enriches it the same way insertAsync does, then posts a
     * list of zero or one item to the registered listener. The folder lookup runs even when the
     * reminder is missing.
     */
    public static void getRecordById(long localId, long vehicleId, long ownerUserId, long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<Reminder> items = new ArrayList<>();
                Reminder reminder = findByLocalId(localId, vehicleId, userId);
                Folder vehicleDetail = FolderProvider.find(vehicleId);
                if (reminder != null && vehicleDetail.getFolderId() != 0) {
                    Folder folder = vehicleDetail;
                    long folderId = folder.getFolderId();
                    recursiveCustomField(folderId, reminder, ownerUserId, folder);
                }
                if (reminder != null) {
                    List<CustomField> customFieldList = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.REMINDER);
                    CustomField.addDefaultCustomField(reminder.getCustomFields(), customFieldList);
                    items.add(reminder);
                }
                DataContainer<Reminder> dataContainer = new DataContainer<>(items, -1);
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
     * Finds up to 1000 local ids of extra rows. Within each (cloud_id, file_status) group of rows
     * whose cloud_id is not -1, every row except the one with the lowest rowid counts as extra.
     * Two rows with the same cloud id but different statuses are both kept. Example: three SYNCED
     * rows with cloud id 42 at rowids 5, 9 and 12 yield the _id values of the rows at 9 and 12.
     */
    public static String[] findDuplicateRow() {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        List<String> duplicates = new ArrayList<String>();
        Cursor cursor = null;
        try {
             String sql = "SELECT _id FROM reminder " +
                    "WHERE cloud_id != -1 " +
                    "AND rowid NOT IN ( " +
                    "  SELECT MIN(rowid) " +
                    "  FROM reminder " +
                    "  WHERE cloud_id != -1 " +
                    "  GROUP BY cloud_id, file_status " +
                    ") " +
                    "LIMIT 1000";
            cursor = writableDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                duplicates.add(String.valueOf(id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return duplicates.toArray(new String[0]);
    }

    /**
     * Hard-deletes by local _id; findDuplicateRow feeds it at most 1000 ids at a time.
     */
    public static int deleteRows(String[] ids) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String whereClause = "_id IN (" + Utility.generatePlaceholder(ids.length) + ")";
        return writableDatabase.delete("reminder", whereClause, ids);
    }

    public static void getRecords(long vehicleId, long localId, long userId, SortingType sortingType, String filter) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // Duplicates are cleared before reading, so the list does not repeat a reminder
                // within a status group; each call removes at most 1000.
                String[] duplicateRow = findDuplicateRow();
                if (duplicateRow.length > 0)
                    deleteRows(duplicateRow);
                List<Reminder> items = findAll(vehicleId, userId, sortingType, filter);
                int totalValidItems = totalNonNullRecord(vehicleId, userId);
                DataContainer<Reminder> dataContainer = new DataContainer<>(items, totalValidItems);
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
     * Counts this vehicle's and user's SYNCED or NOT_SYNCED reminders and the attachment entries
     * across them, under TOTAL_RECORD_COUNT and TOTAL_ATTACHMENT_COUNT. Example: two rows whose
     * attachments hold 3 and 0 entries give 2 and 3. A row with unparsable attachment text still
     * counts as a record but adds no attachments.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        int totalRecord = 0;
        int totalAttachments = 0;
        String selection = "vehicle_id = ? AND " +
                "user_id = ? AND (" +
                "file_status = ? OR " +
                "file_status = ? )";
        String[] selectionArg = {String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = readableDatabase.query("reminder", null, selection,
                selectionArg, null, null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecord++;
                String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachments);
                        totalAttachments = totalAttachments + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> selectColumn = new LinkedHashMap<>();
        selectColumn.put("TOTAL_RECORD_COUNT", totalRecord);
        selectColumn.put("TOTAL_ATTACHMENT_COUNT", totalAttachments);

        return selectColumn;
    }

    /**
     * Same totals as the vehicle form above, taken over all of the user's vehicles.
     */
    public static Map<String, Integer> countRecords(long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        int totalRecord = 0;
        int totalAttachments = 0;
        String selection =  "user_id = ? AND (" +
                "file_status = ? OR " +
                "file_status = ? )";
        String[] selectionArg = {String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = readableDatabase.query("reminder", null, selection,
                selectionArg, null, null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecord++;
                String attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachments);
                        totalAttachments = totalAttachments + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> selectColumn = new LinkedHashMap<>();
        selectColumn.put("TOTAL_RECORD_COUNT", totalRecord);
        selectColumn.put("TOTAL_ATTACHMENT_COUNT", totalAttachments);

        return selectColumn;
    }

    /**
     * Removes every row from the table, for all users and statuses, and returns how many were
     * deleted.
     */
    public static int clear() {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        return readableDatabase.delete("reminder", null, null);
    }

    /**
     * Deletes all reminders of the given vehicles: the ids are matched against vehicle_id, not _id
     * or cloud_id.
     */
    public static int deleteRow(String[] ids) {
        SQLiteDatabase writableDatabase = databaseHelper.getDatabaseWritable();
        String whereClause = "vehicle_id IN (" + Utility.generatePlaceholder(ids.length) + ")";
        return writableDatabase.delete("reminder", whereClause, ids);
    }

    /**
     * Counts rows in EMPTY status across all users.
     */
    public static int countOfNotSync() {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        String[] field = {"file_status"};
        String selection = "file_status = ?  ";
        String[] selectionArg = {String.valueOf(FileStatus.EMPTY)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reminder");
        Cursor cursor = queryBuilder.query(readableDatabase, field, selection, selectionArg, null, null, null, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getCount();
        }
        cursor.close();
        return total;
    }

    /**
     * Counts every row in the table, of any user and status, by running a full SELECT *.
     */
    public static int getReminderCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery("SELECT " + " * FROM reminder", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts SYNCED rows across all users.
     */
    public static int getCurrentReminderCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String selection = "file_status = ?";
        String[] selectionArgs = {FileStatus.SYNCED.name()};
        Cursor cursor = db.rawQuery("SELECT * FROM reminder WHERE " + selection, selectionArgs);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Fast bulk load: inserts every reminder with one compiled statement inside one transaction,
     * with no existence or freshness checks. It then passes the cloud ids of all their attachments
     * to ImageProvider as NOT_SYNCED. The caller supplies the database.
     */
    public static void insertBulk(List<Reminder> items, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase database) {
        List<Long> attachmentIds = new ArrayList<>();
        try {
            // synchronous=OFF and disabled locking speed up the batch; the finally block restores
            // both even if an insert throws.
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            // Twenty-five columns with one ? each; the bind indexes below must follow this exact
            // column order.
            SQLiteStatement statement = database.compileStatement("INSERT INTO " +
                    "reminder (" +
                    "cloud_id, " +
                    "vehicle_id, " +
                    "owner_user_id, " +
                    "user_id, " +
                    "title, " +
                    "next_reminder_date, " +
                    "next_reminder_odometer, " +
                    "recurring_type, " +
                    "recurring_interval, " +
                    "recurring_odometer, " +
                    "is_due, " +
                    "is_completed, " +
                    "is_read, " +
                    "attachments, " +
                    "custom_fields, " +
                    "reminder_priority, " +
                    "snooze_data, " +
                    "notes, " +
                    "added_date, " +
                    "updated_date, " +
                    "meta_data, " +
                    "file_status, " +
                    "last_updated_time, " +
                    "sync_attempt_count, " +
                    "is_work_order_created" +
                    ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (Reminder reminder : items) {
                // Attachment ids are gathered before each row is bound. The attachment step
                // follows the finally block, so an exception in the batch skips it.
                for (Attachment attachment : reminder.getAttachments()) {
                    attachmentIds.add(attachment.getCloudId());
                }
                long lastUpdatedDate = reminder.getUpdatedDate().getTime();
                String attachments = Attachment.getJsonArray(reminder.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(reminder.getCustomFields()).toString();
                // Defaults to empty text because SQLiteStatement.bindString rejects null; the
                // other write paths store NULL instead, and getReminder treats both as no snooze.
                String snoozeJson = "";
                if (reminder.getSnooze() != null)
                    snoozeJson = reminder.getSnooze().getJsonObject().toString();
                String allTitle = reminder.getTitle() + " " +
                        reminder.getNextReminderDate() + " " +
                        reminder.getNextReminderOdometer() + " " +
                        reminder.getIntervalType() + " " +
                        reminder.getRecurringDateInterval() + " " +
                        reminder.getRecurringOdometer() + "  " +
                        reminder.getCustomFieldValues() + " " +
                        reminder.getNotes();

                statement.bindLong(1, reminder.getCloudId());
                statement.bindLong(2, reminder.getVehicleId());
                statement.bindLong(3, reminder.getOwnerUserId());
                statement.bindLong(4, userId);
                // title, notes and the formatted dates must be non-null here, since bindString
                // throws IllegalArgumentException for null, which rolls back the whole batch.
                statement.bindString(5, reminder.getTitle());
                statement.bindString(6, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getNextReminderDate()));
                statement.bindDouble(7, reminder.getNextReminderOdometer());
                statement.bindString(8, reminder.getIntervalType().name());
                statement.bindDouble(9, reminder.getRecurringDateInterval());
                statement.bindDouble(10, reminder.getRecurringOdometer());
                // Booleans are bound explicitly as 1 or 0, the same encoding ContentValues gives
                // the other write paths.
                statement.bindLong(11, reminder.isDue() ? 1 : 0);
                statement.bindLong(12, reminder.isCompleted() ? 1 : 0);
                statement.bindLong(13, reminder.isRead() ? 1 : 0);
                statement.bindString(14, attachments);
                statement.bindString(15, customFields);
                statement.bindString(16, reminder.getReminderPriority().name());
                statement.bindString(17, snoozeJson);
                statement.bindString(18, reminder.getNotes());
                statement.bindString(19, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getAddedDate()));
                statement.bindString(20, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", reminder.getUpdatedDate()));
                statement.bindString(21, allTitle);
                statement.bindString(22, fileStatus.name());
                statement.bindLong(23, lastUpdatedDate);
                statement.bindLong(24, 0);
                if (reminder.isWorkOrderCreated())
                    statement.bindLong(25, 1);
                else
                    statement.bindLong(25, 0);
                statement.executeInsert();
                // Clearing the bindings keeps one reminder's values from carrying into the next
                // execution.
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
        Long[] fetchIds = new Long[attachmentIds.size()];
        attachmentIds.toArray(fetchIds);
        // Runs after endTransaction, on the same caller-supplied database.
        ImageProvider.insertBulk(fetchIds, userId, "", FileStatus.NOT_SYNCED, 0, database);
    }


    /**
     * Returns every row's cloud id for all users, whatever value each row holds, including -1.
     */
    public static List<Long> getReminderIds() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<Long> ids = new ArrayList<>();
        String sql = "SELECT cloud_id FROM reminder";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ids;
    }

    /**
     * Retrieves the latest updated date for a specific vehicle.
     * @param vehicleId The ID of the vehicle.
     * @param userId    The ID of the user associated with the vehicle.
     * @return The latest updated date in milliseconds, or 0 if there is none.
     */
    public static long getLatestDate(long vehicleId, long userId) {
        // The ORDER BY string carries its own limit 1, so at most one row comes back, chosen by
        // sorting the formatted updated_date text; TEMP_CREATED rows are ignored.
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "vehicle_id = ?  And " +
                "user_id = ? And " +
                "file_status != ?" ;
        String[] selectionArg = {String.valueOf(vehicleId), String.valueOf(userId),
                String.valueOf(FileStatus.TEMP_CREATED)};
        Cursor cursor = database.query("reminder", null, selection, selectionArg, null, null,
                "updated_date DESC limit 1");
        Date updatedDate = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", cursor.getString(cursor.getColumnIndexOrThrow("updated_date")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return updatedDate == null ? 0 : updatedDate.getTime();
    }
    /**
     * Returns the local _id for this cloud id, vehicle and user among SYNCED or NOT_SYNCED rows,
     * or 0 if none match; with several matches, the last one read wins.
     */
    public static long getLocalId(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        long rowId = 0;
        String[] field = {"_id"};
        String selection = "cloud_id = ? AND " +
                "vehicle_id = ? AND " +
                "user_id = ? AND (" +
                "file_status = ? OR " +
                "file_status = ? )";
        String[] selectionArg = {String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reminder");
        Cursor cursor = queryBuilder.query(readableDatabase, field, selection, selectionArg, null, null, null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return rowId;
    }

    /**
     * Runs the same query and returns the same result as getLocalId.
     */
    public static long getLocalIdDashboard(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase readableDatabase = databaseHelper.getDatabaseReadable();
        long rowId = 0;
        String[] field = {"_id"};
        String selection = "cloud_id = ? AND " +
                "vehicle_id = ? AND " +
                "user_id = ? AND (" +
                "file_status = ? OR " +
                "file_status = ? )";
        String[] selectionArg = {String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reminder");
        Cursor cursor = queryBuilder.query(readableDatabase, field, selection, selectionArg, null, null, null, null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return rowId;
    }
}
