/*
 * Holds the app's fixed values in one static class: request and permission codes, string keys,
 * table and column names, server status codes, relative file paths for zip and text exchange,
 * default units and per-screen sorting options. Most fields are compile-time constants. Several
 * fields are computed once when the class loads, from the SessionManager device id and from
 * BaseApplication.applicationContext, so that context must be set before anything touches this
 * class. The static block fills the sorting maps, which are handed out as live shared objects,
 * while the unit and fuel economy lists are built on first request and then cached.
 */
package com.DalveFen.Screens.support;

import android.content.Context;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.FuelEconomyType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.UnitType;
import com.DalveFen.Screens.models.Unit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Made only of static members, so it is used through the class name. Static initialization runs in
 * textual order, and later fields and the static block depend on values set earlier in the text.
 */
public final class Constants {
    /**
     * The full-size pair is 2000 by 1600, a 5:4 ratio (2000/1600 = 1.25). The preview pair below
     * is 400 by 310, about 1.29, so the two pairs do not share one aspect ratio.
     */
    public static final int ORIGINAL_IMAGE_WIDTH = 2000;

    public static final int ORIGINAL_IMAGE_HEIGHT = 1600;

    public static final int PREVIEW_IMAGE_WIDTH = 400;

    public static final int PREVIEW_IMAGE_HEIGHT = 310;

    /**
     * Both page sizes are 20 but are separate constants, so changing the record page size leaves
     * the garage page size as it is.
     */
    public static final int DEFAULT_RECORD_PAGE_SIZE = 20;

    public static final int DEFAULT_GARAGE_PAGE_SIZE = 20;

    /**
     * Request codes 1000 to 1003 are distinct, so camera, gallery, cropper and second-activity
     * results can be told apart by code. A new code added here should not reuse any of these
     * values.
     */
    public static final int CAMERA_REQUEST = 1000;

    public static final int GALLERY_REQUEST = 1001;

    public static final int IMAGE_CROPPER = 1002;

    public static final int SECOND_ACTIVITY_REQUEST_CODE = 1003;
    /**
     * Key strings like this one hold their own name as value. The value is what gets matched, so
     * the writer and the reader must use the same constant.
     */
    public static final String KEY_VEHICLE_NAME = "KEY_VEHICLE_NAME";

    /**
     * Table name strings. Some values differ from the constant name: GLOVEBOX_TABLE holds
     * "document" and WORK_ORDER_TABLE holds "work_order_management". The "vechile" spelling is
     * part of the stored value.
     */
    public static final String VECHILE_TABLE = "vechile";

    public static final String NOTES_TABLE = "notes";

    public static final String REMINDER_TABLE = "reminder";

    public static final String RECEIPT_TABLE = "receipt";

    public static final String FILLUPNEW_TABLE = "fillupNew";

    public static final String GLOVEBOX_TABLE = "document";

    public static final String WORK_ORDER_TABLE = "work_order_management";

    public static final String VECHILE_NAME = "vechile_name";

    public static final String VECHILE_MAKE = "make";

    public static final String VECHILE_MODEL = "model";

    public static final String VECHILE_TRIM = "trim";

    /**
     * NOTE_TITLE, REMINDER_TITLE, FILLUPNEW_TITLE and WORKs_ORDER_TITLE all hold "title", as does
     * the title key further down. They are separate constants, so editing one leaves the others
     * unchanged.
     */
    public static final String NOTE_TITLE = "title";

    public static final String NOTE_NOTES = "comments";

    public static final String REMINDER_TITLE = "title";

    public static final String REMINDER_NOTES = "notes";

    /**
     * Receipts store their title under "nickname" and their notes under "details". The other
     * groups use "title" for the title and their own words such as "comments" or "notes" for
     * notes.
     */
    public static final String RECEIPT_TITLE = "nickname";

    public static final String RECEIPT_SHOP = "shop";

    public static final String RECEIPT_NOTES = "details";

    public static final String FILLUPNEW_TITLE = "title";

    public static final String FILLUPNEW_LOCATION = "fill_up_location";

    public static final String FILLUPNEW_NOTES = "notes";

    public static final String FILLUPNEW_BRAND = "fuel_brand";

    public static final String FILLUPNEW_TYPE = "fuel_type";

    /**
     * Glove box columns use document-prefixed names, which fits the "document" value of
     * GLOVEBOX_TABLE.
     */
    public static final String GLOVEBOX_TITLE = "document_name";

    public static final String GLOVEBOX_NOTES = "document_quick_note";

    public static final String COST_INFO_ID = "cost_info_id";

    public static final String SCAN_TYPE = "SCAN_TYPE";

    public static final String KEY_TITLE = "KEY_TITLE";

    public static final String KEY_NOTE = "KEY_NOTE";

    /**
     * Most record kinds have a plain key and a _COPY key with distinct values, for example
     * "KEY_NOTE" and "KEY_NOTE_COPY". Both can sit in the same key-value store without overwriting
     * each other.
     */
    public static final String KEY_NOTE_COPY = "KEY_NOTE_COPY";

    public static final String KEY_SERVICE = "KEY_SERVICE";

    public static final String KEY_SERVICE_COPY = "KEY_SERVICE_COPY";

    public static final String KEY_FILL_UP_COPY = "KEY_FILL_UP_COPY";

    public static final String KEY_GLOVE_BOX = "KEY_GLOVE_BOX";

    public static final String KEY_GLOVE_BOX_COPY = "KEY_GLOVE_BOX_COPY";

    public static final String KEY_REMINDER_COPY = "KEY_REMINDER_COPY";

    public static final String KEY_INSPECTION_COPY = "KEY_INSPECTION_COPY";

    public static final String KEY_WORK_ORDER_COPY = "KEY_WORK_ORDER_COPY";

    public static final String KEY_FILL_UP = "KEY_FILL_UP";

    public static final String KEY_SERVICE_TITLE = "KEY_SERVICE_TITLE";

    public static final String KEY_SERVICE_NOTES = "KEY_SERVICE_NOTES";

    /**
     * The value is "KEY_INS_POINT_ARRAY", not the constant's own name. A lookup by the literal
     * text "KEY_INS_POINT_COPY" would not find it, so both sides must use this constant.
     */
    public static final String KEY_INS_POINT_COPY = "KEY_INS_POINT_ARRAY";

    public static final String KEY_VEHICLE = "KEY_VEHICLE";
    public static final String KEY_VEHICLE_COPY = "KEY_VEHICLE_COPY";
    public static final String KEY_REMINDER = "KEY_REMINDER";

    public static final String KEY_REMINDER_ID = "KEY_REMINDER_ID";

    public static final String KEY_REMINDER_TITLE = "KEY_REMINDER_TITLE";

    public static final String KEY_WORK_ORDER = "KEY_WORK_ORDER";

    public static final String KEY_WORK_ORDER_TITLE = "KEY_WORK_ORDER_TITLE";
    public static final String KEY_WORK_ORDER_NUMBER = "KEY_WORK_ORDER_NUMBER";
    public static final String KEY_WORK_ORDER_ODOMETER = "KEY_WORK_ORDER_ODOMETER";

    /**
     * The value "description" is the one used for additional details; "title" and "notes" repeat
     * values held by other groups.
     */
    public static final String WORKs_ORDER_TITLE = "title";

    public static final String WORKs_ORDER_NOTES = "notes";

    public static final String WORKs_ORDER_ADDITIONAL_DETAILS = "description";

    /**
     * BARCODE_CALL (5) lies outside both the 1000-range request codes and the permission codes 1
     * to 4 below, so none of these numbers collide.
     */
    public static final int BARCODE_CALL = 5;

    public static final String BAR_CODE_VALUE = "Barcode_Value";

    /**
     * Permission codes run 1 to 4, one per permission group, so a permission result can be matched
     * to camera, storage, account or call by its code.
     */
    public static final int PERMISSION_CAMERA = 1;

    public static final int PERMISSION_STORAGE = 2;

    public static final int PERMISSION_GET_ACCOUNT = 3;

    public static final int PERMISSION_CALL = 4;

    public static final String DUE_ALERT_TITLE = "due_alert_title";

    public static final String DUE_ALERT_TEXT = "due_alert_text";

    public static final String KEY_EXTRA_DATA = "KEY_EXTRA_DATA";

    /**
     * This value drops the KEY_ prefix ("IS_COME_FROM_NOTIFICATION"). The next constant keeps its
     * spelling in the value as well as in the name.
     */
    public static final String KEY_IS_COME_FROM_NOTIFICATION = "IS_COME_FROM_NOTIFICATION";

    public static final String KEY_IS_FAULT_CODE = "KEY_IS_FAULT_CODE";
    public static final String IS_REMINDER_DETAILES_PAGES = "IS_REMINDER_DETAILES_PAGES";

    public static final String KEY_LOCAL_ID = "KEY_LOCAL_ID";
    public static final String KEY_CLOUD_ID = "KEY_CLOUD_ID";
    public static final String KEY_GENERAL_DOC = "KEY_GENERAL_DOC";
    public static final String KEY_GENERAL_COPY = "KEY_GENERAL_COPY";

    /**
     * Bare file names. SERVICE_TXT holds the same "service.txt" as KEY_SERVICE_TXT_FILE_NAME,
     * which is built further down.
     */
    public static final String FILL_UP_TXT = "fillup.txt";
    public static final String SERVICE_TXT = "service.txt";

    /**
     * Status codes in two ranges: 4001 to 4004 here and 5003 to 5014 below. OK (200) and
     * INTERNAL_SERVER_ERROR (5000) are declared next to the response key names. Each value in this
     * set is distinct.
     */
    public static final int USER_LOGOUT = 4001;

    public static final int UPGRADE_REQUIRED = 4002;
    public static final int PAGE_NOT_FOUND = 4004;

    public static final int SOME_QUERY_OCCURRED = 5003;

    public static final int INVALID_DATA = 5004;

    public static final int WRONG_CREDENTIAL = 5005;

    public static final int INSERT_QUERY_PROBLEM = 5006;
    public static final int UPDATE_QUERY_PROBLEM = 5007;
    public static final int BLOCKING_DEVICE = 5008;
    public static final int EMAIL_NOT_EXIST = 5009;
    public static final int PAYMENT_FAIL = 5010;
    public static final int ACCESS_DENIED = 5011;
    public static final int VEHICLE_NOT_EXIST = 5012;
    public static final int RECORD_NOT_EXIST = 5013;
    public static final int MAINTENANCE = 5014;
    /**
     * The values do not follow the constant names: PREMIUM_SKU holds "ITEM_ID_LIST" and BASIC_SKU
     * holds "DETAILS_LIST".
     */
    public static final String PREMIUM_SKU = "ITEM_ID_LIST";
    public static final String BASIC_SKU = "DETAILS_LIST";


    public static final String KEY_BUNDEL = "KEY_BUNDEL";
    public static final String KEY_WEB_URL = "KEY_WEB_URL";
    public static final String KEY_REPORT_TYPE = "KEY_REPORT_TYPE";
    public static final String KEY_ADDITIONAL_LIST = "KEY_ADDITIONAL_LIST";
    /**
     * KEY_RESPONSE, and KEY_IS_JSON and KEY_JSON_DATA below, drop the KEY_ prefix in their values.
     */
    public static final String KEY_RESPONSE = "RESPONSE";


    public static final String KEY_WILL_CHANGE_EMAIL = "KEY_WILL_CHANGE_EMAIL";
    public static final String KEY_IS_JSON = "IS_JSON";
    public static final String KEY_JSON_DATA = "JSON_DATA";

    public static final String KEY_WILL_CHANGE_NAME = "KEY_WILL_CHANGE_NAME";

    public static final String KEY_ACTIVITY_MODE = "KEY_ACTIVITY_MODE";

    public static final String KEY_SECTION_ADAPTER = "SECTION_ADAPTER";
    public static final String KEY_SELECTED_GLOVE_BOX_INDEX = "KEY_SELECTED_GLOVE_BOX_INDEX";

    /**
     * The directory constants start with a slash and carry no base, so they read as suffixes for a
     * base path. For example, NETWORK_DIRECTORY_ZIP becomes "/network_folder/xyz.zip".
     */
    public static final String ONLINE_SERVER_SERVICE_DIRECTORY = "/online_server_zip_folder";

    public static final String NETWORK_DIRECTORY = "/network_folder";

    public static final String NETWORK_DIRECTORY_ZIP = NETWORK_DIRECTORY + "/xyz.zip";

    public static final String INIT_DATABASE_DIRECTORY = "/initializeDatabaseByZipFile";

    /**
     * The folder name is repeated as the file name:
     * "/initializeDatabaseByZipFile/initializeDatabaseByZipFile.zip".
     */
    public static final String INIT_DATABASE_DIRECTORY_ZIP = INIT_DATABASE_DIRECTORY + "/initializeDatabaseByZipFile.zip";
    /**
     * These paths are built once, at class load, from the device id at that moment; an id "abc"
     * gives "/network_folder/garage_abc.txt". A later change of device id does not reach these
     * fields. A null id would be written as the text "null" by string concatenation.
     */
    public static final String INIT_GARAGE = NETWORK_DIRECTORY + "/garage_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVICE = NETWORK_DIRECTORY + "/service_" + SessionManager.getInstance().getDeviceId() + ".txt";
    /**
     * FTLLUPS keeps its spelling as an identifier; its file prefix is "fuel_".
     */
    public static final String FTLLUPS = NETWORK_DIRECTORY + "/fuel_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String REMINDER = NETWORK_DIRECTORY + "/reminder_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String GLOVE = NETWORK_DIRECTORY + "/glovebox_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String NOTES = NETWORK_DIRECTORY + "/notes_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String INSPECTION = NETWORK_DIRECTORY + "/inspection_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String WORK_ORDER = NETWORK_DIRECTORY + "/work_order_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String CUSTOM = NETWORK_DIRECTORY + "/custom_form_" + SessionManager.getInstance().getDeviceId() + ".txt";

    public static final String SERVER_SERVICE_DIRECTORY = "/server_zip_folder";
    /**
     * The service names chain from one base: "service" gives "service.txt" and
     * "/server_zip_folder/service.zip". Changing the base name changes both.
     */
    public static final String KEY_SERVICE_ZIP_FILE_NAME = "service";
    public static final String KEY_SERVICE_TXT_FILE_NAME = KEY_SERVICE_ZIP_FILE_NAME + ".txt";
    public static final String SERVER_SERVICE_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/" + KEY_SERVICE_ZIP_FILE_NAME + ".zip";

    /**
     * These zip paths are written out in full, so they do not follow KEY_SERVICE_ZIP_FILE_NAME.
     * The custom form zip is "custom_form.zip" even though its constant says VMR.
     */
    public static final String SERVER_FUEL_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/fill_up.zip";
    public static final String SERVER_REMINDER_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/reminder.zip";
    public static final String SERVER_GLOVE_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/glove.zip";
    public static final String SERVER_NOTES_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/notes.zip";
    public static final String SERVER_INSPECTION_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/inspection.zip";
    public static final String SERVER_VEHICLE_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/vehicle.zip";
    public static final String SERVER_VMR_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/custom_form.zip";
    public static final String SERVER_WORK_ORDER_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/workOrder.zip";
    public static final String SERVER_FLEET_DIRECTORY_WITH_ZIP = SERVER_SERVICE_DIRECTORY + "/fleet.zip";


    /**
     * Each name is the RecordType constant name in lower case plus the device id.
     * RecordType.CUSTOM_FORM with id "abc" gives "/server_zip_folder/custom_form_abc.txt", and
     * GLOVBOX gives "glovbox_abc.txt". Renaming a RecordType constant therefore renames its file.
     * Like the network paths, these are fixed at class load.
     */
    public static final String SERVER_VEHICLE_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.VEHICLE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_SERVICE_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.SERVICE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_REMINDER_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.REMINDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_FUEL_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.FUEL.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_GLOVE_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.GLOVBOX.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_NOTES_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.NOTES.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_INSPECTION_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.INSPECTION.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_VMR_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.CUSTOM_FORM.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_WORK_ORDER_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.WORK_ORDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
    public static final String SERVER_FLEET_DIRECTORY_WITH_TEXT = SERVER_SERVICE_DIRECTORY + "/" + RecordType.FLEET_DOCUMENTS.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";

    public static final String CUSTOM_FIELD_KEYS_TABLE = "custom_field_keys";

    public static final String CAMERA_MULTIPLE = "CAMERA_MULTIPLE";

    public static final String KEY_INSPECTION = "KEY_INSPECTION";
    public static final String KEY_INSPECTION_ID = "KEY_INSPECTION_ID";
    public static final String KEY_WORK_ORDER_ID = "KEY_WORK_ORDER_ID";
    public static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    public static final String KEY_CUSTOM_FORM = "KEY_CUSTOM_FORM";
    public static final String KEY_CUSTOM_FORM_COPY = "KEY_CUSTOM_FORM_COPY";
    public static final String KEY_WORK_ORDER_TO_SERVICE_DETAIL = "INVENTORY_LIST";
    public static final String KEY_INSPECTION_JSON_DATA = "KEY_INSPECTION_JSON_DATA";
    public static final String KEY_INSPECTION_FORM_NAME = "INSPECTION_FORM_NAME";
    public static final String KEY_INVENTORY = "KEY_INVENTORY";
    public static final String KEY_INSPECTION_TEMPLATE_ID = "KEY_INSPECTION_TEMPLATE_ID";
    public static final int SYNC_ATTEMPT_COUNT = 2;
    public static final int MAX_SYNCABLE_TASK_IN_ONE_TIME = 1000;

    /**
     * SYNC_RECORD_DATA_ZIP is a full file name with ".zip". The next value has no extension, so
     * any code that needs one must add it.
     */
    public static final String SYNC_RECORD_DATA_ZIP = "sync_record_data.zip";
    public static final String SYNC_RECORD_DATA_MULTIPLE_ZIP = "sync_multiple_record_data";

    /**
     * getExternalFilesDir(null) returns the app's external files folder as a File, turned into its
     * path text by concatenation. The HD and Sample folders sit inside it, as in "<that
     * path>/Dalvefen/HD". This runs at class load, so BaseApplication.applicationContext must
     * already be set.
     */
    public final static String ROOT_OF_IMAGE_FILE_PATH = BaseApplication.applicationContext.getExternalFilesDir(null) + File.separator +  "Dalvefen";
    public final static String ORIGINAL_IMAGE_FILE_PATH = ROOT_OF_IMAGE_FILE_PATH + File.separator +  "HD";
    public final static String SAMPLE_IMAGE_FILE_PATH = ROOT_OF_IMAGE_FILE_PATH + File.separator +  "Sample";
    /**
     * The default units are built at class load. The distance default uses the same codes as the
     * "Miles" entry in getDistanceUnits, and the fuel default those of "Gallons" in getFuelUnits,
     * but each takes its display name from string resources. These are separate Unit objects, so a
     * reference comparison with a list entry is false.
     */
    public static final Unit DEFAULT_DISTANCE_UNIT = new Unit(BaseApplication.applicationContext.getResources().getString(R.string.txt_miles), "M", "mi", "M", UnitType.DISTANCE);
    public static final Unit DEFAULT_FUEL_UNIT = new Unit(BaseApplication.applicationContext.getResources().getString(R.string.txt_gallon), "GL", "gl", "G", UnitType.FUEL);
    /**
     * The empty fourth argument matches every entry that getCurrencyUnits builds from the asset
     * file.
     */
    public static final Unit DEFAULT_CURRENCY_UNIT = new Unit("United States", "USD", "$", "", UnitType.CURRENCY);

    /**
     * These lowercase-named fields hold the keys "status_code", "message" and "title". title has
     * the same value as the title column constants above.
     */
    public static final String statusCode = "status_code";
    public static final String message = "message";
    public static final String title = "title";
    /**
     * INTERNAL_SERVER_ERROR is 5000, not 500, so it sits in the four-digit range of the codes
     * above while OK stays 200.
     */
    public static final int OK = 200;
    public static final int INTERNAL_SERVER_ERROR = 5000;

    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * The format has two %s slots, filled in order by sku and then package name, as in
     * String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, packageName). Swapping the
     * arguments puts each value in the other query parameter.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = PLAY_STORE_SUBSCRIPTION_URL + "?sku=%s&package=%s";
    /**
     * These caches stay null until their getter first runs, then hold the same list for the rest
     * of the process. Callers get the live list, so any change one caller makes is seen by the
     * others.
     */
    private static List<Unit> distanceUnits, fuelUnits, currencyUnits;
    private static List<FuelEconomyType> fuelEconomyUnitTypes;
    /**
     * Each map is declared as HashMap but created as LinkedHashMap, so iteration follows the order
     * entries are put in the static block. The garage map starts with FOLDER_NAME_ASC. These
     * declarations must stay above the static block: otherwise the block would see null maps and
     * throw while the class initializes.
     */
    private static final HashMap<SortingType, String> garageSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> serviceSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> fillUpSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> reminderSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> workingSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> gloveBoxSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> noteSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> inspectionSortingTypeMap = new LinkedHashMap<>();
    private static final HashMap<SortingType, String> inventorySortingTypeMap = new LinkedHashMap<>();

    /**
     * Each getter returns the shared map itself, not a copy. An entry added or removed by one
     * caller changes the options every other caller sees.
     */
    public static HashMap<SortingType, String> getGarageSortingMap() {
        return garageSortingTypeMap;
    }

    public static HashMap<SortingType, String> getServiceSortingMap() {
        return serviceSortingTypeMap;
    }

    public static HashMap<SortingType, String> getFillUpSortingMap() {
        return fillUpSortingTypeMap;
    }

    public static HashMap<SortingType, String> getReminderSortingMap() {
        return reminderSortingTypeMap;
    }

    public static HashMap<SortingType, String> getGloveBoxSortingMap() {
        return gloveBoxSortingTypeMap;
    }

    /**
     * Of all the maps, only this one has issue date, due date and status pairs.
     */
    public static HashMap<SortingType, String> getWorkingSortingTypeMap() {
        return workingSortingTypeMap;
    }

    public static HashMap<SortingType, String> getInspectionSortingMap() {
        return inspectionSortingTypeMap;
    }

    /**
     * Inventory keys spell descending as DSC (PART_NUMBER_DSC, QUANTITY_DSC and so on), unlike the
     * DESC used elsewhere, so callers must use these exact SortingType values.
     */
    public static HashMap<SortingType, String> getInventorySortingTypeMap() {
        return inventorySortingTypeMap;
    }

    public static HashMap<SortingType, String> getNoteSortingMap() {
        return noteSortingTypeMap;
    }

    static {
        // The garage map holds ten ascending/descending pairs, 20 entries in all, and iterates in
        // this put order.
        garageSortingTypeMap.put(SortingType.FOLDER_NAME_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_folder_asc));
        garageSortingTypeMap.put(SortingType.FOLDER_NAME_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_folder_des));
        garageSortingTypeMap.put(SortingType.VEHICLE_NAME_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_name_asc));
        garageSortingTypeMap.put(SortingType.VEHICLE_NAME_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_name_dsc));
        garageSortingTypeMap.put(SortingType.YEAR_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_year_asc));
        garageSortingTypeMap.put(SortingType.YEAR_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_year_dsc));
        garageSortingTypeMap.put(SortingType.MAKE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_make_asc));
        garageSortingTypeMap.put(SortingType.MAKE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_make_dsc));
        garageSortingTypeMap.put(SortingType.MODEL_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_model_asc));
        garageSortingTypeMap.put(SortingType.MODEL_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_model_dsc));
        garageSortingTypeMap.put(SortingType.TYPE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_type_asc));
        garageSortingTypeMap.put(SortingType.TYPE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_type_dsc));
        garageSortingTypeMap.put(SortingType.ODOMETER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_asc));
        garageSortingTypeMap.put(SortingType.ODOMETER_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_dsc));
        garageSortingTypeMap.put(SortingType.REMINDER_DUE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.reminder_due_asc));
        garageSortingTypeMap.put(SortingType.REMINDER_DUE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.reminder_due_dsc));
        garageSortingTypeMap.put(SortingType.WORK_ORDER_DUE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_work_order_asc));
        garageSortingTypeMap.put(SortingType.WORK_ORDER_DUE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_work_order_dsc));
        garageSortingTypeMap.put(SortingType.DATE_ADDED_ASC, BaseApplication.applicationContext.getResources().getString(R.string.date_added_asc));
        garageSortingTypeMap.put(SortingType.DATE_ADDED_DESC, BaseApplication.applicationContext.getResources().getString(R.string.date_added_dsc));

        // The service map holds five pairs with date first. Its odometer labels use the _service
        // string variants, so the same SortingType key maps to different text in each map.
        serviceSortingTypeMap.put(SortingType.DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_asc));
        serviceSortingTypeMap.put(SortingType.DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_dsc));
        serviceSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc));
        serviceSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_dsc));
        serviceSortingTypeMap.put(SortingType.ODOMETER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_asc_service));
        serviceSortingTypeMap.put(SortingType.ODOMETER_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_dsc_service));
        serviceSortingTypeMap.put(SortingType.COST_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_cost_asc));
        serviceSortingTypeMap.put(SortingType.COST_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_cost_dsc));
        serviceSortingTypeMap.put(SortingType.SHOP_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_shop_asc));
        serviceSortingTypeMap.put(SortingType.SHOP_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_shop_dsc));

        workingSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.str_sort_by_title_asc));
        workingSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.str_sort_by_title_dsc));
        workingSortingTypeMap.put(SortingType.ISSUE_DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.str_issue_date_asc));
        workingSortingTypeMap.put(SortingType.ISSUE_DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.str_issue_date_dsc));
        workingSortingTypeMap.put(SortingType.DUE_DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.str_due_date_asc));
        workingSortingTypeMap.put(SortingType.DUE_DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.str_due_date_dsc));
        workingSortingTypeMap.put(SortingType.STATUS_ASC, BaseApplication.applicationContext.getResources().getString(R.string.str_status_date_asc));
        workingSortingTypeMap.put(SortingType.STATUS_DESC, BaseApplication.applicationContext.getResources().getString(R.string.str_status_date_dsc));

        // The fill-up map lists title before date, the reverse of the service map, so iterating
        // the two gives different option orders.
        fillUpSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc_fillup));
        fillUpSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_dsc_fillup));
        fillUpSortingTypeMap.put(SortingType.DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_asc_fillup));
        fillUpSortingTypeMap.put(SortingType.DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_dsc_fillup));
        fillUpSortingTypeMap.put(SortingType.ODOMETER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_asc_fillup));
        fillUpSortingTypeMap.put(SortingType.ODOMETER_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_dsc_fillup));
        fillUpSortingTypeMap.put(SortingType.COST_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_cost_asc_fillup));
        fillUpSortingTypeMap.put(SortingType.COST_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_cost_dsc_fillup));

        // The reminder map holds six entries but only two full pairs. DUE_DATE and
        // REMINDER_PRIORITY have no counterpart for the opposite direction here.
        reminderSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc_reminder));
        reminderSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_dsc_reminder));
        reminderSortingTypeMap.put(SortingType.DUE_ODOMETER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_due_reminder_ASC));
        reminderSortingTypeMap.put(SortingType.DUE_ODOMETER_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_due_reminder_DSC));
        reminderSortingTypeMap.put(SortingType.DUE_DATE, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_due_reminder));
        reminderSortingTypeMap.put(SortingType.REMINDER_PRIORITY, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_asc_priority_level));

        gloveBoxSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_dsc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_asc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_dsc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.DATE_EXPIRE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_expire_asc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.DATE_EXPIRE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_expire_dsc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.NOTE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_note_asc_glove_box));
        gloveBoxSortingTypeMap.put(SortingType.NOTE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_note_dsc_glove_box));

        noteSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc_notes));
        noteSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_dsc_notes));
        noteSortingTypeMap.put(SortingType.DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_asc_notes));
        noteSortingTypeMap.put(SortingType.DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_dsc_notes));

        // The inspection issue pair uses ISSUE_ASC/ISSUE_DESC, which are distinct from the
        // ISSUE_DATE keys in the work order map.
        inspectionSortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_asc_ins));
        inspectionSortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_title_des_ins));
        inspectionSortingTypeMap.put(SortingType.DATE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_asc_ins));
        inspectionSortingTypeMap.put(SortingType.DATE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_date_dsc_ins));
        inspectionSortingTypeMap.put(SortingType.ODOMETER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_asc_ins));
        inspectionSortingTypeMap.put(SortingType.ODOMETER_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_odometer_dsc_ins));
        inspectionSortingTypeMap.put(SortingType.ISSUE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_issue_asc_ins));
        inspectionSortingTypeMap.put(SortingType.ISSUE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_issue_des_ins));

        // Here the TITLE keys carry part-name labels, so TITLE_ASC means part name in inventory
        // and title in the other maps.
        inventorySortingTypeMap.put(SortingType.TITLE_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_part_name_asc_ins));
        inventorySortingTypeMap.put(SortingType.TITLE_DESC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_part_name_des_ins));
        inventorySortingTypeMap.put(SortingType.PART_NUMBER_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_part_number_asc_ins));
        inventorySortingTypeMap.put(SortingType.PART_NUMBER_DSC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_part_number_dsc_ins));
        inventorySortingTypeMap.put(SortingType.QUANTITY_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_quantity_asc_ins));
        inventorySortingTypeMap.put(SortingType.QUANTITY_DSC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_quantity_dsc_ins));
        inventorySortingTypeMap.put(SortingType.BRAND_NAME_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_brand_name_asc_ins));
        inventorySortingTypeMap.put(SortingType.BRAND_NAME_DSC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_brand_name_des_ins));
        inventorySortingTypeMap.put(SortingType.CATEGORY_NAME_ASC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_category_name_asc_ins));
        inventorySortingTypeMap.put(SortingType.CATEGORY_NAME_DSC, BaseApplication.applicationContext.getResources().getString(R.string.sort_by_categroy_name_des_ins));
    }

    /**
     * The first call builds Kilometers, Miles and Hours in that order, and every later call
     * returns that same list. No lock guards the null check, so the first call should come from a
     * single thread. Hours is listed under UnitType.DISTANCE along with the two length units.
     */
    public static List<Unit> getDistanceUnits() {
        if (distanceUnits == null) {
            distanceUnits = new ArrayList<>();
            distanceUnits.add(new Unit("Kilometers", "Km", "km", "K", UnitType.DISTANCE));
            distanceUnits.add(new Unit("Miles", "M", "mi", "M", UnitType.DISTANCE));
            distanceUnits.add(new Unit("Hours", "Hr", "hr", "H", UnitType.DISTANCE));
        }
        return distanceUnits;
    }

    /**
     * Same lazy pattern: Gallons then Litres, cached after the first call.
     */
    public static List<Unit> getFuelUnits() {
        if (fuelUnits == null) {
            fuelUnits = new ArrayList<>();
            fuelUnits.add(new Unit("Gallons", "GL", "gl", "G", UnitType.FUEL));
            fuelUnits.add(new Unit("Litres", "L", "l", "L", UnitType.FUEL));
        }
        return fuelUnits;
    }

    /**
     * Four fuel economy types in a fixed order, built once and then reused.
     */
    public static List<FuelEconomyType> getFuelEconomyUnitTypes() {
        if (fuelEconomyUnitTypes == null) {
            fuelEconomyUnitTypes = new ArrayList<>();
            fuelEconomyUnitTypes.add(FuelEconomyType.DISTANCE_PER_VOLUME);
            fuelEconomyUnitTypes.add(FuelEconomyType.VOLUME_PER_DISTANCE);
            fuelEconomyUnitTypes.add(FuelEconomyType.VOLUME_PER_100DISTANCE);
            fuelEconomyUnitTypes.add(FuelEconomyType.UK_MPG);
        }
        return fuelEconomyUnitTypes;
    }

    /**
     * Parses the countries asset on the first call only; later calls return the cache and ignore
     * the context passed in. If a JSONException occurs partway, the countries read before it stay
     * in the list. Because the list is no longer null, it is never rebuilt.
     */
    public static List<Unit> getCurrencyUnits(Context context) {
        if (currencyUnits == null) {
            currencyUnits = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(loadJSONFromAsset(context));
                // Expects a top-level object with a "countries" array. Each element needs string
                // fields name, currencyCode and currencySymbol. A missing field throws
                // JSONException and ends the loop at that element.
                JSONArray countriesArray = jsonObject.getJSONArray("countries");
                for (int i = 0; i < countriesArray.length(); i++) {
                    jsonObject = countriesArray.getJSONObject(i);
                    String countryName = jsonObject.getString("name");
                    String currencyCode = jsonObject.getString("currencyCode");
                    String currencySymbol = jsonObject.getString("currencySymbol");
                    currencyUnits.add(new Unit(countryName, currencyCode, currencySymbol, "", UnitType.CURRENCY));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currencyUnits;
    }

    /**
     * Reads the whole "Countries.txt" asset into a byte array sized by is.available(), fills it
     * with one read call and decodes it as UTF-8. On IOException it prints the trace and returns
     * null instead of text.
     */
    private static String loadJSONFromAsset(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("Countries.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * COMPLETED_REMINDER, MARK_REMINDER and SNOOZE_REMINDER all hold "update_service", so the
     * three give the same event name and cannot be told apart by it.
     */
    public static class AnalyticsEvent {

        public static final String LOGIN = "login";
        public static final String ADD = "add";
        public static final String DELETE = "delete";
        public static final String UPDATE = "update";
        public static final String COMPLETED_REMINDER = "update_service";
        public static final String MARK_REMINDER = "update_service";
        public static final String SNOOZE_REMINDER = "update_service";

        /**
         * Protected, so only same-package code and subclasses can construct it; every field is
         * static anyway.
         */
        protected AnalyticsEvent() {
        }
    }

    public static class AnalyticsParam {

        public static final String RECORD_TYPE = "record_type";
        public static final String RECORD_ID = "record_id";
        public static final String VEHICLE_ID = "vehicle_id";
        public static final String USER_ID = "user_id";
        public static final String USER_EMAIL = "user_email";
        public static final String LOGIN_TYPE = "login_type";

        protected AnalyticsParam() {
        }
    }

}
