/*
 * Stores and reads work order rows in the local SQLite table workOrder, turning WorkOrder objects
 * into column values (nested lists become JSON text) and rebuilding them in getWorkOrder, which
 * the find methods and findSyncableTask share. Local edits arrive through insert and
 * updateByLocalId, and server data through syncWithServer, insertAndUpdate and
 * insertAndUpdateWithEmptyData, which compare cloud_id, user_id, file_status or last_updated_time
 * to pick rows, and insertBulk, which inserts without any lookup. findSyncableTask and
 * findRecordsUpdatedData feed synchronization from those same status and timestamp columns. All
 * state is static and shared: one DatabaseHelper, a single-thread executor that runs the
 * asynchronous wrappers one at a time in submission order, and a main-looper Handler that delivers
 * their results.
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
import com.DalveFen.Screens.enums.WorkOrderCompletionType;
import com.DalveFen.Screens.enums.WorkOrderPriorityType;
import com.DalveFen.Screens.enums.WorkOrderStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.AssignTo;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.ServicePerformed;
import com.DalveFen.Screens.models.StartedBy;
import com.DalveFen.Screens.models.StoppedBy;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.models.WorkOrderInspection;
import com.DalveFen.Screens.models.WorkOrderReminder;
import com.DalveFen.Screens.models.WorkOrderTimerData;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the same helper, executor, handler and listener
 * list. Rows are always scoped by user_id in the read paths, and the list and count queries only
 * see rows whose file_status is SYNCED or NOT_SYNCED, so placeholder, temporary and deleted rows
 * stay hidden from screens while still being visible to the sync methods.
 */
public class WorkOrderProvider {

    /**
     * Resolved once when the class loads, from the application context, so the class can only be
     * used after BaseApplication.applicationContext has been set. Most methods take their database
     * from this helper on each call instead of caching a handle.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * The asynchronous wrappers (updateByLocalId and deleteById with callbacks, insertAsync,
     * getRecordById, getRecords) all queue on this one thread, so their database work runs
     * strictly in the order they were submitted and never overlaps with another wrapper.
     * Synchronous methods called directly from other threads are not ordered by it.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback and listener notification posted through it runs
     * on the main thread after the background work has finished.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners that receive the results of getRecords, getRecordById and callback-less
     * insertAsync calls. The only method that adds to it clears it first, so it holds at most one
     * listener at a time.
     */
    private static final List<OnDataListCallBack<WorkOrder>> onDataListCallBacks = new ArrayList<>();

    /**
     * Replaces whatever listener was registered before; if two screens register in turn, only the
     * later one receives later results.
     */
    public static void setProviderCallBack(OnDataListCallBack<WorkOrder> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes the listener only if it is the one currently held; passing any other object leaves
     * the list unchanged.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Called only from runnables posted to the main-thread handler, so listeners are invoked on
     * the main thread; each listener receives the same list instance.
     */
    private static void notifyCallbacks(List<WorkOrder> workOrders, int totalValidItems) {
        for (OnDataListCallBack<WorkOrder> onDataListCallBack : onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(workOrders, totalValidItems);
        }
    }

    /**
     * Creates a row holding only ids, status and timestamps, with the sync attempt counter at
     * zero. The result is the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(long vehicleId, long userId, long folderId, long lastUpdatedTime, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", folderId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("sync_attempt_count", 0);
        return db.insert("workOrder", null, values);
    }

    /**
     * Inserts one full row from a WorkOrder without checking for an existing row. Nested lists are
     * stored as JSON text, dates as text in the pattern yyyy-MM-dd HH:mm:ss ZZZZ, and additional
     * details as one comma-joined string, a form getWorkOrder accepts through its fallback
     * parsing. Returns the new row id or -1 on failure.
     */
    public static long insert(long userId, WorkOrder workOrder, FileStatus fileStatus, long currentUTCTime) {

        // Get the database in write mode
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Get JSON from attachments
        JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
        String strAttachments = attachmentsJsonArray.toString();

        // Get JSON from customFields
        JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
        String strCustomFields = customFieldsJson.toString();

        // Get JSON from assignedToFields
        JSONArray assignedToFieldsJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
        String strAssignedToFields = assignedToFieldsJson.toString();

        // Date formatting for start date
        String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
        // The start date is first formatted in the storage pattern and then reformatted into the
        // display pattern MMM dd, yyyy, hh:mm a, the same form a user would type when searching. A
        // null result becomes an empty string so the search text never contains the word null.
        if (dd == null) {
            dd = "";
        } else {
            dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

        }

        // Date formatting for due date
        String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
        // Same conversion for the due date; the display text of both dates ends up inside
        // meta_data, not the stored date columns.
        if (dd2 == null) {
            dd2 = "";
        } else {
            dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
        }

        // Compute metaData information for searching
        String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";

        // Set the ContentValues
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud_id", workOrder.getCloudId());
        contentValues.put("vehicle_id", workOrder.getVehicleId());
        contentValues.put("work_order_number", workOrder.getWorkOrderNumber());
        contentValues.put("owner_user_id", workOrder.getOwnerUserId());
        contentValues.put("user_id", userId);
        contentValues.put("title", workOrder.getTitle());
        contentValues.put("odometer", workOrder.getOdometer());
        // meta_data is the search text matched with LIKE in findAll: title, status text, display
        // start date and display due date joined by single spaces with a trailing space. A work
        // order titled Brake check with no start or due date yields the title, a space, the status
        // text and then three trailing spaces.
        contentValues.put("meta_data", metaData);
        contentValues.put("linked_service_id", workOrder.getLinked_service_id());
        contentValues.put("cost_info_id", workOrder.getCostInfoId());
        // String.valueOf turns a null interval type into the text null; getWorkOrder reads that
        // text, like an empty value, as IntervalType.DAY.
        contentValues.put("recurring_interval", String.valueOf(workOrder.getIntervalType()));
        contentValues.put("interval_value", workOrder.getIntervalValue());
        // The timer list is stored as the text of a JSON array; getWorkOrder parses it back entry
        // by entry, including the startedBy and stoppedBy objects.
        contentValues.put("time_interval", String.valueOf(WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList())));
        // Stored as the enum's string form and read back with WorkOrderCompletionType.valueOf,
        // where an unrecognised name falls back to DEFAULT.
        contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
        contentValues.put("issue_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
        contentValues.put("start_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
        contentValues.put("due_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
        contentValues.put("completion_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
        contentValues.put("total_time_to_complete", workOrder.getTotalTimeToComplete());
        contentValues.put("assigned_settings", strAssignedToFields);
        // Booleans are stored as 1 or 0; getWorkOrder treats any value above zero as true.
        contentValues.put("is_due", workOrder.isDue() ? 1 : 0);
        contentValues.put("is_over_due", workOrder.isOverDue() ? 1 : 0);
        // An empty priority text is read back as WorkOrderPriorityType.NONE.
        contentValues.put("work_order_priority_type", String.valueOf(workOrder.getPriorityLevelValue()));
        contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
        contentValues.put("work_order_reminder_list", String.valueOf(WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList())));
        contentValues.put("work_order_inspection_list", String.valueOf(WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList())));
        contentValues.put("additional_details_list", StringUtils.join(workOrder.getAdditionalDetails(), ','));
        contentValues.put("attachments", strAttachments);
        contentValues.put("custom_fields", strCustomFields);
        contentValues.put("notes", workOrder.getNotes());
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
        // file_status holds the enum name; every query in this class filters on this column to
        // decide which rows are visible, syncable or protected from overwrite.
        contentValues.put("file_status", fileStatus.name());
        // last_updated_time is the timestamp compared against server updates in syncWithServer and
        // insertAndUpdate, so a local write stamped with the current time wins over older server
        // copies.
        contentValues.put("last_updated_time", currentUTCTime);
        contentValues.put("sync_attempt_count", 0);

        return db.insert("workOrder", null, contentValues);
    }

    /**
     * Creates a row known by its server cloud id but without content fields; insertAsync uses it
     * to open a new record before the user fills it in. Returns the new row id or -1.
     */
    public static long insert(long cloudId, long vehicleId, long userId, long ownerUserId, FileStatus fileStatus, long lastUpdatedTime) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdatedTime);
        values.put("sync_attempt_count", 0);
        return db.insert("workOrder", null, values);
    }

    /**
     * Inserts placeholder rows (ids, status and timestamps only) for work orders whose cloud id is
     * not yet stored for this user; rows that already exist are left untouched. Returns how many
     * rows were inserted. For three work orders where one cloud id is already present, two rows
     * are inserted and 2 is returned. All inserts share one transaction, so an exception rolls
     * back the whole batch.
     */
    public static int insertAndUpdateWithEmptyData(final List<WorkOrder> workOrders, long userId, FileStatus fileStatus, long currentUTCTime) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            int count = 0;
            for (WorkOrder workOrder : workOrders) {

                // Set the ContentValues
                ContentValues contentValues = new ContentValues();
                contentValues.put("cloud_id", workOrder.getCloudId());
                contentValues.put("vehicle_id", workOrder.getVehicleId());
                contentValues.put("owner_user_id", workOrder.getOwnerUserId());
                contentValues.put("user_id", userId);
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", currentUTCTime);
                contentValues.put("sync_attempt_count", 0);
                // The placeholder writes 0 into linked_service_id and cost_info_id explicitly
                // instead of leaving them unset.
                contentValues.put("linked_service_id", 0);
                contentValues.put("cost_info_id", 0);

                // Only cloud_id is projected because the query exists solely to test whether a
                // matching row is present.
                String selection = "cloud_id = ? AND user_id = ? ";
                String[] selectionArgs = new String[]{String.valueOf(workOrder.getCloudId()), String.valueOf(userId)};
                Cursor cursor = db.query(
                        "workOrder",
                        new String[]{"cloud_id"},
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );

                // Only records that are not stored yet get inserted
                if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                    // Reached only when the lookup returned no row for this cloud id and user.
                    // insert returns -1 on failure, which the next check leaves uncounted.
                    long rowId = db.insert("workOrder", null, contentValues);
                    if (rowId > 0) {
                        count++;
                    }
                }
                cursor.close();
            }
            // Marking success right before returning lets the finally block commit; if any step
            // throws first, endTransaction rolls back every row of the batch.
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies server copies to rows that already exist; it never inserts. Each work order is
     * counted once if its update matched at least one row. The whole list runs in one transaction,
     * so an exception for any item rolls back the updates of all items.
     */
    public static int syncWithServer(final List<WorkOrder> workOrders, long userId, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            int count = 0;
            for (WorkOrder workOrder : workOrders) {

                // Get JSON from attachments, Inspection List and reminder list
                JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
                String strAttachments = attachmentsJsonArray.toString();
                JSONArray reminderJsonArray = WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList());
                String strReminder = reminderJsonArray.toString();
                JSONArray inspectionJsonArray = WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList());
                String strInspection = inspectionJsonArray.toString();

                // Get JSON from customFields
                JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
                String strCustomFields = customFieldsJson.toString();

                // Get JSON from assignedTo
                JSONArray assignedToJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
                String strAssignedToFields = assignedToJson.toString();

                // Get JSON from additional details
                JSONArray additionalDetails = new JSONArray();
                for (String additionalDetail : workOrder.getAdditionalDetails()) {
                    additionalDetails.put(additionalDetail);
                }

                // Date formatting for start date
                String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                // Start and due dates are reformatted to display text for the search column, with
                // null turned into an empty string.
                if (dd == null) {
                    dd = "";
                } else {
                    dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

                }

                // Date formatting for due date
                String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                if (dd2 == null) {
                    dd2 = "";
                } else {
                    dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));

                }

                // Compute metaData information for searching
                String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";

                // service_performed_list is written as an empty string, so getWorkOrder builds an
                // empty service-performed list for rows written by this path.
                ContentValues contentValues = new ContentValues();
                contentValues.put("service_performed_list", "");
                // inventoryParts is dereferenced directly, so every work order in the list must
                // carry it; a null value throws inside the transaction and rolls back the whole
                // batch.
                contentValues.put("inventory_parts", workOrder.inventoryParts.getDictonaryValue().toString());
                contentValues.put("cloud_id", workOrder.getCloudId());
                contentValues.put("linked_service_id", workOrder.getLinked_service_id());
                contentValues.put("cost_info_id", workOrder.getCostInfoId());
                contentValues.put("vehicle_id", workOrder.getVehicleId());
                contentValues.put("owner_user_id", workOrder.getUserId());
                contentValues.put("user_id", userId);
                contentValues.put("title", workOrder.getTitle());
                contentValues.put("odometer", workOrder.getOdometer());
                contentValues.put("other_part_cost", workOrder.getOtherPartCost());
                contentValues.put("work_order_number", workOrder.getWorkOrderNumber());
                contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
                contentValues.put("issue_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
                contentValues.put("start_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                contentValues.put("due_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                contentValues.put("completion_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
                contentValues.put("total_time_to_complete", workOrder.getTotalTimeToComplete());
                contentValues.put("reminder_id", workOrder.getReminderId());
                contentValues.put("inspection_id", workOrder.getInspectionId());
                contentValues.put("recurring_interval", String.valueOf(workOrder.getIntervalType()));
                contentValues.put("interval_value", workOrder.getIntervalValue());
                contentValues.put("work_order_reminder_list", strReminder);
                contentValues.put("work_order_inspection_list", strInspection);
                contentValues.put("time_interval", String.valueOf(WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList())));
                contentValues.put("stopwatch_status", workOrder.getStopwatchStatus());
                contentValues.put("stopwatch_start_time", workOrder.getStopwatchStartTime());
                contentValues.put("assigned_settings", strAssignedToFields);
                contentValues.put("work_order_priority_type", String.valueOf(workOrder.getPriorityLevelValue()));
                contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
                // The custom status label goes into the other column; getWorkOrder only keeps it
                // when the stored status is not one of the five built-in statuses.
                contentValues.put("other", String.valueOf(workOrder.getWorkOrderStatusValue()));
                contentValues.put("additional_details_list", String.valueOf(additionalDetails));
                contentValues.put("is_due", workOrder.isDue() ? 1 : 0);
                contentValues.put("is_over_due", workOrder.isOverDue() ? 1 : 0);
                contentValues.put("attachments", strAttachments);
                contentValues.put("custom_fields", strCustomFields);
                contentValues.put("notes", workOrder.getNotes());
                contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
                contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
                contentValues.put("meta_data", metaData);

                // The server's updated date must be present; its millisecond value becomes both
                // the stored last_updated_time and the freshness bound in the selection below.
                long longUpdatedDate = workOrder.getStrUpdatedDate().getTime();
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", longUpdatedDate);
                contentValues.put("sync_attempt_count", 0);

                // AND binds tighter than OR, so this reads as (cloud_id, user_id match AND status
                // is not DELETED AND stored last_updated_time is not newer than the server's) OR
                // (cloud_id is -1 AND _id is the local id). A locally deleted row or one edited
                // after the server copy is therefore kept; for example a stored time of 1000
                // against a server time of 900 matches nothing. A row still holding cloud_id -1 is
                // matched by its local id and receives the server's cloud id.
                String strSelection = "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (cloud_id = ? AND _id = ? )";
                String[] strSelectionArgs = new String[]{String.valueOf(workOrder.getCloudId()), String.valueOf(userId), FileStatus.DELETED.name(), String.valueOf(longUpdatedDate), "-1", String.valueOf(workOrder.getLocalId())};
                // Returns the number of rows changed; the counter below only records whether this
                // work order touched any row at all.
                int responseCount = db.update("workOrder", contentValues, strSelection, strSelectionArgs);
                if (responseCount > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the row for this cloud id and user without any timestamp check and outside a
     * transaction. Only the columns put below change; columns not listed here, such as notes,
     * odometer, inventory_parts and work_order_number, keep their stored values. Returns the
     * number of rows updated, 0 when no row matches.
     */
    public static int updateByCloudId(String userId, WorkOrder workOrder, FileStatus fileStatus, long currentUTCTime) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Get JSON from attachments
        JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
        String strAttachments = attachmentsJsonArray.toString();

        // Get JSON from customFields
        JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
        String strCustomFields = customFieldsJson.toString();

        // Get JSON from assignedTo
        JSONArray assignedToJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
        String strAssignedToFields = assignedToJson.toString();

        // Date formatting for start date
        String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
        // Same display-date conversion as the insert paths, feeding only the search text.
        if (dd == null) {
            dd = "";
        } else {
            dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

        }

        // Date formatting for due date
        String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
        if (dd2 == null) {
            dd2 = "";
        } else {
            dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));

        }

        // Compute metaData information for searching
        String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";

        ContentValues contentValues = new ContentValues();
        // Clears the service-performed column for the updated row.
        contentValues.put("service_performed_list", "");
        contentValues.put("cloud_id", workOrder.getCloudId());
        contentValues.put("vehicle_id", workOrder.getVehicleId());
        contentValues.put("owner_user_id", workOrder.getOwnerUserId());
        contentValues.put("user_id", userId);
        contentValues.put("title", workOrder.getTitle());
        contentValues.put("issue_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
        contentValues.put("start_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
        contentValues.put("due_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
        contentValues.put("completion_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
        contentValues.put("total_time_to_complete", workOrder.getTotalTimeToComplete());
        contentValues.put("assigned_settings", strAssignedToFields);
        contentValues.put("other_part_cost", workOrder.getOtherPartCost());
        contentValues.put("work_order_priority_type", String.valueOf(workOrder.getPriorityLevelValue()));
        contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
        contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
        contentValues.put("recurring_interval", String.valueOf(workOrder.getIntervalType()));
        contentValues.put("interval_value", workOrder.getIntervalValue());
        contentValues.put("time_interval", String.valueOf(WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList())));
        contentValues.put("stopwatch_status", workOrder.getStopwatchStatus());
        contentValues.put("stopwatch_start_time", workOrder.getStopwatchStartTime());
        contentValues.put("other", String.valueOf(workOrder.getWorkOrderStatusValue()));
        contentValues.put("is_due", workOrder.isDue() ? 1 : 0);
        contentValues.put("is_over_due", workOrder.isOverDue() ? 1 : 0);
        // Additional details are comma-joined here; getWorkOrder falls back to a comma split when
        // the text is not a JSON array.
        contentValues.put("additional_details_list", StringUtils.join(workOrder.getAdditionalDetails(), ','));
        contentValues.put("work_order_reminder_list", String.valueOf(WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList())));
        contentValues.put("work_order_inspection_list", String.valueOf(WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList())));
        contentValues.put("attachments", strAttachments);
        contentValues.put("custom_fields", strCustomFields);
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
        contentValues.put("meta_data", metaData);
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", currentUTCTime);
        contentValues.put("sync_attempt_count", 0);

        // userId arrives as a string and is converted with String.valueOf before binding, so the
        // argument must be the same digits stored in user_id for the row to match.
        return db.update("workOrder", contentValues, "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(workOrder.getCloudId()), String.valueOf(userId)});
    }

    /**
     * Rewrites every content column of one row identified by its local _id and user, stamping it
     * with the caller's time and file status so the sync paths see it as changed. Returns the
     * number of rows updated, 0 when the id does not exist for that user.
     */
    public static int updateByLocalId(long userId, WorkOrder workOrder, FileStatus fileStatus, long currentUTCTime) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            // Get JSON from attachments
            JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
            String strAttachments = attachmentsJsonArray.toString();

            // Get JSON from customFields
            JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
            String strCustomFields = customFieldsJson.toString();

            // Get JSON from assignedTo
            JSONArray assignedToJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
            String strAssignedToFields = assignedToJson.toString();

            // Date formatting for start date
            String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
            // Start and due dates become display text for the search column; empty string stands
            // in when conversion yields null.
            if (dd == null) {
                dd = "";
            } else {
                dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

            }

            // Date formatting for due date
            String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
            if (dd2 == null) {
                dd2 = "";
            } else {
                dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));

            }

            // Date formatting for completion date
            String ed = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
            if (ed == null) {
                ed = "";
            } else {
                ed = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));

            }

            // Compute metaData information for searching
            String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";


            ContentValues contentValues = new ContentValues();

            // inventoryParts must be set on the work order; it is serialised as its dictionary
            // value text without a null check.
            contentValues.put("inventory_parts", workOrder.inventoryParts.getDictonaryValue().toString());
            contentValues.put("cloud_id", workOrder.getCloudId());
            contentValues.put("vehicle_id", workOrder.getVehicleId());
            // Both owner_user_id and user_id receive the same userId argument in this path.
            contentValues.put("owner_user_id", userId);
            contentValues.put("user_id", userId);
            contentValues.put("service_performed_list", "");
            contentValues.put("linked_service_id", workOrder.getLinked_service_id());
            contentValues.put("cost_info_id", workOrder.getCostInfoId());
            contentValues.put("reminder_id", workOrder.getReminderId());
            contentValues.put("inspection_id", workOrder.getInspectionId());
            contentValues.put("work_order_number", workOrder.getWorkOrderNumber());
            contentValues.put("recurring_interval", String.valueOf(workOrder.getIntervalType()));
            contentValues.put("interval_value", workOrder.getIntervalValue());
            contentValues.put("title", workOrder.getTitle());
            contentValues.put("odometer", workOrder.getOdometer());
            contentValues.put("issue_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
            contentValues.put("start_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
            contentValues.put("due_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
            contentValues.put("completion_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
            contentValues.put("total_time_to_complete", workOrder.getTotalTimeToComplete());
            contentValues.put("assigned_settings", strAssignedToFields);
            // toString is called directly on the priority value, so the work order must carry a
            // non-null priority here.
            contentValues.put("work_order_priority_type", workOrder.getPriorityLevelValue().toString());
            contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
            contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
            contentValues.put("other", String.valueOf(workOrder.getWorkOrderStatusValue()));
            contentValues.put("other_part_cost", workOrder.getOtherPartCost());
            contentValues.put("is_due", workOrder.isDue() ? 1 : 0);
            contentValues.put("is_over_due", workOrder.isOverDue() ? 1 : 0);
            contentValues.put("time_interval", String.valueOf(WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList())));
            contentValues.put("stopwatch_status", workOrder.getStopwatchStatus());
            contentValues.put("stopwatch_start_time", workOrder.getStopwatchStartTime());
            contentValues.put("additional_details_list", StringUtils.join(workOrder.getAdditionalDetails(), ','));
            contentValues.put("attachments", strAttachments);
            contentValues.put("custom_fields", strCustomFields);
            contentValues.put("work_order_reminder_list", String.valueOf(WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList())));
            contentValues.put("work_order_inspection_list", String.valueOf(WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList())));
            contentValues.put("notes", workOrder.getNotes());
            contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
            contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
            contentValues.put("meta_data", metaData);
            contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
            contentValues.put("file_status", fileStatus.name());
            contentValues.put("last_updated_time", currentUTCTime);
            contentValues.put("sync_attempt_count", 0);

            // Matching on both _id and user_id keeps one user's call from changing another user's
            // row even if the local id collides.
            int affectedRows = db.update("workOrder", contentValues, "_id = ? AND user_id = ? ", new String[]{String.valueOf(workOrder.getLocalId()), String.valueOf(userId)});
            db.setTransactionSuccessful();
            return affectedRows;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the synchronous update on the shared executor and posts the affected row count to the
     * main thread. The callback is invoked without a null check, so it must be supplied.
     */
    public static void updateByLocalId(final long folderId, final WorkOrder workOrder, final FileStatus fileStatus, final long currentUTCTime, final OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final int affectedRows = updateByLocalId(folderId, workOrder, fileStatus, currentUTCTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(affectedRows);
                    }
                });
            }
        });
    }

    /**
     * Only resets sync_attempt_count to 0 for the rows with this cloud id and user; no other
     * column is changed. Returns the number of rows touched.
     */
    public static int update(long cloudId, long folderId, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_attempt_count", 0);
        return db.update("workOrder", contentValues, "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(cloudId), String.valueOf(folderId)});
    }

    /**
     * Sets file_status on every row whose cloud id is in the array, across all users, skipping
     * rows currently marked EMPTY. The placeholder list is sized from the array length, and the
     * EMPTY value is concatenated into the SQL as its string form rather than bound.
     */
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_status", fileStatus.name());
        return db.update("workOrder", contentValues, "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ") AND file_status != '" + FileStatus.EMPTY + "'", cloudIds);
    }

    /**
     * Returns the row with this local id, vehicle and user, or null when there is none. No
     * file_status filter applies, so placeholder and deleted rows are returned too. If several
     * rows matched, the loop would keep the last one.
     */
    public static WorkOrder findByLocalId(long id, long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String strSelection = "_id = ? AND vehicle_id = ? AND user_id = ? ";
        String[] strSelectionArgs = new String[]{String.valueOf(id), String.valueOf(vehicleId), String.valueOf(userId)};

        Cursor rawCursor = db.query("workOrder", null, strSelection, strSelectionArgs, null, null, null);
        WorkOrder workOrder = null;
        // On a fresh cursor moveToNext lands on the first row, so this works like moveToFirst and
        // is false only for an empty result.
        if (rawCursor.moveToNext()) {
            while (!rawCursor.isAfterLast()) {
                workOrder = getWorkOrder(rawCursor);
                rawCursor.moveToNext();
            }
        }
        rawCursor.close();
        return workOrder;
    }

    /**
     * Same lookup as findByLocalId but keyed by cloud id; returns null when no row matches and the
     * last row when several do.
     */
    public static WorkOrder findByCloudId(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String strSelection = "cloud_id = ? AND vehicle_id = ? AND user_id = ? ";
        String[] strSelectionArgs = new String[]{String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId)};

        Cursor rawCursor = db.query("workOrder", null, strSelection, strSelectionArgs, null, null, null);
        WorkOrder workOrder = null;
        if (rawCursor.moveToNext()) {
            while (!rawCursor.isAfterLast()) {
                workOrder = getWorkOrder(rawCursor);
                rawCursor.moveToNext();
            }
        }
        rawCursor.close();
        return workOrder;
    }

    /**
     * Builds a summary per row for comparing local state with the server: work_order_id,
     * vehicle_id, last_update_time and status. Rows still TEMP_CREATED or NOT_SYNCED are left out,
     * so only rows that have a server counterpart (including EMPTY and DELETED) are reported.
     * LinkedHashMap keeps the keys in insertion order.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> data = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        // Prepare the parameters for query request
        String[] projection = {
                "cloud_id",
                "vehicle_id",
                "last_updated_time",
                "file_status",
        };

        String selection = "user_id = ? AND file_status != ? AND file_status != ? ";
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("workOrder");
        Cursor rawCursor = builder.query(db, projection, selection, selectionArgs, null, null, null);
        if (rawCursor.moveToFirst()) {
            while (!rawCursor.isAfterLast()) {
                long cloudId = rawCursor.getLong(rawCursor.getColumnIndexOrThrow("cloud_id"));
                long vehicleId = rawCursor.getLong(rawCursor.getColumnIndexOrThrow("vehicle_id"));
                long lastUpdatedTime = rawCursor.getLong(rawCursor.getColumnIndexOrThrow("last_updated_time"));
                String fileStatus = rawCursor.getString(rawCursor.getColumnIndexOrThrow("file_status"));
                Map<String, Object> partialFolderData = new LinkedHashMap<>();
                partialFolderData.put("work_order_id", cloudId);
                partialFolderData.put("vehicle_id", vehicleId);
                partialFolderData.put("last_update_time", lastUpdatedTime);
                partialFolderData.put("status", fileStatus);
                data.add(partialFolderData);
                rawCursor.moveToNext();
            }
        }
        rawCursor.close();
        return data;
    }

    /**
     * Collects rows that still need syncing: everything for the user except TEMP_CREATED, DELETED
     * and SYNCED rows, highest cloud id first. Each becomes a SyncTask carrying the local id,
     * cloud id, vehicle id and last update time as parameters. Any exception inside the loop is
     * printed and swallowed, so the method returns whatever tasks were collected up to that point.
     */
    public static List<SyncTask> findSyncableTask(long userId) {
        List<SyncTask> syncTasks = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        db.beginTransaction();
        try {
            String orderBy = "cloud_id DESC";
            // Prepare the parameters for find request
            String selection = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("workOrder");
            Cursor cursor = null;
            try {
                cursor = builder.query(db, null, selection, selectionArgs, null, null, orderBy);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Extract the record data to create SyncTask for sync operation
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        // The full row is read (null projection) because getWorkOrder below needs
                        // every column.
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String strFileStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        // Create object of SyncTask
                        SyncTask syncTask;
                        // EMPTY rows are placeholders without content, so their task is built
                        // without a WorkOrder and getWorkOrder is never run on them.
                        FileStatus fileStatus = FileStatus.getValueOf(strFileStatus);
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("vehicle_id", String.valueOf(vehicleId));
                        params.put("last_updated_time", String.valueOf(lastUpdateTime));

                        // Empty records are synced without work order data
                        if (fileStatus != FileStatus.EMPTY) {
                            WorkOrder workOrder = getWorkOrder(cursor);
                            syncTask = new SyncTask(id, cloudId, workOrder, params, RecordType.WORK_ORDER);
                        } else {
                            syncTask = new SyncTask(id, cloudId, null, params, RecordType.WORK_ORDER);
                        }
                        // Limit the batch by the configured number of threads
                        int maxThreadCount = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        // The check runs before adding, so tasks are added while the list size is
                        // at most the limit. With a limit of 3, sizes 0, 1, 2 and 3 each admit one
                        // more task, giving 4 tasks before the loop breaks.
                        if (syncTasks.size() <= maxThreadCount) {
                            syncTasks.add(syncTask);
                            cursor.moveToNext();
                        } else break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The transaction is marked successful even when the catch above swallowed an error;
            // it wraps only reads.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return syncTasks;
    }

    /**
     * Returns the visible work orders (SYNCED or NOT_SYNCED) for a vehicle and user. A null or
     * empty search term skips filtering; otherwise the term is wrapped in % and matched with LIKE
     * against title and meta_data, so it matches anywhere in either column, and any % or _ inside
     * the term act as wildcards.
     */
    public static List<WorkOrder> findAll(long vehicleId, long userId, SortingType sortingType, String searchTerm) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        List<WorkOrder> workOrderList = new ArrayList<>();

        Cursor cursor;
        if (TextUtils.isEmpty(searchTerm)) {

            String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
            // Maps eight sorting types to ORDER BY clauses; any other type gives null, leaving the
            // order to SQLite. Date columns sort as text in the year-first storage pattern.
            // sortingType must be non-null because equals is called on it.
            String orderBy = sortingType.equals(SortingType.TITLE_ASC) ? "title COLLATE NOCASE ASC" : sortingType.equals(SortingType.TITLE_DESC) ? "title COLLATE NOCASE DESC" : sortingType.equals(SortingType.ISSUE_DATE_ASC) ? "issue_date_time ASC" : sortingType.equals(SortingType.ISSUE_DATE_DESC) ? "issue_date_time DESC" : sortingType.equals(SortingType.DUE_DATE_ASC) ? "due_date_time ASC" : sortingType.equals(SortingType.DUE_DATE_DESC) ? "due_date_time DESC" : sortingType.equals(SortingType.STATUS_ASC) ? "work_order_status ASC" : sortingType.equals(SortingType.STATUS_DESC) ? "work_order_status DESC" : null;
            cursor = database.query("workOrder", null, selection, new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, orderBy);
        } else {
            // The search branch keeps the same visibility filter and adds the LIKE conditions; the
            // ORDER BY mapping is identical to the branch above.
            String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? ) AND (title LIKE ? OR meta_data LIKE ? )";
            String orderBy = sortingType.equals(SortingType.TITLE_ASC) ? "title COLLATE NOCASE ASC" : sortingType.equals(SortingType.TITLE_DESC) ? "title COLLATE NOCASE DESC" : sortingType.equals(SortingType.ISSUE_DATE_ASC) ? "issue_date_time ASC" : sortingType.equals(SortingType.ISSUE_DATE_DESC) ? "issue_date_time DESC" : sortingType.equals(SortingType.DUE_DATE_ASC) ? "due_date_time ASC" : sortingType.equals(SortingType.DUE_DATE_DESC) ? "due_date_time DESC" : sortingType.equals(SortingType.STATUS_ASC) ? "work_order_status ASC" : sortingType.equals(SortingType.STATUS_DESC) ? "work_order_status DESC" : null;
            cursor = database.query("workOrder", null, selection, new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "%" + searchTerm + "%", "%" + searchTerm + "%"}, null, null, orderBy);
        }
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                WorkOrder workOrder = getWorkOrder(cursor);
                // getWorkOrder only returns null when handed a null cursor, so every positioned
                // row is added here.
                if (workOrder != null) {
                    workOrderList.add(workOrder);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return workOrderList;
    }

    /**
     * Maps sorting types to ORDER BY clauses naming fill_up_date and total_cost; DATE_EXPIRE_DESC
     * shares the DATE_DESC clause. The initial value is replaced in every branch, so any type not
     * listed ends with null.
     */
    private static String getSortingType(SortingType sortingType) {
        String value = "fill_up_date DESC";
        switch (sortingType) {
            case TITLE_ASC:
                value = "title COLLATE NOCASE ASC";
                break;
            case TITLE_DESC:
                value = "title COLLATE NOCASE DESC";
                break;
            case DATE_EXPIRE_DESC:
            case DATE_DESC:
                value = "fill_up_date DESC";
                break;
            case DATE_ASC:
                value = "fill_up_date ASC";
                break;
            case COST_DESC:
                value = "total_cost DESC";
                break;
            case COST_ASC:
                value = "total_cost ASC";
                break;
            case ODOMETER_DESC:
                value = "odometer DESC";
                break;
            case ODOMETER_ASC:
                value = "odometer ASC";
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    /**
     * Deletes rows for all the given cloud ids regardless of user or status; returns the number of
     * rows removed.
     */
    public static int delete(String[] cloudIds) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("workOrder", "cloud_id IN (" + Utility.generatePlaceholder(cloudIds.length) + ")", cloudIds);
    }

    /**
     * Deletes the rows with this cloud id for one user; returns the count removed, 0 when none
     * matched.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("workOrder", "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(cloudId), String.valueOf(userId)});
    }

    /**
     * Deletes by local _id, still scoped by user so another user's row with the same id is
     * untouched.
     */
    public static int deleteById(long id, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("workOrder", "_id = ? AND user_id = ? ", new String[]{String.valueOf(id), String.valueOf(userId)});
    }

    /**
     * Runs the delete on the shared executor and reports true to the callback, on the main thread,
     * when at least one row was removed. The callback is called without a null check.
     */
    public static void deleteById(final long id, final long userId, final OnRecordDeleteCallback onRecordDeleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = deleteById(id, userId) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordDeleteCallback.onResult(deleted);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds a WorkOrder from the row the cursor is on. The cursor must be positioned on a row
     * and must include every column read here, because getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one. Each JSON section is parsed in its own try
     * block, so a malformed section is printed and left partly or wholly empty while the rest of
     * the object is still built.
     */
    private static WorkOrder getWorkOrder(Cursor cursor) {
        if (cursor == null) return null;
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long linkedServiceId = cursor.getLong(cursor.getColumnIndexOrThrow("linked_service_id"));
        // cost_info_id is read as text and handed back through setCostInfoId after the
        // constructor.
        String costInfoId = cursor.getString(cursor.getColumnIndexOrThrow("cost_info_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long reminderId = cursor.getLong(cursor.getColumnIndexOrThrow("reminder_id"));
        long inspectionId = cursor.getLong(cursor.getColumnIndexOrThrow("inspection_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        long workOrderNumber = cursor.getLong(cursor.getColumnIndexOrThrow("work_order_number"));
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        double odometer = cursor.getDouble(cursor.getColumnIndexOrThrow("odometer"));
        double otherPartCost = cursor.getDouble(cursor.getColumnIndexOrThrow("other_part_cost"));
        String strIssueDate = cursor.getString(cursor.getColumnIndexOrThrow("issue_date_time"));
        String strStartDate = cursor.getString(cursor.getColumnIndexOrThrow("start_date_time"));
        String strDueDate = cursor.getString(cursor.getColumnIndexOrThrow("due_date_time"));
        String strCompleteDate = cursor.getString(cursor.getColumnIndexOrThrow("completion_date_time"));
        String strTotalTimeToComplete = cursor.getString(cursor.getColumnIndexOrThrow("total_time_to_complete"));
        String strAssignedTo = cursor.getString(cursor.getColumnIndexOrThrow("assigned_settings"));
        String strAdditionalDetails = cursor.getString(cursor.getColumnIndexOrThrow("additional_details_list"));
        String strPriorityLevel = cursor.getString(cursor.getColumnIndexOrThrow("work_order_priority_type"));
        String strStatus = cursor.getString(cursor.getColumnIndexOrThrow("work_order_status"));
        String strStatusOther = cursor.getString(cursor.getColumnIndexOrThrow("other"));
        String completionTimeType = cursor.getString(cursor.getColumnIndexOrThrow("completion_time_type"));
        int isDueValue = cursor.getInt(cursor.getColumnIndexOrThrow("is_due"));
        // Any stored value above zero counts as true, matching the 1 or 0 written by the insert
        // and update paths.
        boolean isDue = isDueValue > 0;
        int isOverDueValue = cursor.getInt(cursor.getColumnIndexOrThrow("is_over_due"));
        boolean isOverDue = isOverDueValue > 0;
        String strTimeInterval = cursor.getString(cursor.getColumnIndexOrThrow("time_interval"));
        String stopwatchStatus = cursor.getString(cursor.getColumnIndexOrThrow("stopwatch_status"));
        String stopwatchStartTime = cursor.getString(cursor.getColumnIndexOrThrow("stopwatch_start_time"));
        String intervalType = cursor.getString(cursor.getColumnIndexOrThrow("recurring_interval"));
        long intervalValue = cursor.getLong(cursor.getColumnIndexOrThrow("interval_value"));

        // Each timer entry becomes WorkOrderTimerData with its started-by and stopped-by people. A
        // JSONException stops parsing and keeps the entries already added.
        List<WorkOrderTimerData> workOrderTimerDataList = new ArrayList<>();
        try {
            final JSONArray jsonArray = new JSONArray(strTimeInterval);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                String woTimeId = jsonObject.optString("wo_time_id");
                String status = jsonObject.optString("status");
                String interval = jsonObject.optString("interval");
                String startTime = jsonObject.optString("start_time");
                String endTime = jsonObject.optString("end_time");
                JSONObject startedBy = jsonObject.optJSONObject("startedBy");
                JSONObject stoppedBy = jsonObject.optJSONObject("stoppedBy");

                // optJSONObject returns null when the key is missing, so each timer entry must
                // contain startedBy and stoppedBy objects; a NullPointerException here is not
                // caught by the JSONException handler.
                String startedByUserId = startedBy.optString("user_id");
                String startedByEmail = startedBy.optString("email");
                String startedBy_firstName = startedBy.optString("first_name");
                String startedBy_lastName = startedBy.optString("last_name");

                String stoppedByUserId = stoppedBy.optString("user_id");
                String stoppedByEmail = stoppedBy.optString("email");
                String stoppedBy_firstName = stoppedBy.optString("first_name");
                String stoppedBy_lastName = stoppedBy.optString("last_name");

                StartedBy startedBy1 = new StartedBy(startedByUserId, startedByEmail, startedBy_firstName, startedBy_lastName);
                StoppedBy stoppedBy1 = new StoppedBy(stoppedByUserId, stoppedByEmail, stoppedBy_firstName, stoppedBy_lastName);
                workOrderTimerDataList.add(new WorkOrderTimerData(woTimeId, status, interval, startTime, endTime, startedBy1, stoppedBy1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty or null priority becomes NONE; any other text is resolved by
        // WorkOrderPriorityType.getValueOf.
        WorkOrderPriorityType priorityLevel;
        if (TextUtils.isEmpty(strPriorityLevel)) {
            priorityLevel = WorkOrderPriorityType.NONE;
        } else priorityLevel = WorkOrderPriorityType.getValueOf(strPriorityLevel);

        // An unrecognised completion type name makes valueOf throw IllegalArgumentException, which
        // is caught and replaced by DEFAULT.
        WorkOrderCompletionType completionTimeValue;
        try {
            completionTimeValue = WorkOrderCompletionType.valueOf(completionTimeType);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            completionTimeValue = WorkOrderCompletionType.DEFAULT;
        }

        // The five built-in statuses map directly and clear the other text; anything else becomes
        // CUSTOM_STATUS and keeps the label from the other column. For example a stored status of
        // Waiting for parts yields CUSTOM_STATUS with the other column as its label. equals is
        // called on the stored text, so the column must not be null here.
        WorkOrderStatus status = WorkOrderStatus.OPEN;
        if (strStatus.equals(String.valueOf(WorkOrderStatus.OPEN))) {
            status = WorkOrderStatus.OPEN;
            strStatusOther = "";
        } else if (strStatus.equals(String.valueOf(WorkOrderStatus.ON_HOLD))) {
            status = WorkOrderStatus.ON_HOLD;
            strStatusOther = "";
        } else if (strStatus.equals(String.valueOf(WorkOrderStatus.IN_PROGRESS))) {
            status = WorkOrderStatus.IN_PROGRESS;
            strStatusOther = "";
        } else if (strStatus.equals(String.valueOf(WorkOrderStatus.COMPLETED))) {
            status = WorkOrderStatus.COMPLETED;
            strStatusOther = "";
        } else if (strStatus.equals(String.valueOf(WorkOrderStatus.DUE))) {
            status = WorkOrderStatus.DUE;
            strStatusOther = "";
        } else {
            status = WorkOrderStatus.CUSTOM_STATUS;
        }

        List<WorkOrderReminder> workOrderReminderList = new ArrayList<>();
        String strReminderList = cursor.getString(cursor.getColumnIndexOrThrow("work_order_reminder_list"));
        // An empty or null reminder list leaves the list empty without attempting to parse.
        if (!TextUtils.isEmpty(strReminderList)) {
            try {
                JSONArray jsonArray = new JSONArray(strReminderList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ReminderPriority reminderPriority = ReminderPriority.getValueOf(jsonObject.optString("reminder_priority"));
                    if (reminderPriority.equals(null)) {
                        reminderPriority = ReminderPriority.NONE;
                    }

                    // optDouble returns NaN when a key is missing and optInt and optLong return 0,
                    // so incomplete reminder entries still construct with those defaults.
                    double every_kilometers = jsonObject.optDouble("every_kilometers");
                    int every_months = jsonObject.optInt("every_months");
                    double next_odometer = jsonObject.optDouble("next_odometer");
                    long vehicle_id = jsonObject.optLong("vehicle_id");
                    String next_date = jsonObject.optString("next_date");
                    long reminder_id = jsonObject.optLong("reminder_id");
                    String recurring_every = jsonObject.optString("recurring_every");
                    workOrderReminderList.add(new WorkOrderReminder(reminderPriority, every_kilometers, every_months, next_odometer, vehicle_id, next_date, reminder_id, recurring_every));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String strInspection = cursor.getString(cursor.getColumnIndexOrThrow("work_order_inspection_list"));
        List<WorkOrderInspection> workOrderInspectionList = new ArrayList<>();

        // Inspections follow the same pattern as reminders: empty text skips parsing, and a
        // JSONException keeps the entries parsed before it.
        if (!TextUtils.isEmpty(strInspection)) {
            try {
                JSONArray jsonArray = new JSONArray(strInspection);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String formName = jsonObject.optString("form_name");
                    double odometer1 = jsonObject.optDouble("odometer");
                    String title1 = jsonObject.optString("title");
                    long vehicle_id = jsonObject.optLong("vehicle_id");
                    int issues = jsonObject.optInt("issues");
                    long inspection_id = jsonObject.optLong("inspection_id");
                    String additional_data = jsonObject.optString("additional_data");
                    workOrderInspectionList.add(new WorkOrderInspection(formName, odometer1, title1, vehicle_id, issues, inspection_id, additional_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Missing assignee keys default to empty strings and -1 ids, so a partial entry still
        // produces an AssignTo.
        List<AssignTo> assignTo = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(strAssignedTo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String aEmail = jsonObject.optString("email", "");
                String aFirstName = jsonObject.optString("first_name", "");
                String aLastName = jsonObject.optString("last_name", "");
                long aUserId = jsonObject.optLong("user_id", -1);
                long aVehicleId = jsonObject.optLong("vehicle_id", -1);
                assignTo.add(new AssignTo(aEmail, aUserId, aFirstName, aLastName, aVehicleId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Additional details are tried in three forms: a JSON array text, as written by
        // syncWithServer and insertAndUpdate; the same text wrapped in brackets; and finally a
        // plain comma split, matching the comma-joined form written by the other paths. An empty
        // stored value becomes an empty list at the second step, because the wrapped text is an
        // empty array.
        List<String> additionalDetails = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(strAdditionalDetails);
            for (int i = 0; i < jsonArray.length(); i++) {
                additionalDetails.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                // Wrapping the comma-joined text in brackets lets the JSON parser read it as an
                // array when its pieces are valid JSON values.
                String wrappedDetails = "[" + strAdditionalDetails.trim() + "]";
                JSONArray jsonArray = new JSONArray(wrappedDetails);
                for (int i = 0; i < jsonArray.length(); i++) {
                    additionalDetails.add(jsonArray.getString(i));
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                // Last resort: split on commas, so a value like oil,filter yields the two details
                // oil and filter.
                String[] strings = strAdditionalDetails.split(",");
                for (int i = 0; i < strings.length; i++) {
                    additionalDetails.add(strings[i]);
                }
            }
        }

        List<Attachment> attachments = new ArrayList<>();
        String strAttachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        // Only a null attachments column is skipped; an empty string reaches the parser and fails
        // there, leaving the list empty.
        if (strAttachments != null) {
            try {
                JSONArray jsonArray = new JSONArray(strAttachments);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long localId2 = jsonObject.optLong("local_id", -1);
                    long attachmentId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    int aType = jsonObject.optInt("type");
                    FileStatus aFileStatus = FileStatus.getValueOf(jsonObject.optString("status"));
                    Attachment attachment = new Attachment(localId2, attachmentId, position, aType, aFileStatus);
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<CustomField> customFields = new ArrayList<>();
        String strCustomFields = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        if (!TextUtils.isEmpty(strCustomFields)) {
            try {
                JSONObject jsonObject = new JSONObject(strCustomFields);
                // Custom fields are stored as an object whose custom_fields key holds the array;
                // text without that key produces no fields.
                if (jsonObject.has("custom_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject customFieldObject = jsonArray.getJSONObject(i);
                        long aFieldId = customFieldObject.optLong("field_id");
                        long aId = customFieldObject.optLong("id", -1);
                        // A field stored without an id gets one made from the current time plus
                        // its field_id, so with field_id 7 and a current time of 1000 the id
                        // becomes 1007. The generated id differs on each read.
                        if (aId == -1) {
                            aId = DateUtility.getCurrentTimeInMillis() + aFieldId;
                        }

                        // getString throws JSONException for a missing key, which ends custom
                        // field parsing at this entry while keeping the fields added before it.
                        String aFieldName = customFieldObject.getString("field_name");
                        String aFieldValue = customFieldObject.getString("field_value");
                        boolean isDefault = customFieldObject.optBoolean("is_deafult");
                        boolean isMandatory = customFieldObject.optBoolean("is_mandatory");
                        String aScope = customFieldObject.getString("scope");
                        String dataType = customFieldObject.getString("data_type");
                        String data = customFieldObject.getString("data");
                        String strFieldStatus = customFieldObject.getString("status");
                        // An unknown scope name is printed and the field keeps
                        // CustomFieldScope.NONE.
                        CustomFieldScope scope = CustomFieldScope.NONE;
                        try {
                            scope = CustomFieldScope.valueOf(aScope);
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                        }
                        // The status defaults to DELETED when its name is not a FileStatus; the
                        // value 1 is first rewritten to SYNCED, so a stored 1 yields SYNCED.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (strFieldStatus.equalsIgnoreCase("1")) {
                                strFieldStatus = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(strFieldStatus);
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                        }
                        customFields.add(new CustomField(aId, aFieldId, aFieldName, aFieldValue, dataType, data, isDefault, isMandatory, scope, fileStatus));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

        // All six dates are parsed from the storage pattern written by the insert and update
        // paths.
        Date dUpdateDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);
        Date dAddedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
        Date dIssueDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", strIssueDate);
        Date dDueDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", strDueDate);
        Date dStartDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", strStartDate);
        Date dCompleteDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", strCompleteDate);

        List<ServicePerformed> servicePerformedList = new ArrayList<>();
        String strServicePerformed = cursor.getString(cursor.getColumnIndexOrThrow("service_performed_list"));
        // Every write path in this class stores an empty service-performed text, so this parse
        // only runs for rows written elsewhere.
        if (!TextUtils.isEmpty(strServicePerformed)) {
            try {
                JSONArray jsonArray = new JSONArray(strServicePerformed);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long aId = jsonObject.optLong("servicePerformed_id", -1);
                    String fieldName = jsonObject.optString("field_name");
                    String fieldValue = jsonObject.optString("field_value");
                    boolean isDefault = jsonObject.optBoolean("is_deafult");
                    long position = jsonObject.optLong("position");
                    // optLong gives 0 for a missing position, so only an explicitly stored -1 is
                    // replaced; with servicePerformed_id 5 and a rounded time of 2000 the position
                    // becomes 2005.
                    if (position == -1) {
                        position = DateUtility.getCurrentTimeInRoundedMillis() + aId;
                    }
                    ServicePerformed servicePerformed = new ServicePerformed(position, aId, fieldName, fieldValue, isDefault);
                    servicePerformedList.add(servicePerformed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String strInventoryParts = cursor.getString(cursor.getColumnIndexOrThrow("inventory_parts"));
        ServiceInventoryPartsDetails servicePartsDetails = null;
        // A null column yields an empty details object; an empty string, which insertAndUpdate
        // stores when inventoryParts is null, is not null and goes to the parser, whose
        // JSONException leads to the same empty object.
        if (strInventoryParts != null) {

            try {
                JSONObject jsonObject = new JSONObject(strInventoryParts);
                double inventoryPartsCost = jsonObject.optDouble("inventory_parts_cost", 0);
                double servicePerformedTotalCost = jsonObject.optDouble("total_cost", 0);
                double labor = jsonObject.optDouble("rate", 0);
                double hour = jsonObject.optDouble("hour", 0);
                double laborTax = jsonObject.optDouble("labor", 0);
                double salesTax = jsonObject.optDouble("tax", 0);
                double otherLaborCost = jsonObject.optDouble("other_cost", 0);
                double totalCost = jsonObject.optDouble("total_cost", 0);
                double inventoryPartsCost_1 = jsonObject.optDouble("inventory_parts_cost", 0);
                double inventoryTotalPartsCost = jsonObject.optDouble("inventory_total_parts_cost", 0);
                double otherManuallyTotalCost = jsonObject.optDouble("other_manually_total_cost", 0);
                double overAllCost = jsonObject.optDouble("other_parts_cost", 0);
                String labor_parts_info = jsonObject.optString("labor_parts_info");


                List<InventoryParts> inventoryParts = new ArrayList<>();
                List<OtherPartsCost> otherManuallyList = new ArrayList<>();

                // other_parts and parts are read with getJSONArray, so both arrays must exist; if
                // either is missing the whole details object is replaced by an empty one and the
                // scalar costs read above are discarded.
                JSONArray jsonArrayOthers = jsonObject.getJSONArray("other_parts");
                for (int i = 0; i < jsonArrayOthers.length(); i++) {
                    JSONObject object = jsonArrayOthers.getJSONObject(i);
                    // Each other-part entry must have name, cost, price and quantity, read as
                    // strings; a missing key aborts the details parse.
                    otherManuallyList.add(new OtherPartsCost(object.getString("name"), object.getString("cost"), object.getString("price"), object.getString("quantity")));
                }

                JSONArray jsonArray1 = jsonObject.getJSONArray("parts");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject object = jsonArray1.getJSONObject(i);
                    // Inventory part keys are optional, defaulting to 0, empty strings and an id
                    // of -1.
                    double inventoryUnitCost = object.optDouble("inventory_unit_cost", 0);
                    double noOfUnit = object.optDouble("no_of_unit", 0);
                    String inventoryBrandName = object.optString("inventory_brand_name", "");
                    String inventoryPartNumber = object.optString("inventory_part_number", "");
                    String inventoryPartName = object.optString("inventory_part_name", "");
                    long inventoryId = object.optLong("inventory_id", -1);
                    double inventoryPerUnitPrice = object.optDouble("inventory_per_unit_price", 0);

                    inventoryParts.add(new InventoryParts(inventoryId, noOfUnit, inventoryBrandName, inventoryPartName, inventoryPartNumber, inventoryUnitCost, inventoryPerUnitPrice));
                }

                servicePartsDetails = new ServiceInventoryPartsDetails(
                        servicePerformedTotalCost,
                        inventoryPartsCost, inventoryParts,
                        labor, hour, labor_parts_info, otherManuallyList

                );

                // These assignments overwrite whatever the constructor set, so each field holds
                // exactly the value stored under its own key.
                servicePartsDetails.rate = labor;
                servicePartsDetails.hour = hour;
                servicePartsDetails.labor = laborTax;
                servicePartsDetails.totalCost = totalCost;
                servicePartsDetails.tax = salesTax;
                servicePartsDetails.other_cost = otherLaborCost;
                servicePartsDetails.other_parts_cost = overAllCost;
                servicePartsDetails.inventoryPartsCost = inventoryPartsCost_1;
                servicePartsDetails.inventory_total_parts_cost = inventoryTotalPartsCost;
                servicePartsDetails.other_manually_total_cost = otherManuallyTotalCost;


            } catch (JSONException e) {
                e.printStackTrace();
                servicePartsDetails = new ServiceInventoryPartsDetails();
            }
        } else {
            servicePartsDetails = new ServiceInventoryPartsDetails();
        }

        IntervalType intervalTypeValue;
        // Empty text or the text null, which String.valueOf writes for a null interval type,
        // becomes DAY; any other unknown name makes IntervalType.valueOf throw
        // IllegalArgumentException, which is not caught here.
        if (TextUtils.isEmpty(intervalType) || intervalType.equals("null")) {
            intervalTypeValue = IntervalType.DAY;
        } else intervalTypeValue = IntervalType.valueOf(intervalType);

        WorkOrder workOrder = new WorkOrder(localId, cloudId, vehicleId, userId, workOrderNumber, title, odometer,
                strTotalTimeToComplete, status, assignTo, priorityLevel, additionalDetails, notes, attachments,
                customFields, dIssueDate, dStartDate, dDueDate, dCompleteDate, dAddedDate, dUpdateDate,
                reminderId, inspectionId, workOrderReminderList, workOrderInspectionList, strStatusOther,
                isOverDue, isDue, workOrderTimerDataList, completionTimeValue, servicePartsDetails, stopwatchStatus,
                stopwatchStartTime, intervalTypeValue, intervalValue);
        // These three values are not constructor arguments, so they are applied through setters
        // after construction.
        workOrder.setOtherPartCost(otherPartCost);
        workOrder.setLinked_service_id(linkedServiceId);
        workOrder.setCostInfoId(costInfoId);

        return workOrder;
    }

    /**
     * Upserts server work orders for one user inside one transaction. A row is updated only when
     * its stored last_updated_time is strictly older than the server's updated date; when nothing
     * is updated and no row anywhere has that cloud id, a new row is inserted. Stored 900 against
     * server 1000 updates and counts 1; stored 1000 against 1000 updates nothing, finds the row,
     * and neither writes nor counts.
     */
    public static int insertAndUpdate(List<WorkOrder> workOrders, long userId, FileStatus fileStatus) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            int count = 0;
            for (WorkOrder workOrder : workOrders) {

                // Get JSON from attachments, Inspection List and reminder list
                JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
                String strAttachments = attachmentsJsonArray.toString();
                JSONArray reminderJsonArray = WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList());
                String strReminder = reminderJsonArray.toString();
                JSONArray inspectionJsonArray = WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList());
                String strInspection = inspectionJsonArray.toString();

                // Get JSON from customFields
                JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
                String strCustomFields = customFieldsJson.toString();

                // Get JSON from assignedTo
                JSONArray assignedToJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
                String strAssignedToFields = assignedToJson.toString();

                // Get JSON from additional details
                JSONArray additionalDetails = new JSONArray();
                for (String additionalDetail : workOrder.getAdditionalDetails()) {
                    additionalDetails.put(additionalDetail);
                }

                // Date formatting for start date
                String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                if (dd == null) {
                    dd = "";
                } else {
                    dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

                }

                // Date formatting for due date
                String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                if (dd2 == null) {
                    dd2 = "";
                } else {
                    dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));

                }

                // Compute metaData information for searching
                String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";

                ContentValues contentValues = new ContentValues();
                contentValues.put("service_performed_list", "");
                // Unlike syncWithServer, a missing inventoryParts is tolerated and stored as an
                // empty string.
                if (workOrder.inventoryParts != null) {
                    contentValues.put("inventory_parts", workOrder.inventoryParts.getDictonaryValue().toString());
                } else {
                    contentValues.put("inventory_parts", "");
                }
                contentValues.put("cloud_id", workOrder.getCloudId());
                contentValues.put("vehicle_id", workOrder.getVehicleId());
                contentValues.put("owner_user_id", workOrder.getUserId());
                contentValues.put("user_id", userId);
                contentValues.put("title", workOrder.getTitle());
                contentValues.put("odometer", workOrder.getOdometer());
                contentValues.put("other_part_cost", workOrder.getOtherPartCost());
                contentValues.put("work_order_number", workOrder.getWorkOrderNumber());
                contentValues.put("linked_service_id", workOrder.getLinked_service_id());
                contentValues.put("cost_info_id", workOrder.getCostInfoId());
                contentValues.put("completion_time_type", String.valueOf(workOrder.getCompletionTimeType()));
                contentValues.put("issue_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
                contentValues.put("start_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                contentValues.put("due_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                contentValues.put("completion_date_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
                contentValues.put("total_time_to_complete", workOrder.getTotalTimeToComplete());
                contentValues.put("reminder_id", workOrder.getReminderId());
                contentValues.put("inspection_id", workOrder.getInspectionId());
                contentValues.put("is_due", workOrder.isDue() ? 1 : 0);
                contentValues.put("is_over_due", workOrder.isOverDue() ? 1 : 0);
                contentValues.put("time_interval", String.valueOf(WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList())));
                contentValues.put("stopwatch_status", workOrder.getStopwatchStatus());
                contentValues.put("stopwatch_start_time", workOrder.getStopwatchStartTime());
                contentValues.put("work_order_reminder_list", strReminder);
                contentValues.put("work_order_inspection_list", strInspection);
                contentValues.put("recurring_interval", String.valueOf(workOrder.getIntervalType()));
                contentValues.put("interval_value", workOrder.getIntervalValue());
                contentValues.put("assigned_settings", strAssignedToFields);
                contentValues.put("work_order_priority_type", String.valueOf(workOrder.getPriorityLevelValue()));
                // The other column is only written for a custom status, so for built-in statuses
                // an update keeps its previous other value and an insert leaves it unset.
                if (workOrder.getStatus().equals(WorkOrderStatus.CUSTOM_STATUS)) {
                    contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
                    contentValues.put("other", workOrder.getWorkOrderStatusValue());
                } else {
                    contentValues.put("work_order_status", String.valueOf(workOrder.getStatus()));
                }

                contentValues.put("additional_details_list", String.valueOf(additionalDetails));
                contentValues.put("attachments", strAttachments);
                contentValues.put("custom_fields", strCustomFields);
                contentValues.put("notes", workOrder.getNotes());
                contentValues.put("other_part_cost", workOrder.getOtherPartCost());
                contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
                contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
                contentValues.put("meta_data", metaData);

                // The server's updated date must be present; its milliseconds are stored and also
                // used as the freshness bound in the selection.
                long updatedTime = workOrder.getStrUpdatedDate().getTime();
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", updatedTime);
                contentValues.put("sync_attempt_count", 0);

                // The strict less-than leaves rows stamped at the same time untouched, so
                // re-sending an unchanged server copy is a no-op.
                String strSelection = "cloud_id = ? AND user_id = ? AND last_updated_time < ? ";
                String[] strSelectionArgs = new String[]{String.valueOf(workOrder.getCloudId()), String.valueOf(userId), String.valueOf(updatedTime)};

                long responseCount = db.update("workOrder", contentValues, strSelection, strSelectionArgs);

                // If nothing was updated, insert the record unless it already exists
                if (responseCount == 0) {
                    // isExist checks the cloud id across all users, so a row owned by another user
                    // with the same cloud id also blocks the insert.
                    if (!isExist(String.valueOf(workOrder.getCloudId()))) {
                        responseCount = db.insert("workOrder", null, contentValues);
                    }
                }

                // responseCount is either the number of updated rows or the new row id from
                // insert; a failed insert returns -1 and is not counted.
                if (responseCount > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param cloudId: cloudId of the Record
     * @return True if the record is Exist and False if record not exist
     */
    private static boolean isExist(String cloudId) {

        // Limits the query to one row since only presence matters; getCount above zero means at
        // least one row has this cloud id.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Prepare the parameters for find request
        String selection = "cloud_id =?";
        Cursor cursor = db.query("workOrder", new String[]{"cloud_id"}, selection, new String[]{cloudId}, null, null, null, "1");
        boolean exists = (cursor.getCount() > 0);
        cursor.close();

        return exists;
    }

    /**
     * Counts the visible rows for a vehicle and user with the same filter as findAll but without
     * the search condition, so getRecords reports the unfiltered total alongside a possibly
     * filtered list; with 10 visible rows and a search matching 3, the list holds 3 and the total
     * is 10. Returns 0 for an empty result.
     */
    public static int totalNonNullRecord(long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] projection = {
                "_id"
        };
        String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("workOrder");
        Cursor cursor = builder.query(db, projection, selection, new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Returns the local _id of a visible row with this cloud id, vehicle and user, or 0 when none
     * exists; if several rows match, the last one read is returned.
     */
    public static long getLocalId(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] projection = {
                "_id"
        };
        String selection = "cloud_id = ? AND vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("workOrder");
        Cursor cursor = builder.query(db, projection, selection, new String[]{String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null, null);

        long localId = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return localId;
    }

    /**
     * Without a callback, the result is delivered to the registered listeners instead.
     */
    public static void insertAsync(long cloudId, long vehicleId, long folderId, long userId, FileStatus fileStatus, long lastUpdatedTime) {
        insertAsync(cloudId, vehicleId, folderId, userId, fileStatus, lastUpdatedTime, null);
    }

    // Adds the custom fields defined on the folder and its parent folders
    private static void recursiveCustomField(long folderId, WorkOrder result, long userId, Folder folder) {

        // Custom fields defined for work orders on this folder are loaded, and those whose cloud
        // id the work order already has are removed, so only new fields are appended. Because the
        // work order's list grows at each level, a field already taken from a child folder is not
        // added again from a parent.
        List<CustomField> partialCustomFields = CustomFieldProvider.findAll(-1, userId, RecordType.WORK_ORDER, folderId);
        List<CustomField> customFieldList = new ArrayList<>();

        for (CustomField customField1 : result.getCustomFields()) {
            for (CustomField customField2 : partialCustomFields) {
                if (customField1.getCloudId() == customField2.getCloudId()) {
                    customFieldList.add(customField2);
                }
            }
        }

        for (CustomField customField2 : customFieldList) {
            partialCustomFields.remove(customField2);
        }

        if (!partialCustomFields.isEmpty()) {
            result.getCustomFields().addAll(partialCustomFields);
        }

        if (folder.getParentFolderId() != 0) {
            // Recursion climbs the parent chain until a folder with parent id 0 is reached. The
            // parent folder is fetched with the session's user id, while the field lookup keeps
            // using the userId argument.
            Folder folder1 = FolderProvider.getFolderInformation(folder.getParentFolderId(), SessionManager.getInstance().getUserId());
            recursiveCustomField(folder.getParentFolderId(), result, userId, folder1);
        }

    }

    /**
     * Runs on the shared executor: inserts a content-less row, and on success builds a WorkOrder
     * with its new local id, merges custom fields from the vehicle's folder chain and the
     * defaults, and posts a one-item list to the main thread. A failed insert posts an empty list.
     * The total item count is always -1 here.
     */
    public static void insertAsync(final long cloudId, final long vehicleId, final long folderId, final long userId, final FileStatus fileStatus, final long lastUpdatedTime, final OnDataListCallBack<WorkOrder> onDataListCallBack) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<WorkOrder> workOrders = new ArrayList<>();
                long localId = insert(cloudId, vehicleId, userId, folderId, fileStatus, lastUpdatedTime);
                // insert returns -1 on failure, in which case no WorkOrder is built and listeners
                // receive an empty list.
                if (localId != -1) {
                    WorkOrder workOrder = new WorkOrder(vehicleId, folderId);
                    workOrder.setLocalId(localId);

                    // Show Custom Fields stored on Folder level for WO
                    Folder folder = FolderProvider.find(vehicleId);
                    // A folder id of 0 means there is no folder chain to walk; FolderProvider.find
                    // must return a non-null folder for this check.
                    if (folder.getFolderId() != 0) {
                        WorkOrderProvider.recursiveCustomField(folder.getFolderId(), workOrder, folderId, folder);
                    }

                    // Default custom fields for the vehicle are added after the folder fields,
                    // through CustomField.addDefaultCustomField.
                    List<CustomField> customFieldList = CustomFieldProvider.findAll(vehicleId, folderId, RecordType.WORK_ORDER);
                    CustomField.addDefaultCustomField(workOrder.getCustomFields(), customFieldList);
                    workOrders.add(workOrder);
                }

                // The total is -1 because a single new record has no list total to report.
                final DataContainer dataContainer = new DataContainer<>(workOrders, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An explicit callback takes precedence and the registered listeners are
                        // then not notified.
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

    /**
     * Loads one work order by local id on the executor, merges folder and default custom fields,
     * and always notifies the registered listeners; a missing row produces an empty list rather
     * than a null.
     */
    public static void getRecordById(final long workOrderId, final long vehicleId, final long folderId, final long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<WorkOrder> workOrders = new ArrayList<>();
                WorkOrder result = WorkOrderProvider.findByLocalId(workOrderId, vehicleId, userId);

                Folder folder = FolderProvider.find(vehicleId);
                // FolderProvider.find is called even when the row is missing, but the folder merge
                // only runs for a found work order.
                if (result != null && folder.getFolderId() != 0) {
                    WorkOrderProvider.recursiveCustomField(folder.getFolderId(), result, folderId, folder);
                }

                if (result != null) {
                    List<CustomField> customFieldList = CustomFieldProvider.findAll(vehicleId, folderId, RecordType.WORK_ORDER);
                    CustomField.addDefaultCustomField(result.getCustomFields(), customFieldList);
                    workOrders.add(result);
                }
                final DataContainer dataContainer = new DataContainer<>(workOrders, -1);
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
     * Loads the list and the unfiltered visible total on the executor, then hands both to the
     * registered listeners on the main thread.
     */
    public static void getRecords(final long vehicleId, final long folderId, final long userId, final SortingType sortingType, final String searchTerm) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<WorkOrder> workOrderList = findAll(vehicleId, userId, sortingType, searchTerm);
                int totalValidItem = totalNonNullRecord(vehicleId, userId);
                final DataContainer dataContainer = new DataContainer<>(workOrderList, totalValidItem);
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
     * Count the records of a vehicle and their attachments
     *
     * @return map with the total record count under TOTAL_RECORD_COUNT
     * and the total attachment count under TOTAL_ATTACHMENT_COUNT
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        // Counts the visible rows for a vehicle and user and sums the lengths of their attachment
        // arrays; a null or malformed attachments column adds nothing. Two rows holding two and
        // zero attachments give 2 records and 2 attachments.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query("workOrder", null, "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )", new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null);
        int totalRecord = 0;
        int totalAttachment = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecord++;
                String strAttachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (strAttachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(strAttachments);
                        totalAttachment += jsonArray.length();
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> result = new LinkedHashMap<>();
        result.put("TOTAL_RECORD_COUNT", totalRecord);
        result.put("TOTAL_ATTACHMENT_COUNT", totalAttachment);
        return result;
    }

    /**
     * Same counting as the vehicle variant, but across all vehicles and matched on owner_user_id
     * rather than user_id.
     */
    public static Map<String, Integer> countRecords(long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String selection = "owner_user_id = ? AND (file_status = ? OR file_status = ? )";
        Cursor cursor = db.query("workOrder", null, selection, new String[]{String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null);
        int totalRecord = 0;
        int totalAttachment = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecord++;
                String strAttachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (strAttachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(strAttachments);
                        totalAttachment += jsonArray.length();
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        Map<String, Integer> result = new LinkedHashMap<>();
        result.put("TOTAL_RECORD_COUNT", totalRecord);
        result.put("TOTAL_ATTACHMENT_COUNT", totalAttachment);
        return result;
    }

    /**
     * Deletes every row in the table for all users and returns how many were removed.
     */
    public static int clear() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("workOrder", null, null);
    }

    /**
     * Deletes all rows for the given vehicle ids regardless of user or status; the placeholder
     * list is sized from the array length.
     */
    public static int deleteRow(String[] vehicleIds) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete("workOrder", "vehicle_id IN (" + Utility.generatePlaceholder(vehicleIds.length) + ")", vehicleIds);
    }

    /**
     * Returns the updated date of the most recent non-temporary row for a vehicle and user as
     * epoch milliseconds, or 0 when there is no row or the date cannot be parsed.
     */
    public static long getLatestDate(long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String selection = "vehicle_id = ?  And user_id = ? And file_status != ?";
        // The limit is appended to the ORDER BY clause so only the first row of the text-sorted
        // updated_date column comes back.
        String orderBy = "updated_date DESC limit 1";
        Cursor cursor = db.query("workOrder", null, selection, new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED)}, null, null, orderBy);
        Date cDate = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                cDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", value);
                cursor.moveToNext();
            }
        }

        cursor.close();
        long finalDate = 0;
        if (cDate != null) {
            finalDate = cDate.getTime();
        }
        return finalDate;
    }

    /**
     * Returns the cloud id of every row in the table, across users and statuses, including
     * placeholder values such as -1 and any duplicates.
     */
    public static List<Long> getCustomFormIds() {

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        List<Long> serviceIds = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT cloud_id FROM workOrder", null);
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                serviceIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
                cursor.moveToNext();
            }
        }
        return serviceIds;
    }

    /**
     * Inserts many work orders in one transaction through a single prepared statement, with no
     * lookup for existing rows. The caller supplies the database handle, which is also passed on
     * to ImageProvider. bindString rejects null, so title, notes, total time to complete, cost
     * info id and each formatted date must be non-null, otherwise the exception rolls back the
     * whole batch.
     */
    public static void insertBulk(List<WorkOrder> data, long folderId, FileStatus fileStatus, Gson gson, SQLiteDatabase db) {

        // The 39 columns here must stay in the same order as the 39 placeholders and the bind
        // indexes below; adding a column means adding a placeholder and shifting no existing
        // index.
        String sql = "INSERT INTO workOrder (" +
                "cloud_id, " +
                "vehicle_id, " +
                "user_id, " +
                "owner_user_id, " +
                "work_order_number, " +
                "reminder_id, " +
                "inspection_id, " +
                "title, " +
                "odometer , " +
                "issue_date_time, " +
                "start_date_time, " +
                "due_date_time," +
                "completion_date_time," +
                "total_time_to_complete," +
                "assigned_settings," +
                "work_order_reminder_list, " +
                "work_order_inspection_list, " +
                "work_order_priority_type, " +
                "work_order_status," +
                "additional_details_list, " +
                "attachments, " +
                "custom_fields, " +
                "notes,  " +
                "added_date, " +
                "updated_date, " +
                "meta_data, " +
                "file_status, " +
                "last_updated_time, " +
                "sync_attempt_count," +
                "is_over_due," +
                "is_due," +
                "completion_time_type," +
                "time_interval," +
                "service_performed_list," +
                "inventory_parts," +
                "recurring_interval," +
                "interval_value," +
                "linked_service_id," +
                "cost_info_id)" +
                " VALUES (?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?)";


        SQLiteStatement statement = null;
        List<Long> localIDList = new ArrayList<>();
        try {
            // Turning off synchronous writes and locking speeds up the bulk insert; the finally
            // block turns locking back on and sets synchronous to NORMAL whether or not the insert
            // succeeds.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);

            db.beginTransaction();
            statement = db.compileStatement(sql);
            for (WorkOrder workOrder : data) {
                // Attachment cloud ids are collected for every work order so image rows can be
                // created after the work order rows are committed.
                for (Attachment attachment : workOrder.getAttachments()) {
                    localIDList.add(attachment.getCloudId());
                }
                // Get JSON from attachments, Inspection List and reminder list
                JSONArray attachmentsJsonArray = Attachment.getJsonArray(workOrder.getAttachments());
                String strAttachments = attachmentsJsonArray.toString();
                JSONArray reminderJsonArray = WorkOrderReminder.getJsonArray(workOrder.getWorkOrderReminderList());
                String strReminder = reminderJsonArray.toString();
                JSONArray inspectionJsonArray = WorkOrderInspection.getJsonArray(workOrder.getWorkOrderInspectionList());
                String strInspection = inspectionJsonArray.toString();

                // Get JSON from customFields
                JSONObject customFieldsJson = CustomField.getJsonObject(workOrder.getCustomFields());
                String strCustomFields = customFieldsJson.toString();

                // Get JSON from assignedTo
                JSONArray assignedToJson = AssignTo.getJsonObject(workOrder.getAssignedTo());
                String strAssignedToFields = assignedToJson.toString();

                // Get JSON for Timer Data
                JSONArray timerDataJsonArray = WorkOrderTimerData.getJsonArray(workOrder.getWorkOrderTimerDataList());
                String strTimerDataList = timerDataJsonArray.toString();

                // Date formatting for start date
                String dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                if (dd == null) {
                    dd = "";
                } else {
                    dd = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));

                }

                // Date formatting for due date
                String dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                if (dd2 == null) {
                    dd2 = "";
                } else {
                    dd2 = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", "MMM dd, yyyy, hh:mm a", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));

                }

                // Compute metaData information for searching
                String metaData = workOrder.getTitle() + " " + workOrder.getStatus() + " " + dd + " " + dd2 + " ";

                statement.bindLong(1, workOrder.getCloudId());
                statement.bindLong(2, workOrder.getVehicleId());
                // user_id is bound from the folderId argument.
                statement.bindLong(3, folderId);
                statement.bindLong(4, workOrder.getOwnerUserId());
                statement.bindLong(5, workOrder.getWorkOrderNumber());
                statement.bindLong(6, workOrder.getReminderId());
                statement.bindLong(7, workOrder.getInspectionId());
                statement.bindString(8, workOrder.getTitle());
                statement.bindDouble(9, workOrder.getOdometer());

                statement.bindString(10, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrIssueDate()));
                statement.bindString(11, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrStartDate()));
                statement.bindString(12, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrDueDate()));
                statement.bindString(13, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrCompletionDate()));
                statement.bindString(14, workOrder.getTotalTimeToComplete());
                statement.bindString(15, strAssignedToFields);
                statement.bindString(16, strReminder);
                statement.bindString(17, strInspection);
                statement.bindString(18, workOrder.getPriorityLevelValue().toString());
                statement.bindString(19, workOrder.getStatus().toString());

                // Additional details are comma-joined here, the form that getWorkOrder reaches in
                // its fallback parsing.
                statement.bindString(20, StringUtils.join(workOrder.getAdditionalDetails(), ','));
                statement.bindString(21, strAttachments);
                statement.bindString(22, strCustomFields);
                statement.bindString(23, workOrder.getNotes());

                statement.bindString(24, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrAddedDate()));
                statement.bindString(25, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", workOrder.getStrUpdatedDate()));
                statement.bindString(26, metaData);

                // The server's updated date must be present; its milliseconds become
                // last_updated_time, the value later compared by syncWithServer and
                // insertAndUpdate.
                long updatedTime = workOrder.getStrUpdatedDate().getTime();
                statement.bindString(27, fileStatus.name());
                statement.bindDouble(28, updatedTime);
                statement.bindDouble(29, 0);

                statement.bindLong(30, workOrder.isOverDue() ? 1 : 0);
                statement.bindLong(31, workOrder.isDue() ? 1 : 0);
                statement.bindString(32, String.valueOf(workOrder.getCompletionTimeType()));
                statement.bindString(33, strTimerDataList);
                // service_performed_list is stored empty, the same as in the other write paths.
                statement.bindString(34, "");
                // A missing inventoryParts is stored as an empty string, which getWorkOrder turns
                // into an empty details object.
                if (workOrder.inventoryParts != null) {
                    statement.bindString(35, workOrder.inventoryParts.getDictonaryValue().toString());
                } else {
                    statement.bindString(35, "");
                }
                statement.bindString(36, String.valueOf(workOrder.getIntervalType()));
                statement.bindLong(37, workOrder.getIntervalValue());
                statement.bindLong(38, workOrder.getLinked_service_id());
                statement.bindString(39, workOrder.getCostInfoId());

                statement.executeInsert();
                // Bindings are reset after each row so the statement starts clean for the next
                // work order.
                statement.clearBindings();
            }

            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; an exception skips the
            // image insert below because it propagates out of the finally block.
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }

        // Runs after the work order rows are committed, creating NOT_SYNCED image rows for the
        // collected attachment ids with the same folder id and database handle.
        ImageProvider.insertBulk(localIDList.toArray(new Long[localIDList.size()]), folderId, "", FileStatus.NOT_SYNCED, 0, db);
    }

    /**
     * Same lookup as getLocalId: the local _id of a visible row for this cloud id, vehicle and
     * user, or 0 when none exists.
     */
    public static long getLocalIdDashBoard(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] projection = {
                "_id"
        };
        String selection = "cloud_id = ? AND vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("workOrder");
        Cursor cursor = builder.query(db, projection, selection, new String[]{String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)}, null, null, null, null);

        long localId = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return localId;
    }
}
