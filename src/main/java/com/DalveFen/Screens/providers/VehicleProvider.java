/*
 * Stores vehicles for each user in one Android SQLite table and rebuilds Vehicle objects from
 * those rows, as the local side of a sync with a server. The write methods flatten a Vehicle into
 * columns. Nested parts (attachments, custom fields, units, ownership, sections, inspections) are
 * stored as JSON text, and a space-joined meta_data string is kept for search. getVehicle(Cursor)
 * parses these back, with a fallback for each part. Every row carries a FileStatus and a
 * LAST_UPDATED_TIME in milliseconds; the sync writers compare these before overwriting, and the
 * readers use them to hide deleted, temporary and empty rows. The async variants share one
 * background thread and post their results to the main looper.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.FuelEconomyType;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.TransferStatus;
import com.DalveFen.Screens.enums.VehicleStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnQueryResults;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomFormDetails;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.DataContainer;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.InspectionsFormDetails;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.Constants;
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
 * All members are static, so callers use the class without an instance; shared state lives in the
 * static fields below.
 */
public class VehicleProvider {

    private static final String TAG = "VehicleProvider";
    /**
     * Shared helper set once in the static initializer; every method reaches its database through
     * it.
     */
    private static final DatabaseHelper databaseHelper;
    /**
     * Listeners that receive GetVehicleAsync results when no direct callback is given.
     * setProviderCallBack clears the list before adding, so it holds at most one entry. The list
     * is a plain ArrayList and is read from onPostExecute on the main thread.
     */
    private static final List<OnDataListCallBack<Vehicle>> onDataListCallBacks = new ArrayList<>();
    /**
     * One worker thread, so every Runnable submitted here (updates, counts, extra-info writes)
     * runs in submission order and never overlaps another one from this class. GetVehicleAsync
     * uses the AsyncTask pool instead, so it is not serialised with these tasks.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Posts callback calls back to the main thread, so OnRecordUpdateCallback and OnQueryResults
     * run on the UI thread after the background work has finished.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Table and column names, which must match the schema that DatabaseHelper creates.
     * VEHICLE_INTERNAL_ID is the local row key, read as internalId or localId. VEHICLE_ID holds
     * the server-side id that every where clause in this class matches on.
     */
    private static final String VEHICLE_TABLE = "vehicle";
    private static final String VEHICLE_INTERNAL_ID = "_id";
    private static final String VEHICLE_ID = "vehicle_id";
    private static final String OWNER_USER_ID = "owner_user_id";
    private static final String USER_ID = "user_id";
    private static final String NICK_NAME = "nick_name";
    private static final String DISPLAY_NAME = "display_name";
    private static final String VEHICLE_TYPE = "type";
    private static final String VEHICLE_YEAR = "year";
    private static final String VEHICLE_MAKE = "make";
    private static final String VEHICLE_MODEL = "model";
    private static final String VEHICLE_TRIM = "trim";
    private static final String VEHICLE_ODOMETER = "odometer";
    private static final String YEARLY_MILEAGE = "yearly_mileage";
    private static final String VEHICLE_NUMBER_PLATE = "number_plate";
    private static final String VEHICLE_VIN = "vin";
    private static final String VEHICLE_ATTACHMENTS = "attachments";
    private static final String VEHICLE_CUSTOM_FIELDS = "custom_fields";
    private static final String VEHICLE_STATUS = "vehicle_status";
    private static final String VEHICLE_DISTANCE_UNIT = "distance_unit";
    private static final String VEHICLE_FUEL_UNIT = "fuel_unit";
    private static final String VEHICLE_FUEL_ECONOMY_UNIT = "fuel_economy_unit";
    private static final String VEHICLE_CURRENCY_UNIT = "currency_unit";
    private static final String VEHICLE_VINLI_ID = "vinli_id";
    private static final String VEHICLE_VINLI_NAME = "vinli_vehicle_name";
    private static final String VEHICLE_OWNERSHIP = "ownership";
    private static final String VEHICLE_TOTAL_DOCUMENT = "total_documents";
    private static final String VEHICLE_TOTAL_IMAGES = "total_images";
    private static final String VEHICLE_FUEL_ECONOMY = "fuel_economy";
    private static final String VEHICLE_TOTAL_SPEND_ON_FUEL = "total_spend_on_fuel";
    private static final String VEHICLE_REMINDER_BADGE = "reminder_badge";
    private static final String VEHICLE_SCHEDULE_BADGE = "schedule_badge";
    private static final String VEHICLE_WORK_ORDER_BADGE = "work_order_badge";
    private static final String VEHICLE_LAST_ODOMETER_UPDATE_DATE = "last_ododmeter_update";
    private static final String VEHICLE_ADDED_DATE = "added_date";
    private static final String VEHICLE_UPDATED_DATE = "updated_date";
    private static final String META_DATA = "meta_data";
    private static final String ASSIGN_TO = "assignedTo";
    private static final String TRANSFER_STATUS_VALUE = "transfer_status_value";
    private static final String CUSTOM_SECTIONS = "CustomSection";
    private static final String VEHICLE_INSPECTIONS = "inspection";
    private static final String FILE_STATUS = "file_status";
    /**
     * LAST_UPDATED_TIME holds epoch milliseconds and is the clock that insertAndUpdate and
     * syncWithServer compare against. SYNC_ATTEMPT_COUNT is reset to 0 by each full write.
     */
    private static final String LAST_UPDATED_TIME = "last_updated_time";
    private static final String SYNC_ATTEMPT_COUNT = "sync_attempt_count";

    static {
        // Runs when the class loads, so BaseApplication.applicationContext must already be set
        // before any member of this class is first touched.
        databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    }


    /**
     * Replaces any registered listener with this one. clear() runs first, so only the latest
     * caller gets results from notifyCallbacks.
     */
    public static void setProviderCallBack(OnDataListCallBack<Vehicle> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    /**
     * Removes the listener by equality. If the listener was never set or has already been
     * replaced, it is not found and nothing changes. The raw parameter type accepts any
     * OnDataListCallBack.
     */
    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Passes a loaded list to every registered listener, which with setProviderCallBack means zero
     * or one. Called only from GetVehicleAsync.onPostExecute, on the main thread.
     */
    private static void notifyCallbacks(List<Vehicle> items, int totalValidItems) {
        for (OnDataListCallBack<Vehicle> onDataListCallBack : onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(items, totalValidItems);
        }
    }

    /**
     * Writes a placeholder row holding only the ids, status, time and a zero attempt count; the
     * other columns take their table defaults. Returns the new row id from SQLiteDatabase.insert,
     * or -1 on error. No existing row is looked up first.
     */
    public static long insert(long vehicleId, long ownerUserId, long userId, FileStatus fileStatus, long lastUpdateTime) {
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_ID, vehicleId);
        cv.put(OWNER_USER_ID, ownerUserId);
        cv.put(USER_ID, userId);
        cv.put(FILE_STATUS, fileStatus.name());
        cv.put(LAST_UPDATED_TIME, lastUpdateTime);
        cv.put(SYNC_ATTEMPT_COUNT, 0);
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        long row = db.insert(VEHICLE_TABLE, null, cv);
        return row;
    }

    /**
     * Upserts placeholder rows for a batch inside one transaction. For each vehicle, the ids,
     * status and time overwrite the row matched by vehicle_id and user_id and leave its other
     * columns as they were; if no row matches, a fresh placeholder is inserted. The result counts
     * updates plus successful inserts. For example, three vehicles where one updates, one inserts
     * and one insert fails give 2.
     */
    public static int insertAndUpdateWithEmptyData(List<Vehicle> vehicles, long userId, FileStatus fileStatus, long lastUpdateTime) {
        int totalImported = 0;
        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();
        try {
            for (Vehicle vehicle : vehicles) {
                ContentValues values = new ContentValues();
                values.put(VEHICLE_ID, vehicle.getVehicleId());
                values.put(OWNER_USER_ID, vehicle.getOwnerUserId());
                values.put(USER_ID, userId);
                values.put(FILE_STATUS, fileStatus.name());
                values.put(LAST_UPDATED_TIME, lastUpdateTime);
                values.put(SYNC_ATTEMPT_COUNT, 0);
                // The where clause limits the match to this user. The same vehicle_id stored under
                // another user_id is left alone, and a separate row is inserted for this user.
                int affectedRows = database.update(VEHICLE_TABLE, values, VEHICLE_ID + "= ? AND " + USER_ID + "= ?", new String[]{String.valueOf(vehicle.getVehicleId()), String.valueOf(userId)});
                if (affectedRows == 0) {
                    long id = database.insert(VEHICLE_TABLE, null, values);
                    // insert returns -1 on error. That vehicle is skipped without being counted,
                    // the loop goes on, and the rest of the batch still commits.
                    if (id <= 0) {
                        continue;
                    }
                }
                totalImported++;
            }
            // Marking success after the loop commits every row at once. If any statement throws,
            // endTransaction in finally rolls the whole batch back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return totalImported;
    }


    /*----------------Adds a new vehicle-----------------*/
    public static long insert(Vehicle vehicle, long userId, FileStatus fileStatus, long lastUpdateTime) {
        // Inserts one full row from a Vehicle and returns the new row id, or -1. Dates are stored
        // as text in the pattern yyyy-MM-dd HH:mm:ss ZZZZ, which getVehicle(Cursor) parses with
        // the same pattern, so the two must change together. Unlike the full update, this path
        // leaves the last odometer update column unwritten.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        // Each nested part is serialised by its own model class. getVehicle(Cursor) expects a JSON
        // array for attachments and inspections, and a JSON object for custom fields, units and
        // ownership.
        String array = Attachment.getJsonArray(vehicle.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
        String inspectionFiled = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
        String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
        String fuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
        String fuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
        String currencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
        String ownership = vehicle.getOwnershipJsonObject().toString();
        // Space-joined search text that findFiltered matches with LIKE. String concatenation turns
        // a null part into the word null and prints doubles as forms like 12000.0. So nick Blue,
        // year 2015, make Ford and odometer 12000 give text that starts Blue 2015 Ford and
        // contains 12000.0.
        String metaData = vehicle.getNickName() + " " +
                vehicle.getYear() + " " +
                vehicle.getMake() + " " +
                vehicle.getModel() + " " +
                vehicle.getTrim() + " " +
                vehicle.getNumberPlate() + " " +
                vehicle.getVin() + " " +
                vehicle.getOdometer() + " " +
                vehicle.getYearlyMileage() + " " +
                vehicle.getCustomFieldValues();


        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_ID, vehicle.getVehicleId());
        cv.put(OWNER_USER_ID, vehicle.getOwnerUserId());
        cv.put(USER_ID, userId);
        cv.put(NICK_NAME, vehicle.getNickName());
        cv.put(DISPLAY_NAME, vehicle.getDisplayName());
        cv.put(VEHICLE_TYPE, vehicle.getType());
        cv.put(VEHICLE_YEAR, vehicle.getYear());
        cv.put(VEHICLE_MAKE, vehicle.getMake());
        cv.put(VEHICLE_MODEL, vehicle.getModel());
        cv.put(VEHICLE_TRIM, vehicle.getTrim());
        cv.put(VEHICLE_ODOMETER, vehicle.getOdometer());
        cv.put(YEARLY_MILEAGE, vehicle.getYearlyMileage());
        cv.put(VEHICLE_NUMBER_PLATE, vehicle.getNumberPlate());
        cv.put(VEHICLE_VIN, vehicle.getVin());
        cv.put(VEHICLE_ATTACHMENTS, array);
        cv.put(VEHICLE_CUSTOM_FIELDS, customFields);
        cv.put(VEHICLE_STATUS, vehicle.getVehicleStatus().name());
        cv.put(VEHICLE_DISTANCE_UNIT, distanceUnit);
        cv.put(VEHICLE_FUEL_UNIT, fuelUnit);
        cv.put(VEHICLE_FUEL_ECONOMY_UNIT, fuelEconomyUnit);
        cv.put(VEHICLE_CURRENCY_UNIT, currencyUnit);
        cv.put(VEHICLE_VINLI_ID, vehicle.getVinliId());
        cv.put(VEHICLE_VINLI_NAME, vehicle.getVinliVehicleName());
        cv.put(VEHICLE_OWNERSHIP, ownership);
        cv.put(VEHICLE_TOTAL_DOCUMENT, vehicle.getTotalDocuments());
        cv.put(VEHICLE_TOTAL_IMAGES, vehicle.getTotalImages());
        cv.put(VEHICLE_FUEL_ECONOMY, vehicle.getAverageEconomy());
        cv.put(VEHICLE_TOTAL_SPEND_ON_FUEL, vehicle.getTotalSpendOnFuel());
        cv.put(VEHICLE_REMINDER_BADGE, vehicle.getReminderBadge());
        cv.put(VEHICLE_SCHEDULE_BADGE, vehicle.getScheduleBadge());
        cv.put(VEHICLE_WORK_ORDER_BADGE, vehicle.getWorkOrderBadge());
        // The transfer status is stored through String.valueOf. getVehicle(Cursor) reads it back
        // with TransferStatus.getValueOf and falls back to NONE if that throws.
        cv.put(TRANSFER_STATUS_VALUE , String.valueOf(vehicle.getTransferStatus()));
        cv.put(VEHICLE_ADDED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
        cv.put(VEHICLE_UPDATED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
        cv.put(META_DATA, metaData);
        cv.put(ASSIGN_TO, vehicle.getAssignTo());
        // The sections object is stored by string concatenation, so a null object becomes the text
        // null. Parsing that text in getVehicle(Cursor) lands in its JSONException branch, which
        // leaves the section list empty.
        cv.put(CUSTOM_SECTIONS, vehicle.getCustomSectionsObject()+"");
        cv.put(VEHICLE_INSPECTIONS, inspectionFiled);

        cv.put(FILE_STATUS, fileStatus.name());
        cv.put(LAST_UPDATED_TIME, lastUpdateTime);
        // Every full write resets the sync attempt count to 0.
        cv.put(SYNC_ATTEMPT_COUNT, 0);
        long row = db.insert(VEHICLE_TABLE, null, cv);
        return row;
    }

    /*----------------Adds or updates the first vehicle of the list-----------------*/
    public static void insert(List<Vehicle> vehicles, long userId, FileStatus fileStatus, long lastUpdateTime) {
        // Only vehicles.get(0) is written; later elements are ignored, and an empty list makes
        // get(0) throw. The row matching vehicle_id and user_id is updated when any row with that
        // vehicle_id exists; otherwise a new row is inserted.
        Vehicle vehicle = vehicles.get(0);
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(vehicle.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
        String inspectionFiled = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
        String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
        String fuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
        String fuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
        String currencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
        String ownership = vehicle.getOwnershipJsonObject().toString();
        String metaData = vehicle.getNickName() + " " +
                vehicle.getYear() + " " +
                vehicle.getMake() + " " +
                vehicle.getModel() + " " +
                vehicle.getTrim() + " " +
                vehicle.getNumberPlate() + " " +
                vehicle.getVin() + " " +
                vehicle.getOdometer() + " " +
                vehicle.getYearlyMileage() + " " +
                vehicle.getCustomFieldValues();

        ContentValues values = new ContentValues();
        values.put(VEHICLE_ID, vehicle.getVehicleId());
        values.put(OWNER_USER_ID, vehicle.getOwnerUserId());
        values.put(USER_ID, userId);
        values.put(NICK_NAME, vehicle.getNickName());
        values.put(DISPLAY_NAME, vehicle.getDisplayName());
        values.put(VEHICLE_TYPE, vehicle.getType());
        values.put(VEHICLE_YEAR, vehicle.getYear());
        values.put(VEHICLE_MAKE, vehicle.getMake());
        values.put(VEHICLE_MODEL, vehicle.getModel());
        values.put(VEHICLE_TRIM, vehicle.getTrim());
        values.put(VEHICLE_ODOMETER, vehicle.getOdometer());
        values.put(YEARLY_MILEAGE, vehicle.getYearlyMileage());
        values.put(VEHICLE_NUMBER_PLATE, vehicle.getNumberPlate());
        values.put(VEHICLE_VIN, vehicle.getVin());
        values.put(VEHICLE_ATTACHMENTS, attachments);
        values.put(VEHICLE_CUSTOM_FIELDS, customFields);
        values.put(VEHICLE_STATUS, vehicle.getVehicleStatus().name());
        values.put(VEHICLE_DISTANCE_UNIT, distanceUnit);
        values.put(VEHICLE_FUEL_UNIT, fuelUnit);
        values.put(VEHICLE_FUEL_ECONOMY_UNIT, fuelEconomyUnit);
        values.put(VEHICLE_CURRENCY_UNIT, currencyUnit);
        values.put(VEHICLE_VINLI_ID, vehicle.getVinliId());
        values.put(VEHICLE_VINLI_NAME, vehicle.getVinliVehicleName());
        values.put(VEHICLE_OWNERSHIP, ownership);
        values.put(VEHICLE_TOTAL_DOCUMENT, vehicle.getTotalDocuments());
        values.put(VEHICLE_TOTAL_IMAGES, vehicle.getTotalImages());
        values.put(VEHICLE_FUEL_ECONOMY, vehicle.getAverageEconomy());
        values.put(VEHICLE_TOTAL_SPEND_ON_FUEL, vehicle.getTotalSpendOnFuel());
        values.put(VEHICLE_REMINDER_BADGE, vehicle.getReminderBadge());
        values.put(VEHICLE_SCHEDULE_BADGE, vehicle.getScheduleBadge());
        values.put(VEHICLE_WORK_ORDER_BADGE, vehicle.getWorkOrderBadge());
        values.put(TRANSFER_STATUS_VALUE , String.valueOf(vehicle.getTransferStatus()));
        values.put(VEHICLE_ADDED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
        values.put(VEHICLE_UPDATED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
        values.put(META_DATA, metaData);
        values.put(CUSTOM_SECTIONS, vehicle.getCustomSectionsObject()+"");
        values.put(VEHICLE_INSPECTIONS, inspectionFiled);
        values.put(ASSIGN_TO, vehicle.getAssignTo());

        values.put(FILE_STATUS, fileStatus.name());
        values.put(LAST_UPDATED_TIME, lastUpdateTime);
        values.put(SYNC_ATTEMPT_COUNT, 0);

        String query = VEHICLE_ID + "= ? AND " + USER_ID + "= ? ";
        String[] args = {String.valueOf(vehicle.getVehicleId()), String.valueOf(userId)};
        // isExist looks at vehicle_id alone. If the only matching row belongs to another user_id,
        // the update below changes nothing and no insert happens either, and no result reports
        // this.
        boolean b = isExist(String.valueOf(vehicle.getVehicleId()));
        if (b) {
            db.update(VEHICLE_TABLE, values, query, args);
        } else {
            db.insert(VEHICLE_TABLE, null, values);
        }


    }

    /*----------------Adds or updates vehicles-----------------*/
    public static int insertAndUpdate(List<Vehicle> vehicles, long userId, FileStatus fileStatus) {
        // Upserts full rows for a batch in one transaction and keeps whichever copy is newer.
        // LAST_UPDATED_TIME comes from each vehicle's updated date, not from a parameter. For
        // example, stored 1000 and incoming 1200 updates and counts; incoming 1000 or 900 matches
        // no row, and since the vehicle exists nothing is inserted or counted. Returns the number
        // of vehicles updated or inserted.
        int totalImported = 0;

        SQLiteDatabase database = databaseHelper.getDatabaseWritable();
        database.beginTransaction();

        try {
            for (Vehicle vehicle : vehicles) {

                String attachments = Attachment.getJsonArray(vehicle.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
                String inspectionFiled = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
                String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
                String fuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
                String fuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
                String currencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
                String ownership = vehicle.getOwnershipJsonObject().toString();
                String metaData = vehicle.getNickName() + " " +
                        vehicle.getYear() + " " +
                        vehicle.getMake() + " " +
                        vehicle.getModel() + " " +
                        vehicle.getTrim() + " " +
                        vehicle.getNumberPlate() + " " +
                        vehicle.getVin() + " " +
                        vehicle.getOdometer() + " " +
                        vehicle.getYearlyMileage() + " " +
                        vehicle.getCustomFieldValues();

                ContentValues values = new ContentValues();
                values.put(VEHICLE_ID, vehicle.getVehicleId());
                values.put(OWNER_USER_ID, vehicle.getOwnerUserId());
                values.put(USER_ID, userId);
                values.put(NICK_NAME, vehicle.getNickName());
                values.put(DISPLAY_NAME, vehicle.getDisplayName());
                values.put(VEHICLE_TYPE, vehicle.getType());
                values.put(VEHICLE_YEAR, vehicle.getYear());
                values.put(VEHICLE_MAKE, vehicle.getMake());
                values.put(VEHICLE_MODEL, vehicle.getModel());
                values.put(VEHICLE_TRIM, vehicle.getTrim());
                values.put(VEHICLE_ODOMETER, vehicle.getOdometer());
                values.put(YEARLY_MILEAGE, vehicle.getYearlyMileage());
                values.put(VEHICLE_NUMBER_PLATE, vehicle.getNumberPlate());
                values.put(VEHICLE_VIN, vehicle.getVin());
                values.put(VEHICLE_ATTACHMENTS, attachments);
                values.put(VEHICLE_CUSTOM_FIELDS, customFields);
                values.put(VEHICLE_STATUS, vehicle.getVehicleStatus().name());
                values.put(VEHICLE_DISTANCE_UNIT, distanceUnit);
                values.put(VEHICLE_FUEL_UNIT, fuelUnit);
                values.put(VEHICLE_FUEL_ECONOMY_UNIT, fuelEconomyUnit);
                values.put(VEHICLE_CURRENCY_UNIT, currencyUnit);
                values.put(VEHICLE_VINLI_ID, vehicle.getVinliId());
                values.put(VEHICLE_VINLI_NAME, vehicle.getVinliVehicleName());
                values.put(VEHICLE_OWNERSHIP, ownership);
                values.put(VEHICLE_TOTAL_DOCUMENT, vehicle.getTotalDocuments());
                values.put(VEHICLE_TOTAL_IMAGES, vehicle.getTotalImages());
                values.put(VEHICLE_FUEL_ECONOMY, vehicle.getAverageEconomy());
                values.put(VEHICLE_TOTAL_SPEND_ON_FUEL, vehicle.getTotalSpendOnFuel());
                values.put(VEHICLE_REMINDER_BADGE, vehicle.getReminderBadge());
                values.put(VEHICLE_SCHEDULE_BADGE, vehicle.getScheduleBadge());
                values.put(VEHICLE_WORK_ORDER_BADGE, vehicle.getWorkOrderBadge());
                values.put(VEHICLE_ADDED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
                values.put(VEHICLE_UPDATED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
                values.put(META_DATA, metaData);
                values.put(ASSIGN_TO, vehicle.getAssignTo());
                values.put(TRANSFER_STATUS_VALUE, String.valueOf(vehicle.getTransferStatus()));
                values.put(CUSTOM_SECTIONS, vehicle.getCustomSectionsObject()+"");
                values.put(VEHICLE_INSPECTIONS, inspectionFiled);


                // Milliseconds of the vehicle's updated date. A vehicle without an updated date
                // throws here, and the exception unwinds through finally, rolling the batch back.
                long updateTime = vehicle.getUpdatedDate().getTime();

                values.put(FILE_STATUS, fileStatus.name());
                values.put(LAST_UPDATED_TIME, updateTime);
                values.put(SYNC_ATTEMPT_COUNT, 0);

                // Strict less-than means equal timestamps count as already current, so importing
                // the same data twice changes nothing the second time.
                String query = VEHICLE_ID + "= ? " + "AND " + USER_ID + "= ? AND " + LAST_UPDATED_TIME + " < ?  ";
                String[] args = {String.valueOf(vehicle.getVehicleId()), String.valueOf(userId), String.valueOf(updateTime)};

                int affectedRows = database.update(VEHICLE_TABLE, values, query, args);
                long id = 0;
                // Zero affected rows means either this user has no row, or the row is not older.
                // isExist separates the two cases, but by vehicle_id only, so a row kept under
                // another user also blocks the insert.
                if (affectedRows == 0) {
                    boolean b = isExist(String.valueOf(vehicle.getVehicleId()));
                    if (!b){
                        id = database.insert(VEHICLE_TABLE, null, values);
                    }
                }
                // A failed insert returns -1, and an existing row that is not older leaves id at
                // 0; neither case is counted.
                if (affectedRows != 0 || id > 0) {
                    totalImported++;
                }

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return totalImported;


    }

    /**
     * True when at least one row has this vehicle_id, whatever its user or status. The LIMIT of 1
     * stops the scan at the first match. The upserts use this to choose between inserting and
     * skipping.
     */
    private static boolean isExist(String vehicle_id) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor c = db.query(VEHICLE_TABLE, new String[]{VEHICLE_ID}, VEHICLE_ID + " =?", new String[]{vehicle_id}, null, null, null, "1");
        boolean isExist = c != null && db.isOpen() && c.getCount() > 0;
        c.close();
        return isExist;
    }

    /**
     * Public twin of isExist that takes a boxed Long. The id is turned into text by string
     * concatenation, so a null argument searches for the text null.
     */
    public static boolean isExistVehicleId(Long vehicle_id) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor c = db.query(VEHICLE_TABLE, new String[]{VEHICLE_ID}, VEHICLE_ID + " =?", new String[]{vehicle_id + ""}, null, null, null, "1");
        boolean isExist = c != null && db.isOpen() && c.getCount() > 0;
        c.close();
        return isExist;
    }


    /**
     * Sets only the assignedTo column on every row with this vehicle_id, across all users and
     * statuses. LAST_UPDATED_TIME and FILE_STATUS stay as they were, so this change does not move
     * the row into the syncable set. Returns the row count.
     */
    public static int update(long vehicle_id, String assign_to) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put(ASSIGN_TO, assign_to);
        String query = VEHICLE_ID + "= ?";
        String[] args = {String.valueOf(vehicle_id)};
        int affectedRow = db.update(VEHICLE_TABLE, values, query, args);
        return affectedRow;
    }

    /**
     * Overwrites only the inspection column with the given text; the Vehicle supplies just its id.
     * getVehicle(Cursor) expects a JSON array of objects with inspection_name, inspection_id and
     * json_data, and stops reading at the first entry that lacks one.
     */
    public static int update(Vehicle vehicle, String inspections) {
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues values = new ContentValues();
        values.put(VEHICLE_INSPECTIONS, inspections);
        String query = VEHICLE_ID + "= ?";
        String[] args = {String.valueOf(vehicle.getVehicleId())};
        int affectedRow = db.update(VEHICLE_TABLE, values, query, args);
        return affectedRow;
    }
    /*----------------Edit a old vehicle-----------------*/
    public static int update(Vehicle vehicle, long userId, FileStatus fileStatus, long lastUpdatedTime) {
        // Rewrites every column of the rows with this vehicle_id from the Vehicle, including the
        // last odometer update date that the insert paths leave out. userId is written as a value,
        // not used as a filter, so rows of other users with the same vehicle_id are rewritten and
        // moved to this user_id. No time comparison is made. Returns the number of rows changed, 0
        // when none match.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String attachments = Attachment.getJsonArray(vehicle.getAttachments()).toString();
        String customFields = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
        String inspectionFiled = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
        String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
        String fuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
        String fuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
        String currencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
        String ownership = vehicle.getOwnershipJsonObject().toString();
        String metaData = vehicle.getNickName() + " " +
                vehicle.getYear() + " " +
                vehicle.getMake() + " " +
                vehicle.getModel() + " " +
                vehicle.getTrim() + " " +
                vehicle.getNumberPlate() + " " +
                vehicle.getVin() + " " +
                vehicle.getOdometer() + " " +
                vehicle.getYearlyMileage() + " " +
                vehicle.getCustomFieldValues();

        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_ID, vehicle.getVehicleId());
        cv.put(OWNER_USER_ID, vehicle.getOwnerUserId());
        cv.put(USER_ID, userId);
        cv.put(NICK_NAME, vehicle.getNickName());
        cv.put(DISPLAY_NAME, vehicle.getDisplayName());
        cv.put(VEHICLE_TYPE, vehicle.getType());
        cv.put(VEHICLE_YEAR, vehicle.getYear());
        cv.put(VEHICLE_MAKE, vehicle.getMake());
        cv.put(VEHICLE_MODEL, vehicle.getModel());
        cv.put(VEHICLE_TRIM, vehicle.getTrim());
        cv.put(VEHICLE_ODOMETER, vehicle.getOdometer());
        cv.put(YEARLY_MILEAGE, vehicle.getYearlyMileage());
        cv.put(VEHICLE_NUMBER_PLATE, vehicle.getNumberPlate());
        cv.put(VEHICLE_VIN, vehicle.getVin());
        cv.put(VEHICLE_ATTACHMENTS, attachments);
        cv.put(VEHICLE_CUSTOM_FIELDS, customFields);
        cv.put(VEHICLE_STATUS, vehicle.getVehicleStatus().name());
        cv.put(VEHICLE_DISTANCE_UNIT, distanceUnit);
        cv.put(VEHICLE_FUEL_UNIT, fuelUnit);
        cv.put(VEHICLE_FUEL_ECONOMY_UNIT, fuelEconomyUnit);
        cv.put(VEHICLE_CURRENCY_UNIT, currencyUnit);
        cv.put(VEHICLE_VINLI_ID, vehicle.getVinliId());
        cv.put(VEHICLE_VINLI_NAME, vehicle.getVinliVehicleName());
        cv.put(VEHICLE_OWNERSHIP, ownership);
        cv.put(VEHICLE_TOTAL_DOCUMENT, vehicle.getTotalDocuments());
        cv.put(VEHICLE_TOTAL_IMAGES, vehicle.getTotalImages());
        cv.put(VEHICLE_FUEL_ECONOMY, vehicle.getAverageEconomy());
        cv.put(VEHICLE_TOTAL_SPEND_ON_FUEL, vehicle.getTotalSpendOnFuel());
        cv.put(VEHICLE_REMINDER_BADGE, vehicle.getReminderBadge());
        cv.put(VEHICLE_SCHEDULE_BADGE, vehicle.getScheduleBadge());
        cv.put(VEHICLE_WORK_ORDER_BADGE, vehicle.getWorkOrderBadge());
        cv.put(VEHICLE_LAST_ODOMETER_UPDATE_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getLastMileageUpdate()));
        cv.put(VEHICLE_ADDED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
        cv.put(VEHICLE_UPDATED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
        cv.put(META_DATA, metaData);
        cv.put(ASSIGN_TO, vehicle.getAssignTo());
        cv.put(TRANSFER_STATUS_VALUE, String.valueOf(vehicle.getTransferStatus()));

        cv.put(FILE_STATUS, fileStatus.name());
        cv.put(LAST_UPDATED_TIME, lastUpdatedTime);
        cv.put(SYNC_ATTEMPT_COUNT, 0);
        cv.put(CUSTOM_SECTIONS, vehicle.getCustomSectionsObject()+"");
        cv.put(VEHICLE_INSPECTIONS, inspectionFiled);

        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicle.getVehicleId())};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }

    /*----------------updates ONLY average economy and total spend on fuel-----------------*/
    public static int update(double averageEconomy, long vehicleId, double totalSpendOnFuel) {
        // Writes only the fuel economy and total spend columns, for all rows of this vehicle_id;
        // status and time stay as they are. The argument order here is economy, id, spend. A later
        // overload takes the id first, and the compiler chooses between them by argument types.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_FUEL_ECONOMY, averageEconomy);
        cv.put(VEHICLE_TOTAL_SPEND_ON_FUEL, totalSpendOnFuel);
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }

    /*----------------Edit a old vehicle with callback-----------------*/
    public static void update(final Vehicle vehicle, final long userId, final FileStatus fileStatus, final long lastUpdatedTime,
                              final OnRecordUpdateCallback onRecordUpdateCallback) {
        // Runs the synchronous full update on the shared single-thread executor, then posts the
        // affected row count to the main thread. A null callback simply drops the result. The
        // method returns at once, before any write happens.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final int affectedRow = update(vehicle, userId, fileStatus, lastUpdatedTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecordUpdateCallback != null) {
                            onRecordUpdateCallback.onResult(affectedRow);
                        }
                    }
                });
            }
        });
    }

    /*----------------Edit a exiting vehicle as per server-----------------*/
    public static int syncWithServer(List<Vehicle> vehicles, long userId, FileStatus fileStatus) {

        // Applies server copies onto existing rows only, never inserting, in one transaction. A
        // row is overwritten when it belongs to this user, is not DELETED, and its time is not
        // newer than the server's updated date. For example, stored 1000 with server 1000 or 1200
        // updates; stored 1300 is kept; a locally deleted row stays deleted. Returns how many
        // vehicles changed at least one row.
        int totalUpdated = 0;
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        db.beginTransaction();
        try {
            for (Vehicle vehicle : vehicles) {
                long updatedDate = vehicle.getUpdatedDate().getTime();
                String array = Attachment.getJsonArray(vehicle.getAttachments()).toString();
                // Fetches the user's vehicle custom field definitions so the scope on the
                // vehicle's own copies can be aligned. This must happen before the fields are
                // serialised a few lines below, or the aligned scope would not be stored.
                List<CustomField> customFields1 = CustomFieldProvider.findAll(-1L, 0L, userId, RecordType.VEHICLE);
                List<CustomField> customFields2 = vehicle.getCustomFields();


                // Fields shared with the folder keep the folder-wide scope on the vehicle's copy
                List<CustomField> customFields3 = new ArrayList<>(customFields1);
                // retainAll keeps the folder fields that CustomField equality finds in the
                // vehicle's list. The inner loop then matches by cloud id and sets
                // CURRENT_FOLDER_ALL_RECORD on the vehicle's own field objects, changing the
                // passed Vehicle in place.
                customFields3.retainAll(customFields2);
                if (customFields3.size() > 0) {
                    for (CustomField customField3 : customFields3) {
                        for (CustomField customField4 : customFields2) {
                            if (customField3.getCloudId() == customField4.getCloudId() && customField3.getScope().equals(CustomFieldScope.CURRENT_FOLDER_ALL_RECORD)) {
                                customField4.setScope(CustomFieldScope.CURRENT_FOLDER_ALL_RECORD);
                            }
                        }
                    }

                }
                String customField = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
                String inspectionFiled = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
                String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
                String fuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
                String fuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
                String currencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
                String ownership = vehicle.getOwnershipJsonObject().toString();
                String metaData = vehicle.getNickName() + " " +
                        vehicle.getYear() + " " +
                        vehicle.getMake() + " " +
                        vehicle.getModel() + " " +
                        vehicle.getTrim() + " " +
                        vehicle.getNumberPlate() + " " +
                        vehicle.getVin() + " " +
                        vehicle.getOdometer() + " " +
                        vehicle.getYearlyMileage() + " " +
                        vehicle.getCustomFieldValues();

                ContentValues values = new ContentValues();
                values.put(VEHICLE_ID, vehicle.getVehicleId());
                values.put(OWNER_USER_ID, vehicle.getOwnerUserId());
                values.put(USER_ID, userId);
                values.put(NICK_NAME, vehicle.getNickName());
                values.put(DISPLAY_NAME, vehicle.getDisplayName());
                values.put(VEHICLE_TYPE, vehicle.getType());
                values.put(VEHICLE_YEAR, vehicle.getYear());
                values.put(VEHICLE_MAKE, vehicle.getMake());
                values.put(VEHICLE_MODEL, vehicle.getModel());
                values.put(VEHICLE_TRIM, vehicle.getTrim());
                values.put(VEHICLE_ODOMETER, vehicle.getOdometer());
                values.put(YEARLY_MILEAGE, vehicle.getYearlyMileage());
                values.put(VEHICLE_NUMBER_PLATE, vehicle.getNumberPlate());
                values.put(VEHICLE_VIN, vehicle.getVin());
                values.put(VEHICLE_ATTACHMENTS, array);
                values.put(VEHICLE_CUSTOM_FIELDS, customField);
                values.put(VEHICLE_STATUS, vehicle.getVehicleStatus().name());
                values.put(VEHICLE_DISTANCE_UNIT, distanceUnit);
                values.put(VEHICLE_FUEL_UNIT, fuelUnit);
                values.put(VEHICLE_FUEL_ECONOMY_UNIT, fuelEconomyUnit);
                values.put(VEHICLE_CURRENCY_UNIT, currencyUnit);
                values.put(VEHICLE_VINLI_ID, vehicle.getVinliId());
                values.put(VEHICLE_VINLI_NAME, vehicle.getVinliVehicleName());
                values.put(VEHICLE_OWNERSHIP, ownership);
                values.put(VEHICLE_TOTAL_DOCUMENT, vehicle.getTotalDocuments());
                values.put(VEHICLE_TOTAL_IMAGES, vehicle.getTotalImages());
                values.put(VEHICLE_FUEL_ECONOMY, vehicle.getAverageEconomy());
                values.put(VEHICLE_TOTAL_SPEND_ON_FUEL, vehicle.getTotalSpendOnFuel());
                values.put(VEHICLE_REMINDER_BADGE, vehicle.getReminderBadge());
                values.put(VEHICLE_SCHEDULE_BADGE, vehicle.getScheduleBadge());
                values.put(VEHICLE_WORK_ORDER_BADGE, vehicle.getWorkOrderBadge());
                values.put(VEHICLE_LAST_ODOMETER_UPDATE_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getLastMileageUpdate()));
                values.put(VEHICLE_ADDED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
                values.put(VEHICLE_UPDATED_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
                values.put(META_DATA, metaData);
                values.put(TRANSFER_STATUS_VALUE , String.valueOf(vehicle.getTransferStatus()));
                values.put(FILE_STATUS, fileStatus.name());
                values.put(ASSIGN_TO, vehicle.getAssignTo());
                // The row's time becomes the server's updated date, so the next comparison uses
                // the server clock rather than a local one.
                values.put(LAST_UPDATED_TIME, updatedDate);
                values.put(SYNC_ATTEMPT_COUNT, 0);
                values.put(CUSTOM_SECTIONS, vehicle.getCustomSectionsObject()+"");
                values.put(VEHICLE_INSPECTIONS, inspectionFiled);

                // The <= comparison lets an identical re-sync overwrite the row again, whereas
                // insertAndUpdate uses < and skips it.
                String query = VEHICLE_ID + "= ? " + "AND " + USER_ID + "= ? " + "AND " + FILE_STATUS + " != ? AND " + LAST_UPDATED_TIME + " <= ? ";
                String[] args = {String.valueOf(vehicle.getVehicleId()), String.valueOf(userId), FileStatus.DELETED.name(), String.valueOf(updatedDate)};

                int affectedRow = db.update(VEHICLE_TABLE, values, query, args);
                if (affectedRow > 0) {
                    totalUpdated++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return totalUpdated;
    }

    /*----------------Edit a exiting vehicle status-----------------*/
    public static int updateStatus(long vehicleId, FileStatus fileStatus) {
        // Changes only FILE_STATUS, on all rows with this vehicle_id. LAST_UPDATED_TIME is left
        // unchanged, so later time comparisons in the sync writers still see the old time.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(FILE_STATUS, fileStatus.name());
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);

    }

    /*----------------Edit a exiting vehicle status-----------------*/
    public static int updateStatus(long vehicleId, FileStatus fileStatus, long lastUpdateTime) {
        // Sets status and time together on every row of this vehicle_id, for all users, and
        // returns the row count.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(FILE_STATUS, fileStatus.name());
        cv.put(LAST_UPDATED_TIME, lastUpdateTime);
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        int affectedRow = db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
        return affectedRow;
    }

    /*----------------Edit a exiting vehicle status for with ignore empty data -----------------*/
    public static int updateStatusByCloudIds(String[] cloudIds, FileStatus fileStatus) {
        // Changes status for many ids in one statement and skips rows whose status is EMPTY, so
        // placeholder rows stay placeholders. The IN list is sized by Utility.generatePlaceholder
        // from the id count and the ids are bound as arguments. The EMPTY name is inlined as a
        // quoted literal.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(FILE_STATUS, fileStatus.name());
        String whereClause = VEHICLE_ID + " IN (" + Utility.generatePlaceholder(cloudIds.length) + ") AND " + FILE_STATUS + " != '" + FileStatus.EMPTY + "'";
        String[] whereArgs = cloudIds;
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);

    }

    /*----------------updates ONLY average economy and total spend on fuel-----------------*/
    public static int update(long vehicleId, double averageEconomy, double totalSpendOnFuel) {
        // Same write as the economy-first overload, with the vehicle id as the first argument.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_FUEL_ECONOMY, averageEconomy);
        cv.put(VEHICLE_TOTAL_SPEND_ON_FUEL, totalSpendOnFuel);
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }

    /*----------------updates ONLY ownership, record counts and badges-----------------*/
    public static int update(long vehicleId,
                             String jsonArray, int totalDocuments,
                             int totalImages, double averageEconomy,
                             double totalSpendOnFuel, int reminderBadge,
                             int scheduleBadge, int workOrderBadge) {
        // Refreshes ownership, document and image totals, fuel figures and all three badges for
        // every row of this vehicle_id. The string passed as jsonArray goes straight into the
        // ownership column. getVehicle(Cursor) reads that column as a JSON object with
        // ownership_type, owner_email and the authority flags. Status and time are untouched.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_OWNERSHIP, jsonArray);
        cv.put(VEHICLE_TOTAL_DOCUMENT, totalDocuments);
        cv.put(VEHICLE_TOTAL_IMAGES, totalImages);
        cv.put(VEHICLE_FUEL_ECONOMY, averageEconomy);
        cv.put(VEHICLE_TOTAL_SPEND_ON_FUEL, totalSpendOnFuel);
        cv.put(VEHICLE_REMINDER_BADGE, reminderBadge);
        cv.put(VEHICLE_SCHEDULE_BADGE, scheduleBadge);
        cv.put(VEHICLE_WORK_ORDER_BADGE, workOrderBadge);
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }


    public static int updateReminderBadge(long vehicleId,
                                          int reminderBadge, int scheduleBadge) {
        // Writes only the reminder and schedule badges; the work order badge and every other
        // column keep their values.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_REMINDER_BADGE, reminderBadge);
        cv.put(VEHICLE_SCHEDULE_BADGE, scheduleBadge);
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }

    /*----------------get badge count for listed vehicles-----------------*/
    public static int getBadgeCount(String vehicleIds) {
        // Sums reminder_badge over the comma-separated ids, with no user or status filter. For
        // example, ids 3, 7 and 9 with badges 2, 0 and 4 give 6, and an id with no row adds
        // nothing. If reading throws, the error is printed, the cursor is closed and the sum so
        // far is returned.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String[] ids = splitIds(vehicleIds);
        String count = "SELECT reminder_badge FROM  " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(ids.length) + " ) ";
        Cursor cursor = db.rawQuery(count, ids);
        int sum = 0;
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    sum += cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_REMINDER_BADGE));
                    cursor.moveToNext();
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
        }
        return sum;
    }

    public static int getWorkOrderBadgeCount(String vehicleIds) {
        // Same sum as getBadgeCount, over the work order badge column instead.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        String[] ids = splitIds(vehicleIds);
        String count = "SELECT work_order_badge FROM  " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(ids.length) + " ) ";
        Cursor cursor = db.rawQuery(count, ids);
        int sum = 0;
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    sum += cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_WORK_ORDER_BADGE));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
        }
        return sum;
    }

    private static String[] splitIds(String vehicleIds) {
        // Splits on commas and trims spaces, so 12, 34 ,56 becomes 12, 34 and 56. String.split
        // drops trailing empty pieces, so 12,34, gives two ids. An empty input gives one empty id,
        // which matches no row.
        String[] ids = vehicleIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /*----------------Update odometer a exiting vehicle-----------------*/
    public static int updateOdometer(long vehicleId, double odometer, long lastUpdatedTime, FileStatus fileStatus) {
        // Sets odometer, time and status, and stamps the last odometer update column with the
        // current device time in the stored date pattern. Yearly mileage is left alone. Applies to
        // every row with this vehicle_id.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_ODOMETER, odometer);
        cv.put(LAST_UPDATED_TIME, lastUpdatedTime);
        cv.put(VEHICLE_LAST_ODOMETER_UPDATE_DATE, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", new Date()));
        cv.put(FILE_STATUS, String.valueOf(fileStatus));
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        return db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
    }

    /*----------------Update odometer a exiting vehicle-----------------*/
    public static void updateOdometerAndYearlyMileage(final long vehicleId, final double odometer, final double yearlyMileage, final long lastUpdatedTime,
                                                      final FileStatus fileStatus, final OnRecordUpdateCallback onRecordUpdateCallback) {
        // Asynchronous odometer write that also sets yearly mileage. Unlike updateOdometer, it
        // leaves the last odometer update column untouched. The affected row count reaches the
        // callback on the main thread.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
                ContentValues cv = new ContentValues();
                cv.put(VEHICLE_ODOMETER, odometer);
                cv.put(YEARLY_MILEAGE, yearlyMileage);
                cv.put(LAST_UPDATED_TIME, lastUpdatedTime);
                cv.put(FILE_STATUS, String.valueOf(fileStatus));
                String whereClause = VEHICLE_ID + "= ?";
                String[] whereArgs = {String.valueOf(vehicleId)};
                final int affectedRow = db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecordUpdateCallback != null) {
                            onRecordUpdateCallback.onResult(affectedRow);
                        }
                    }
                });
            }
        });
    }


    public static void updateVehicleExtraInfo(final JSONArray vehicleExtraArray, final OnRecordUpdateCallback onRecordUpdateCallback) {
        // Applies per-vehicle summary data from a server JSON array, in one transaction on the
        // background thread. Each element needs vehicle_id, ownership_data, total_documets,
        // total_images, a badges object with reminder_badge and schedule_badge, and a fuel_economy
        // object with average_economy and total_spend. A missing key throws JSONException, which
        // skips only that element. The work order badge, status and time are not changed.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                int totalUpdated = 0;
                SQLiteDatabase db = databaseHelper.getDatabaseWritable();
                db.beginTransaction();
                try {
                    for (int i = 0; i < vehicleExtraArray.length(); i++) {
                        try {
                            JSONObject jsonObject = vehicleExtraArray.getJSONObject(i);
                            long vehicleId = jsonObject.getLong("vehicle_id");
                            JSONObject vehicleOwnership = jsonObject.getJSONObject("ownership_data");
                            int totalDocuments = jsonObject.getInt("total_documets");
                            int totalImages = jsonObject.getInt("total_images");

                            JSONObject badgeJsonObject = jsonObject.getJSONObject("badges");
                            int vehicleBadgeCount = badgeJsonObject.getInt("reminder_badge");
                            int scheduleBadgeCount = badgeJsonObject.getInt("schedule_badge");

                            JSONObject fuelDataObject = jsonObject.getJSONObject("fuel_economy");
                            double averageEconomy = fuelDataObject.getDouble("average_economy");
                            double totalSpent = fuelDataObject.getDouble("total_spend");
                            ContentValues values = new ContentValues();
                            values.put(VEHICLE_OWNERSHIP, vehicleOwnership.toString());
                            values.put(VEHICLE_TOTAL_DOCUMENT, totalDocuments);
                            values.put(VEHICLE_TOTAL_IMAGES, totalImages);
                            values.put(VEHICLE_FUEL_ECONOMY, averageEconomy);
                            values.put(VEHICLE_TOTAL_SPEND_ON_FUEL, totalSpent);
                            values.put(VEHICLE_REMINDER_BADGE, vehicleBadgeCount);
                            values.put(VEHICLE_SCHEDULE_BADGE, scheduleBadgeCount);
                            values.put(SYNC_ATTEMPT_COUNT, 0);

                            String query = VEHICLE_ID + "= ? ";
                            String[] args = {String.valueOf(vehicleId)};

                            // Counting only nonzero updates means an id with no local row is not
                            // counted. For example, five elements with one malformed and one
                            // unknown id report 3.
                            int affectedRows = db.update(VEHICLE_TABLE, values, query, args);
                            if (affectedRows != 0) {
                                totalUpdated++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Commits even when some elements were skipped, because JSON errors for single
                    // elements are caught inside the loop.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final int finalTotalUpdated = totalUpdated;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecordUpdateCallback != null) {
                            onRecordUpdateCallback.onResult(finalTotalUpdated);
                        }
                    }
                });
            }
        });
    }

    /*----------------Marks a vehicle with the given status for deletion-----------------*/
    public static int updateForDelete(long vehicleId, FileStatus fileStatus) {
        // Marks the row instead of removing it: sets the given status and stamps the current
        // rounded time, so findSyncableTask picks the row up. When the status is DELETED, the
        // readers here hide the row.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        ContentValues cv = new ContentValues();
        cv.put(FILE_STATUS, fileStatus.name());
        cv.put(LAST_UPDATED_TIME, DateUtility.getCurrentTimeInRoundedMillis());
        String whereClause = VEHICLE_ID + "= ?";
        String[] whereArgs = {String.valueOf(vehicleId)};
        int notify = db.update(VEHICLE_TABLE, cv, whereClause, whereArgs);
        return notify;
    }

    /*----------------Deletes a single vehicle-----------------*/
    public static int delete(long vehicleId) {
        // Removes every row with this vehicle_id for all users, with no status check, and returns
        // the count.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete(VEHICLE_TABLE,
                VEHICLE_ID + "= ?",
                new String[]{String.valueOf(vehicleId)}
        );
    }


    /*----------------Deletes multiple vehicle for record clean up on successful server sync-----------------*/
    public static int delete(String[] cloudIds) {
        // Removes rows whose vehicle_id is in the array, binding one argument per id.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        return db.delete(VEHICLE_TABLE, VEHICLE_ID + " IN (" + Utility.generatePlaceholder(cloudIds.length) + ")", cloudIds);
    }

    /*----------------Finds fuel economy of a vehicle-----------------*/
    public static double findFuelEconomy(long vehicleId, long userId) {
        // Reads the stored average economy for this vehicle and user, with no status filter.
        // Returns 0 when no row matches, and the first row's value when several do.
        String[] columns = new String[]{VEHICLE_FUEL_ECONOMY};
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        String whereClause = VEHICLE_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId)};
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, columns, whereClause, whereArgs, null, null, null, null);
        double average = 0;
        if (cursor.moveToFirst()) {
            average = cursor.getDouble(cursor.getColumnIndexOrThrow(VEHICLE_FUEL_ECONOMY));
        }
        cursor.close();
        return average;
    }

    /**
     * Reads the stored total fuel spend the same way as findFuelEconomy, returning 0 when no row
     * matches.
     */
    public static double findTotalSpendOnFuel(long vehicleId, long userId) {
        String[] columns = new String[]{VEHICLE_TOTAL_SPEND_ON_FUEL};
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        String whereClause = VEHICLE_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId)};
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, columns, whereClause, whereArgs, null, null, null, null);
        double totalSpent = 0;
        if (cursor.moveToFirst()) {
            totalSpent = cursor.getDouble(cursor.getColumnIndexOrThrow(VEHICLE_TOTAL_SPEND_ON_FUEL));
        }
        cursor.close();
        return totalSpent;
    }

    /*----------------Gets a single vehicle-----------------*/
    public static Vehicle find(long vehicleId, long userId) {
        // Returns the vehicle for this id and user unless its status is DELETED, TEMP_CREATED or
        // EMPTY, and null otherwise. If several rows match, each is parsed and the last one wins.
        // An exception while parsing is printed, and whatever was set before it is returned,
        // possibly null.
        Vehicle vehicle = null;
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        String whereClause = VEHICLE_ID + " = ? AND " + USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ?";
        String[] whereArgs = new String[]{String.valueOf(vehicleId), String.valueOf(userId), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name(), FileStatus.EMPTY.name()};
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, null, whereClause, whereArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    vehicle = getVehicle(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return vehicle;
    }

    /*----------------Get multiple vehicles-----------------*/
    public static List<Vehicle> find(List<String> vehicleIds, SortingType sortType, SortingType secondarySortType) {
        // Loads vehicles for string ids, hiding DELETED and EMPTY rows. Unlike the lookup by id,
        // it has no user filter and keeps TEMP_CREATED rows. The status names are inlined as
        // quoted literals, while the ids are bound in list order.
        List<Vehicle> vehicleList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String sql = "SELECT * FROM " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(vehicleIds.size()) + " ) AND "
                + FILE_STATUS + " != '" + FileStatus.DELETED + "' AND "
                + FILE_STATUS + " != '" + FileStatus.EMPTY + "'";
        // The ORDER BY text comes from Vehicle.getVehicleSortOrder and is appended as is, so it
        // must be a valid SQL ordering over this table's columns.
        sql = sql + " ORDER BY " + Vehicle.getVehicleSortOrder(sortType, secondarySortType);
        Cursor cursor = db.rawQuery(sql, vehicleIds.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Vehicle vehicle = getVehicle(cursor);
                vehicleList.add(vehicle);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return vehicleList;
    }

    public static List<Vehicle> find(List<String> vehicleIds, int pagination, int offset, SortingType sortType, SortingType secondarySortType) {
        // Same query as the unpaged version, with paging added. For example, pagination 20 with
        // offset 40 returns rows 41 to 60 of the sorted result. A parse error stops the loop, and
        // the vehicles read so far are returned.
        List<Vehicle> vehicleList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String sql = "SELECT * FROM " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(vehicleIds.size()) + " ) AND "
                + FILE_STATUS + " != '" + FileStatus.DELETED + "' AND "
                + FILE_STATUS + " != '" + FileStatus.EMPTY + "'";
        // LIMIT and OFFSET must come after the ordering in SQL, so they are joined onto the order
        // text.
        String order = Vehicle.getVehicleSortOrder(sortType, secondarySortType) + " LIMIT " + pagination + " OFFSET " + offset + " ";
        sql = sql + " ORDER BY " + order;
        Cursor cursor = db.rawQuery(sql, vehicleIds.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Vehicle vehicle = getVehicle(cursor);
                    vehicleList.add(vehicle);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return vehicleList;
    }


    /*----------------Gets multiple vehicles-----------------*/
    public static List<Vehicle> findAll(long userId, SortingType sort, SortingType secondSort) {
        // Lists the user's visible vehicles, excluding DELETED, TEMP_CREATED and EMPTY, in the
        // model's sort order. A parse error returns the vehicles read so far.
        List<Vehicle> vehicleList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */

        String whereClause = USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ?";
        String[] whereArgs = new String[]{String.valueOf(userId), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name(), FileStatus.EMPTY.name()};
        String vehicleSortOrder = Vehicle.getVehicleSortOrder(sort, secondSort);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, null, whereClause, whereArgs, null, null, vehicleSortOrder);
        try {
            // On a fresh cursor, moveToNext does the same as moveToFirst and lands on the first
            // row.
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    Vehicle vehicle = getVehicle(cursor);
                    vehicleList.add(vehicle);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return vehicleList;
    }

    public static List<Vehicle> findFiltered(Folder folder, String searchIn, long userId, int pagination, long offset, SortingType sort, SortingType secondSort) {
        // Pages through a folder's vehicles for a user, optionally filtered by search text. The
        // placeholders and the args list are built in the same order (folder ids, then user id,
        // then search pattern), so the two must be changed together. As with the lookup by ids,
        // TEMP_CREATED rows are not excluded.
        List<Vehicle> vehicleList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        List<String> vehicleIds = folder.getVehicleIds();
        String sql = "";
        List<String> args = new ArrayList<>();
        if (TextUtils.isEmpty(searchIn)) {
            sql = "SELECT * FROM " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(vehicleIds.size()) + " ) AND "
                    + USER_ID + " = ? AND "
                    + FILE_STATUS + " != '" + FileStatus.DELETED + "' AND "
                    + FILE_STATUS + " != '" + FileStatus.EMPTY + "'";
            // Bind order matches the SQL: every folder id first, then the user id.
            args.addAll(vehicleIds);
            args.add(String.valueOf(userId));
        } else {
            // Wraps the text in % for a substring LIKE on meta_data, so civic becomes %civic% and
            // matches any row whose meta text contains it. Any % or _ typed by the user also acts
            // as a wildcard.
            String searchText = "%" + searchIn + "%";
            // A parentFolderId of -1 searches all of the user's vehicles and ignores the folder's
            // id list. Any other folder searches only its own ids.
            if (folder.getParentFolderId() == -1) {
                sql = "SELECT * FROM " + VEHICLE_TABLE + " WHERE "
                        + USER_ID + " = ? AND "
                        + FILE_STATUS + " != '" + FileStatus.DELETED + "' AND "
                        + FILE_STATUS + " != '" + FileStatus.EMPTY + "' AND "
                        + META_DATA + " LIKE ? ";
            } else {
                sql = "SELECT * FROM " + VEHICLE_TABLE + " WHERE " + VEHICLE_ID + " IN ( " + Utility.generatePlaceholder(vehicleIds.size()) + " ) AND "
                        + USER_ID + " = ? AND "
                        + FILE_STATUS + " != '" + FileStatus.DELETED + "' AND "
                        + FILE_STATUS + " != '" + FileStatus.EMPTY + "' AND "
                        + META_DATA + " LIKE ? ";
                args.addAll(vehicleIds);
            }
            args.add(String.valueOf(userId));
            args.add(searchText);

        }
        // Paging follows the ordering; for example, pagination 10 with offset 30 returns the
        // fourth page of ten.
        String order = Vehicle.getVehicleSortOrder(sort, secondSort) + " LIMIT " + pagination + " OFFSET " + offset + " ";
        sql = sql + " ORDER BY " + order;
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                // A do-while after moveToFirst reads every row exactly once, including the first.
                do {
                    Vehicle vehicle = getVehicle(cursor);
                    vehicleList.add(vehicle);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return vehicleList;
    }


    /*----------------Gets multiple vehicles for sync update-----------------*/
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {
        // Builds one map per row for this user, covering every status except TEMP_CREATED, so
        // DELETED and EMPTY rows are included. The keys are vehicle_id, last_update_time and
        // status, and LinkedHashMap keeps that order on iteration. A read error returns the maps
        // collected so far.
        List<Map<String, Object>> taskList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] columns = new String[]{VEHICLE_ID, LAST_UPDATED_TIME, FILE_STATUS};
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        String whereClause = USER_ID + " = ? AND " + FILE_STATUS + " != ?";
        String[] whereArgs = new String[]{String.valueOf(userId), FileStatus.TEMP_CREATED.name()};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, columns, whereClause, whereArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_ID));
                    long updatedMillis = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_UPDATED_TIME));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow(FILE_STATUS));

                    Map<String, Object> task = new LinkedHashMap<>();
                    task.put(VEHICLE_ID, vehicleId);
                    task.put("last_update_time", updatedMillis);
                    task.put("status", status);
                    taskList.add(task);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return taskList;
    }

    /*----------------Gets all syncable vehicles-----------------*/
    public static List<SyncTask> findSyncableTask(long userId) {
        // Collects the rows that still need syncing for a user: every status except TEMP_CREATED
        // and SYNCED, highest vehicle_id first. EMPTY rows become tasks with a null Vehicle
        // because their data columns were never filled; all other rows are parsed in full. The
        // meta map carries the time and status as strings.
        List<SyncTask> taskList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        // The read runs inside a transaction so all rows come from one view of the table. It is
        // marked successful even after a caught error.
        db.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                /*
                 * SQL Query
                 * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
                 */
                String whereClause = USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ? ";
                String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.TEMP_CREATED), String.valueOf(FileStatus.SYNCED)};
                String orderBy = VEHICLE_ID + " DESC";
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(VEHICLE_TABLE);
                cursor = queryBuilder.query(db, null, whereClause, whereArgs, null, null, orderBy);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        long localId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_INTERNAL_ID));
                        long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_ID));
                        String status = cursor.getString(cursor.getColumnIndexOrThrow(FILE_STATUS));
                        long updatedMillis = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_UPDATED_TIME));
                        // Status text is converted with FileStatus.getValueOf, and meta stores the
                        // converted enum's name, not the raw text.
                        FileStatus fileStatus = FileStatus.getValueOf(status);
                        Map<String, String> meta = new LinkedHashMap<>();
                        meta.put("last_updated_time", String.valueOf(updatedMillis));
                        meta.put("status", fileStatus.name());
                        SyncTask syncTask;
                        if (fileStatus != FileStatus.EMPTY) {
                            Vehicle vehicle = getVehicle(cursor);
                            syncTask = new SyncTask(localId, vehicleId, vehicle, meta, RecordType.VEHICLE);
                        } else {
                            syncTask = new SyncTask(localId, vehicleId, null, meta, RecordType.VEHICLE);
                        }
                        taskList.add(syncTask);
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return taskList;
    }

    /*----------------Gets last update time-----------------*/
    public static long getLastUpdateTime(long vehicleId, long userId) {
        // Returns LAST_UPDATED_TIME of the first matching row, whatever its status, or 0 when no
        // row exists, which is earlier than any real time.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        long lastUpdatedTime = 0;
        String whereClause = VEHICLE_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = {String.valueOf(vehicleId), String.valueOf(userId)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, null, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            lastUpdatedTime = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_UPDATED_TIME));
        }
        cursor.close();
        return lastUpdatedTime;
    }



    /*----------------Gets vehicle file status-----------------*/
    public static FileStatus getFileStatus(long vehicleId, long userId) {
        // Returns the stored status of the first matching row. When no row exists the answer is
        // TEMP_CREATED, a status that the readers hide.
        FileStatus fileStatus = FileStatus.TEMP_CREATED;
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        /*
         * SQL Query
         * SELECT column1, column2,... FROM table_name WHERE column_name = criteria
         */
        String whereClause = VEHICLE_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = {String.valueOf(vehicleId), String.valueOf(userId)};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, null, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            fileStatus = FileStatus.getValueOf(cursor.getString(cursor.getColumnIndexOrThrow(FILE_STATUS)));
        }
        cursor.close();
        return fileStatus;
    }

    /*--------------Vehicle total count---------------*/
    public static int totalNonNullVehicle(long userId) {
        // Counts the user's visible vehicles, excluding DELETED, TEMP_CREATED and EMPTY, and
        // fetches only the internal id column. An error is printed and the count is 0.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] selectionArgs = new String[]{String.valueOf(userId), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name(), FileStatus.EMPTY.name()};
        String[] columns = new String[]{VEHICLE_INTERNAL_ID};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = null;
        int totalCountResult = 0;
        try {
            cursor = queryBuilder.query(db, columns,
                    USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ? ", selectionArgs, null, null, null, null);
            if (cursor != null && db.isOpen()) {
                totalCountResult = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalCountResult;
    }

    /*--------------Vehicle total count---------------*/
    public static int totalVehicle(long owner_user_id) {
        // Counts rows by OWNER_USER_ID instead of USER_ID, excluding DELETED and TEMP_CREATED but
        // keeping EMPTY placeholders.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        String[] selectionArgs = new String[]{String.valueOf(owner_user_id), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name()};
        String[] columns = new String[]{VEHICLE_INTERNAL_ID};
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(VEHICLE_TABLE);
        Cursor cursor = queryBuilder.query(db, columns,
                OWNER_USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ?  ",
                selectionArgs, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /*---------------Gets a single vehicle data-----------------*/
    private static Vehicle getVehicle(Cursor cursor) {
        // Rebuilds a Vehicle from the cursor's current row. The cursor must contain every column
        // read here, so callers query with null columns or SELECT *. Each JSON column is parsed in
        // its own try block, so one corrupt part falls back to defaults without losing the rest.
        // Returns null only for a null cursor; a missing column throws from getColumnIndexOrThrow.
        if (cursor == null) {
            return null;
        }
        Vehicle vehicle;
        long internalId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_INTERNAL_ID));
        long cloudId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_ID));
        String nickName = cursor.getString(cursor.getColumnIndexOrThrow(NICK_NAME));
        String type = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_TYPE));
        int year = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_YEAR));
        String make = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_MAKE));
        String model = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_MODEL));
        String trim = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_TRIM));
        double odometer = cursor.getDouble(cursor.getColumnIndexOrThrow(VEHICLE_ODOMETER));
        double yearlyMileage = cursor.getDouble(cursor.getColumnIndexOrThrow(YEARLY_MILEAGE));
        String numberPlate = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_NUMBER_PLATE));
        String vin = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_VIN));

        // 1. ATTACHMENTS
        List<Attachment> attachments = new ArrayList<>();
        // A null column leaves the list empty. Missing ids default to -1, and position and type
        // default to 0. A JSON error keeps the attachments parsed before it.
        String stringAttachments = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTACHMENTS));
        if (stringAttachments != null) {
            try {
                JSONArray jsonArray1 = new JSONArray(stringAttachments);
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                    long localAttachmentId = jsonObject1.optLong("local_id", -1);
                    long cloudAttachmentId = jsonObject1.optLong("attachment_id", -1);
                    int position = jsonObject1.optInt("position");
                    int type1 = jsonObject1.optInt("type");
                    String status = jsonObject1.optString("status");
                    FileStatus fileStatus = FileStatus.getValueOf(status);
                    Attachment attachment = new Attachment(localAttachmentId, cloudAttachmentId, position, type1, fileStatus);
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 2. CUSTOM_FIELDS
        List<CustomField> customFields = new ArrayList<>();
        String stringCustomFields = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_CUSTOM_FIELDS));
        // Custom fields are stored as an object holding a custom_fields array. An empty or null
        // column, or an object without that key, gives an empty list.
        if (!TextUtils.isEmpty(stringCustomFields)) {
            try {
                JSONObject jsonObject1 = new JSONObject(stringCustomFields);
                if (jsonObject1.has("custom_fields")) {
                    JSONArray fieldJsonArray = jsonObject1.getJSONArray("custom_fields");
                    for (int i = 0; i < fieldJsonArray.length(); i++) {
                        JSONObject fieldJsonObject = fieldJsonArray.getJSONObject(i);
                        long cloudIdField = fieldJsonObject.optLong("field_id");
                        long localIdField = fieldJsonObject.optLong("id", -1);
                        // A field without a local id gets one derived from the clock: cloud id 42
                        // read at time T gets T plus 42. The value therefore differs on each read.
                        if (localIdField == -1) {
                            localIdField = DateUtility.getCurrentTimeInMillis() + cloudIdField;
                        }
                        // getString throws for a missing name, value, scope, data type, data or
                        // status, which ends parsing of the remaining fields.
                        String customFieldName = fieldJsonObject.getString("field_name");
                        String value = fieldJsonObject.getString("field_value");
                        boolean isDefault = fieldJsonObject.optBoolean("is_deafult");
                        boolean isMandatory = fieldJsonObject.optBoolean("is_mandatory");
                        String scope = fieldJsonObject.getString("scope");
                        String dataType = fieldJsonObject.getString("data_type");
                        String stringFields = fieldJsonObject.getString("data");
                        String status = fieldJsonObject.getString("status");
                        // A scope name that CustomFieldScope does not know falls back to NONE.
                        CustomFieldScope customFieldScope = CustomFieldScope.NONE;
                        try {
                            customFieldScope = CustomFieldScope.valueOf(scope);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // The status defaults to DELETED when the stored text is not a FileStatus
                        // name. The text 1 is first mapped to SYNCED.
                        FileStatus fileStatus = FileStatus.DELETED;
                        try {
                            if (status.equalsIgnoreCase("1")) {
                                status = FileStatus.SYNCED.name();
                            }
                            fileStatus = FileStatus.valueOf(status);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        CustomField customField = new CustomField(
                                localIdField,
                                cloudIdField,
                                customFieldName,
                                value,
                                dataType,
                                stringFields,
                                isDefault,
                                isMandatory,
                                customFieldScope,
                                fileStatus);
                        customFields.add(customField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String vehicleStatusValue = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_STATUS));
        VehicleStatus vehicleStatus = VehicleStatus.getValueOf(vehicleStatusValue);
        String vinliId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_VINLI_ID));
        String vinliVehicleName = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_VINLI_NAME));

        // 1. DISTANCE UNIT
        Unit distanceUnit = Constants.DEFAULT_DISTANCE_UNIT.deepCopy();
        String stringDistanceUnitJson = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_DISTANCE_UNIT));
        try {
            JSONObject distanceUnitJson = new JSONObject(stringDistanceUnitJson);
            distanceUnit.name = distanceUnitJson.optString("name");
            distanceUnit.shortName = distanceUnitJson.optString("short_name");
            distanceUnit.symbol = distanceUnitJson.optString("symbol");
            distanceUnit.characterSymbol = distanceUnitJson.optString("character_symbol");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 2. FUEL UNIT
        Unit FuelUnit = Constants.DEFAULT_FUEL_UNIT.deepCopy();
        String stringFuelUnitJson = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_FUEL_UNIT));
        try {
            JSONObject FuelUnitJson = new JSONObject(stringFuelUnitJson);
            FuelUnit.name = FuelUnitJson.optString("name");
            FuelUnit.shortName = FuelUnitJson.optString("short_name");
            FuelUnit.symbol = FuelUnitJson.optString("symbol");
            FuelUnit.characterSymbol = FuelUnitJson.optString("character_symbol");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 3. FUEL ECONOMY UNIT
        FuelEconomyType fuelEconomyType = FuelEconomyType.DISTANCE_PER_VOLUME;
        String fuelEconomyLabel1 = "";
        String fuelEconomyLabel2 = "";
        String stringFuelEconomyUnitJson = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_FUEL_ECONOMY_UNIT));
        try {
            JSONObject fuelEconomyUnitJson = new JSONObject(stringFuelEconomyUnitJson);
            fuelEconomyType = FuelEconomyType.getValueOf(fuelEconomyUnitJson.optString("type"));
            fuelEconomyLabel1 = fuelEconomyUnitJson.optString("fuel_economy_label1");
            fuelEconomyLabel2 = fuelEconomyUnitJson.optString("fuel_economy_label2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 4. CURRENCY UNIT
        Unit currencyUnit = Constants.DEFAULT_CURRENCY_UNIT.deepCopy();
        String stringCurrencyUnitJson = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_CURRENCY_UNIT));
        try {
            JSONObject currencyUnitJson = new JSONObject(stringCurrencyUnitJson);
            currencyUnit.name = currencyUnitJson.optString("name");
            currencyUnit.shortName = currencyUnitJson.optString("short_name");
            currencyUnit.symbol = currencyUnitJson.optString("symbol");
            currencyUnit.characterSymbol = currencyUnitJson.optString("character_symbol");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 1. OWNERSHIP
        OwnershipType ownershipType = OwnershipType.SELF;
        String ownerEmail = "";
        Permission permission;
        boolean allowView = false;
        boolean allowCreate = false;
        boolean allowEdit = false;
        boolean allowDelete = false;
        String stringOwnershipJson = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_OWNERSHIP));
        try {
            JSONObject ownershipUnitJson = new JSONObject(stringOwnershipJson);
            String ownerShip = ownershipUnitJson.optString("ownership_type");
            ownerEmail = ownershipUnitJson.optString("owner_email");
            allowView = ownershipUnitJson.optBoolean("view_authority");
            allowCreate = ownershipUnitJson.optBoolean("add_authority");
            allowEdit = ownershipUnitJson.optBoolean("edit_authority");
            allowDelete = ownershipUnitJson.optBoolean("delete_authority");
            ownershipType = OwnershipType.getValueOf(ownerShip);
            // The Permission arguments are in the order create, edit, view, delete, which differs
            // from the order the flags are read above.
            permission = new Permission(allowCreate, allowEdit, allowView, allowDelete);
        } catch (JSONException e) {
            e.printStackTrace();
            permission = new Permission();
        }

        long ownerUserId = cursor.getLong(cursor.getColumnIndexOrThrow(OWNER_USER_ID));
        int totalDocument = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_TOTAL_DOCUMENT));
        int totalImages = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_TOTAL_IMAGES));
        int reminderBadge = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_REMINDER_BADGE));
        int scheduleBadge = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_SCHEDULE_BADGE));
        int workorderBadge = cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_WORK_ORDER_BADGE));

        double fuelEconomy = cursor.getDouble(cursor.getColumnIndexOrThrow(VEHICLE_FUEL_ECONOMY));
        double totalSpendOnFuel = cursor.getDouble(cursor.getColumnIndexOrThrow(VEHICLE_TOTAL_SPEND_ON_FUEL));

        // All three dates use the pattern the writers format with. A column that was never
        // written, such as the last odometer date after an insert, reaches parseDate as null.
        String stringAddedDate = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ADDED_DATE));
        String stringUpdatedDate = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_UPDATED_DATE));
        String stringLastOdometerUpdate = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_LAST_ODOMETER_UPDATE_DATE));

        Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", stringAddedDate);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", stringUpdatedDate);
        Date lastOdometerUpdate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", stringLastOdometerUpdate);

        String assignedTo = cursor.getString(cursor.getColumnIndexOrThrow(ASSIGN_TO));
        TransferStatus transferStatus;
        try {
            // If getValueOf throws for a null or unknown value, the transfer status falls back to
            // NONE.
            String transfer_status_value = cursor.getString(cursor.getColumnIndexOrThrow(TRANSFER_STATUS_VALUE));
            transferStatus = TransferStatus.getValueOf(transfer_status_value);
        }catch (Exception e){
            e.printStackTrace();
            transferStatus = TransferStatus.NONE;
        }
        // Expects an object holding a customSections array, with ids stored as strings and parsed
        // to long. A JSON error stops parsing there and keeps the sections already completed.
        String stringCustomSection = cursor.getString(cursor.getColumnIndexOrThrow(CUSTOM_SECTIONS));
        List<CustomSections> customSectionsList = new ArrayList<>();
        try {
            JSONObject customSectionsJsonObject = new JSONObject(stringCustomSection);
            JSONArray jsonArray = customSectionsJsonObject.getJSONArray("customSections");
            for (int i =0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long sectionId = Long.parseLong(jsonObject.getString("section_id"));
                long userId = Long.parseLong(jsonObject.getString("user_id"));
                long vehicleId = Long.parseLong(jsonObject.getString("vehicle_id"));
                String sectionName = jsonObject.getString("section_name");
                boolean customFieldOption = jsonObject.getBoolean("custom_field_show_option");
                JSONArray customDataArray = jsonObject.getJSONArray("custom_forms");
                List<CustomFormDetails> customFormDetailsList = new ArrayList<>();
                for(int j = 0 ; j<customDataArray.length(); j++) {
                    JSONObject customFormObject = customDataArray.getJSONObject(j);
                    long customFormId = Long.parseLong(customFormObject.getString("custom_form_id"));
                    long sectionIdCF = Long.parseLong(customFormObject.getString("section_id"));
                    String customFormName = customFormObject.getString("custom_form_name");
                    String createDate = customFormObject.getString("created_date");
                    String updatedDate1  = customFormObject.getString("updated_date");
                    String jsonData = customFormObject.getString("json_data");
                    Date formatCreateDate = DateUtility.formatDate("dd-MM-yyyy",createDate);
                    Date formatUpdatedDate = DateUtility.formatDate("dd-MM-yyyy",updatedDate1);
                    // CustomFormDetails receives the raw date strings exactly as stored.
                    customFormDetailsList.add(new CustomFormDetails(customFormId,sectionIdCF, customFormName, jsonData, createDate, updatedDate1));
                }
                customSectionsList.add(new CustomSections(userId, vehicleId,sectionId,sectionName,customFormDetailsList,customFieldOption));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       // >>>>>>>> Inspections Filed >>>>>>>
        List<InspectionsFormDetails> inspectionsFormDetailsList = new ArrayList<>();
        try {
            String vehicleDetailsInspections = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_INSPECTIONS));
            JSONArray  vehicleDetailsInspectionsArray = new JSONArray(vehicleDetailsInspections);
            for(int k = 0; k<vehicleDetailsInspectionsArray.length();k++){
                JSONObject jsonObjectInspections = vehicleDetailsInspectionsArray.getJSONObject(k);
                String inspection_name = jsonObjectInspections.getString("inspection_name");
                long inspection_id = jsonObjectInspections.getLong("inspection_id");
                String json_data = jsonObjectInspections.getString("json_data");
                InspectionsFormDetails formDetails = new InspectionsFormDetails(inspection_id,inspection_name,json_data,new Date(),new Date(),"","");
                inspectionsFormDetailsList.add(formDetails);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }



        // The constructor is long and positional. The literals 0L and the empty string fill two
        // slots that have no stored column.
        vehicle = new Vehicle(
                transferStatus,
                internalId,
                cloudId,
                nickName,
                type,
                make,
                model,
                trim,
                numberPlate,
                vin,
                year,
                odometer,
                yearlyMileage,
                attachments,
                customFields,
                vehicleStatus,
                distanceUnit,
                FuelUnit,
                fuelEconomyType,
                currencyUnit,
                fuelEconomyLabel1,
                fuelEconomyLabel2,
                ownershipType,
                ownerEmail,
                ownerUserId,
                permission,
                vinliId,
                vinliVehicleName,
                reminderBadge,
                scheduleBadge,
                workorderBadge,
                totalDocument,
                totalImages,
                fuelEconomy,
                totalSpendOnFuel,
                lastOdometerUpdate,
                addedDate,
                updatedDate,
                customSectionsList,
                inspectionsFormDetailsList,
                0L,
                "",
                assignedTo);
        return vehicle;
    }


    /*----------------Get a single vehicle-----------------*/
    public static void getVehicle(long vehicleId, long userId, OnDataListCallBack<Vehicle> mOnGetDataCallback) {
        // Loads one vehicle off the main thread on the AsyncTask thread pool rather than the
        // class's single executor, so it can run alongside queued writes. Results go to the given
        // callback, or to the registered listeners when the callback is null.
        new GetVehicleAsync(vehicleId, userId, mOnGetDataCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Merges custom fields defined on a folder and on each of its ancestors into the vehicle's
     * list, adding only those whose cloud id is not already there. For example, vehicle fields 1
     * and 2 with folder fields 2 and 3 add 3. It then recurses to the parent until parentFolderId
     * is 0 or the lookup returns null. The parent is looked up with the session's user id, while
     * the field query uses the userId argument.
     */
    private static void recursiveCustomField(long folderId, Vehicle vehicle, long userId, Folder folder) {
        if (vehicle == null || folder == null) {
            return;
        }
        List<CustomField> customFieldList = CustomFieldProvider.findAll(-1L, userId, RecordType.VEHICLE, folderId);
        if (customFieldList == null) {
            customFieldList = new ArrayList<>();
        }
        List<CustomField> vehicleCustomFieldList = vehicle.getCustomFields();
        // A null list is replaced with a new one that is attached to the vehicle, so the additions
        // below land on the vehicle itself.
        if (vehicleCustomFieldList == null) {
            vehicleCustomFieldList = new ArrayList<>();
            vehicle.setCustomFields(vehicleCustomFieldList);
        }
        List<CustomField> customFieldListNeedToDelete = new ArrayList<>();
        for (CustomField vehicleCf : vehicleCustomFieldList) {
            for (CustomField customField : customFieldList) {
                if (vehicleCf == null || customField == null) {
                    continue;
                }
                if (vehicleCf.getCloudId() == customField.getCloudId()) {
                    customFieldListNeedToDelete.add(customField);
                }
            }
        }
        // removeAll drops the matched entries, which are the same objects taken from this list,
        // leaving only fields the vehicle lacks.
        customFieldList.removeAll(customFieldListNeedToDelete);
        if (!customFieldList.isEmpty()) {
            vehicleCustomFieldList.addAll(customFieldList);
        }
        if (folder.getParentFolderId() != 0) {
            Folder folder1 = FolderProvider.getFolderInformation(folder.getParentFolderId(),
                    SessionManager.getInstance().getUserId());
            if (folder1 != null) {
                recursiveCustomField(folder.getParentFolderId(), vehicle, userId, folder1);
            }
        }
    }


    /**
     * Background loader behind getVehicle(long, long, callback). Its fields are set once in the
     * constructor and then read on both the worker and main threads.
     */
    private static class GetVehicleAsync extends AsyncTask<Void, Void, DataContainer<Vehicle>> {
        long vehicleId;
        long userId;

        OnDataListCallBack<Vehicle> onDataListCallBack;

        GetVehicleAsync(long vehicleId, long userId, OnDataListCallBack<Vehicle> onDataListCallBack) {
            this.vehicleId = vehicleId;
            this.userId = userId;
            this.onDataListCallBack = onDataListCallBack;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataContainer<Vehicle> doInBackground(Void... voids) {
            // A null result means the vehicle is missing or hidden. The list then stays empty, but
            // the visible-vehicle count is still computed and delivered.
            Vehicle vehicle = find(vehicleId, userId);
            List<Vehicle> list = new ArrayList<>();
            if (vehicle != null) {
                Folder folder = FolderProvider.find(vehicleId);
                // A folder id of 0 skips the folder field merge. The owner's user id, not the
                // caller's, drives both field lookups.
                if (folder.getFolderId() != 0) {
                    recursiveCustomField(folder.getFolderId(), vehicle, vehicle.getOwnerUserId(), folder);
                }
                List<CustomField> customFieldList = CustomFieldProvider.findAll(vehicleId, vehicle.getOwnerUserId(), RecordType.VEHICLE);
                // Passes the vehicle's merged field list and this vehicle's stored definitions to
                // CustomField.addVehicleDefaultCustomField, after the folder merge has run.
                CustomField.addVehicleDefaultCustomField(vehicle.getCustomFields(), customFieldList);
                list.add(vehicle);
            }
            int totalValidItem = totalNonNullVehicle(userId);
            return new DataContainer<>(list, totalValidItem);
        }

        @Override
        protected void onPostExecute(DataContainer<Vehicle> vehicleList) {
            // Runs on the main thread. A direct callback takes priority, and the registered
            // listeners are used only when none was given.
            super.onPostExecute(vehicleList);
            if (onDataListCallBack != null) {
                onDataListCallBack.onItemListLoad(vehicleList.getItems(), vehicleList.getTotalValidItems());
            } else {
                notifyCallbacks(vehicleList.getItems(), vehicleList.getTotalValidItems());
            }
        }
    }


    public static void getTotalSpendAndAvgEconomy(final long vehicleId, final long userId, final OnQueryResults onQueryResults) {
        // Looks up the visible vehicle in the background and posts a map with AVG_ECONOMY and
        // TOTAL_SPEND_ON_FUEL as Doubles. A hidden or missing vehicle gives 0.0 for both.
        // onQueryResults must be non-null, because it is called without a check.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                Vehicle vehicle = find(vehicleId, userId);
                final Map<String, Object> resultTotalCount = new LinkedHashMap<>();
                if (vehicle != null) {
                    resultTotalCount.put("AVG_ECONOMY", vehicle.getAverageEconomy());
                    resultTotalCount.put("TOTAL_SPEND_ON_FUEL", vehicle.getTotalSpendOnFuel());
                } else {
                    resultTotalCount.put("AVG_ECONOMY", 0.0);
                    resultTotalCount.put("TOTAL_SPEND_ON_FUEL", 0.0);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryResults.onResult(resultTotalCount);
                    }
                });
            }
        });

    }


    /*----------------Sql based counting-----------------*/
    public static Map<String, Integer> countRecords(long vehicleId, long userId) {
        // Counts this vehicle's rows for the owner id passed as userId, excluding DELETED and
        // TEMP_CREATED, and sums the lengths of their attachment arrays. For example, one row with
        // a three-element array gives TOTAL_RECORD_COUNT 1 and TOTAL_ATTACHMENT_COUNT 3. An array
        // that does not parse adds nothing.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query(VEHICLE_TABLE, null,
                VEHICLE_ID + " = ? AND " + OWNER_USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ?  ",
                new String[]{String.valueOf(vehicleId), String.valueOf(userId), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name()},
                null, null, null
        );
        int totalRecordCount = 0;
        int totalAttachmentCount = 0;
        // On a fresh cursor, moveToNext lands on the first row, just as moveToFirst would.
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecordCount++;
                String stringAttachments = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTACHMENTS));
                if (stringAttachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(stringAttachments);
                        totalAttachmentCount = totalAttachmentCount + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("TOTAL_RECORD_COUNT", totalRecordCount);
        map.put("TOTAL_ATTACHMENT_COUNT", totalAttachmentCount);
        return map;
    }


    /*----------------Sql based counting-----------------*/
    public static Map<String, Integer> countRecords(long ownerUserId) {
        // Same count across all of the owner's vehicles. The totals methods below read the same
        // two keys from this map and from the other providers' maps.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.query(VEHICLE_TABLE, null,
                OWNER_USER_ID + " = ? AND " + FILE_STATUS + " != ? AND " + FILE_STATUS + " != ?  ",
                new String[]{String.valueOf(ownerUserId), FileStatus.DELETED.name(), FileStatus.TEMP_CREATED.name()},
                null, null, null
        );
        int totalRecordCount = 0;
        int totalAttachmentCount = 0;
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                totalRecordCount++;
                String stringAttachments = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTACHMENTS));
                if (stringAttachments != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(stringAttachments);
                        totalAttachmentCount = totalAttachmentCount + jsonArray.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("TOTAL_RECORD_COUNT", totalRecordCount);
        map.put("TOTAL_ATTACHMENT_COUNT", totalAttachmentCount);
        return map;
    }

    /*----------------Sql based counting-----------------*/
    public static void totalVehicleRecords(final long ownerUserId, final OnQueryResults onQueryResults) {
        // Posts only TOTAL_VEHICLE, the owner's vehicle row count, to the main thread.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> mapTotalVehicle = countRecords(ownerUserId);
                // Unboxing is only valid because countRecords always puts this key into its map.
                int totalVehicleCount = mapTotalVehicle.get("TOTAL_RECORD_COUNT");
                final Map<String, Object> resultTotalCount = new LinkedHashMap<>();
                resultTotalCount.put("TOTAL_VEHICLE", totalVehicleCount);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryResults.onResult(resultTotalCount);
                    }
                });
            }
        });
    }

    /*----------------Sql based counting for a specific vehicle-----------------*/
    public static void totalRecords(final long vehicleId, final long ownerUserId, final OnQueryResults onQueryResults) {
        // Posts three numbers: the owner's vehicle count; the combined record count from the
        // service, fill-up, reminder, glove box and note providers; and an attachment total. The
        // attachment total starts from this one vehicle's attachments and adds each provider's
        // owner-wide figure. For example, 2 on the vehicle plus 5, 1, 0, 3 and 0 gives 11.
        // vehicleId does not narrow the provider counts.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> mapTotalVehicle = countRecords(ownerUserId);
                int totalVehicleCount = mapTotalVehicle.get("TOTAL_RECORD_COUNT");
                Map<String, Integer> mapVehicle = countRecords(vehicleId, ownerUserId);
                // This variable accumulates attachments, not records, and ends up as
                // TOTAL_ATTACHMENT_COUNT.
                int totalRecordCount = mapVehicle.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapService = ServiceProvider.countRecords(ownerUserId);
                int totalServiceCount = mapService.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapService.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapFillUp = FillUpProvider.countRecords(ownerUserId);
                int totalFillUpCount = mapFillUp.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapFillUp.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapReminder = ReminderProvider.countRecords(ownerUserId);
                int totalReminderCount = mapReminder.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapReminder.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapGloveBoxData = GloveBoxProvider.countRecords(ownerUserId);
                int totalGloveBoxCount = mapGloveBoxData.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapGloveBoxData.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapNoteData = NoteProvider.countRecords(ownerUserId);
                int totalNoteCount = mapNoteData.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapNoteData.get("TOTAL_ATTACHMENT_COUNT");

                final Map<String, Object> resultTotalCount = new LinkedHashMap<>();
                resultTotalCount.put("TOTAL_VEHICLE", totalVehicleCount);
                resultTotalCount.put("TOTAL_RECORD_COUNT", totalServiceCount + totalFillUpCount + totalReminderCount + totalGloveBoxCount + totalNoteCount);
                resultTotalCount.put("TOTAL_ATTACHMENT_COUNT", totalRecordCount);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryResults.onResult(resultTotalCount);
                    }
                });

            }
        });
    }

    /*----------------Sql based counting-----------------*/
    public static void totalRecords(final long ownerUserId, final OnQueryResults onQueryResults) {
        // Same totals as the vehicle-specific overload, except that the attachment sum starts from
        // all of the owner's vehicles instead of one.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> mapTotalVehicle = countRecords(ownerUserId);
                int totalVehicleCount = mapTotalVehicle.get("TOTAL_RECORD_COUNT");
                int totalRecordCount = mapTotalVehicle.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapService = ServiceProvider.countRecords(ownerUserId);
                int totalServiceCount = mapService.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapService.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapFillUp = FillUpProvider.countRecords(ownerUserId);
                int totalFillUpCount = mapFillUp.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapFillUp.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapReminder = ReminderProvider.countRecords(ownerUserId);
                int totalReminderCount = mapReminder.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapReminder.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapGloveBoxData = GloveBoxProvider.countRecords(ownerUserId);
                int totalGloveBoxCount = mapGloveBoxData.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapGloveBoxData.get("TOTAL_ATTACHMENT_COUNT");

                Map<String, Integer> mapNoteData = NoteProvider.countRecords(ownerUserId);
                int totalNoteCount = mapNoteData.get("TOTAL_RECORD_COUNT");
                totalRecordCount = totalRecordCount + mapNoteData.get("TOTAL_ATTACHMENT_COUNT");

                final Map<String, Object> resultTotalCount = new LinkedHashMap<>();
                resultTotalCount.put("TOTAL_VEHICLE", totalVehicleCount);
                resultTotalCount.put("TOTAL_RECORD_COUNT", totalServiceCount + totalFillUpCount + totalReminderCount + totalGloveBoxCount + totalNoteCount);
                resultTotalCount.put("TOTAL_ATTACHMENT_COUNT", totalRecordCount);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryResults.onResult(resultTotalCount);
                    }
                });
            }
        });

    }

    /*----------------Deletes All vehicle-----------------*/
    public static int clear() {
        // Deletes every row for every user and status.
        int affectedRows = 0;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        affectedRows = db.delete(VEHICLE_TABLE, null, null);
        return affectedRows;
    }


    public static int totalNumberOfBadgeCountForAllVehicle() {
        // Sums reminder badges across the whole table, with no user or status filter. An aggregate
        // query always returns one row, so the else branch reads it; on an empty table that SUM is
        // NULL.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT SUM(" + VEHICLE_REMINDER_BADGE + ") FROM " + VEHICLE_TABLE, null);

        try {
            if (!cursor.moveToFirst()) {
                return 0;
            } else return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public static int getVehicleCount() {
        // Counts every row, including deleted, empty and temporary ones, by loading them all into
        // a cursor.
        String countQuery = "SELECT  * FROM " + VEHICLE_TABLE;
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor.getCount();
    }

    public static int getCurrentVehicleCount() {
        // Counts rows whose status is exactly SYNCED, for all users.
        String countQuery = "SELECT * FROM " + VEHICLE_TABLE + " WHERE file_status = ?";
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery(countQuery, new String[]{FileStatus.SYNCED.name()});
        return cursor.getCount();
    }


    public static void insertBulk(List<Vehicle> vehicles, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase db) {
        // Batch insert on a database the caller supplies, followed by image rows for every
        // attachment cloud id. Each vehicle becomes a new row through one precompiled statement,
        // with no existing-row check and no time comparison. bindString rejects null, so every
        // string getter bound below must return a non-null value, or the exception rolls back the
        // batch.
        SQLiteStatement stmt = null;
        List<Long> attachmentCloudIds = new ArrayList<>();

        try {
            // Turns off fsync and Java-level locking to speed up the batch. The finally block sets
            // both back whether or not the batch succeeds, so a failure cannot leave the
            // connection in this mode.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            // The column list and the 41 placeholders are positional: bind index n fills the nth
            // column, so ASSIGN_TO is 1 and VEHICLE_WORK_ORDER_BADGE is 41. Adding a column means
            // extending the list, the placeholder count and the bind calls together.
            stmt = db.compileStatement("INSERT INTO " + VEHICLE_TABLE + " ("

                    + ASSIGN_TO + ","
                    + VEHICLE_ID + ", "
                    + OWNER_USER_ID + ", "
                    + USER_ID + " ,"
                    + NICK_NAME + ","
                    + DISPLAY_NAME + ","
                    + VEHICLE_TYPE + ","
                    + VEHICLE_YEAR + ","
                    + VEHICLE_MAKE + ","
                    + VEHICLE_MODEL + ","
                    + VEHICLE_TRIM + ","
                    + VEHICLE_ODOMETER + ","
                    + YEARLY_MILEAGE + ","
                    + VEHICLE_NUMBER_PLATE + ","
                    + VEHICLE_VIN + ","
                    + VEHICLE_ATTACHMENTS + ","
                    + VEHICLE_CUSTOM_FIELDS + ","
                    + VEHICLE_STATUS + ","
                    + VEHICLE_DISTANCE_UNIT + ","
                    + VEHICLE_FUEL_UNIT + ","
                    + VEHICLE_FUEL_ECONOMY_UNIT + ","
                    + VEHICLE_CURRENCY_UNIT + ","
                    + VEHICLE_VINLI_ID + ","
                    + VEHICLE_VINLI_NAME + ","
                    + VEHICLE_OWNERSHIP + ","
                    + VEHICLE_TOTAL_DOCUMENT + ","
                    + VEHICLE_TOTAL_IMAGES + ","
                    + VEHICLE_FUEL_ECONOMY + ","
                    + VEHICLE_TOTAL_SPEND_ON_FUEL + ","
                    + VEHICLE_REMINDER_BADGE + ","
                    + VEHICLE_SCHEDULE_BADGE + ","
                    + VEHICLE_ADDED_DATE + ","
                    + VEHICLE_UPDATED_DATE + ","
                    + META_DATA + ","
                    + TRANSFER_STATUS_VALUE + ","
                    + CUSTOM_SECTIONS + ","
                    + VEHICLE_INSPECTIONS + ","
                    + FILE_STATUS + ","
                    + LAST_UPDATED_TIME + ","
                    + SYNC_ATTEMPT_COUNT + ","
                    + VEHICLE_WORK_ORDER_BADGE
                    + ") VALUES ("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");


            for (Vehicle vehicle : vehicles) {
                // Cloud ids of all attachments are gathered across the batch for the image insert
                // that follows the transaction.
                for (Attachment attachment : vehicle.getAttachments()) {
                    attachmentCloudIds.add(attachment.getCloudId());
                }
                String attachments = Attachment.getJsonArray(vehicle.getAttachments()).toString();
                String customFields = CustomField.getJsonObject(vehicle.getCustomFields()).toString();
                String inspectionsFormDetails = InspectionsFormDetails.getJsonArray(vehicle.getInspectionFormDetails()).toString();
                String distanceUnit = vehicle.getDistanceUnit().getJsonObject().toString();
                String FuelUnit = vehicle.getFuelUnit().getJsonObject().toString();
                String FuelEconomyUnit = vehicle.getFuelEconomyJsonObject().toString();
                String CurrencyUnit = vehicle.getCurrencyUnit().getJsonObject().toString();
                String ownership = vehicle.getOwnershipJsonObject().toString();
                String MetaData = vehicle.getNickName() + " " +
                        vehicle.getYear() + " " +
                        vehicle.getMake() + " " +
                        vehicle.getModel() + " " +
                        vehicle.getTrim() + " " +
                        vehicle.getNumberPlate() + " " +
                        vehicle.getVin() + " " +
                        vehicle.getOdometer() + " " +
                        vehicle.getYearlyMileage() + " " +
                        vehicle.getCustomFieldValues();

                stmt.bindString(1, vehicle.getAssignTo());
                stmt.bindLong(2, vehicle.getVehicleId());
                stmt.bindLong(3, vehicle.getOwnerUserId());
                stmt.bindLong(4, userId);
                stmt.bindString(5, vehicle.getNickName());
                stmt.bindString(6, vehicle.getDisplayName());
                stmt.bindString(7, vehicle.getType());
                stmt.bindLong(8, vehicle.getYear());
                stmt.bindString(9, vehicle.getMake());
                stmt.bindString(10, vehicle.getModel());
                stmt.bindString(11, vehicle.getTrim());
                stmt.bindDouble(12, vehicle.getOdometer());
                stmt.bindDouble(13, vehicle.getYearlyMileage());
                stmt.bindString(14, vehicle.getNumberPlate());
                stmt.bindString(15, vehicle.getVin());
                stmt.bindString(16, attachments);
                stmt.bindString(17, customFields);
                stmt.bindString(18, vehicle.getVehicleStatus().name());
                stmt.bindString(19, distanceUnit);
                stmt.bindString(20, FuelUnit);
                stmt.bindString(21, FuelEconomyUnit);
                stmt.bindString(22, CurrencyUnit);
                stmt.bindString(23, vehicle.getVinliId());
                stmt.bindString(24, vehicle.getVinliVehicleName());
                stmt.bindString(25, ownership);
                stmt.bindLong(26, vehicle.getTotalDocuments());
                stmt.bindLong(27, vehicle.getTotalImages());
                stmt.bindDouble(28, vehicle.getAverageEconomy());
                stmt.bindDouble(29, vehicle.getTotalSpendOnFuel());
                stmt.bindLong(30, vehicle.getReminderBadge());
                stmt.bindLong(31, vehicle.getScheduleBadge());
                stmt.bindString(32, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getAddedDate()));
                stmt.bindString(33, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle.getUpdatedDate()));
                stmt.bindString(34, MetaData);
                stmt.bindString(35, String.valueOf(vehicle.getTransferStatus()));
                stmt.bindString(36, vehicle.getCustomSectionsObject() + "");
                stmt.bindString(37, inspectionsFormDetails);

                // Uses the vehicle's updated date as LAST_UPDATED_TIME, as insertAndUpdate does,
                // so later sync comparisons work from the same clock.
                long updatedDateInMillis = vehicle.getUpdatedDate().getTime();

                stmt.bindString(38, fileStatus.name());
                stmt.bindLong(39, updatedDateInMillis);
                stmt.bindLong(40, 0L);
                stmt.bindLong(41, vehicle.getWorkOrderBadge());
                stmt.executeInsert();
                // clearBindings resets the statement so no value carries over into the next
                // vehicle's row.
                stmt.clearBindings();

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL"); //<-- restoring default system value for sync mode.
        }
        // Reached only if no exception escaped the batch. The image rows get an empty string,
        // NOT_SYNCED and time 0, and use the same database handle.
        ImageProvider.insertBulk(attachmentCloudIds.toArray(new Long[attachmentCloudIds.size()]), userId, "", FileStatus.NOT_SYNCED, 0L, db);
    }
}
