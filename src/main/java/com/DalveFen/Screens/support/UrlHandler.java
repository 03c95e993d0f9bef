/*
 * Builds the request URLs the app sends to its remote API. Most constants are action names that
 * are sent as the value of the `action` query parameter. `getUrl` joins SERVER, a response-type
 * path segment from `RequestMaker.ResponseType`, and an action. The image, download and folder
 * helpers add device id and token values, taken from `SessionManager` or passed in, and some of
 * them route values through `encodeString` first. SERVER is fixed when the class loads, so every
 * method here shares the same base address.
 */
package com.DalveFen.Screens.support;

import android.text.TextUtils;

import com.DalveFen.Screens.services.RequestMaker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlHandler {
    public final static String API_VERSION = "v4";
    /**
     * Read once, when the class is initialized. The `screens.server` system property overrides the
     * default, and setting it after that point has no effect. The default ends with API_VERSION
     * and a trailing slash, so the helpers below can append paths such as `getImage.php` or `json`
     * directly. An override must also end in a slash, or the path is glued onto the last segment.
     */
    public final static String SERVER = System.getProperty("screens.server", "https://vehicle-records.example/api/" + API_VERSION + "/");

    // Account Commands
    public final static String CMD_GET_USER_LOGIN = "userLogin";
    /**
     * Each value goes into the query string exactly as written, so it must match the server's
     * action name character for character. The Java constant can be renamed freely, but editing
     * the string changes the request itself.
     */
    public final static String CMD_SEND_LOGIN_CODE = "sendLoginCode";
    public final static String CMD_LOGIN_WITH_CODE = "loginWithCode";
    public final static String CMD_FORGOT_PASSWORD = "forgetPassword";
    public final static String CMD_CHANGE_PASSWORD = "changePassword";
    public final static String CMD_USER_LOGOUT = "userLogout";
    public final static String CMD_CHECK_PERMISSION = "checkPermission";

    // Sync Commands
    public final static String CMD_PREPARE_SYNC = "prepareForSync";
    public final static String CMD_SYNC_DATABASE = "syncDataBase";
    public final static String CMD_SEARCH_PREDICTIVE_TEXT = "searchPredictiveText";
    public final static String INIT_DATABASE_BY_ZIP = "initializeDatabaseByZipFile";
    public final static String CMD_SYNC_ZIP = "syncRecordByZipFile";

    public static final String CMD_GET_APP_SETTINGS = "getAppSettings";

    //Garage
    public static final String CMD_INIT_GARAGE = "initGarage";

    //Inventory
    public static final String CMD_GET_INVENTORIES = "getAllInventories";
    public static final String CMD_GET_INVENTORIES_PARTS = "getInventoryPartsInfo";

    // Vehicle Commands
    public static final String CMD_ADD_VEHICLE = "addVehicle";
    public static final String CMD_UPDATE_VEHICLE = "updateVehicle";
    public static final String CMD_DELETE_VEHICLE = "deleteVehicle";

    /**
     * These values are not passed through `encodeString` when used in `getUrl`. They must
     * therefore stay free of characters that need escaping, such as spaces, `&` or `#`.
     */
    public final static String CMD_ACCEPT_TERMS_AND_CONDITIONS = "acceptTermsAndConditionsAccepted";
    public static final String CMD_ALERT_ACTION = "alertActionTermsAndPolicy";
    public final static String CMD_DELETE_ACCOUNT = "userDeleteAccount";
    public static final String CMD_TRANSFER_VEHICLE = "transferVehicle";
    public static final String CMD_ACCEPT_SIGNUP_TERMS_AND_CONDITIONS = "acceptSignUpTermsAndCondition";

    public final static String CMD_GET_FUEL_ECONOMY = "getFuelEconomy";
    public final static String CMD_UPDATE_YEARLY_MILEAGE = "updateYearlyMileage";
    public final static String CMD_UPDATE_ODOMETER = "updateVehicleOdometer";
    public final static String CMD_UPGRADE_PLAN = "upgradePlan";

    // Commands for getting log report of a particular vehicle
    public final static String CMD_SPEND_ANALYSIS_REPORT = "spendAnalysisReport";
    public final static String CMD_SERVICE_HISTORY_REPORT = "serviceHistoryReport";
    public static final String CMD_INSPECTION_REPORT = "inspectionReport";
    public static final String CMD_WORK_REPORT = "WorkOrderReport";

    public final static String CMD_ALL_CATEGORY = "getAllCategoryList";
    public final static String CMD_GET_ALL_UNIT_TEST = "getAllUnitList";
    public final static String CMD_GET_ALL_DOCUMENT = "getAllDocument";

    //Document
    public final static String CMD_ADD_GLOVE = "addDocument";
    public final static String CMD_UPDATE_GLOVE = "updateDocument";
    public final static String CMD_DELETE_GLOVE = "daleteDocument";

    public static final String CMD_UPDATE_VEHICLE_UNITS = "updateVehicleUnit";
    public static final String CMD_ADD_NOTE = "addNotes";
    public static final String CMD_UPDATE_FOLDER_VEHICLE = "updateFolderVehicleIds";
    public static final String CMD_EXPORT_TO_EXCEL = "exportToExcel";
    public static final String CMD_EXPORT_TO_ZIP = "exportToZip";
    public static final String CMD_ADD_INVENTORY = "addInventory";

    //Reminder
    public static final String CMD_GET_REMINDER_DASHBOARD = "getReminderDashboard";
    public static final String CMD_ADD_REMINDER = "addReminder";
    public static final String CMD_GET_ALL_REMINDER = "getAllReminder";
    public static final String CMD_DELETE_REMINDER = "deleteReminder";
    public static final String CMD_UPDATE_REMINDER = "updateReminder";
    public static final String CMD_MARK_REMINDER_COMPLETED = "completReminder";
    public static final String CMD_SNOOZE_REMINDER = "snoozeReminder";
    public static final String CMD_UN_SNOOZE_REMINDER = "unSnoozeReminder";
    public static final String CMD_MANAGE_NOTIFICATION = "manageNotification";
    public static final String CMD_SEND_DUE_REMINDER_NOTIFICATION = "sendDueReminderNotification";

    //CUSTOM FORMS
    public static final String CMD_GET_CUSTOMFORM = "getAllCustomForms";
    public static final String CMD_ADD_CUSTOMFORM = "addCustomForms";
    public static final String CMD_DELETE_CUSTOMFORM = "deleteCustomForms";
    public static final String CMD_UPDATE_CUSTOMFORM = "updateCustomForms";
    public static final String CMD_CUSTOMFORM_VARIABLES = "customFormVariables";
    public static final String CMD_VEHICLE_CUSTOMFORM = "vehicleCustomForms";

    //INSPECTION MODULE
    public static final String CMD_INSPECTION_ISSUE_RESOLVE = "inspectionIssuesResolved";
    public static final String CMD_UPDATE_INSPECTIONS = "updateInspection";
    public static final String CMD_ADD_INSPECTIONS = "addInspection";
    public static final String CMD_UN_ARCHIVE_INSPECTION = "unArchiveInspection";
    public static final String CMD_DELETE_INSPECTIONS = "deleteInspection";
    public static final String CMD_GET_INSPECTIONS = "getAllInspection";
    public static final String CMD_GET_INSPECTION_DASHBOARD = "getInspectionDashboard";
    public static final String CMD_HIDE_UNHIDE = "hideUnhideDashboardInspection";
    public static final String CMD_GET_CUSTOM_FIELDS = "getDefaultCustomFieldInfo";
    public static final String CMD_GET_ALL_GENERAL_LIST = "getAllFleetDocuments";
    public static final String CMD_UPDATE_FLEET_DOC = "updateFleetDocuments";
    public static final String CMD_DELETE_FLEET_DOC = "deleteFleetDocuments";
    public static final String CMD_ADD_FLEET_DOC = "addFleetDocuments";

    //Fault codes dashboard
    public static final String CMD_GET_FAULT_DASHBOARD = "getFaultCodes";
    public static final String CMD_HIDE_UNHIDE_FAULT_CODES = "hideUnhideDashboardFaultCodes";

    //Inventory
    public final static String CMD_UPDATE_INVENTORY = "updateInventory";
    public final static String CMD_DELETE_INVENTORY = "deleteInventory";
    public static final String CMD_CHANGE_EMAIL = "changeEmail";
    public static final String CMD_UPDATE_NAME = "changeName";
    public static final String CMD_ADD_CUSTOM_FIELD_INFO = "addDefaultCustomFieldInfo";
    public static final String CMD_DELETE_CUSTOM_FIELD_INFO = "deleteDefaultCustomFieldInfo";

    //Service Log Commands
    public static final String CMD_GET_ALL_SERVICES = "getAllServices";
    public static final String CMD_ADD_SERVICES = "addServices";
    public static final String CMD_UPDATE_SERVICE = "updateServices";
    public static final String CMD_DELETE_SERVICES = "deleteServices";
    public static final String CMD_UPDATE_NOTE = "updateNotes";
    public static final String CMD_GET_ALL_NOTE = "getAllNotes";
    public static final String CMD_DELETE_NOTE = "deleteNotes";

    public static final String CMD_GET_ALL_WORK_ORDER_LIST = "getAllWorkOrderList";
    public static final String CMD_COMPLETE_WORK_ORDER = "completeWorkOrder";
    public final static String CMD_UPDATE_WORK_ORDER = "updateWorkOrder";
    public final static String CMD_START_STOP_WORK_ORDER_WATCH = "startStopWorkOrderTime";
    public static final String CMD_REMOVE_LAP_TIME = "removeLapTime";
    public static final String CMD_ADD_WORK_ORDER = "addWorkOrder";
    public static final String CMD_GET_WORK_ORDER_DASHBOARD = "getWorkOrderDashboard";
    public static final String CMD_DELETE_WORK_ORDER = "deleteWorkOrder";
    public static final String CMD_GET_ASSIGN_TO = "getAssignedTo";
    public static final String CMD_CREATE_WORK_ORDER_STOP_WATCH = "createWorkOrderStopWatchLap";

    //Fuel card and Fill Up
    public static final String CMD_GET_FILL_UPS = "getAllFillUps";
    public static final String CMD_ADD_FILL_UPS = "addFillUps";
    public static final String CMD_UPDATE_FILL_UPS = "updateFillUps";
    public static final String CMD_DELETE_FILL_UPS = "deleteFillUps";

    public static final String CMD_GET_INSPECTION_TEMPLATE_LIST = "getInspectionTemplateList";

    public static final String CMD_GET_FLEET_ANALYSIS_DATA = "getFleetAnalysisData";

    public static final String CMD_ACCEPT_STATUS = "accept_status";


    /**
     * Shorthand for `getUrl(cmd, RequestMaker.ResponseType.JSON)`. The result has the form SERVER
     * + type segment + `?action=` + cmd. For `getUrl(CMD_USER_LOGOUT)` it ends in
     * `?action=userLogout`. `cmd` is appended unencoded, and a null `cmd` becomes the text `null`
     * through string concatenation.
     */
    public static String getUrl(String cmd) {
        return SERVER + RequestMaker.ResponseType.JSON.getValue() + "?" + "action=" + cmd;
    }

    /**
     * `type` must not be null, because `getValue()` is called on it. The type only changes the
     * path segment between SERVER and the query string.
     */
    public static String getUrl(String cmd, RequestMaker.ResponseType type) {
        return SERVER + type.getValue() + "?" + "action=" + cmd;
    }

    /**
     * Reads the device id and token from the `SessionManager` singleton on every call, so the URL
     * reflects the session at the time it is built. These two values are appended as returned,
     * without `encodeString`. For example, imageId 42 at 100 by 80 gives
     * `getImage.php?image_id=42&width=100&height=80&device_id=`… followed by `&token=`….
     */
    public static String getImageUrl(long imageId, int width, int height) {
        SessionManager manager = SessionManager.getInstance();
        return SERVER + "getImage.php?image_id=" + imageId + "&width=" + width + "&height=" + height
                + "&device_id=" + manager.getDeviceId() + "&token=" + manager.getOAuthToken(true);
    }

    /**
     * Same layout as `getImageUrl`, but it targets `getMultipleImage.php` and takes the ids as one
     * preformatted string. That string is appended unencoded, so the caller is responsible for its
     * format and escaping.
     */
    public static String syncImageUrl(String ids, int width, int height) {
        SessionManager session = SessionManager.getInstance();
        return SERVER + "getMultipleImage.php?image_id=" + ids + "&width=" + width + "&height=" + height
                + "&device_id=" + session.getDeviceId() + "&token=" + session.getOAuthToken(true);
    }

    /**
     * The device id and token go through `encodeString`. A null or empty value therefore yields an
     * empty parameter such as `&token=` rather than the text `null`. The long vehicle id is
     * appended in decimal.
     */
    public static String getSpendAnalysisReportUrl(long id, String deviceId, String oAuthToken) {
        return SERVER + "download_data.php?action="+CMD_SPEND_ANALYSIS_REPORT + "&vehicle_id=" + id + "&device_id=" + encodeString(deviceId) + "&token=" + encodeString(oAuthToken);
    }

    /**
     * Unlike the device id and token, `inspectionId` is appended raw. A null id becomes the
     * literal text `null` in the query string.
     */
    public static String getInspectionPdf(long id, String deviceId, String oAuthToken, String inspectionId) {
        return SERVER + "download_data.php?action="+CMD_INSPECTION_REPORT+"&vehicle_id=" + id + "&device_id=" + encodeString(deviceId) + "&token=" + encodeString(oAuthToken) + "&inspection_id=" + inspectionId;
    }

    /**
     * Same shape as `getInspectionPdf`, with the work-order report action and a `work_order_id`
     * parameter. `workOrderId` is appended unencoded.
     */
    public static String getWorkOrderPdf(long id, String deviceId, String oAuthToken, String workOrderId) {
        return SERVER + "download_data.php?action="+CMD_WORK_REPORT+"&vehicle_id=" + id + "&device_id=" + encodeString(deviceId) + "&token=" + encodeString(oAuthToken) + "&work_order_id=" + workOrderId;
    }

    /**
     * Differs from `getSpendAnalysisReportUrl` only in the action value. The encoding rules for
     * the device id and token are the same.
     */
    public static String getServiceHistoryReportUrl(long id, String deviceId, String oAuthToken) {
        return SERVER + "download_data.php?action=" +CMD_SERVICE_HISTORY_REPORT+"&vehicle_id=" + id + "&device_id=" + encodeString(deviceId) + "&token=" + encodeString(oAuthToken);
    }

    public static String getExportExcelDataUrl(String actionName, long id, String device_id, String oAuthToken, String vehicleName, String exportType, String emails) {
        return SERVER + "download_data.php?action=" +actionName+"&vehicle_id=" + id + "&device_id=" + encodeString(device_id) + "&token=" + encodeString(oAuthToken) +
                "&vehicle_type=" + encodeString(vehicleName) + "&export_type=" + encodeString(exportType) + "&email_to=" + encodeString(emails);
    }

    /**
     * Uses a literal `json` path segment instead of a `ResponseType` value, and adds no device id
     * or token. `vehicleId` and `sectionId` are appended raw.
     */
    public static String getAllCustomForm(String vehicleId, String sectionId) {
        return SERVER + "json?action=" + CMD_GET_CUSTOMFORM + "&vehicle_id=" + vehicleId + "&section_id=" + sectionId;
    }

    /**
     * The action comes from the caller. The `vehicleId` argument is sent under the plural key
     * `vehicles_ids`, and it and `folderId` are appended unencoded. Only the device id and token
     * are encoded. Note that the parameter order here puts the token before the device id.
     */
    public static String updateFolderVehicle(String cmd,String folderId, String vehicleId, String oAuthToken, String deviceId) {
        return SERVER + "json?action=" + cmd + "&folder_id="+folderId+"&vehicles_ids=" + vehicleId + "&device_id=" + encodeString(deviceId) + "&token=" + encodeString(oAuthToken);
    }

    /**
     * Applies `application/x-www-form-urlencoded` escaping in UTF-8. For example, `a b&c` becomes
     * `a+b%26c`. A null or empty input returns an empty string without calling the encoder, so
     * callers never receive null.
     */
    public static String encodeString(String val) {
        String encodedVal = "";

        // `TextUtils.isEmpty` treats both null and a zero-length string as empty. A string of
        // spaces is not empty, so it is encoded, as `+` characters.
        if (!TextUtils.isEmpty(val)) {
            try {
                // `UnsupportedEncodingException` is a checked exception, so the call needs the
                // catch. UTF-8 support is required on every Java platform. If the exception were
                // ever thrown, the stack trace is printed and the method still returns the empty
                // string.
                encodedVal = URLEncoder.encode(val, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return encodedVal;
    }
}
