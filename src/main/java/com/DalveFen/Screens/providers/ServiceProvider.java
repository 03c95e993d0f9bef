/*
 * Stores and reads service records in the local SQLite "service" table, where a row is found by
 * its local _id or by cloud_id together with user_id. Write paths flatten a Service into columns:
 * nested lists and inventory parts become JSON text, dates become text in one fixed pattern, and a
 * space-joined meta_data string feeds search. getService turns a row back into a Service.
 * file_status and last_updated_time drive syncing: server data is applied only over older rows,
 * the sync queue skips some statuses, and list screens see only SYNCED or NOT_SYNCED rows. Async
 * variants run on one shared single-thread executor and post results to the main thread.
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
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.ServicePerformed;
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

/*
    Provider for syncing service record
 */
public class ServiceProvider {

    private static final String TAG = "ServiceProvider";
    /**
     * One worker thread runs every async call in submission order, so a getRecords queued after an
     * insertAsync always sees the row that insert wrote, and no two of these background jobs touch
     * the database at the same time.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback and listener notification posted through it runs
     * on the UI thread, never on the executor thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fetched once, when the class is first loaded, from whatever application context is set at
     * that moment; every method here then shares this single helper.
     */
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * Listeners that receive list results from getRecords, getRecordById and insertAsync when no
     * callback is passed; after setProviderCallBack it holds exactly one entry, and it is only
     * read from main-thread runnables.
     */
    private static final List<OnDataListCallBack<Service>> onDataListCallBacks = new ArrayList<>();

    /**
     * Clears the list before adding, so only the most recently registered listener gets results;
     * registering a second screen silently replaces the first.
     */
    public static void setProviderCallBack(OnDataListCallBack<Service> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes by equality; a listener that is not registered, or was already replaced by
     * setProviderCallBack, is simply not found and nothing changes.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Fans one result out to each registered listener; single-record loads pass -1 as
     * totalValidItems, while getRecords passes the real count of visible rows.
     */
    private static void notifyCallbacks(List<Service> services, int totalValidItems) {
        for (OnDataListCallBack<Service> service : onDataListCallBacks) {
            service.onItemListLoad(services, totalValidItems);
        }
    }

    /**
     * Writes a skeleton row holding only ids, status and time; every other column is left to the
     * table's defaults. Returns the new row id, or -1 when SQLite reports a failed insert, which
     * insertAsync checks before building its in-memory Service.
     */
    public static long insert(long cloudId, long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("vehicle_id", vehicleId);
        values.put("owner_user_id", ownerUserId);
        values.put("user_id", userId);
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", lastUpdateTime);
        // Each write path in this class sets the attempt counter back to 0, so a fresh write
        // always starts its sync retries from zero.
        values.put("sync_attempt_count", 0);
        return database.insert("service", null, values);
    }

    /**
     * Adds skeleton rows for the services this user does not have yet, matched by cloud_id and
     * user_id; a row that already exists is left exactly as it is, not updated. Returns how many
     * rows were inserted. The whole batch is one transaction, so an exception part-way leaves the
     * table as it was before the call.
     */
    public static int insertAndUpdateWithEmptyData(List<Service> services, long userId, FileStatus fileStatus, long lastUpdateTime) {
        int rowAffected = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (Service service : services) {
                ContentValues values = new ContentValues();
                values.put("cloud_id", service.getCloudId());
                values.put("vehicle_id", service.getVehicleId());
                values.put("owner_user_id", service.getOwnerUserId());
                values.put("user_id", userId);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdateTime);
                values.put("sync_attempt_count", 0);

                int isRecordExists;

                // Looks only at cloud_id within this user, so the same cloud_id stored under
                // another user does not block the insert here.
                Cursor cursor = database.query("service", new String[]{"cloud_id"},
                        "cloud_id = ? AND user_id = ? ",
                        new String[]{String.valueOf(service.getCloudId()), String.valueOf(userId)}, null, null, null);

                // Evaluates to 1 only when the cursor has at least one row; otherwise 0, which
                // lets the insert go ahead.
                isRecordExists = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 ? 1 : 0;

                if (isRecordExists == 0) {
                    if (database.insert("service", null, values) > 0) {
                        rowAffected++;
                    }
                }

                cursor.close();
            }
            // Reached only when every service in the loop succeeded; if anything threw,
            // endTransaction in the finally block rolls back all inserts made so far.
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

        return rowAffected;
    }

    /**
     * Applies server copies of services: an existing row for this cloud_id and user is replaced
     * only if its last_updated_time is strictly older than the incoming updatedDate. A new row is
     * inserted only when no row with that cloud_id exists for any user. Example: stored time 1000
     * and incoming 1000, so the update matches nothing, isExist is true, nothing is inserted and
     * the count stays the same. Returns updated plus inserted rows, all inside one transaction.
     */
    public static int insertAndUpdate(List<Service> services, long userId, FileStatus fileStatus) {
        int rowAffected = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (Service service : services) {
                String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
                String attachments = Attachment.getJsonArray(service.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
                // Search text matched by findAll's meta_data LIKE; Java string concatenation
                // writes a null title, shop or notes as the word "null", so such a row also
                // matches a search for "null".
                String metaData = service.getTitle() + " " + service.getOdometer()
                        + " " + service.getShop() + " " + service.getPartsCost() + " "
                        + service.getLaborCost() + " " + service.getTotalCost() + " "
                        + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " "
                        + service.getNotes();
                ContentValues values = new ContentValues();
                values.put("cloud_id", service.getCloudId());
                values.put("vehicle_id", service.getVehicleId());
                values.put("owner_user_id", service.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", service.getTitle());
                values.put("odometer", service.getOdometer());
                values.put("shop", service.getShop());
                values.put("parts_cost", service.getPartsCost());
                values.put("labor_cost", service.getLaborCost());
                values.put("total_cost", service.getTotalCost());
                values.put("tax_cost", service.getTax());
                values.put("work_order_id", service.getWorkOrderId());
                values.put("work_order_no", service.getWorkOrderNo());
                values.put("other_cost", service.getOther());
                values.put("linked_work_order_id", service.getLinked_work_order_id());
                values.put("cost_info_id", service.getCostInfoId());
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("notes", service.getNotes());
                // Dates are stored as text in this pattern and getService parses them back with
                // the same pattern, so both sides must change together; date sorting and
                // getLatestDate compare this text.
                values.put("service_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
                values.put("meta_data", metaData);
                values.put("service_performed_list", servicePerformed);

                // An absent inventory object is stored as an empty string; on read, new
                // JSONObject("") throws JSONException, so getService falls back to a default
                // ServiceInventoryPartsDetails.
                if (service.inventoryParts != null)
                    //Service.Inventory Parts
                    values.put("inventory_parts", service.inventoryParts.getDictonaryValue().toString());
                else
                    values.put("inventory_parts", "");

                // The row's sync time comes from the service's own updatedDate, so getUpdatedDate
                // must be non-null; a null would throw and roll back the whole batch.
                long lastUpdateTime = service.getUpdatedDate().getTime();
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdateTime);
                values.put("sync_attempt_count", 0);

                // The strict less-than means an incoming copy with the same timestamp as the
                // stored row never overwrites it, so replaying the same server data is a no-op.
                long row = database.update("service", values,
                        "cloud_id = ? AND user_id = ? AND last_updated_time < ? ",
                        new String[]{String.valueOf(service.getCloudId()), String.valueOf(userId), String.valueOf(lastUpdateTime)});
                // Only an update that matched nothing leads to the insert check, and that check
                // ignores user_id, so a cloud_id already stored for any user is never inserted a
                // second time.
                if (row == 0 && !isExist(String.valueOf(service.getCloudId()))) {
                    row = database.insert("service", null, values);
                }
                // update returns a row count and insert returns a row id, or -1 on failure, so
                // "greater than zero" counts either a successful update or a successful insert.
                if (row > 0) {
                    rowAffected++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowAffected;
    }

    /**
     * Returns true if any row, for any user and any status, carries this cloud_id; the "1" limit
     * stops SQLite after the first match.
     */
    private static boolean isExist(String cloudId) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.query(
                "service",
                new String[]{"cloud_id"},
                "cloud_id =?",
                new String[]{cloudId},
                null,
                null,
                null,
                "1");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }


    /**
     * Overwrites existing rows with server data and never inserts. Returns the number of services
     * that matched a row, all within one transaction.
     */
    public static int syncWithServer(List<Service> services, long userId, FileStatus fileStatus) {
        int rowAffected = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (Service service : services) {
                // Read before anything else, so a service with a null updatedDate throws here and
                // the transaction rolls back with no row changed.
                long lastUpdateTime = service.getUpdatedDate().getTime();
                String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
                String attachments = Attachment.getJsonArray(service.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
                String metaData = service.getTitle() + " " + service.getOdometer()
                        + " " + service.getShop() + " " + service.getPartsCost() + " "
                        + service.getLaborCost() + " " + service.getTotalCost() + " "
                        + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " "
                        + service.getNotes();
                ContentValues values = new ContentValues();
                values.put("cloud_id", service.getCloudId());
                // Service.Inventory Parts
                values.put("inventory_parts", service.inventoryParts.getDictonaryValue().toString());

                values.put("vehicle_id", service.getVehicleId());
                values.put("owner_user_id", service.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", service.getTitle());
                values.put("odometer", service.getOdometer());
                values.put("shop", service.getShop());
                values.put("parts_cost", service.getPartsCost());
                values.put("labor_cost", service.getLaborCost());
                values.put("total_cost", service.getTotalCost());
                values.put("tax_cost", service.getTax());
                values.put("other_cost", service.getOther());
                values.put("linked_work_order_id", service.getLinked_work_order_id());
                values.put("cost_info_id", service.getCostInfoId());

                values.put("work_order_id", service.getWorkOrderId());
                values.put("work_order_no", service.getWorkOrderNo());


                values.put("service_performed_list", servicePerformed);
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("notes", service.getNotes());
                values.put("service_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
                values.put("meta_data", metaData);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdateTime);
                values.put("sync_attempt_count", 0);

                // Because AND binds tighter than OR, this matches either the user's row for the
                // cloud_id that is not DELETED and has time at or before the incoming one, or a
                // row still holding cloud_id -1 whose _id equals service.getId(). Example: local
                // row _id 7 with cloud_id -1 and an incoming service with id 7 and cloud_id 55
                // matches the second branch, so the row takes cloud_id 55. Unlike insertAndUpdate,
                // an equal timestamp also matches.
                int row = database.update("service", values,
                        "cloud_id = ? AND user_id = ? AND file_status != ? AND last_updated_time <= ? OR (" +
                        "cloud_id = ? AND _id = ? )" ,
                        new String[]{String.valueOf(service.getCloudId()), String.valueOf(userId), FileStatus.DELETED.name(), String.valueOf(lastUpdateTime),"-1",String.valueOf(service.getId())});
                if (row > 0) {
                    rowAffected++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowAffected;
    }

    /**
     * Overwrites every data column of the user's row with this cloud_id, with no timestamp guard
     * and no transaction, and returns the number of rows changed; 0 means no such row, and nothing
     * is inserted.
     */
    public static int updateByCloudId(String userId, final Service service, FileStatus fileStatus, long updateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
        String attachments = Attachment.getJsonArray(service.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
        String metaData = service.getTitle() + " " + service.getOdometer()
                + " " + service.getShop() + " " + service.getPartsCost() + " "
                + service.getLaborCost() + " " + service.getTotalCost() + " "
                + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " "
                + service.getNotes();
        ContentValues values = new ContentValues();
        values.put("cloud_id", service.getCloudId());
        values.put("vehicle_id", service.getVehicleId());
        values.put("owner_user_id", service.getOwnerUserId());
        values.put("user_id", userId);
        values.put("title", service.getTitle());
        values.put("odometer", service.getOdometer());
        values.put("shop", service.getShop());
        values.put("parts_cost", service.getPartsCost());
        values.put("labor_cost", service.getLaborCost());
        values.put("total_cost", service.getTotalCost());
        values.put("tax_cost", service.getTax());
        // Same empty-string convention as insertAndUpdate, so getService falls back to default
        // inventory details for such rows.
        values.put("inventory_parts", service.inventoryParts != null ? service.inventoryParts.getDictonaryValue().toString() : "");
        values.put("other_cost", service.getOther());
        values.put("linked_work_order_id", service.getLinked_work_order_id());
        values.put("cost_info_id", service.getCostInfoId());

        values.put("service_performed_list", servicePerformed);
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("attachments", attachments);
        values.put("custom_fields", customFields);
        values.put("notes", service.getNotes());
        values.put("service_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
        values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
        values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
        values.put("meta_data", metaData);
        values.put("work_order_id", service.getWorkOrderId());
        values.put("work_order_no", service.getWorkOrderNo());

        values.put("file_status", fileStatus.name());
        // The sync time comes from the updateTime argument, not from the service's updatedDate, so
        // the caller decides how this write orders against later server updates.
        values.put("last_updated_time", updateTime);
        values.put("sync_attempt_count", 0);
        return database.update("service", values, "cloud_id = ? AND user_id = ? ",
                new String[]{String.valueOf(service.getCloudId()), String.valueOf(userId)});
    }

    /**
     * Rewrites the row found by local _id and user inside a transaction and returns how many rows
     * changed, 0 when none did.
     */
    public static int updateByLocalId(long userId, final Service service, FileStatus fileStatus, long updateTime) {
        int rowAffected = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
            String attachments = Attachment.getJsonArray(service.getAttachments()).toString();
            String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
            String metaData = service.getTitle() + " " + service.getOdometer() + " " + service.getShop() + " " +
                    service.getPartsCost() + " " + service.getLaborCost() + " " + service.getTotalCost() + " "
                    + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " " + service.getNotes();
            ContentValues values = new ContentValues();
            // Dereferenced without a null check, so the service must carry inventory parts before
            // this call.
            values.put("inventory_parts", service.inventoryParts.getDictonaryValue().toString());

            values.put("cloud_id", service.getCloudId());
            values.put("vehicle_id", service.getVehicleId());
            values.put("owner_user_id", service.getOwnerUserId());
            // user_id is bound as text here, while the where clause below also passes it as text,
            // so the values match on comparison.
            values.put("user_id", String.valueOf(userId));
            values.put("title", service.getTitle());
            values.put("odometer", service.getOdometer());
            values.put("shop", service.getShop());
            values.put("parts_cost", service.getPartsCost());
            values.put("labor_cost", service.getLaborCost());
            values.put("total_cost", service.getTotalCost());
            values.put("tax_cost", service.getTax());
            values.put("other_cost", service.getOther());
            values.put("linked_work_order_id", service.getLinked_work_order_id());
            values.put("cost_info_id", service.getCostInfoId());

            values.put("service_performed_list", servicePerformed);
            values.put("attachments", attachments);
            values.put("custom_fields", customFields);
            values.put("notes", service.getNotes());
            values.put("service_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
            values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
            values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
            values.put("meta_data", metaData);
            values.put("work_order_id", service.getWorkOrderId());
            values.put("work_order_no", service.getWorkOrderNo());

            values.put("file_status", fileStatus.name());
            values.put("last_updated_time", updateTime);
            values.put("sync_attempt_count", 0);

            // The row is found by its local _id, so this path works for records that do not have a
            // cloud_id yet.
            String[] selectArg = new String[]{String.valueOf(service.getId()), String.valueOf(userId)};


            if (!(isExist(String.valueOf(service.getCloudId() != -1)))) {
                rowAffected = database.update("service", values, "_id = ? AND user_id = ? ",selectArg);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowAffected;
    }

    /**
     * Runs the synchronous update on the shared executor and hands the changed-row count to the
     * callback on the main thread; the callback must not be null, because it is called without a
     * check.
     */
    public static void updateByLocalId(final long userId, final Service service, final FileStatus fileStatus, final long updateTime, final OnRecordUpdateCallback onRecordUpdateCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final int rowAffected = updateByLocalId(userId, service, fileStatus, updateTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordUpdateCallback.onResult(rowAffected);
                    }
                });
            }
        });
    }

    /**
     * Changes only the status, for every row with this cloud_id across all users, and leaves
     * last_updated_time as it was; returns the number of rows touched.
     */
    public static int updateStatusByCloudId(long cloudId, FileStatus fileStatus) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        final ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());
        return database.update("service", values, "cloud_id= ?", new String[]{String.valueOf(cloudId)});
    }

    /**
     * Same as the two-argument form but also stamps last_updated_time, so later timestamp-guarded
     * server updates compare against the new time.
     */
    public static int updateStatusByCloudId(long cloudId, FileStatus fileStatus, long updateTime) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        final ContentValues values = new ContentValues();
        values.put("file_status", fileStatus.name());
        values.put("last_updated_time", updateTime);
        return database.update("service", values, "cloud_id= ?", new String[]{String.valueOf(cloudId)});
    }

    /**
     * Sets one status on many rows at once; the IN list is sized by cloudIds.length and bound to
     * the ids themselves. Rows in EMPTY status, the skeleton rows, are left out. Any exception is
     * printed and the method returns 0.
     */
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus fileStatus) {
        int effectedRow = 0;
        try {
            SQLiteDatabase database = databaseHelper.getDatabaseWritable();
            final ContentValues values = new ContentValues();
            values.put("file_status", fileStatus.name());
            String placeHoldersWhichMatch = Utility.generatePlaceholder(cloudIds.length);
            String selection = "cloud_id IN (" + placeHoldersWhichMatch + ") AND file_status != '" + FileStatus.EMPTY + "'";
            effectedRow = database.update("service", values, selection, cloudIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectedRow;
    }

    /**
     * Returns the vehicle's services for this user that are SYNCED or NOT_SYNCED. A non-empty
     * search adds a LIKE test over eight columns, each bound to the same pattern: "oil" becomes
     * "%oil%", so any column containing it matches. A % or _ typed by the user still acts as a
     * LIKE wildcard.
     */
    public static List<Service> findAll(long vehicleId, long userId, SortingType sortingType, String searchString) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        List<Service> services = new ArrayList<>();
        String[] selectArg;
        String selection;

        if (TextUtils.isEmpty(searchString)) {
            selectArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        } else {
            selectArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED),
                    "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%", "%" + searchString + "%"};
            selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? ) AND "
                    + "(title LIKE ? OR odometer LIKE ? " + " OR meta_data LIKE ? " + " OR shop LIKE ? " + " OR labor_cost LIKE ? " + " OR "
                    + "parts_cost LIKE  ?" + " OR total_cost LIKE ? " + " OR service_up_date LIKE ? )";
        }

        // A null column list fetches every column, which getService needs because it reads each
        // column by name and throws if one is missing.
        Cursor cursor = sqLiteDatabase.query("service", null, selection, selectArg, null, null, getSortingType(sortingType));
        // On a fresh cursor moveToNext lands on the first row, so this check plus the while loop
        // visits each row once and skips the loop entirely when there are none.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                final Service service = getService(cursor);
                if (service != null) {
                    services.add(service);
                    // Logs each title together with the total row count of the result.
                    Logger.e(TAG, service.getTitle() + " " + cursor.getCount());
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return services;
    }

    /**
     * Turns the sort choice into an ORDER BY clause; any other value leaves it null, which leaves
     * row order to SQLite. A null sortingType throws at the switch. service_up_date is text that
     * starts with the year, so its text order matches time order as long as the stored offsets
     * agree.
     */
    private static String getSortingType(SortingType sortingType) {
        String orderBy = null;
        switch (sortingType) {
            case TITLE_ASC:
                orderBy = "title COLLATE NOCASE ASC";
                break;
            case TITLE_DESC:
                orderBy = "title COLLATE NOCASE DESC";
                break;
            case COST_ASC:
                orderBy = "total_cost ASC";
                break;
            case COST_DESC:
                orderBy = "total_cost DESC";
                break;
            case DATE_ASC:
                orderBy = "service_up_date ASC";
                break;
            case DATE_DESC:
                orderBy = "service_up_date DESC";
                break;
            case SHOP_ASC:
                orderBy = "shop ASC";
                break;
            case SHOP_DESC:
                orderBy = "shop DESC";
                break;
            case ODOMETER_ASC:
                orderBy = "odometer ASC";
                break;
            case ODOMETER_DESC:
                orderBy = "odometer DESC";
                break;
        }
        return orderBy;
    }

    /**
     * Returns the row with this local id, vehicle and user, or null when none matches; if several
     * matched, the last one read would win.
     */
    public static Service findByLocalId(long localId, long vehicleId, long userId) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        String[] selectArg = new String[]{String.valueOf(localId), String.valueOf(vehicleId), String.valueOf(userId)};
        String selection = "_id = ? AND vehicle_id = ? AND user_id = ? ";
        Cursor cursor = sqLiteDatabase.query("service", null, selection, selectArg, null, null, null);
        Service service = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                service = getService(cursor);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return service;
    }

    /**
     * Builds a light summary of each row for comparison with the server, skipping TEMP_CREATED and
     * NOT_SYNCED rows. Keys are renamed (cloud_id becomes service_id, last_updated_time becomes
     * last_update_time), and LinkedHashMap keeps them in this order. An exception stops the loop
     * but still returns what was collected, and the cursor is always closed.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        List<Map<String, Object>> recordsServerInfo = new ArrayList<>();
        String[] PROJECTION = {"cloud_id", "vehicle_id", "last_updated_time", "file_status"};
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "user_id = ? AND "
                + "file_status != ?  AND file_status != ? ";
        String[] selectArg = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.NOT_SYNCED)};

        Cursor cursor;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("service");
        cursor = queryBuilder.query(database, PROJECTION, selection, selectArg, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                    long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                    long updatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("service_id", cloudId);
                    record.put("vehicle_id", vehicleId);
                    record.put("last_update_time", updatedTime);
                    record.put("status", status);
                    recordsServerInfo.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return recordsServerInfo;
    }

    //    Returns the records to be synced
    public static List<SyncTask> findSyncableTask(long userId) {
        // Collects rows that still need syncing, meaning all statuses except TEMP_CREATED, DELETED
        // and SYNCED, highest cloud_id first. EMPTY rows carry no Service, only ids and infos. The
        // size check runs before each add, so with a thread count of 3 tasks are added at sizes 0,
        // 1, 2 and 3, and the loop breaks at size 4. A session value that is not a number throws
        // NumberFormatException, which is caught, and the tasks gathered so far are returned.
        List<SyncTask> syncTask = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        database.beginTransaction();
        try {
            String selection = "user_id = ? AND file_status != ? AND file_status != ? AND file_status != ? ";
            String[] selectArg = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.DELETED), String.valueOf(FileStatus.SYNCED)};
            String sortOrder = "cloud_id DESC";
            Cursor cursor = null;
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("service");
            try {
                cursor = queryBuilder.query(database, null, selection, selectArg, null, null, sortOrder);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                        String fileStatus = cursor.getString(cursor.getColumnIndexOrThrow("file_status"));
                        long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                        FileStatus status = FileStatus.getValueOf(fileStatus);
                        // Extra facts passed along with each task, stored as strings in insertion
                        // order.
                        Map<String, String> infos = new LinkedHashMap<>();
                        infos.put("vehicle_id", String.valueOf(vehicleId));
                        infos.put("last_updated_time", String.valueOf(updateTime));
                        SyncTask task;
                        // Only non-EMPTY rows are fully parsed; a skeleton row has no content
                        // worth uploading, so its task holds a null Service.
                        if (status != FileStatus.EMPTY) {
                            Service service = getService(cursor);
                            task = new SyncTask(localId, cloudId, service, infos, RecordType.SERVICE);
                        } else {
                            task = new SyncTask(localId, cloudId, null, infos, RecordType.SERVICE);
                        }
                        int threadCount = Integer.parseInt(SessionManager.getInstance().getNumberOfThread());
                        if (syncTask.size() > threadCount) {
                            break;
                        }
                        syncTask.add(task);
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
        return syncTask;
    }

    /**
     * Deletes every row whose cloud_id is in the array, for all users; returns the number of rows
     * removed.
     */
    public static int delete(String[] cloudIds) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String placeHoldersWhichMatch = Utility.generatePlaceholder(cloudIds.length);
        String selection = "cloud_id IN (" + placeHoldersWhichMatch + ")";
        return database.delete("service", selection, cloudIds);
    }

    /**
     * Despite the parameter name, the ids are matched against vehicle_id, so this removes every
     * service of the given vehicles.
     */
    public static int deleteRow(String[] ids) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String placeHoldersWhichMatch = Utility.generatePlaceholder(ids.length);
        String selection = "vehicle_id IN (" + placeHoldersWhichMatch + ")";
        return database.delete("service", selection, ids);
    }

    /**
     * Deletes the row for this cloud_id only within the given user; returns 0 if there is none.
     */
    public static int deleteByCloudId(long cloudId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("service", "cloud_id = ? AND user_id = ? ", new String[]{String.valueOf(cloudId), String.valueOf(userId)});
    }

    /**
     * Deletes by local _id within the user; this also covers rows that never received a cloud_id.
     */
    public static int deleteById(long localID, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("service", "_id = ? AND user_id = ? ", new String[]{String.valueOf(localID), String.valueOf(userId)});
    }

    /**
     * Runs deleteById on the shared executor and reports true on the main thread when at least one
     * row was removed; the callback must not be null.
     */
    public static void deleteById(final long id, final long userId, final OnRecordDeleteCallback onRecordDeleteCallback) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = deleteById(id, userId) > 0;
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
     * Rebuilds a Service from the cursor's current row, undoing the flattening done by the write
     * paths. Each JSON column is parsed on its own, so a bad value in one column does not stop the
     * others from loading; an error inside one list keeps the items parsed before it.
     */
    private static Service getService(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException when the query left a column out,
        // so every caller must select all columns.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id"));
        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow("owner_user_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String shop = cursor.getString(cursor.getColumnIndexOrThrow("shop"));
        double odometerValue = cursor.getDouble(cursor.getColumnIndexOrThrow("odometer"));
        double partsCost = cursor.getDouble(cursor.getColumnIndexOrThrow("parts_cost"));
        double laborCost = cursor.getDouble(cursor.getColumnIndexOrThrow("labor_cost"));
        double totalCost = cursor.getDouble(cursor.getColumnIndexOrThrow("total_cost"));
        double taxCost = cursor.getDouble(cursor.getColumnIndexOrThrow("tax_cost"));
        double otherCost = cursor.getDouble(cursor.getColumnIndexOrThrow("other_cost"));

        long costworkOrderID = cursor.getLong(cursor.getColumnIndexOrThrow("work_order_id"));
        long costworkOrderNum = cursor.getLong(cursor.getColumnIndexOrThrow("work_order_no"));
        long linkedWorkOrderId = cursor.getLong(cursor.getColumnIndexOrThrow("linked_work_order_id"));
        String costInfoId = cursor.getString(cursor.getColumnIndexOrThrow("cost_info_id"));

        // A null attachments column gives an empty list; missing ids default to -1 and missing
        // position or type default to 0.
        List<Attachment> attachments = new ArrayList<>();
        String attachmentText = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
        if (attachmentText != null) {
            try {
                JSONArray jsonArray = new JSONArray(attachmentText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long localID = jsonObject.optLong("local_id", -1);
                    long attachCloudId = jsonObject.optLong("attachment_id", -1);
                    int position = jsonObject.optInt("position");
                    int type = jsonObject.optInt("type");
                    String status = jsonObject.optString("status");
                    FileStatus fileStatus = FileStatus.getValueOf(status);
                    Attachment attachment = new Attachment(localID, attachCloudId, position, type, fileStatus);
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Custom fields are stored as an object wrapping a "custom_fields" array; empty text or a
        // missing key leaves the list empty.
        List<CustomField> customFields = new ArrayList<>();
        String customFieldText = cursor.getString(cursor.getColumnIndexOrThrow("custom_fields"));
        if (!TextUtils.isEmpty(customFieldText)) {
            try {
                JSONObject jsonObject = new JSONObject(customFieldText);
                if (jsonObject.has("custom_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_fields");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cObject = jsonArray.getJSONObject(i);
                        long parentId = cObject.optLong("field_id");
                        long cloudID = cObject.optLong("id", -1);

                        // A field without an id gets the current millisecond time plus its
                        // field_id, so at time 5000 a field_id of 12 becomes 5012, and the value
                        // changes on every read.
                        if (cloudID == -1) {
                            cloudID = DateUtility.getCurrentTimeInMillis() + parentId;
                        }

                        // getString throws JSONException when one of these keys is missing, which
                        // ends the loop and drops that field and every one after it.
                        String name = cObject.getString("field_name");
                        String value = cObject.getString("field_value");
                        // Read with this exact key spelling; if the key is absent, optBoolean
                        // yields false.
                        boolean isDefault = cObject.optBoolean("is_deafult");
                        boolean isMandatory = cObject.optBoolean("is_mandatory");
                        String scope = cObject.getString("scope");
                        String dataType = cObject.getString("data_type");
                        String data = cObject.getString("data");
                        String status = cObject.getString("status");

                        // An unknown or misspelled scope falls back to NONE instead of failing the
                        // whole record.
                        CustomFieldScope customFieldScope = CustomFieldScope.NONE;
                        try {
                            customFieldScope = CustomFieldScope.valueOf(scope);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // The status "1" is treated as SYNCED; any other text that is not a
                        // FileStatus name leaves the field as DELETED, so "FOO" loads as DELETED.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (status.equalsIgnoreCase("1")) {
                                status = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(status);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        CustomField customField = new CustomField(cloudID, parentId, name, value, dataType, data, isDefault, isMandatory, customFieldScope, fileStatus);
                        customFields.add(customField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each entry's id defaults to -1 when missing. Position defaults to 0 when absent, so only
        // an explicitly stored -1 is replaced by the rounded current time plus the id.
        List<ServicePerformed> servicePerformedList = new ArrayList<>();
        String servicePerformedText = cursor.getString(cursor.getColumnIndexOrThrow("service_performed_list"));
        if (!TextUtils.isEmpty(servicePerformedText)) {
            try {
                JSONArray jsonArray = new JSONArray(servicePerformedText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long cloudID = jsonObject.optLong("servicePerformed_id", -1);
                    String fieldName = jsonObject.optString("field_name");
                    String fieldValue = jsonObject.optString("field_value");
                    boolean isDefault = jsonObject.optBoolean("is_deafult");
                    long position = jsonObject.optLong("position");
                    if (position == -1) {
                        position = DateUtility.getCurrentTimeInRoundedMillis() + cloudID;
                    }
                    ServicePerformed servicePerformed = new ServicePerformed(position, cloudID, fieldName, fieldValue,
                            isDefault);
                    servicePerformedList.add(servicePerformed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

        ServiceInventoryPartsDetails serviceInventoryPartsDetails;

        // A null column gives default details, and an empty string fails to parse and lands in the
        // catch, which also gives the defaults.
        String inventoryPartsList = cursor.getString(cursor.getColumnIndexOrThrow("inventory_parts"));
        if (inventoryPartsList != null) {
            long inventoryPartsCost;
            long partsTotalCost;
            String labor_parts_info;
            double rate, hour;
            double tax, inventoryOtherCost, inventoryTotalCost, labor, inventoryPartsCost1, inventory_total_parts_cost,  other_manually_total_cost ,   other_parts_cost ;


            List<InventoryParts> partsCostArrayList = new ArrayList<>();
            List<OtherPartsCost> otherPartsCostArrayList;
            otherPartsCostArrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(inventoryPartsList);

                // These two keys are read twice: optLong drops the fraction (12.75 becomes 12) for
                // the constructor, while the optDouble reads below keep 12.75 and are assigned to
                // the fields afterward.
                inventoryPartsCost = jsonObject.optLong("inventory_parts_cost", -1);
                partsTotalCost = jsonObject.optLong("total_cost", -1);

                rate = jsonObject.optDouble("rate", -1.0);
                hour = jsonObject.optDouble("hour", -1.0);
                labor = jsonObject.optDouble("labor",-1.0);
                tax = jsonObject.optDouble("tax", -1.0);
                inventoryOtherCost = jsonObject.optDouble("other_cost", -1.0);
                inventoryTotalCost = jsonObject.optDouble("total_cost", -1.0);
                inventoryPartsCost1 = jsonObject.optDouble("inventory_parts_cost", -1.0);
                inventory_total_parts_cost = jsonObject.optDouble("inventory_total_parts_cost", -1.0);
                other_manually_total_cost = jsonObject.optDouble("other_manually_total_cost", -1.0);
                other_parts_cost  = jsonObject.optDouble("other_parts_cost", -1.0);

                labor_parts_info = jsonObject.optString("labor_parts_info");

                // getJSONArray throws when "parts" or "other_parts" is missing, so the catch
                // replaces everything, including the scalar costs already read, with default
                // details.
                JSONArray jsonArr = jsonObject.getJSONArray("parts");
                JSONArray jsonOtherArr = jsonObject.getJSONArray("other_parts");


                for (int partInfo = 0; partInfo < jsonOtherArr.length(); partInfo++) {
                    JSONObject otherPart =  jsonOtherArr.getJSONObject(partInfo);
                    otherPartsCostArrayList.add(new OtherPartsCost(otherPart.getString("name"),otherPart.getString("cost"),otherPart.getString("price"),otherPart.getString("quantity")));
                }

                for (int partInfo = 0; partInfo < jsonArr.length(); partInfo++) {
                    JSONObject part = jsonArr.getJSONObject(partInfo);

                    // A missing unit cost becomes -1, missing units and per-unit price become 0,
                    // and a missing inventory id becomes -1.
                    double unitCost = part.optDouble("inventory_unit_cost", -1.0);
                    double units = part.optDouble("no_of_unit", 0.0);
                    String inventoryBrandName = part.optString("inventory_brand_name", "");
                    String inventoryPartNumber = part.optString("inventory_part_number", "");
                    String inventoryPartName = part.optString("inventory_part_name", "");
                    long inventoryId = part.optLong("inventory_id", -1);
                    double perUnitPrice = part.optDouble("inventory_per_unit_price",0.0);

                    partsCostArrayList.add(new InventoryParts(inventoryId,units, inventoryBrandName, inventoryPartName, inventoryPartNumber, unitCost, perUnitPrice));
                }
                serviceInventoryPartsDetails = new ServiceInventoryPartsDetails(partsTotalCost, inventoryPartsCost, partsCostArrayList, rate, hour, labor_parts_info, otherPartsCostArrayList);
                // Assigned after construction so the double values read above are the ones the
                // object ends up holding.
                serviceInventoryPartsDetails.rate = rate;
                serviceInventoryPartsDetails.hour = hour;
                serviceInventoryPartsDetails.labor = labor;
                serviceInventoryPartsDetails.totalCost = inventoryTotalCost;
                serviceInventoryPartsDetails.tax = tax;
                serviceInventoryPartsDetails.other_cost = inventoryOtherCost;
                serviceInventoryPartsDetails.other_parts_cost = other_parts_cost;
                serviceInventoryPartsDetails.inventoryPartsCost = inventoryPartsCost1;
                serviceInventoryPartsDetails.inventory_total_parts_cost = inventory_total_parts_cost;
                serviceInventoryPartsDetails.other_manually_total_cost = other_manually_total_cost;

            } catch (JSONException e) {
                e.printStackTrace();
                serviceInventoryPartsDetails = new ServiceInventoryPartsDetails();
            }
        } else {
            serviceInventoryPartsDetails = new ServiceInventoryPartsDetails();
        }

        // Read back with the same pattern used by every write path in this class.
        String serviceDateLong = cursor.getString(cursor.getColumnIndexOrThrow("service_up_date"));
        String addedDateLong = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
        String updatedDateLong = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
        Date serviceDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", serviceDateLong);
        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDateLong);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDateLong);

        Service service = new Service(id, cloudId, vehicleId, ownerUserId, title, shop, odometerValue, partsCost, laborCost, totalCost,
                taxCost, otherCost, notes, attachments, customFields, servicePerformedList, serviceDate, addedDate, updatedDate, serviceInventoryPartsDetails, costworkOrderID, costworkOrderNum);
        // These two values are not constructor arguments, so they are set separately; leaving them
        // out would lose them on every read.
        service.setLinked_work_order_id(linkedWorkOrderId);
        service.setCostInfoId(costInfoId);

        return service;
    }

    /**
     * Counts the vehicle's visible rows (SYNCED or NOT_SYNCED) with no search filter, so during a
     * search this total can be larger than the list returned by findAll; no rows gives 0.
     */
    public static int totalNonNullRecord(long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};

        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("service");
        cursor = builder.query(database, new String[]{"_id"}, selection, selectArg, null, null, null, null);

        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Passes a null callback, so the result goes to the registered listener instead.
     */
    public static void insertAsync(final long cloudId, final long vehicleId, final long ownerUserId, final long userId, final FileStatus fileStatus, final long lastUpdateTime) {
        insertAsync(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdateTime, null);
    }

    /**
     * Inserts a skeleton row, then builds an in-memory Service with that id and a service date of
     * now. It adds custom fields from the vehicle's folder chain and then the vehicle-level
     * defaults, and posts a one-item list with total -1. If the insert returns -1, an empty list
     * is posted instead.
     */
    public static void insertAsync(final long cloudId, final long vehicleId, final long ownerUserId, final long userId, final FileStatus fileStatus, final long lastUpdateTime, final OnDataListCallBack<Service> onDataListCallBack) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<Service> services = new ArrayList<>();
                long localID = insert(cloudId, vehicleId, ownerUserId, userId, fileStatus, lastUpdateTime);
                if (localID != -1) {
                    Service service = new Service(vehicleId, ownerUserId);
                    service.setId(localID);
                    service.setServiceDate(Calendar.getInstance().getTime());

                    Folder folder = FolderProvider.find(vehicleId);
                    // A folder id of 0 means the vehicle has no folder, so the folder walk is
                    // skipped and only vehicle-level fields are added.
                    if (folder.getFolderId() != 0) {
                        recursiveCustomField(folder.getFolderId(), service, ownerUserId, folder);
                    }
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.SERVICE);
                    CustomField.addDefaultCustomField(service.getCustomFields(), customFields);
                    services.add(service);
                }
                final DataContainer<Service> container = new DataContainer<>(services, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDataListCallBack != null) {
                            onDataListCallBack.onItemListLoad(container.getItems(), container.getTotalValidItems());
                        } else {
                            notifyCallbacks(container.getItems(), container.getTotalValidItems());
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the folder's service custom fields that the service does not already hold, matched by
     * cloud id, then repeats for each parent until a parent id of 0. Example: the service has
     * field 5, the folder has 5 and 6, and its parent has 6 and 7, so 6 and then 7 are added. The
     * nearest folder's copy of a field wins.
     */
    private static void recursiveCustomField(long folderId, Service service, long ownerUserId, Folder folder) {
        List<CustomField> folderCustomFields = CustomFieldProvider.findAll(-1, ownerUserId, RecordType.SERVICE, folderId);
        List<CustomField> matchedFields = new ArrayList<>();
        for (CustomField customField : service.getCustomFields()) {
            for (CustomField folderCustomField : folderCustomFields) {
                if (customField.getCloudId() == folderCustomField.getCloudId()) {
                    matchedFields.add(folderCustomField);
                }
            }
        }
        // Removal happens after both loops because removing from folderCustomFields while the
        // inner loop iterates it would throw ConcurrentModificationException.
        for (CustomField customField : matchedFields) {
            folderCustomFields.remove(customField);
        }
        if (!folderCustomFields.isEmpty()) {
            service.getCustomFields().addAll(folderCustomFields);
        }

        if (folder.getParentFolderId() != 0) {
            // The parent folder is looked up with the session user id, not ownerUserId, while the
            // fields are still fetched for ownerUserId.
            long userId = SessionManager.getInstance().getUserId();
            Folder folders = FolderProvider.getFolderInformation(folder.getParentFolderId(), userId);
            recursiveCustomField(folder.getParentFolderId(), service, ownerUserId, folders);
        }
    }

    /**
     * Loads one service on the executor and enriches it with folder-chain and vehicle default
     * custom fields, the same way insertAsync does. It posts the result to the registered
     * listener; a missing record posts an empty list.
     */
    public static void getRecordById(final long id, final long vehicleId, final long ownerUserId, final long userId) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<Service> services = new ArrayList<>();
                Service service = findByLocalId(id, vehicleId, userId);

                Folder folder = FolderProvider.find(vehicleId);
                if (service != null && folder.getFolderId() != 0) {
                    recursiveCustomField(folder.getFolderId(), service, ownerUserId, folder);
                }
                if (service != null) {
                    List<CustomField> customFields = CustomFieldProvider.findAll(vehicleId, ownerUserId, RecordType.SERVICE);
                    CustomField.addDefaultCustomField(service.getCustomFields(), customFields);
                    services.add(service);
                }
                final DataContainer<Service> container = new DataContainer<>(services, -1);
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
     * Finds rows to discard: among rows with a real cloud_id, the smallest rowid is kept for each
     * (cloud_id, file_status) pair and the _id of every other row is returned, up to 1000 per
     * call. Example: rowids 3 and 8 with cloud 40 SYNCED, and rowid 9 with cloud 40 DELETED,
     * returns only 8. Grouping ignores user_id and vehicle_id.
     */
    public static String[] findDuplicateRow() {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String columnId = "_id";
        List<String> duplicateIds = new ArrayList<>();
        String tableName = "service";
        String cloudIdColumn = "cloud_id";
        String statusColumn = "file_status";
        String duplicateQuery = "SELECT " + columnId + " FROM " + tableName + " WHERE "
                + cloudIdColumn + " != -1 AND rowid NOT IN ( " +
                " SELECT MIN(rowid)  " +
                " FROM " + tableName + " " +
                " WHERE " + cloudIdColumn + " != -1 " +
                " GROUP BY " + cloudIdColumn + ", " + statusColumn +
                ") LIMIT 1000";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(duplicateQuery, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(columnId));
                duplicateIds.add(String.valueOf(id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return duplicateIds.toArray(new String[0]);
    }

    /**
     * Deletes by local _id; the IN list is sized by ids.length.
     */
    public static int deleteRows(String[] ids) {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        String placeHoldersWhichMatch = Utility.generatePlaceholder(ids.length);
        String columnId = "_id";
        String selection = columnId + " IN (" + placeHoldersWhichMatch + ")";
        return database.delete("service", selection, ids);
    }

    /**
     * Runs on the executor: first removes duplicate rows so the list never shows the same cloud
     * record twice, then loads the filtered list and the unfiltered visible total, and posts both
     * to the registered listener on the main thread.
     */
    public static void getRecords(final long vehicleId, final long ownerUserId, final long userId, SortingType sortingType, String searchString) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                String[] duplicateIds = findDuplicateRow();
                if (duplicateIds.length > 0) {
                    deleteRows(duplicateIds);
                }
                final List<Service> services = findAll(vehicleId, userId, sortingType, searchString);
                final int totalValidRecords = totalNonNullRecord(vehicleId, userId);
                final DataContainer<Service> container = new DataContainer<>(services, totalValidRecords);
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
     * Counts the vehicle's visible rows and the attachments listed in their JSON; a null or
     * unparsable attachments value adds nothing. Example: two rows holding arrays of 3 and 0 give
     * 2 records and 3 attachments.
     */
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectArg = new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = database.query("service", null, selection, selectArg, null, null, null);
        int recordCount = 0;
        int attachmentCount = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                recordCount++;
                String attachmentText = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentText != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentText);
                        attachmentCount += jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> count = new LinkedHashMap<>();
        count.put("TOTAL_RECORD_COUNT", recordCount);
        count.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return count;
    }

    /**
     * Same counting as the vehicle version but across all vehicles, matched by owner_user_id
     * instead of user_id.
     */
    public static Map<String, Integer> countRecords(long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "owner_user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectArg = new String[]{String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        Cursor cursor = database.query("service", null, selection, selectArg, null, null, null);
        int recordCount = 0;
        int attachmentCount = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                recordCount++;
                String attachmentText = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                if (attachmentText != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(attachmentText);
                        attachmentCount += jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> count = new LinkedHashMap<>();
        count.put("TOTAL_RECORD_COUNT", recordCount);
        count.put("TOTAL_ATTACHMENT_COUNT", attachmentCount);
        return count;
    }

    /**
     * Deletes every row in the table for all users and returns how many were removed.
     */
    public static int clear() {
        return databaseHelper.getReadableDatabase().delete("service", null, null);
    }

    /**
     * Counts rows whose file_status is SYNCED, across all users and vehicles.
     */
    public static int countOfNotSync() {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "file_status = ?  ";
        String[] selectArg = new String[]{String.valueOf(FileStatus.SYNCED)};
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("service");
        cursor = builder.query(database, new String[]{"file_status"}, selection, selectArg, null, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }


    // Count of Services Available
    public static int getServiceCount() {
        // Counts every row regardless of user or status, including deleted and skeleton rows.
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();

        int count;

        String servicequery = "SELECT  * FROM service";
        Cursor serviceQueryCursor = sqLiteDatabase.rawQuery(servicequery, null);
        count = serviceQueryCursor.getCount();

        return count;
    }

    /**
     * Returns the cloud_id of every row in table order, including -1 for rows with no cloud id and
     * repeats when several rows share one.
     */
    public static List<Long> getServiceIds(){

        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();

        List<Long> serviceIds = new ArrayList<>();

        String servicequery = "SELECT cloud_id FROM service";
        Cursor serviceQueryCursor = sqLiteDatabase.rawQuery(servicequery, null);

        if (serviceQueryCursor.moveToNext()) {
            while (!serviceQueryCursor.isAfterLast()) {

                long cloudId = serviceQueryCursor.getLong(serviceQueryCursor.getColumnIndexOrThrow("cloud_id"));

                serviceIds.add(cloudId);

                serviceQueryCursor.moveToNext();
            }
        }

        return serviceIds;
    }

    /**
     * Counts SYNCED rows across all users and vehicles.
     */
    public static int getCurrentServiceCount(){
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();

        String servicequery = "SELECT * FROM service WHERE file_status = ?";
        Cursor serviceQueryCursor = sqLiteDatabase.rawQuery(servicequery, new String[]{FileStatus.SYNCED.name()});

        return serviceQueryCursor.getCount();
    }

    /**
     * Empties the table, like clear, and returns the number of rows removed.
     */
    public static int delete() {
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        return database.delete("service", null, null);
    }

    /**
     * Plain inserts with no check for existing rows, so calling it twice with the same data stores
     * each service twice; getRecords later trims such copies. inventoryParts and updatedDate must
     * be non-null. Logs the elapsed time in seconds, so 2500 ms is logged as 2.5.
     */
    public static int insertInBulk(List<Service> services, long userId, FileStatus fileStatus) {
        Logger.d(TAG, "Time Diff " + services.size());
        long time = System.currentTimeMillis();
        int rowAffected = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (Service service : services) {
                long lastUpdateTime = service.getUpdatedDate().getTime();
                String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
                String attachments = Attachment.getJsonArray(service.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
                String metaData = service.getTitle() + " " + service.getOdometer()
                        + " " + service.getShop() + " " + service.getPartsCost() + " "
                        + service.getLaborCost() + " " + service.getTotalCost() + " "
                        + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " "
                        + service.getNotes();
                ContentValues values = new ContentValues();
                values.put("cloud_id", service.getCloudId());
                // Service.Inventory Parts
                values.put("inventory_parts", service.inventoryParts.getDictonaryValue().toString());

                values.put("vehicle_id", service.getVehicleId());
                values.put("owner_user_id", service.getOwnerUserId());
                values.put("user_id", userId);
                values.put("title", service.getTitle());
                values.put("odometer", service.getOdometer());
                values.put("shop", service.getShop());
                values.put("parts_cost", service.getPartsCost());
                values.put("labor_cost", service.getLaborCost());
                values.put("total_cost", service.getTotalCost());
                values.put("tax_cost", service.getTax());
                values.put("other_cost", service.getOther());
                values.put("linked_work_order_id", service.getLinked_work_order_id());
                values.put("cost_info_id", service.getCostInfoId());

                values.put("service_performed_list", servicePerformed);
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("attachments", attachments);
                values.put("custom_fields", customFields);
                values.put("notes", service.getNotes());
                values.put("service_up_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
                values.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
                values.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
                values.put("meta_data", metaData);
                values.put("file_status", fileStatus.name());
                values.put("last_updated_time", lastUpdateTime);
                values.put("sync_attempt_count", 0);
                if (database.insert("service", null, values) > 0) {
                    rowAffected++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        long timeAfter = System.currentTimeMillis();
        Logger.d(TAG, "Time Diff " + (timeAfter - time) / (float) 1000 + " " + services.size());
        return rowAffected;
    }

    /**
     * Fast bulk load using one compiled INSERT reused for every service. Journal syncing and
     * locking are relaxed for the batch and restored in finally, even on failure. Attachment cloud
     * ids are gathered along the way and handed to ImageProvider as NOT_SYNCED after the
     * transaction ends.
     */
    public static void insertBulk(List<Service> services, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase database) {
        List<Long> attachments = new ArrayList<>();
        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            // The 28 placeholders must stay in the same order as the column list, because the bind
            // calls below use positions 1 to 28 in that order.
            SQLiteStatement serviceStatement = database.compileStatement("INSERT INTO service (" +
                    "cloud_id, " +
                    "vehicle_id, " +
                    "owner_user_id, " +
                    "user_id, " +
                    "title, " +
                    "odometer, " +
                    "shop, " +
                    "parts_cost, " +
                    "labor_cost," +
                    "total_cost, " +
                    "tax_cost, " +
                    "other_cost, " +
                    "service_performed_list, " +
                    "attachments, " +
                    "custom_fields, " +
                    "notes, " +
                    "service_up_date, " +
                    "added_date, " +
                    "updated_date, " +
                    "meta_data, " +
                    "inventory_parts, " +
                    "file_status, " +
                    "last_updated_time, " +
                    "sync_attempt_count," +
                    "work_order_id," +
                    "work_order_no," +
                    "linked_work_order_id," +
                    "cost_info_id) "

                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (Service service : services) {
                for (Attachment attachment : service.getAttachments()) {
                    attachments.add(attachment.getCloudId());
                }
                String servicePerformed = ServicePerformed.getJsonArray(service.getServicePerformedList()).toString();
                String attachmentJson = Attachment.getJsonArray(service.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(service.getCustomFields()).toString();
                String metaData = service.getTitle() + " " + service.getOdometer()
                        + " " + service.getShop() + " " + service.getPartsCost() + " "
                        + service.getLaborCost() + " " + service.getTotalCost() + " "
                        + service.getServicePerformedValues() + " " + service.getCustomFieldValues() + " "
                        + service.getNotes();

                serviceStatement.bindLong(1, service.getCloudId());
                serviceStatement.bindLong(2, service.getVehicleId());
                serviceStatement.bindLong(3, service.getOwnerUserId());
                serviceStatement.bindLong(4, userId);
                // bindString throws IllegalArgumentException for null, so title, shop, notes and
                // costInfoId must all be non-null for each service.
                serviceStatement.bindString(5, service.getTitle());
                serviceStatement.bindDouble(6, service.getOdometer());
                serviceStatement.bindString(7, service.getShop());
                serviceStatement.bindDouble(8, service.getPartsCost());
                serviceStatement.bindDouble(9, service.getLaborCost());
                serviceStatement.bindDouble(10, service.getTotalCost());
                serviceStatement.bindDouble(11, service.getTax());
                serviceStatement.bindDouble(12, service.getOther());
                serviceStatement.bindString(13, servicePerformed);
                serviceStatement.bindString(14, attachmentJson);
                serviceStatement.bindString(15, customFields);
                serviceStatement.bindString(16, service.getNotes());
                serviceStatement.bindString(17, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getServiceDate()));
                serviceStatement.bindString(18, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getAddedDate()));
                serviceStatement.bindString(19, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", service.getUpdatedDate()));
                serviceStatement.bindString(20, metaData);

                if (service.inventoryParts != null)
                    // Service.Inventory Parts
                    serviceStatement.bindString(21, service.inventoryParts.getDictonaryValue().toString());
                else
                    serviceStatement.bindString(21, "");

                long lastUpdateTime = service.getUpdatedDate().getTime();
                serviceStatement.bindString(22, fileStatus.name());
                serviceStatement.bindLong(23, lastUpdateTime);
                serviceStatement.bindLong(24, 0);
                serviceStatement.bindLong(25, service.getWorkOrderId());
                serviceStatement.bindLong(26, service.getWorkOrderNo());
                serviceStatement.bindLong(27, service.getLinked_work_order_id());
                serviceStatement.bindString(28, service.getCostInfoId());

                serviceStatement.executeInsert();
                // Clears the bound values so nothing from this service carries over into the next
                // row's insert.
                serviceStatement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
        // Outside the try, so if the service insert throws, the exception propagates and no image
        // rows are created.
        ImageProvider.insertBulk(attachments.toArray(new Long[attachments.size()]), userId, "", FileStatus.NOT_SYNCED, 0, database);
    }

    /**
     * Returns the newest updated_date among the user's non-TEMP_CREATED rows for the vehicle, in
     * milliseconds, or 0 when there are none. "limit 1" is appended to the order clause, and the
     * ordering compares the date text.
     */
    public static long getLatestDate(long vehicleId, long userId) {
        Cursor cursor = databaseHelper.getDatabaseReadable().query("service",
                null, "vehicle_id = ? " + " And user_id"
                        + " = ? And file_status != ?",
                new String[]{String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED)}, null, null, "updated_date"
                        + " DESC limit 1");
        Date date = null;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                date = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", cursor.getString(cursor.getColumnIndexOrThrow("updated_date")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return date == null ? 0 : date.getTime();
    }

    /**
     * Returns the local _id of the user's visible row for this cloud_id and vehicle, or 0 when
     * none matches; if several match, the last one read is returned.
     */
    public static long getLocalId(long cloudId, long vehicleId, long userId) {
        SQLiteDatabase database = databaseHelper.getDatabaseReadable();
        String selection = "cloud_id = ? AND vehicle_id = ? AND user_id = ? AND (file_status = ? OR file_status = ? )";
        String[] selectArg = new String[]{String.valueOf(cloudId), String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};

        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("service");
        cursor = builder.query(database, new String[]{"_id"}, selection, selectArg, null, null, null, null);

        long count = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                count = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return count;
    }
}
