package com.DalveFen.Screens.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.AlertType;
import com.DalveFen.Screens.enums.SortingType;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the session of the signed-in user (token, user, plan, permissions, settings and the
 * state shared between the screens) in the shared preferences of the application.
 */
public class SessionManager {

    private static final String PREFERENCES_NAME = "DalveFenSession";

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_OAUTH_TOKEN = "oauth_token";
    private static final String KEY_DEFAULT_LANGUAGE = "default_language";
    private static final String KEY_USER_LNG = "user_lng";
    private static final String KEY_VEHICLE_ID = "vehicle_id";
    private static final String KEY_RADIO_SELECTED = "radio_selected";
    private static final String KEY_SHOW_FAULT_CODE = "is_fault_code_tab_show";
    private static final String KEY_ALERT_TYPE = "alert_type";

    /** Keys of the sorting types; they are also the names the server uses in the user properties. */
    private static final String KEY_FOLDER_SORTING_TYPE = "folder_sorting_type";
    private static final String KEY_VEHICLE_SORTING_TYPE = "vehicle_sorting_type";
    private static final String KEY_SERVICE_SORTING_TYPE = "service_sorting_type";
    private static final String KEY_FUEL_SORTING_TYPE = "fuel_sorting_type";
    private static final String KEY_REMINDER_SORTING_TYPE = "reminder_sorting_type";
    private static final String KEY_GLOVE_BOX_SORTING_TYPE = "glovebox_sorting_type";
    private static final String KEY_NOTES_SORTING_TYPE = "notes_sorting_type";
    private static final String KEY_WORK_ORDER_SORTING_TYPE = "work_order_sorting_type";
    private static final String KEY_SCHEDULE_SORTING_TYPE = "schedule_sorting_type";
    private static final String KEY_INSPECTION_SORTING_TYPE = "inspection_sorting_type";
    private static final String KEY_FLEET_SORTING_TYPE = "fleet_document_sorting_type";
    private static final String KEY_INVENTORY_SORTING_TYPE = "inventory_sorting_type";
    private static final String[] USER_PROPERTY_SORTING_KEYS = {KEY_FOLDER_SORTING_TYPE, KEY_VEHICLE_SORTING_TYPE,
            KEY_SERVICE_SORTING_TYPE, KEY_FUEL_SORTING_TYPE, KEY_REMINDER_SORTING_TYPE, KEY_GLOVE_BOX_SORTING_TYPE,
            KEY_NOTES_SORTING_TYPE, KEY_WORK_ORDER_SORTING_TYPE, KEY_SCHEDULE_SORTING_TYPE, KEY_INSPECTION_SORTING_TYPE,
            KEY_FLEET_SORTING_TYPE};

    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_IS_DRIVER = "is_driver";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_CURRENT_PLAN_ID = "current_plan_id";
    private static final String KEY_CURRENT_PLAN_NAME = "current_plan_name";
    private static final String KEY_CURRENT_PURCHASE_ID = "current_purchase_id";
    private static final String KEY_ALLOWED_VEHICLE_COUNT = "allowed_vehicle_count";
    private static final String KEY_ALLOWED_RECORD_COUNT = "allowed_record_count";
    private static final String KEY_ALLOWED_IMAGE_COUNT = "allowed_image_count";
    private static final String KEY_IS_OFFLINE_ALLOWED = "is_offline_allowed";
    private static final String KEY_IS_INVENTORY_ALLOWED = "is_inventory_allowed";
    private static final String KEY_WEB_PORTAL_LINK = "web_portal_link";
    private static final String KEY_SUPPORT_EMAIL_ID = "support_email_id";
    private static final String KEY_FEEDBACK_EMAIL_ID = "feedback_email_id";
    private static final String KEY_IS_EMAIL_NOTIFICATION_ALLOWED = "is_email_notification_allowed";
    private static final String KEY_IS_PUSH_NOTIFICATION_ALLOWED = "is_push_notification_allowed";
    private static final String KEY_USER_PROPERTIES_UPDATED_TIME = "user_properties_updated_time";
    private static final String KEY_SYNC_INTERVAL_TIME = "sync_interval_time";
    private static final String KEY_INSPECTION_GALLERY_PERMISSION = "inspection_gallery_permission";
    private static final String KEY_ASSIGN_FOLDER_ID = "assigned_folder_ids";
    private static final String KEY_ASSIGN_FOLDER_MESSAGE = "assigned_folder_alert_msg";
    private static final String KEY_ADD_INSPECTION_PERMISSION = "add_inspection_permission";
    private static final String KEY_EDIT_INSPECTION_PERMISSION = "edit_inspection_permission";
    private static final String KEY_DELETE_INSPECTION_PERMISSION = "delete_inspection_permission";
    private static final String KEY_INSPECTION_ALLOWED = "inspection_allowed";
    private static final String KEY_WORK_ORDER_MANAGEMENT = "work_order_management";
    private static final String KEY_SECTION_PERMISSION_DATA = "section_permission_data";
    private static final String KEY_DRIVER_POP_MESSAGE = "driver_pop_message";
    private static final String KEY_VEHICLE_NAME = "vehicle_name";
    private static final String KEY_SECTION_ID = "section_id";
    private static final String KEY_REMINDER_BADGE = "reminder_badge";
    private static final String KEY_WORK_ORDER_BADGE = "work_order_badge";
    private static final String KEY_SYNC_ENABLE = "sync_enable";
    private static final String KEY_FOLDER_CUSTOM_FIELD_OBJECT = "folder_custom_field_object";
    private static final String KEY_IS_FIRST_TIME_LOAD = "is_first_time_load";
    private static final String KEY_ALL_DATA_DOWNLOADED = "all_data_downloaded";
    private static final String KEY_USER_IS_TAPPING = "user_is_tapping";
    private static final String KEY_DOWNLOAD_ALERT_SHOW = "download_alert_show";
    private static final String KEY_IS_SHOW_DASHBOARD = "is_show_dashboard";
    private static final String KEY_IS_APP_SETTING_DASHBOARD = "is_app_setting_dashboard";
    private static final String KEY_IS_APP_IN_BACKGROUND = "is_app_in_background";
    private static final String KEY_IS_DISTANCE_UNIT_CHANGES = "is_distance_unit_changes";
    private static final String KEY_IS_VEHICLE_UNIT_CHANGE = "is_vehicle_unit_change";
    private static final String KEY_CAPTURED_IMAGE_URI = "captured_image_uri";
    private static final String KEY_DEFAULT_ASSIGNED_TO = "default_assigned_to";
    private static final String KEY_CUSTOM_KEY_NAME = "custom_key_name";
    private static final String KEY_CUSTOM_SELECTION = "custom_selection";
    private static final String KEY_CUSTOM_SORT_BY = "custom_sort_by";
    private static final String KEY_CUSTOM_SORT_TYPE = "custom_sort_type";
    private static final String KEY_VEHICLE_TYPE = "vehicle_type";
    private static final String KEY_CURRENCY_TEXT = "currency_text";
    private static final String KEY_VEHICLE_CUSTOM_STATUS_DATA = "vehicle_custom_status_data";
    private static final String KEY_IS_ALERT_TO_BE_OPEN = "is_alert_to_be_open";
    private static final String KEY_ALERT_JSON = "alert_json";
    private static final String KEY_ALERT_ID = "alert_id";
    private static final String KEY_DOWNLOAD_NOW = "download_now";
    private static final String KEY_DOWNLOAD_IN_BACKGROUND = "download_in_background";
    private static final String KEY_GARAGE_ALERT_MSZ = "garage_alert_msz";
    private static final String KEY_SYNC_ZIP_LIMIT = "sync_zip_limit";
    private static final String KEY_SYNC_IMAGE_LIMIT = "sync_image_limit";
    private static final String KEY_NUMBER_OF_THREAD = "number_of_thread";
    private static final String KEY_FOOTER_HEADING_TWO = "footer_heading_two";
    private static final String KEY_FOOTER_HEADING_THREE = "footer_heading_three";
    private static final String KEY_HELP_CONTACT_NUMBER = "help_contact_number";
    private static final String KEY_HELP_CONTACT_EMAIL = "help_contact_email";
    private static final String KEY_LEGAL_AND_PRIVACY = "legal_and_privacy";
    private static final String KEY_PRIVACY_AND_POLICY = "privacy_and_policy";
    private static final String KEY_FILTER_FOLDER = "filter_folder";
    private static final String KEY_FILTER_VEHICLE = "filter_vehicle";
    private static final String KEY_FILTER_DATE = "filter_date";
    private static final String KEY_FROM_DATE = "from_date";
    private static final String KEY_TO_DATE = "to_date";
    private static final String KEY_FLEET_ANALYSIS_RESPONSE = "fleet_analysis_response";
    private static final String KEY_FAULT_CODE_POP_DATA = "fault_code_pop_data";
    private static final String KEY_TOUCH_ID_DETAILS = "touch_id_details";

    private static SessionManager instance;

    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the single instance, bound to the application context
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(BaseApplication.applicationContext);
        }
        return instance;
    }

    /**
     * Ends the session of the user: clears everything stored except the id and the push token of this device
     * and the fingerprint sign-in details.
     */
    public void logout() {
        String deviceId = getDeviceId();
        String deviceToken = preferences.getString(KEY_DEVICE_TOKEN, "");
        String touchIdDetails = getTouchIdDetails();
        preferences.edit().clear().putString(KEY_DEVICE_ID, deviceId).putString(KEY_DEVICE_TOKEN, deviceToken)
                .putString(KEY_TOUCH_ID_DETAILS, touchIdDetails).apply();
    }

    /**
     * @return the id of this installation, created on first use and kept across logins
     */
    public String getDeviceId() {
        String deviceId = preferences.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** Device id the server gave this installation at sign-in. */
    public void setDeviceId(String value) {
        preferences.edit().putString(KEY_DEVICE_ID, value).apply();
    }

    /** Id of the signed-in user. */
    public long getUserId() {
        return preferences.getLong(KEY_USER_ID, 0L);
    }

    public void setUserId(long value) {
        preferences.edit().putLong(KEY_USER_ID, value).apply();
    }

    /**
     * @param urlEncoded true to get the token encoded for a URL query string
     * @return the OAuth token of the session ("" when signed out)
     */
    public String getOAuthToken(boolean urlEncoded) {
        String token = preferences.getString(KEY_OAUTH_TOKEN, "");
        return urlEncoded ? UrlHandler.encodeString(token) : token;
    }

    public void setOAuthToken(String value) {
        preferences.edit().putString(KEY_OAUTH_TOKEN, value).apply();
    }

    /**
     * @return true while the session holds a token
     */
    public boolean isOAuthTokenValid() {
        return !TextUtils.isEmpty(preferences.getString(KEY_OAUTH_TOKEN, ""));
    }

    /** Language sent with the requests (the device language until the server sets one). */
    public String getDefaultLanguage() {
        return preferences.getString(KEY_DEFAULT_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /** Language of the user (the device language until the server sets one). */
    public String getUserLng() {
        return preferences.getString(KEY_USER_LNG, Locale.getDefault().getLanguage());
    }

    /** Id of the selected vehicle. */
    public long getVehicleId() {
        return preferences.getLong(KEY_VEHICLE_ID, 0L);
    }

    public void setVehicleId(long vehicleId) {
        preferences.edit().putLong(KEY_VEHICLE_ID, vehicleId).apply();
    }

    public void setVehicleId(int vehicleId) {
        setVehicleId((long) vehicleId);
    }

    /** Dashboard filter: "FOLDER", "VEHICLE" or "" for all. */
    public String isRadioSelected() {
        return getRadioSelected();
    }

    public String getRadioSelected() {
        return preferences.getString(KEY_RADIO_SELECTED, "");
    }

    public void setRadioSelected(String radioSelected) {
        preferences.edit().putString(KEY_RADIO_SELECTED, radioSelected).apply();
    }

    /** Whether the dashboard shows the fault code tab. */
    public boolean getShowFaultCode() {
        return preferences.getBoolean(KEY_SHOW_FAULT_CODE, false);
    }

    /**
     * Stores whether the dashboard shows the fault code tab.
     */
    public void isShowFaultCode(boolean showFaultCode) {
        preferences.edit().putBoolean(KEY_SHOW_FAULT_CODE, showFaultCode).apply();
    }

    /** Type of the server alert. */
    public AlertType getAlertType() {
        return AlertType.valueOf(preferences.getString(KEY_ALERT_TYPE, AlertType.NONE.name()));
    }

    /**
     * @return the user properties changed on this device, sent with every sync
     */
    public Map<String, Object> getUserProperties() {
        Map<String, Object> userProperties = new LinkedHashMap<>();
        for (String key : USER_PROPERTY_SORTING_KEYS) {
            userProperties.put(key, getSortingType(key).name());
        }
        userProperties.put(KEY_USER_PROPERTIES_UPDATED_TIME,
                DateUtility.formatDate(DateUtility.SERVER_FORMAT_WITH_ZONE, new Date(getUserPropertiesUpdatedTime())));
        return userProperties;
    }

    private SortingType getSortingType(String key) {
        return SortingType.valueOf(preferences.getString(key, SortingType.NONE.name()));
    }

    private void setSortingType(String key, SortingType sortingType) {
        preferences.edit().putString(key, sortingType.name()).apply();
    }

    /** Sorting types of the lists ({@link SortingType#NONE} until set); the notes list is read as "Notes" and set as "Note". */
    public SortingType getFolderSortingType() {
        return getSortingType(KEY_FOLDER_SORTING_TYPE);
    }

    public void setFolderSortingType(SortingType sortingType) {
        setSortingType(KEY_FOLDER_SORTING_TYPE, sortingType);
    }

    public SortingType getVehicleSortingType() {
        return getSortingType(KEY_VEHICLE_SORTING_TYPE);
    }

    public void setVehicleSortingType(SortingType sortingType) {
        setSortingType(KEY_VEHICLE_SORTING_TYPE, sortingType);
    }

    public SortingType getServiceSortingType() {
        return getSortingType(KEY_SERVICE_SORTING_TYPE);
    }

    public void setServiceSortingType(SortingType sortingType) {
        setSortingType(KEY_SERVICE_SORTING_TYPE, sortingType);
    }

    public SortingType getFuelSortingType() {
        return getSortingType(KEY_FUEL_SORTING_TYPE);
    }

    public void setFuelSortingType(SortingType sortingType) {
        setSortingType(KEY_FUEL_SORTING_TYPE, sortingType);
    }

    public SortingType getReminderSortingType() {
        return getSortingType(KEY_REMINDER_SORTING_TYPE);
    }

    public void setReminderSortingType(SortingType sortingType) {
        setSortingType(KEY_REMINDER_SORTING_TYPE, sortingType);
    }

    public SortingType getGloveBoxSortingType() {
        return getSortingType(KEY_GLOVE_BOX_SORTING_TYPE);
    }

    public void setGloveBoxSortingType(SortingType sortingType) {
        setSortingType(KEY_GLOVE_BOX_SORTING_TYPE, sortingType);
    }

    public SortingType getNotesSortingType() {
        return getSortingType(KEY_NOTES_SORTING_TYPE);
    }

    public void setNoteSortingType(SortingType sortingType) {
        setSortingType(KEY_NOTES_SORTING_TYPE, sortingType);
    }

    public SortingType getWorkOrderSortingType() {
        return getSortingType(KEY_WORK_ORDER_SORTING_TYPE);
    }

    public void setWorkOrderSortingType(SortingType sortingType) {
        setSortingType(KEY_WORK_ORDER_SORTING_TYPE, sortingType);
    }

    public SortingType getScheduleSortingType() {
        return getSortingType(KEY_SCHEDULE_SORTING_TYPE);
    }

    public void setScheduleSortingType(SortingType sortingType) {
        setSortingType(KEY_SCHEDULE_SORTING_TYPE, sortingType);
    }

    public SortingType getInspectionSortingType() {
        return getSortingType(KEY_INSPECTION_SORTING_TYPE);
    }

    public void setInspectionSortingType(SortingType sortingType) {
        setSortingType(KEY_INSPECTION_SORTING_TYPE, sortingType);
    }

    public SortingType getFleetSortingType() {
        return getSortingType(KEY_FLEET_SORTING_TYPE);
    }

    public void setFleetSortingType(SortingType sortingType) {
        setSortingType(KEY_FLEET_SORTING_TYPE, sortingType);
    }

    public SortingType getInventorySortingType() {
        return getSortingType(KEY_INVENTORY_SORTING_TYPE);
    }

    public void setInventorySortingType(SortingType sortingType) {
        setSortingType(KEY_INVENTORY_SORTING_TYPE, sortingType);
    }

    /** E-mail address of the signed-in user. */
    public String getUserEmail() {
        return preferences.getString(KEY_USER_EMAIL, "");
    }

    public void setUserEmail(String value) {
        preferences.edit().putString(KEY_USER_EMAIL, value).apply();
    }

    /** Display name of the signed-in user. */
    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String value) {
        preferences.edit().putString(KEY_USER_NAME, value).apply();
    }

    /** User type sent by the server (see {@link com.DalveFen.Screens.enums.UserType}). */
    public void setUserType(String value) {
        preferences.edit().putString(KEY_USER_TYPE, value).apply();
    }

    /** Whether the signed-in user is a driver. */
    public boolean isDriver() {
        return preferences.getBoolean(KEY_IS_DRIVER, false);
    }

    public void setIsDriver(boolean value) {
        preferences.edit().putBoolean(KEY_IS_DRIVER, value).apply();
    }

    /** Push-notification registration token of this device. */
    public void setDeviceToken(String value) {
        preferences.edit().putString(KEY_DEVICE_TOKEN, value).apply();
    }

    /** Id of the current purchase plan. */
    public void setCurrentPlanId(long value) {
        preferences.edit().putLong(KEY_CURRENT_PLAN_ID, value).apply();
    }

    /** Name of the current purchase plan. */
    public void setCurrentPlanName(String value) {
        preferences.edit().putString(KEY_CURRENT_PLAN_NAME, value).apply();
    }

    /** Id of the current purchase. */
    public void setCurrentPurchaseId(long value) {
        preferences.edit().putLong(KEY_CURRENT_PURCHASE_ID, value).apply();
    }

    /** Number of vehicles the plan allows (none until the plan is known). */
    public int getAllowedVehicleCount() {
        return preferences.getInt(KEY_ALLOWED_VEHICLE_COUNT, 0);
    }

    public void setAllowedVehicleCount(int value) {
        preferences.edit().putInt(KEY_ALLOWED_VEHICLE_COUNT, value).apply();
    }

    /** Number of records the plan allows (none until the plan is known). */
    public int getAllowedRecordCount() {
        return preferences.getInt(KEY_ALLOWED_RECORD_COUNT, 0);
    }

    public void setAllowedRecordCount(int value) {
        preferences.edit().putInt(KEY_ALLOWED_RECORD_COUNT, value).apply();
    }

    /** Number of images the plan allows. */
    public void setAllowedImageCount(int value) {
        preferences.edit().putInt(KEY_ALLOWED_IMAGE_COUNT, value).apply();
    }

    /** Whether the plan allows working offline. */
    public boolean isOfflineAllowed() {
        return preferences.getBoolean(KEY_IS_OFFLINE_ALLOWED, false);
    }

    public void setIsOfflineAllowed(boolean value) {
        preferences.edit().putBoolean(KEY_IS_OFFLINE_ALLOWED, value).apply();
    }

    /** Whether the plan includes the inventory. */
    public boolean isInventoryAllowed() {
        return preferences.getBoolean(KEY_IS_INVENTORY_ALLOWED, false);
    }

    public void setIsInventoryAllowed(boolean value) {
        preferences.edit().putBoolean(KEY_IS_INVENTORY_ALLOWED, value).apply();
    }

    /** Link of the web portal. */
    public String getWebPortalLink() {
        return preferences.getString(KEY_WEB_PORTAL_LINK, "");
    }

    public void setWebPortalLink(String value) {
        preferences.edit().putString(KEY_WEB_PORTAL_LINK, value).apply();
    }

    /** Support e-mail address. */
    public String getSupportEmailId() {
        return preferences.getString(KEY_SUPPORT_EMAIL_ID, "");
    }

    public void setSupportEmailId(String value) {
        preferences.edit().putString(KEY_SUPPORT_EMAIL_ID, value).apply();
    }

    /** Feedback e-mail address. */
    public void setFeedBackEmailId(String value) {
        preferences.edit().putString(KEY_FEEDBACK_EMAIL_ID, value).apply();
    }

    /** Whether e-mail notifications are allowed. */
    public void setIsEmailNotificationAllowed(boolean value) {
        preferences.edit().putBoolean(KEY_IS_EMAIL_NOTIFICATION_ALLOWED, value).apply();
    }

    /** Whether push notifications are allowed. */
    public void setIsPushNotificationAllowed(boolean value) {
        preferences.edit().putBoolean(KEY_IS_PUSH_NOTIFICATION_ALLOWED, value).apply();
    }

    /** Time (ms) the user properties were last changed. */
    public long getUserPropertiesUpdatedTime() {
        return preferences.getLong(KEY_USER_PROPERTIES_UPDATED_TIME, 0L);
    }

    public void setUserPropertiesUpdatedTime(long value) {
        preferences.edit().putLong(KEY_USER_PROPERTIES_UPDATED_TIME, value).apply();
    }

    /** Interval of the sync engine in seconds. */
    public long getSyncIntervalTime() {
        return preferences.getLong(KEY_SYNC_INTERVAL_TIME, 0L);
    }

    public void setSyncIntervalTime(long value) {
        preferences.edit().putLong(KEY_SYNC_INTERVAL_TIME, value).apply();
    }

    /** Whether inspection photos may be taken from the gallery. */
    public boolean isGalleryInspectionPermission() {
        return preferences.getBoolean(KEY_INSPECTION_GALLERY_PERMISSION, false);
    }

    public void setInspectionGalleryPermission(boolean value) {
        preferences.edit().putBoolean(KEY_INSPECTION_GALLERY_PERMISSION, value).apply();
    }

    /** Comma separated ids of the folders assigned to the user ("-1" or "" for all). */
    public String getAssignFolderId() {
        return preferences.getString(KEY_ASSIGN_FOLDER_ID, "0");
    }

    public void setAssignFolderId(String value) {
        preferences.edit().putString(KEY_ASSIGN_FOLDER_ID, value).apply();
    }

    /** Alert shown when the user works outside the assigned folders. */
    public String getAssignFolderMessage() {
        return preferences.getString(KEY_ASSIGN_FOLDER_MESSAGE, "");
    }

    public void setAssignFolderMessage(String value) {
        preferences.edit().putString(KEY_ASSIGN_FOLDER_MESSAGE, value).apply();
    }

    /** Inspection add permission (0 = not allowed). */
    public int getAddInspectionPermission() {
        return preferences.getInt(KEY_ADD_INSPECTION_PERMISSION, 0);
    }

    public void setAddInspectionPermission(int value) {
        preferences.edit().putInt(KEY_ADD_INSPECTION_PERMISSION, value).apply();
    }

    /** Inspection edit permission (0 = not allowed). */
    public int getEditInspectionPermission() {
        return preferences.getInt(KEY_EDIT_INSPECTION_PERMISSION, 0);
    }

    public void setEditInspectionPermission(int value) {
        preferences.edit().putInt(KEY_EDIT_INSPECTION_PERMISSION, value).apply();
    }

    /** Inspection delete permission (0 = not allowed). */
    public int getDeleteInspectionPermission() {
        return preferences.getInt(KEY_DELETE_INSPECTION_PERMISSION, 0);
    }

    public void setDeleteInspectionPermission(int value) {
        preferences.edit().putInt(KEY_DELETE_INSPECTION_PERMISSION, value).apply();
    }

    /** Whether inspections are enabled for the account. */
    public boolean getInspectionAllowed() {
        return preferences.getBoolean(KEY_INSPECTION_ALLOWED, false);
    }

    public void setInspectionAllowed(boolean value) {
        preferences.edit().putBoolean(KEY_INSPECTION_ALLOWED, value).apply();
    }

    /** Whether work order management is enabled for the account. */
    public boolean getWorkOrderManagement() {
        return preferences.getBoolean(KEY_WORK_ORDER_MANAGEMENT, false);
    }

    public void setWorkOrderManagement(boolean value) {
        preferences.edit().putBoolean(KEY_WORK_ORDER_MANAGEMENT, value).apply();
    }

    /** JSON array of the sections (tabs) the user may see; empty for all. */
    public String getSectionPermissionData() {
        return preferences.getString(KEY_SECTION_PERMISSION_DATA, "");
    }

    /** Message shown to a driver who tries to add a vehicle. */
    public String getDriverPopMessage() {
        return preferences.getString(KEY_DRIVER_POP_MESSAGE, "");
    }

    /** Name of the selected vehicle. */
    public void setVehicleName(String value) {
        preferences.edit().putString(KEY_VEHICLE_NAME, value).apply();
    }

    /** Id of the selected custom section (tab). */
    public long getSectionId() {
        return preferences.getLong(KEY_SECTION_ID, 0L);
    }

    public void setSectionId(long value) {
        preferences.edit().putLong(KEY_SECTION_ID, value).apply();
    }

    /** Reminder badge of the selected vehicle. */
    public int getReminderBadge() {
        return preferences.getInt(KEY_REMINDER_BADGE, 0);
    }

    public void setReminderBadge(int value) {
        preferences.edit().putInt(KEY_REMINDER_BADGE, value).apply();
    }

    /** Work order badge of the selected vehicle. */
    public int getWorkOrderBadge() {
        return preferences.getInt(KEY_WORK_ORDER_BADGE, 0);
    }

    public void setWorkOrderBadge(int value) {
        preferences.edit().putInt(KEY_WORK_ORDER_BADGE, value).apply();
    }

    /** Whether syncing is enabled. */
    public void setSyncEnable(boolean value) {
        preferences.edit().putBoolean(KEY_SYNC_ENABLE, value).apply();
    }

    /** JSON of the folder a new vehicle is added to. */
    public String getFolderCustomFieldObject() {
        return preferences.getString(KEY_FOLDER_CUSTOM_FIELD_OBJECT, "");
    }

    public void setFolderCustomFieldObject(String value) {
        preferences.edit().putString(KEY_FOLDER_CUSTOM_FIELD_OBJECT, value).apply();
    }

    /** Whether the garage loads for the first time after login. */
    public boolean isFirstTimeLoad() {
        return preferences.getBoolean(KEY_IS_FIRST_TIME_LOAD, false);
    }

    public void setIsFirstTimeLoad(boolean value) {
        preferences.edit().putBoolean(KEY_IS_FIRST_TIME_LOAD, value).apply();
    }

    /** Whether all records are to be downloaded now. */
    public boolean isAllDataDownloaded() {
        return preferences.getBoolean(KEY_ALL_DATA_DOWNLOADED, false);
    }

    public void setAllDataDownloaded(boolean value) {
        preferences.edit().putBoolean(KEY_ALL_DATA_DOWNLOADED, value).apply();
    }

    /** Whether the user has taken control of the garage (starts the sync engine). */
    public boolean isUserTapping() {
        return preferences.getBoolean(KEY_USER_IS_TAPPING, false);
    }

    public void setUserIsTapping(boolean value) {
        preferences.edit().putBoolean(KEY_USER_IS_TAPPING, value).apply();
    }

    /** Whether the "download more data" alert is shown. */
    public boolean isShowDownloadMoreDataAlert() {
        return preferences.getBoolean(KEY_DOWNLOAD_ALERT_SHOW, false);
    }

    public void setDownloadAlertShow(boolean value) {
        preferences.edit().putBoolean(KEY_DOWNLOAD_ALERT_SHOW, value).apply();
    }

    /** Whether the dashboard is to be opened over the garage. */
    public boolean isShowDashBoard() {
        return preferences.getBoolean(KEY_IS_SHOW_DASHBOARD, false);
    }

    public void setIsShowDashboard(boolean value) {
        preferences.edit().putBoolean(KEY_IS_SHOW_DASHBOARD, value).apply();
    }

    /** Whether the dashboard was opened by the app setting. */
    public void setIsAppSettingDashboard(boolean value) {
        preferences.edit().putBoolean(KEY_IS_APP_SETTING_DASHBOARD, value).apply();
    }

    /** Whether the app is in the background. */
    public boolean getIsAppInBakground() {
        return preferences.getBoolean(KEY_IS_APP_IN_BACKGROUND, false);
    }

    public void setIsAppInBackground(boolean value) {
        preferences.edit().putBoolean(KEY_IS_APP_IN_BACKGROUND, value).apply();
    }

    /** Whether the distance unit of the vehicle has changed. */
    public boolean getIsDistanceUnitChanges() {
        return preferences.getBoolean(KEY_IS_DISTANCE_UNIT_CHANGES, false);
    }

    public void setIsDistanceUnitChanges(boolean value) {
        preferences.edit().putBoolean(KEY_IS_DISTANCE_UNIT_CHANGES, value).apply();
    }

    /** Whether the units of the vehicle have changed. */
    public boolean isVehicleUnitChange() {
        return preferences.getBoolean(KEY_IS_VEHICLE_UNIT_CHANGE, false);
    }

    public void setIsVehicleUnitChange(boolean value) {
        preferences.edit().putBoolean(KEY_IS_VEHICLE_UNIT_CHANGE, value).apply();
    }

    /** Uri of the file the camera writes the last photo to. */
    public String getCapturedImageUri() {
        return preferences.getString(KEY_CAPTURED_IMAGE_URI, "");
    }

    public void setCapturedImageUri(String value) {
        preferences.edit().putString(KEY_CAPTURED_IMAGE_URI, value).apply();
    }

    /** JSON array of the default assignees of a work order. */
    public String getDefaultAssignedTo() {
        return preferences.getString(KEY_DEFAULT_ASSIGNED_TO, "");
    }

    public void setDefaultAssignedTo(String value) {
        preferences.edit().putString(KEY_DEFAULT_ASSIGNED_TO, value).apply();
    }

    /** Custom form sorting: key name. */
    public String getCustomKeyName() {
        return preferences.getString(KEY_CUSTOM_KEY_NAME, "");
    }

    public void setCustomKeyName(String value) {
        preferences.edit().putString(KEY_CUSTOM_KEY_NAME, value).apply();
    }

    /** Custom form sorting: selected item. */
    public String getCustomSelection() {
        return preferences.getString(KEY_CUSTOM_SELECTION, "");
    }

    public void setCustomSelection(String value) {
        preferences.edit().putString(KEY_CUSTOM_SELECTION, value).apply();
    }

    /** Custom form sorting: sort by. */
    public String getCustomSortBy() {
        return preferences.getString(KEY_CUSTOM_SORT_BY, "");
    }

    public void setCustomSortBy(String value) {
        preferences.edit().putString(KEY_CUSTOM_SORT_BY, value).apply();
    }

    /** Custom form sorting: sort type. */
    public String getCustomSortType() {
        return preferences.getString(KEY_CUSTOM_SORT_TYPE, "");
    }

    public void setCustomSortType(String value) {
        preferences.edit().putString(KEY_CUSTOM_SORT_TYPE, value).apply();
    }

    /** JSON array of the vehicle types. */
    public String getVehicleType() {
        return preferences.getString(KEY_VEHICLE_TYPE, "");
    }

    /** JSON of the currency units. */
    public String getCurrencyText() {
        return preferences.getString(KEY_CURRENCY_TEXT, "");
    }

    /** JSON array of the custom vehicle statuses. */
    public String getVehicleCustomStatusData() {
        return preferences.getString(KEY_VEHICLE_CUSTOM_STATUS_DATA, "");
    }

    /** Whether a server alert is to be shown on the garage. */
    public boolean getIsAlertToBeOpen() {
        return preferences.getBoolean(KEY_IS_ALERT_TO_BE_OPEN, false);
    }

    /** JSON of the server alert. */
    public String getAlertJson() {
        return preferences.getString(KEY_ALERT_JSON, "");
    }

    /** Id of the server alert. */
    public long getAlertId() {
        return preferences.getLong(KEY_ALERT_ID, 0L);
    }

    /** Text of the "download now" button. */
    public String getDownloadNow() {
        return preferences.getString(KEY_DOWNLOAD_NOW, "");
    }

    /** Text of the "download in background" button. */
    public String getDownloadInBackground() {
        return preferences.getString(KEY_DOWNLOAD_IN_BACKGROUND, "");
    }

    /** Text of the download alert. */
    public String getGarageAlertMsz() {
        return preferences.getString(KEY_GARAGE_ALERT_MSZ, "");
    }

    /** Number of sync tasks above which they are sent as a zip file. */
    public int getSyncZipLimit() {
        return preferences.getInt(KEY_SYNC_ZIP_LIMIT, Constants.MAX_SYNCABLE_TASK_IN_ONE_TIME);
    }

    /** Number of images downloaded in one sync. */
    public int getSyncImageLimit() {
        return preferences.getInt(KEY_SYNC_IMAGE_LIMIT, Constants.DEFAULT_RECORD_PAGE_SIZE);
    }

    /** Number of records collected for one sync round. */
    public String getNumberOfThread() {
        return preferences.getString(KEY_NUMBER_OF_THREAD, String.valueOf(Constants.MAX_SYNCABLE_TASK_IN_ONE_TIME));
    }

    /** Second footer heading of the plans screen ("$" stands for a space); it holds the help phone number. */
    public String getFooterHeadingTwo() {
        return preferences.getString(KEY_FOOTER_HEADING_TWO, "Questions? Call us toll free at$" + getHelpContactNumber());
    }

    /** Third footer heading of the plans screen; it holds the help e-mail address. */
    public String getFooterHeadingThree() {
        return preferences.getString(KEY_FOOTER_HEADING_THREE, "or write to " + getHelpContactEmail());
    }

    /** Help phone number. */
    public String getHelpContactNumber() {
        return preferences.getString(KEY_HELP_CONTACT_NUMBER, "1-800-555-0100");
    }

    /** Help e-mail address. */
    public String getHelpContactEmail() {
        return preferences.getString(KEY_HELP_CONTACT_EMAIL, "support@helpdesk.example");
    }

    /** Link of the legal page. */
    public String getLegalAndPrivacy() {
        return preferences.getString(KEY_LEGAL_AND_PRIVACY, "https://vehicle-app.example/api/v4/terms_and_conditions.html");
    }

    /** Link of the privacy policy. */
    public String getPrivacyAndPolicy() {
        return preferences.getString(KEY_PRIVACY_AND_POLICY, "https://vehicle-app.example/api/v4/privacy_policy.html");
    }

    /** Dashboard filter: folder. */
    public String getFilterFolder() {
        return preferences.getString(KEY_FILTER_FOLDER, "");
    }

    public void setFilterFolder(String value) {
        preferences.edit().putString(KEY_FILTER_FOLDER, value).apply();
    }

    /** Dashboard filter: vehicle. */
    public String getFilterVehicle() {
        return preferences.getString(KEY_FILTER_VEHICLE, "");
    }

    public void setFilterVehicle(String value) {
        preferences.edit().putString(KEY_FILTER_VEHICLE, value).apply();
    }

    /** Dashboard filter: date range. */
    public String getFilterDate() {
        return preferences.getString(KEY_FILTER_DATE, "");
    }

    public void setFilterDate(String value) {
        preferences.edit().putString(KEY_FILTER_DATE, value).apply();
    }

    /** Dashboard filter: start of a custom range. */
    public String getFromDate() {
        return preferences.getString(KEY_FROM_DATE, "");
    }

    public void setFromDate(String value) {
        preferences.edit().putString(KEY_FROM_DATE, value).apply();
    }

    /** Dashboard filter: end of a custom range. */
    public String getToDate() {
        return preferences.getString(KEY_TO_DATE, "");
    }

    public void setToDate(String value) {
        preferences.edit().putString(KEY_TO_DATE, value).apply();
    }

    /** Last fleet analysis response of the dashboard. */
    public String getFleetAnalysisResponse() {
        return preferences.getString(KEY_FLEET_ANALYSIS_RESPONSE, "");
    }

    public void setFleetAnalysisResponse(String value) {
        preferences.edit().putString(KEY_FLEET_ANALYSIS_RESPONSE, value).apply();
    }

    /** JSON array of the fields shown in the fault code popup. */
    public String getFaultCodePopData() {
        return preferences.getString(KEY_FAULT_CODE_POP_DATA, "[]");
    }

    /** JSON of the fingerprint sign-in details ({@link com.DalveFen.Screens.models.TouchIdDetails}); "" when none. */
    public String getTouchIdDetails() {
        return preferences.getString(KEY_TOUCH_ID_DETAILS, "");
    }

    public void setTouchIdDetails(String value) {
        preferences.edit().putString(KEY_TOUCH_ID_DETAILS, value).apply();
    }
}
