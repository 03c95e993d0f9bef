/*
 * Turns server JSON into the app's model objects and copies account settings into the
 * SessionManager singleton. Most record types have a list method that walks a JSONArray, calls
 * that type's single-object parser for each element and keeps only non-null results. The
 * single-object parsers catch JSONException and return null, so one malformed element does not
 * stop the rest of the array. The record parsers repeat the same building blocks: custom fields
 * whose scope and status strings are mapped onto enums with fallbacks, attachments marked as
 * synced, and created and updated dates that fall back to the current time. The dashboard parsers
 * fill maps or lists supplied by the caller, and the work-order dashboard reuses getWorkOrder for
 * every row. updateUserProperties writes to the session only when the server's timestamp is newer,
 * while initUserProperties writes unconditionally.
 */
package com.DalveFen.Screens.support;

import android.text.TextUtils;

import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.CustomFormStatus;
import com.DalveFen.Screens.enums.DashBoardWorkOrderType;
import com.DalveFen.Screens.enums.DashboardReminderType;
import com.DalveFen.Screens.enums.DashboardType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType;
import com.DalveFen.Screens.enums.FleetAnalysisType;
import com.DalveFen.Screens.enums.FuelEconomyType;
import com.DalveFen.Screens.enums.GloveBoxType;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.InspectionStorageLocation;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.TransferStatus;
import com.DalveFen.Screens.enums.UnitType;
import com.DalveFen.Screens.enums.VehicleStatus;
import com.DalveFen.Screens.enums.WorkOrderCompletionType;
import com.DalveFen.Screens.enums.WorkOrderPriorityType;
import com.DalveFen.Screens.enums.WorkOrderStatus;
import com.DalveFen.Screens.models.AdvanceDetail;
import com.DalveFen.Screens.models.AssignTo;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormDetails;
import com.DalveFen.Screens.models.CustomFormDisplayableData;
import com.DalveFen.Screens.models.CustomFormValue;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.DashBoardDate;
import com.DalveFen.Screens.models.DashBoardInspection;
import com.DalveFen.Screens.models.Dashboard;
import com.DalveFen.Screens.models.FaultCode;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.FleetAnalysisDashboard;
import com.DalveFen.Screens.models.FleetAnalysisSection;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderDashboard;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionIssueResolve;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.InspectionTableHeader;
import com.DalveFen.Screens.models.InspectionsFormDetails;
import com.DalveFen.Screens.models.InventoryManagementModel;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.ReminderDashBoard;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.ServicePerformed;
import com.DalveFen.Screens.models.Snooze;
import com.DalveFen.Screens.models.StartedBy;
import com.DalveFen.Screens.models.StoppedBy;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.VehicleDashboard;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.models.WorkOrderDashBoard;
import com.DalveFen.Screens.models.WorkOrderInspection;
import com.DalveFen.Screens.models.WorkOrderReminder;
import com.DalveFen.Screens.models.WorkOrderTimerData;
import com.DalveFen.Screens.providers.CustomFormDataProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields, so calls share no state here; the only lasting
 * effect of any method is what it writes to SessionManager or to a collection the caller passes
 * in.
 */
public final class JsonParser {

    /**
     * Returns true after copying the server's settings into the session, and false when the server
     * timestamp is not newer or when JSONException is thrown. Three keys are read with throwing
     * getters: is_notification_allowed, is_email_allowed and current_purchase_plan. Everything
     * else uses opt calls with defaults, so missing optional keys become 0, false or the empty
     * string rather than failures.
     */
    public static boolean updateUserProperties(JSONObject object) {
        try {
            // The timestamp carries a zone offset, so the comparison below works on absolute
            // instants whatever time zone the device uses.
            Date userPropertiesUpdated = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", object.optString("user_properties_updated_time"));
            if (userPropertiesUpdated == null) {
                // Falling back to epoch zero makes a missing or unparseable timestamp count as the
                // oldest possible value: 0 / 1000 = 0 is not greater than any stored non-negative
                // seconds value, so the update is skipped and false is returned.
                userPropertiesUpdated = new Date(0);
            }

            // The same singleton instance is read for the stored timestamp and written for every
            // setting below, so all values land in one shared session store.
            SessionManager sessionManager = SessionManager.getInstance();
            long serverUserPropertiesUpdatedTime = userPropertiesUpdated.getTime();
            long sessionUserPropertiesUpdatedTime = sessionManager.getUserPropertiesUpdatedTime();

            // Both times are cut to whole seconds before comparing, so sub-second differences are
            // ignored. For example, server 5400 ms and stored 5900 ms both give 5 s, so nothing is
            // written; server 6100 ms against stored 5900 ms gives 6 > 5 and the update proceeds.
            if (serverUserPropertiesUpdatedTime / 1000 > sessionUserPropertiesUpdatedTime / 1000) {

                // optString returns the empty string when the key is absent, so a missing email or
                // user type overwrites the stored value with an empty string.
                String email_id = object.optString("email_id");
                String userType = object.optString("user_type");
                // optLong returns 0 when sync_interval is missing or not numeric, and that 0 is
                // stored as the sync interval.
                long syncTime = (long) object.optLong("sync_interval");
                boolean isFaultCodeTabShow = object.optBoolean("is_fault_code_tab_show");
                // These three setters run before the throwing getBoolean and getJSONObject calls
                // further down. If one of those calls fails, these three values stay written while
                // the timestamp is not, so the next call will still see the server as newer and
                // try again.
                sessionManager.setIsDriver(object.optBoolean("is_driver"));
                sessionManager.setWorkOrderManagement(object.optBoolean("work_order_management"));
                sessionManager.setIsShowDashboard(object.optBoolean("is_show_dashboard"));
                // Each sorting preference arrives as a string and goes through
                // SortingType.getValueOf; an absent key hands it an empty string. The results are
                // only held in locals until the setters further down.
                SortingType folderSorting = SortingType.getValueOf(object.optString("folder_sorting_type"));
                SortingType vehicleSorting = SortingType.getValueOf(object.optString("vehicle_sorting_type"));
                SortingType serviceSorting = SortingType.getValueOf(object.optString("service_sorting_type"));
                SortingType fuelSorting = SortingType.getValueOf(object.optString("fuel_sorting_type"));
                SortingType reminderSorting = SortingType.getValueOf(object.optString("reminder_sorting_type"));
                SortingType gloveboxSorting = SortingType.getValueOf(object.optString("glovebox_sorting_type"));
                SortingType notesSorting = SortingType.getValueOf(object.optString("notes_sorting_type"));
                SortingType workOrderSorting = SortingType.getValueOf(object.optString("work_order_sorting_type"));
                SortingType scheduleSorting = SortingType.getValueOf(object.optString("schedule_sorting_type"));
                SortingType inspectionSorting = SortingType.getValueOf(object.optString("inspection_sorting_type"));
                SortingType fleetSorting = SortingType.getValueOf(object.optString("fleet_document_sorting_type"));

                // getBoolean, unlike optBoolean, throws JSONException when the key is absent or
                // its value cannot be read as a boolean, which sends control to the catch and
                // makes the method return false.
                boolean isPushNotificationAllowed = object.getBoolean("is_notification_allowed");
                boolean isEmailNotificationAllowed = object.getBoolean("is_email_allowed");

                // The purchase plan is required: a missing current_purchase_plan object throws, so
                // none of the plan limits below are read from partial data.
                JSONObject current_purchase_plan = object.getJSONObject("current_purchase_plan");

                // Plan limits use opt getters, so a plan object lacking a key stores 0 for numbers
                // and false for the offline flag rather than failing.
                long currentPlanId = current_purchase_plan.optLong("plan_id");
                String currentPlanName = current_purchase_plan.optString("plan_name");
                long currentPurchaseId = current_purchase_plan.optLong("purchase_id");
                int allowedVehicles = current_purchase_plan.optInt("vehicles_allowed");
                int allowedDocuments = current_purchase_plan.optInt("document_allowed");
                int allowedImages = current_purchase_plan.optInt("image_allowed");

                // optBoolean gives false when is_offline is missing or not a boolean, and that
                // false is stored.
                boolean isOfflineAllowed = current_purchase_plan.optBoolean("is_offline");

                // The explicit false default matches optBoolean's own default; the value is
                // written to the session immediately, before the remaining reads.
                boolean isInventoryAllowed = current_purchase_plan.optBoolean("is_inventory_allowed", false);

                // This setter, like the ones near the top, runs before the later setters; nothing
                // after this point can throw JSONException, so from here on all remaining values
                // are written together.
                sessionManager.setIsInventoryAllowed(isInventoryAllowed);

                String webPortalLink = current_purchase_plan.optString("web_portal_link");
                String supportEmailId = current_purchase_plan.optString("support_email_id");
                String feedbackEmailId =current_purchase_plan.optString("feedback_email_id");

                // The assigned folder ids are kept as one string with "0" when the key is absent,
                // and the alert message defaults to the empty string.
                String optAllowedFolderIds = object.optString("assigned_folder_ids","0");
                String assignFolderMsg = object.optString("assigned_folder_alert_msg","");


                // The gallery and inspection-allowed flags are stored on every newer update, with
                // false when their keys are missing.
                boolean isAllowedInspectionGalleryPermission = object.optBoolean("inspection_gallery_permission");
                sessionManager.setInspectionGalleryPermission(isAllowedInspectionGalleryPermission);
                sessionManager.setInspectionAllowed(object.optBoolean("inspection_allowed"));
                // optJSONObject returns null when inspection_permissions is absent or not an
                // object; in that case the three stored permission levels are left as they were
                // instead of being reset.
                JSONObject inspectionPermissions = object.optJSONObject("inspection_permissions");
                if (inspectionPermissions != null) {
                    // Each permission level is an int with 0 as the default when the key is
                    // missing inside the object.
                    sessionManager.setAddInspectionPermission(inspectionPermissions.optInt("add_permission", 0));
                    sessionManager.setEditInspectionPermission(inspectionPermissions.optInt("edit_permission", 0));
                    sessionManager.setDeleteInspectionPermission(inspectionPermissions.optInt("delete_permission", 0));
                }
                // From here on every value read above is written into the session; none of these
                // lines can throw JSONException.
                sessionManager.setAssignFolderId(optAllowedFolderIds);
                sessionManager.setAssignFolderMessage(assignFolderMsg);
                sessionManager.setIsEmailNotificationAllowed(isEmailNotificationAllowed);
                sessionManager.setIsPushNotificationAllowed(isPushNotificationAllowed);

                sessionManager.setUserEmail(email_id);
                sessionManager.setUserType(userType);
                sessionManager.setFolderSortingType(folderSorting);
                sessionManager.setVehicleSortingType(vehicleSorting);
                sessionManager.setServiceSortingType(serviceSorting);
                sessionManager.setFuelSortingType(fuelSorting);
                // The sync interval is the value read with optLong above, 0 when absent.
                sessionManager.setSyncIntervalTime(syncTime);


                // A reminder sort of DATE_DESC is not kept: it is replaced by DUE_DATE before
                // being stored, while every other reminder sorting value is stored unchanged.
                // initUserProperties applies the same replacement.
                if(reminderSorting == SortingType.DATE_DESC){

                    sessionManager.setReminderSortingType(SortingType.DUE_DATE);
                }else {

                    sessionManager.setReminderSortingType(reminderSorting);
                }

                // The remaining sort preferences are stored as converted, including the fleet
                // document sort that initUserProperties does not handle.
                sessionManager.setGloveBoxSortingType(gloveboxSorting);
                sessionManager.setNoteSortingType(notesSorting);
                sessionManager.setScheduleSortingType(scheduleSorting);
                sessionManager.setInspectionSortingType(inspectionSorting);
                sessionManager.setWorkOrderSortingType(workOrderSorting);
                sessionManager.setFleetSortingType(fleetSorting);


                // The plan identity and limits from current_purchase_plan are stored together
                // here, after all reads have succeeded.
                sessionManager.setCurrentPlanId(currentPlanId);
                sessionManager.setCurrentPlanName(currentPlanName);
                sessionManager.setCurrentPurchaseId(currentPurchaseId);
                sessionManager.setAllowedVehicleCount(allowedVehicles);
                sessionManager.setAllowedRecordCount(allowedDocuments);
                sessionManager.setAllowedImageCount(allowedImages);
                sessionManager.setIsOfflineAllowed(isOfflineAllowed);
                sessionManager.setWebPortalLink(webPortalLink);
                sessionManager.setSupportEmailId(supportEmailId);
                sessionManager.setFeedBackEmailId(feedbackEmailId);
                // Storing the server timestamp is what makes the next call with the same
                // user_properties_updated_time return false at the seconds comparison above.
                sessionManager.setUserPropertiesUpdatedTime(serverUserPropertiesUpdatedTime);
                // The fault-code tab flag, read with optBoolean near the top, is passed to the
                // session here; it is false when the key was missing.
                sessionManager.isShowFaultCode(isFaultCodeTabShow);
                // True tells the caller that the session now reflects the server's properties.
                return true;
            } else {
                // Reached when the server timestamp, in whole seconds, is equal to or older than
                // the stored one; the session is untouched.
                return false;
            }
        } catch (JSONException e) {
            // Returning false here does not undo the setters that already ran before the failing
            // getter; see the note on the early setters above.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Writes the user properties into the session without comparing timestamps, covering a smaller
     * set of keys than updateUserProperties: no driver, dashboard, inspection, folder assignment,
     * fault-code, inventory or fleet-sort values. It stores the server timestamp too, so a later
     * updateUserProperties call with the same timestamp changes nothing.
     */
    public static void initUserProperties(JSONObject object) {
        try {
            // Every read that can throw JSONException happens before the first setter, so a
            // missing required key leaves the session exactly as it was.
            SessionManager sessionManager = SessionManager.getInstance();
            String email_id = object.optString("email_id");
            String userType = object.optString("user_type");
            long syncTime = (long) object.optLong("sync_interval");
            // Sort preferences go through SortingType.getValueOf as in updateUserProperties; fleet
            // sorting is not read here.
            SortingType folderSorting = SortingType.getValueOf(object.optString("folder_sorting_type"));
            SortingType vehicleSorting = SortingType.getValueOf(object.optString("vehicle_sorting_type"));
            SortingType serviceSorting = SortingType.getValueOf(object.optString("service_sorting_type"));
            SortingType fuelSorting = SortingType.getValueOf(object.optString("fuel_sorting_type"));
            SortingType reminderSorting = SortingType.getValueOf(object.optString("reminder_sorting_type"));
            SortingType gloveboxSorting = SortingType.getValueOf(object.optString("glovebox_sorting_type"));
            SortingType notesSorting = SortingType.getValueOf(object.optString("notes_sorting_type"));
            SortingType workOrderSorting = SortingType.getValueOf(object.optString("work_order_sorting_type"));
            SortingType scheduleSorting = SortingType.getValueOf(object.optString("schedule_sorting_type"));
            // getBoolean throws on a missing or non-boolean value; because this happens before any
            // setter runs, the whole initialisation is skipped on that failure.
            boolean isPushNotificationAllowed = object.getBoolean("is_notification_allowed");
            boolean isEmailNotificationAllowed = object.getBoolean("is_email_allowed");

            // The timestamp falls back to epoch zero when parseDate returns null, and that zero is
            // what gets stored below, so the next updateUserProperties call with any later server
            // time will write.
            Date userPropertiesUpdated = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", object.optString("user_properties_updated_time"));
            if (userPropertiesUpdated == null) {
                userPropertiesUpdated = new Date(0);
            }

            // current_purchase_plan is required here as well; its absence throws before any setter
            // runs.
            JSONObject current_purchase_plan = object.getJSONObject("current_purchase_plan");

            long currentPlanId = current_purchase_plan.optLong("plan_id");
            String currentPlanName = current_purchase_plan.optString("plan_name");
            long currentPurchaseId = current_purchase_plan.optLong("purchase_id");
            int allowedVehicles = current_purchase_plan.optInt("vehicles_allowed");
            int allowedDocuments = current_purchase_plan.optInt("document_allowed");
            int allowedImages = current_purchase_plan.optInt("image_allowed");
            boolean isOfflineAllowed = current_purchase_plan.optBoolean("is_offline");
            String webPortalLink = current_purchase_plan.optString("web_portal_link");
            String supportEmailId = current_purchase_plan.optString("support_email_id");
            String feedbackEmailId =current_purchase_plan.optString("feedback_email_id");

            // No reads remain from here on, so all the setters below run as a group once the reads
            // above succeed.
            sessionManager.setIsEmailNotificationAllowed(isEmailNotificationAllowed);
            sessionManager.setIsPushNotificationAllowed(isPushNotificationAllowed);
            sessionManager.setUserEmail(email_id);
            sessionManager.setSyncIntervalTime(syncTime);
            sessionManager.setUserType(userType);
            sessionManager.setFolderSortingType(folderSorting);
            sessionManager.setVehicleSortingType(vehicleSorting);
            sessionManager.setServiceSortingType(serviceSorting);
            sessionManager.setFuelSortingType(fuelSorting);

            // Same DATE_DESC to DUE_DATE replacement as in updateUserProperties, so both entry
            // points store the same reminder sort for the same input.
            if(reminderSorting == SortingType.DATE_DESC){

                sessionManager.setReminderSortingType(SortingType.DUE_DATE);
            }else {

                sessionManager.setReminderSortingType(reminderSorting);
            }

            sessionManager.setGloveBoxSortingType(gloveboxSorting);
            sessionManager.setNoteSortingType(notesSorting);
            sessionManager.setWorkOrderSortingType(workOrderSorting);
            sessionManager.setScheduleSortingType(scheduleSorting);
            sessionManager.setCurrentPlanId(currentPlanId);
            sessionManager.setCurrentPlanName(currentPlanName);
            sessionManager.setCurrentPurchaseId(currentPurchaseId);
            sessionManager.setAllowedVehicleCount(allowedVehicles);
            sessionManager.setAllowedRecordCount(allowedDocuments);
            sessionManager.setAllowedImageCount(allowedImages);
            sessionManager.setIsOfflineAllowed(isOfflineAllowed);
            sessionManager.setWebPortalLink(webPortalLink);
            sessionManager.setSupportEmailId(supportEmailId);
            sessionManager.setFeedBackEmailId(feedbackEmailId);
            // Stores the parsed time in milliseconds, or 0 when the timestamp was missing or
            // unparseable.
            sessionManager.setUserPropertiesUpdatedTime(userPropertiesUpdated.getTime());

        } catch (JSONException e) {
            // Errors are only printed; the caller cannot tell that initialisation was skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list for a null array. An element that is not a JSON object makes
     * getJSONObject throw; that element is skipped and the loop continues with the next index.
     */
    public static List<Folder> getFolders(JSONArray array) {
        List<Folder> folders = new ArrayList<Folder>();

        if (array == null) {
            return folders;
        }

        // Elements are processed in array order, so the result keeps the server's ordering minus
        // any skipped entries.
        for (int i = 0; i < array.length(); i++) {
            try {
                // getFolder builds a Folder on every call that reaches its return, so in practice
                // only elements that are not objects are dropped, via the catch below.
                Folder folder = getFolder(array.getJSONObject(i));
                if (folder != null) {
                    folders.add(folder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return folders;
    }

    /**
     * Builds a Folder from the same keys as getFolder but always with an empty vehicle id list,
     * ignoring any vehicle_ids in the object.
     */
    public static Folder getFolderForCustomField(JSONObject object){
        // folder_id defaults to 0 and parent_folder_id to -1 when the keys are absent.
        long folder_id = object.optLong("folder_id", 0);
        long parent_folder_id = object.optLong("parent_folder_id", -1);
        String folder_name = object.optString("folder_name");
        String created_date = object.optString("created_date");
        String updated_date = object.optString("updated_date");
        // The vehicle list is a fresh empty list on each call, so the returned Folder has no
        // vehicle ids regardless of input.
        List<String> vehicle_ids = new ArrayList<>();

        // These dates use a pattern without a zone, unlike the vehicle and record parsers, and a
        // null result from parseDate is passed through without a fallback.
        Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss", created_date);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss", updated_date);

        return new Folder(folder_id, parent_folder_id, folder_name, vehicle_ids, createdDate, updatedDate);
    }

    /**
     * Builds one Folder from a JSON object using only opt getters, so it does not throw
     * JSONException; missing keys become 0, -1, the empty string or null dates.
     */
    public static Folder getFolder(JSONObject object) {
        long folder_id = object.optLong("folder_id", 0);
        long parent_folder_id = object.optLong("parent_folder_id", -1);
        String folder_name = object.optString("folder_name");
        // optJSONArray returns null when vehicle_ids is absent or not an array; the loop condition
        // checks for null first, so that case gives an empty list.
        JSONArray jsonArray = object.optJSONArray("vehicle_ids");
        List<String> vehicle_ids = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // optString turns numeric ids into text, so [42, "43"] becomes "42" and "43".
            vehicle_ids.add(jsonArray.optString(i));
        }

        // Dates use the zone-less pattern "yyyy-MM-dd HH:mm:ss" and stay null if parseDate returns
        // null; there is no current-time fallback here.
        String created_date = object.optString("created_date");
        String updated_date = object.optString("updated_date");

        Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss", created_date);
        Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss", updated_date);

        // Unlike the record parsers, the folder has no local id and no created or updated date
        // fallback.
        return new Folder(folder_id, parent_folder_id, folder_name, vehicle_ids, createdDate, updatedDate);
    }

    /**
     * Returns an empty list for a null array and drops every element for which getVehicle returned
     * null, so vehicles with missing required parts are silently left out.
     */
    public static List<Vehicle> getVehicles(JSONArray array) {
        List<Vehicle> vehicles = new ArrayList<Vehicle>();
        if (array == null) {
            return vehicles;
        }
        // A non-object element throws from getJSONObject and is skipped by the catch below,
        // keeping the rest of the list.
        for (int i = 0; i < array.length(); i++) {
            try {
                Vehicle vehicle = getVehicle(array.getJSONObject(i));
                if (vehicle != null) {
                    vehicles.add(vehicle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehicles;
    }

    /**
     * Returns null on JSONException. Many parts are required: vehicle_id, custom_fields,
     * attachments, transfer_data with transfer_status, units with four unit objects,
     * ownership_data, badges, fuel_economy, custom_sections, inspection and assignedTo. A missing
     * one of these makes the whole vehicle null rather than a partial object.
     */
    public static Vehicle getVehicle(JSONObject object) {
        Vehicle vehicle = null;
        try {
            // getLong throws when vehicle_id is absent or not numeric, so a vehicle without a
            // server id is never built.
            long vehicleId = object.getLong("vehicle_id");
            String nickName = object.optString("nick_name");
            String vehicleCustomStatusId = object.optString("vehicle_custom_status_id");
            int year = object.optInt("year");
            String make = object.optString("make");
            String model = object.optString("model");
            String type = object.optString("type");
            String VIN = object.optString("vin");
            String numberPlate = object.optString("number_plate");
            String trim = object.optString("trim");
            // optDouble returns NaN, not 0, when odometer is absent or not numeric, and that NaN
            // is passed to the Vehicle constructor.
            double odometer = object.optDouble("odometer");
            int yearlyMileage = object.optInt("yearly_milage");

            List<CustomField> custom_fields = new ArrayList<CustomField>();
            // custom_fields must be present as an array; even an empty array is acceptable and
            // yields an empty list.
            JSONArray jsonArray = object.getJSONArray("custom_fields");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");
                // A custom field without a local id gets one derived from the current time plus
                // its server id: now = 1000 ms and field_id 7 give 1007. Two fields parsed in the
                // same millisecond with ids 7 and 8 get 1007 and 1008.
                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                // In this parser data_type and data are read with getString, so a custom field
                // missing either fails the whole vehicle; the other record parsers read them with
                // optString.
                String dataType = jsonObject.getString("data_type");
                String data = jsonObject.getString("data");
                String status = jsonObject.optString("status");

                // NONE is the scope kept when the server string does not exactly match a
                // CustomFieldScope constant name.
                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    // Enum valueOf is case-sensitive and throws IllegalArgumentException for
                    // unknown text, including the empty string a missing scope produces; the catch
                    // keeps NONE.
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


                // DELETED is the status kept when the text is neither "1" nor an exact FileStatus
                // constant name.
                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    // "1" is treated as synced: it is rewritten to the SYNCED constant name so
                    // valueOf below accepts it. For example "1" gives SYNCED, "SYNCED" gives
                    // SYNCED, and "" or "2" gives DELETED.
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


                // Each custom field is added in array order with the local id, server id, enum
                // scope and enum status worked out above.
                custom_fields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, dataType, data, isDefault, isMandatory, fieldScope, fileStatusValue));

            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            // attachments is required; each entry takes attachment_id and position with 0
            // defaults.
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                // Server attachments are created as already synced with 0 as the third argument,
                // so they are not treated like local files awaiting upload.
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            // The vehicle status string goes through VehicleStatus.getValueOf; an absent key
            // passes the empty string.
            VehicleStatus vehicleStatus = VehicleStatus.getValueOf(object.optString("vehicle_status"));

            // transfer_data and its transfer_status string are both required and throw when
            // missing.
            JSONObject jsonObject = object.getJSONObject("transfer_data");
            TransferStatus transferStatus = TransferStatus.getValueOf(jsonObject.getString("transfer_status"));
            String vinliId = object.optString("vinli_id");
            String vinliVehicleName = object.optString("vinli_vehicle_name");

            // units must contain distance_unit, fuel_unit, fuel_economy_unit and currency_unit
            // objects; a missing one throws and the vehicle becomes null.
            JSONObject units = object.getJSONObject("units");

            JSONObject distance = units.getJSONObject("distance_unit");
            String name = distance.optString("name");
            String short_name = distance.optString("short_name");
            String symbol = distance.optString("symbol");
            String character_symbol = distance.optString("character_symbol");
            // Each Unit is built from four strings plus the UnitType that marks which measurement
            // it is, here DISTANCE.
            Unit distance_unit = new Unit(name, short_name, symbol, character_symbol, UnitType.DISTANCE);

            JSONObject fuel = units.getJSONObject("fuel_unit");
            String fuel_name = fuel.optString("name");
            String fuel_short_name = fuel.optString("short_name");
            String fuel_symbol = fuel.optString("symbol");
            String fuel_character_symbol = fuel.optString("character_symbol");
            Unit fuel_unit = new Unit(fuel_name, fuel_short_name, fuel_symbol, fuel_character_symbol, UnitType.FUEL);


            // Fuel economy is not wrapped in a Unit: its type string becomes a FuelEconomyType and
            // its two labels are passed to the Vehicle separately.
            JSONObject fuel_economy = units.getJSONObject("fuel_economy_unit");
            String fuelEconomy_type = fuel_economy.optString("type");
            String fuel_economy_label1 = fuel_economy.optString("fuel_economy_label1");
            String fuel_economy_label2 = fuel_economy.optString("fuel_economy_label2");
            FuelEconomyType fuelEconomyType = FuelEconomyType.getValueOf(fuelEconomy_type);


            // The currency unit is built the same way as the distance and fuel units, tagged with
            // UnitType.CURRENCY.
            JSONObject currency = units.getJSONObject("currency_unit");
            String currency_name = currency.optString("name");
            String currency_short_name = currency.optString("short_name");
            String currency_symbol = currency.optString("symbol");
            String currency_character_symbol = currency.optString("character_symbol");
            Unit currency_unit = new Unit(currency_name, currency_short_name, currency_symbol, currency_character_symbol, UnitType.CURRENCY);

            // ownership_data is required; inside it every key is optional.
            JSONObject ownershipData = object.getJSONObject("ownership_data");
            String ownership_type = ownershipData.optString("ownership_type");

            OwnershipType ownershipType = OwnershipType.getValueOf(ownership_type);
            // The owner id defaults to -1 when owner_user_id is absent.
            long ownerId = ownershipData.optLong("owner_user_id", -1);
            String ownerEmail = ownershipData.optString("owner_email");
            boolean add_authority = ownershipData.optBoolean("add_authority");
            boolean edit_authority = ownershipData.optBoolean("edit_authority");
            boolean view_authority = ownershipData.optBoolean("view_authority");
            boolean delete_authority = ownershipData.optBoolean("delete_authority");
            // The four authority flags default to false individually, so a missing flag denies
            // only that action.
            Permission permission = new Permission(add_authority, edit_authority, view_authority, delete_authority);

            int total_documents = object.optInt("total_documets");
            int total_images = object.optInt("total_images");

            // badges must be an object; each badge count inside defaults to 0.
            JSONObject badges = object.getJSONObject("badges");
            int reminderBadge = badges.optInt("reminder_badge");

            int scheduleBadge = badges.optInt("schedule_badge");
            int workOrderBadge = badges.optInt("work_order_badge");

            // fuel_economy is required, but its two figures default to 0 rather than NaN thanks to
            // the explicit defaults.
            JSONObject economy = object.getJSONObject("fuel_economy");
            double averageEconomy = economy.optDouble("average_economy", 0);
            double totalSpend = economy.optDouble("total_spend", 0);
            String vehicle_added_date = object.optString("vehicle_added_date");
            String vehicle_updated_date = object.optString("vehicle_updated_date");
            String lastOdometerUpdate = object.optString("last_ododmeter_update");

            // The last odometer update keeps a null result when missing or unparseable, whereas
            // the added and updated dates below are replaced with the current time.
            Date lastOdoUpdate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", lastOdometerUpdate);
            Date addedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle_added_date);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", vehicle_updated_date);

            // A vehicle always ends up with non-null added and updated dates; a missing value
            // becomes the parse time.
            if (addedDate == null) {
                addedDate = new Date();
            }

            if (updatedDate == null) {
                updatedDate = new Date();
            }

            List<CustomSections> inspectionSectionsList = new ArrayList<>();
            // custom_sections is read as text and then parsed, which handles both a nested array
            // and a string holding array JSON; text that is not an array makes new JSONArray throw
            // and the vehicle becomes null.
            String customSectionsString = object.getString("custom_sections");

            JSONArray customSectionsArray = new JSONArray(customSectionsString);

            for (int i = 0 ; i < customSectionsArray.length() ; i++){

                JSONObject cObj = customSectionsArray.getJSONObject(i);

                // The ids are read as text and parsed, so both 12 and "12" become 12. A
                // non-numeric id raises NumberFormatException, which the JSONException handler of
                // this method does not catch, so it propagates out of the method.
                long sectionId = Long.parseLong(cObj.getString("section_id"));
                long userId = Long.parseLong(cObj.getString("user_id"));
                long vehicleIdData = Long.parseLong(cObj.getString("vehicle_id"));
                String sectionName = cObj.getString("section_name");
                // getBoolean requires custom_field_show_option in every section object.
                boolean customFieldShowOption = cObj.getBoolean("custom_field_show_option");

                // Each section starts with a new empty form list; forms are not filled in by this
                // parser.
                List<CustomFormDetails> customFormDetailsList = new ArrayList<>();
                // The constructor takes user id, vehicle id, then section id, which differs from
                // the order the values are read in.
                CustomSections inspectionSections = new CustomSections(userId,vehicleIdData,sectionId,sectionName,customFormDetailsList,customFieldShowOption);
                inspectionSectionsList.add(inspectionSections);
            }

            List<InspectionsFormDetails> inspectionFormList = new ArrayList<>();
            // The inspection list is also read as text and reparsed, so a string holding array
            // JSON and a nested array both work.
            String inspectionStr = object.getString("inspection");
            JSONArray inspectionArray = new JSONArray(inspectionStr);

            for (int i = 0 ; i < inspectionArray.length() ; i++){

                JSONObject insObj = inspectionArray.getJSONObject(i);

                String formName = insObj.optString("form_name","");
                // Only the form name and inspection id are taken, with "" and -1 as defaults.
                long inspectionId = insObj.optLong("inspection_id",-1);

                // These entries are placeholders carrying only id and name; the other constructor
                // arguments are empty strings and nulls.
                InspectionsFormDetails inspectionsFormDetails = new InspectionsFormDetails(inspectionId,formName,"",null,null,"","");
                inspectionFormList.add(inspectionsFormDetails);
            }

            // assignedTo must be an array; it is not parsed into objects but passed to the Vehicle
            // as its JSON text through String.valueOf.
            JSONArray jsonArrayAssignedTo = object.getJSONArray("assignedTo");

            // The first argument is the transfer status and the second a local id of -1; every
            // value parsed above is passed in positionally, so the argument order must match the
            // constructor exactly.
            vehicle = new Vehicle(transferStatus, -1, vehicleId, nickName, type, make, model, trim, numberPlate, VIN, year, odometer, yearlyMileage, attachments, custom_fields,
                    vehicleStatus, distance_unit, fuel_unit, fuelEconomyType, currency_unit, fuel_economy_label1, fuel_economy_label2, ownershipType, ownerEmail, ownerId, permission, vinliId, vinliVehicleName,
                    reminderBadge, scheduleBadge, workOrderBadge, total_documents, total_images, averageEconomy, totalSpend, lastOdoUpdate, addedDate, updatedDate, inspectionSectionsList,inspectionFormList,0,"",String.valueOf(jsonArrayAssignedTo));
            // The custom status id is set after construction because the constructor has no
            // parameter for it; it is the empty string when absent.
            vehicle.setVehicleCustomStatusId(vehicleCustomStatusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when any required part threw JSONException; the list parser drops such results.
        return vehicle;
    }

    /**
     * Returns an empty list for a null array and leaves out every element whose getService call
     * returned null.
     */
    public static List<Service> getServices(JSONArray array) {
        List<Service> services = new ArrayList<Service>();
        if (array == null) {
            return services;
        }
        // A non-object element throws from getJSONObject and is skipped, the loop going on with
        // the next index.
        for (int i = 0; i < array.length(); i++) {
            try {
                Service service = getService(array.getJSONObject(i));
                if (service != null) {
                    services.add(service);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return services;
    }

    /**
     * Returns null on JSONException. Required keys are service_id, vehicle_id, user_id,
     * custom_fields, attachments and service_performed_fields; inventory_data is optional and
     * parsed in its own try so its failure only resets the parts details.
     */
    public static Service getService(JSONObject object) {
        Service service = null;
        try {
            long service_id = object.getLong("service_id");
            long vehicle_id = object.getLong("vehicle_id");
            String cost_info_id = object.optString("cost_info_id");

            long id;
            // A service that the client sent with a local id gets it back here; otherwise -1. The
            // value is applied with setId after construction, replacing the -1 passed to the
            // constructor.
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            long user_id = object.getLong("user_id");

            // work_order_id may arrive as a number or a string: optString gives its text and
            // parseLong converts it, so 15 and "15" both give 15. An absent key gives an empty
            // string whose parse failure is swallowed, leaving 0.
            long workOrderId = 0;
            try {
                if (object.optString("work_order_id") != null) {
                    workOrderId = Long.parseLong(object.optString("work_order_id", "0"));
                }
            } catch (Throwable e) {
            }

            try {
                if (object.optString("work_order_id") != null) {
                    workOrderId = Long.parseLong(object.optString("work_order_id", "0"));
                }
            } catch (Throwable e) {
            }

            // linked_work_order_id follows the same rule: numeric text is parsed, and anything
            // else, including an absent key, leaves 0.
            long linked_work_order_id = 0;
            try {
                if (object.optString("linked_work_order_id") != null) {
                    linked_work_order_id = Long.parseLong(object.optString("linked_work_order_id", "0"));
                }
            } catch (Throwable e) {
            }

            String title = object.optString("title");

            String shop = object.optString("shop");
            // All cost figures use an explicit 0 default so absent values become 0 rather than
            // NaN; these also serve as fallbacks for the inventory block below.
            double odometer = object.optDouble("odometer", 0);
            double parts_cost = object.optDouble("parts_cost", 0);
            double labor_cost = object.optDouble("labor_cost", 0);
            double total_cost = object.optDouble("total_cost", 0);
            double other_cost = object.optDouble("other_cost", 0);
            double tax_cost = object.optDouble("tax_cost", 0);


            String details = object.optString("details");

            List<CustomField> customFields = new ArrayList<>();
            JSONArray customArr = object.getJSONArray("custom_fields");

            // Custom fields are parsed as in getVehicle, except that data_type and data use
            // optString here, so missing ones become empty strings instead of failing the service.
            for (int i = 0; i < customArr.length(); i++) {

                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                // Same time-based local id as in the other parsers: now + field_id when the object
                // has no id.
                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }
                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Unknown status text stays DELETED; "1" becomes SYNCED before the enum lookup.
                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            List<ServicePerformed> servicePerformedList = new ArrayList<ServicePerformed>();
            // service_performed_fields is required; each entry contributes a name, a value and a
            // default flag.
            JSONArray servicePerformedArray = object.getJSONArray("service_performed_fields");
            for (int i = 0; i < servicePerformedArray.length(); i++) {
                JSONObject jsonObject = servicePerformedArray.getJSONObject(i);
                long servicePerformedId = jsonObject.optLong("servicePerformed_id");
                String fieldName = jsonObject.optString("field_name");
                String fileValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                // The entry's position doubles as its local id; when position is absent, the id
                // becomes the rounded current time plus servicePerformed_id, e.g. rounded time R
                // and id 3 give R + 3.
                long localId = jsonObject.optLong("position", -1);

                if (localId == -1) {
                    localId = DateUtility.getCurrentTimeInRoundedMillis() + servicePerformedId;
                }
                servicePerformedList.add(new ServicePerformed(localId, servicePerformedId, fieldName, fileValue, isDefault));
            }


            // An empty details object is the result when inventory_data is absent, empty, the
            // literal text null, or fails to parse.
            ServiceInventoryPartsDetails partsDetails = new ServiceInventoryPartsDetails();


            // inventory_data holds a JSON object encoded as a string, which is why it is read with
            // optString and parsed separately below.
            if (object.has("inventory_data")) {
                String inventoryData = object.optString("inventory_data");
                // Both an empty string and the literal text null are rejected, so a JSON null
                // leaves the empty details object in place.
                if (!TextUtils.isEmpty(inventoryData) && !inventoryData.equalsIgnoreCase("null")) {
                    try {
                        // Malformed inventory text throws JSONException here and is caught by the
                        // inner handler, which resets the details without failing the whole
                        // service.
                        JSONObject inventoryObject = new JSONObject(inventoryData);

                        // Parts cost and the manual total start at 0.0 when absent; the manual
                        // total is then increased by every other part that lacks a price.
                        double inventory_parts_cost = inventoryObject.optDouble("inventory_parts_cost", 0.0);

                        double other_manually_total_cost = inventoryObject.optDouble("other_manually_total_cost", 0.0);

                        // Several inventory figures fall back to the service's top-level values:
                        // other_parts_cost to parts_cost, total_cost to total_cost, labor to
                        // labor_cost, tax to tax_cost and other_cost to other_cost. For example
                        // parts_cost 50 with no other_parts_cost gives 50.
                        double other_parts_cost = inventoryObject.optDouble("other_parts_cost", parts_cost);

                        double inventory_total_cost = inventoryObject.optDouble("total_cost", total_cost);

                        // rate and hour have no top-level counterpart, so they default to 0.0.
                        double rate = inventoryObject.optDouble("rate", 0.0);

                        double hour = inventoryObject.optDouble("hour", 0.0);

                        double labour = inventoryObject.optDouble("labor", labor_cost);

                        double tax = inventoryObject.optDouble("tax", tax_cost);

                        double inventory_other_cost = inventoryObject.optDouble("other_cost", other_cost);

                        String labor_parts_info = inventoryObject.optString("labor_parts_info");



                        List<OtherPartsCost> other_parts_date = new ArrayList<>();

                        // Errors in other_parts are swallowed: a missing array or a bad entry ends
                        // this loop, keeping the entries already added and the manual total
                        // accumulated so far.
                        try {

                            JSONArray otherPartsArray = inventoryObject.getJSONArray("other_parts");

                            for (int i = 0; i < otherPartsArray.length(); i++) {
                                JSONObject jsonObject = otherPartsArray.getJSONObject(i);

                                // Entries carrying a price are full part lines with name, cost,
                                // price and quantity; entries without one are manual costs.
                                if(jsonObject.has("price")) {

                                    String name = jsonObject.getString("name");
                                    String cost = jsonObject.getString("cost");
                                    String price = jsonObject.getString("price");
                                    String quantity = jsonObject.getString("quantity");


                                    OtherPartsCost otherPartsCost = new OtherPartsCost(name, cost, price, quantity);
                                    other_parts_date.add(otherPartsCost);
                                }else {

                                    String name = jsonObject.getString("name");
                                    String cost = jsonObject.getString("cost");

                                    // Manual entries get "0.0" for price and quantity, and their
                                    // cost is added to the manual total below.
                                    OtherPartsCost otherPartsCost = new OtherPartsCost(name, cost,"0.0","0.0");
                                    other_parts_date.add(otherPartsCost);
                                    // getDouble accepts numeric text, so costs "5" and "7.5" on
                                    // top of a starting manual total of 10 give 22.5. A
                                    // non-numeric cost throws and ends the loop, but the
                                    // OtherPartsCost for that entry was already added.
                                    other_manually_total_cost += jsonObject.getDouble("cost");
                                }
                            }
                        }catch (JSONException e){}


                        List<InventoryParts> inventoryParts = new ArrayList<>();


                        // parts is required inside inventory_data; without it the inner handler
                        // resets partsDetails to an empty object, discarding the other parts
                        // parsed above as well.
                        JSONArray partsArray = inventoryObject.getJSONArray("parts");

                        // Running sum of inventory_unit_cost across all parts, used only when the
                        // server gives no inventory_total_parts_cost.
                        double inventory_total_parts_price =0.0;

                        for (int i = 0; i < partsArray.length(); i++) {

                            JSONObject jsonObject = partsArray.getJSONObject(i);

                            // Missing unit cost, unit count and per-unit price default to -1.0
                            // here, while getWorkOrder uses 0.0 for the same keys.
                            double inventory_unit_cost = jsonObject.optDouble("inventory_unit_cost", -1.0);

                            double no_of_unit = jsonObject.optDouble("no_of_unit",-1.0);

                            String inventory_part_number = jsonObject.optString("inventory_part_number", "");

                            String inventory_brand_name = jsonObject.optString("inventory_brand_name", "");

                            String inventory_part_name = jsonObject.optString("inventory_part_name", "");

                            // The inventory id defaults to -1 when absent; part number, brand and
                            // name default to empty strings.
                            long inventory_id = jsonObject.optLong("inventory_id", -1);

                            double inventory_per_unit_price = jsonObject.optDouble("inventory_per_unit_price", -1.0);

                            InventoryParts inventoryPartsObject = new InventoryParts(inventory_id,no_of_unit,inventory_brand_name,inventory_part_name
                            ,inventory_part_number,inventory_unit_cost,inventory_per_unit_price);

                            inventoryParts.add(inventoryPartsObject);

                            // Adds inventory_unit_cost only, without multiplying by no_of_unit; a
                            // part missing that key contributes its -1.0 default. Costs 20 and 30
                            // give 50.
                            inventory_total_parts_price =inventory_total_parts_price + inventory_unit_cost;

                        }



                        // The details are built from the inventory total cost, the inventory parts
                        // cost, the parts list, rate, hour, the labor text and the other parts
                        // list.
                        partsDetails = new ServiceInventoryPartsDetails(inventory_total_cost,inventory_parts_cost,
                                inventoryParts,rate,hour,labor_parts_info,other_parts_date);

                        // The server's inventory_total_parts_cost wins when present; otherwise it
                        // is other_parts_cost + manual total + summed unit costs. For example 50 +
                        // 22.5 + 50 = 122.5.
                        inventory_total_parts_price = inventoryObject.optDouble("inventory_total_parts_cost",other_parts_cost+other_manually_total_cost+inventory_total_parts_price);

                        // The public fields are set after construction; rate and hour are written
                        // again even though the constructor received them too.
                        partsDetails.labor = labour;
                        partsDetails.rate = rate;
                        partsDetails.hour = hour;
                        partsDetails.tax = tax;
                        partsDetails.other_cost = inventory_other_cost;
                        partsDetails.other_parts_cost = other_parts_cost;
                        partsDetails.inventory_total_parts_cost = inventory_total_parts_price;
                        partsDetails.other_manually_total_cost = other_manually_total_cost;
                        partsDetails.labourPartsInfo = labor_parts_info;
                        // totalCost takes the service's top-level total_cost, not the inventory
                        // total_cost passed to the constructor, so both figures are kept on the
                        // object.
                        partsDetails.totalCost = total_cost;


                    }catch (JSONException e){

                        e.printStackTrace();
                        // Any JSONException after parsing started discards all inventory values,
                        // leaving an empty details object just as if inventory_data were absent.
                        partsDetails = new ServiceInventoryPartsDetails();
                    }

                }
            }

            String serviceDateString = object.optString("service_date");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");

            // The service date uses a month-name pattern, while created and updated dates use a
            // zone-qualified numeric pattern.
            java.util.Date serviceDate = DateUtility.parseDate("MMM dd, yyyy", serviceDateString);
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            // A service date that is present but unparseable becomes the current time; an empty
            // one stays null. Created and updated dates are always non-null after the two checks
            // below.
            if (!TextUtils.isEmpty(serviceDateString) && serviceDate == null) {
                serviceDate = new Date();
            }
            if (createdDate == null) {
                createdDate = new Date();
            }
            if (updatedDate == null) {
                updatedDate = new Date();
            }

            // The local id argument is -1 and is replaced right after by setId; work_order_no is
            // read inline with 0 as the default.
            service = new Service(-1, service_id, vehicle_id, user_id, title, shop, odometer, parts_cost, labor_cost, total_cost,tax_cost, other_cost, details, attachments, customFields, servicePerformedList, serviceDate, createdDate,
                    updatedDate, partsDetails,workOrderId,object.optLong("work_order_no", 0));
            service.setId(id);
            // The linked work order id and cost info id have no constructor parameters and are set
            // afterwards; the cost info id is the empty string when absent.
            service.setLinked_work_order_id(linked_work_order_id);
            service.setCostInfoId(cost_info_id);

        } catch (JSONException e) {
            // On JSONException the service stays null and the list parser leaves it out.
            e.printStackTrace();
        }
        return service;
    }

    /**
     * List overload: returns an empty list for null and skips elements that are not objects or
     * whose fill-up parse returned null.
     */
    public static List<FillUp> getFillUp(JSONArray array) {
        List<FillUp> FillUps = new ArrayList<FillUp>();
        if (array == null) {
            return FillUps;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                FillUp FillUp = getFillUp(array.getJSONObject(i));
                if (FillUp != null) {
                    FillUps.add(FillUp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return FillUps;
    }

    /**
     * Returns null on JSONException. Required keys are fill_up_id, vehicle_id, user_id,
     * advance_details, custom_fields and attachments; numeric figures all default to 0 when
     * absent.
     */
    public static FillUp getFillUp(JSONObject object) {
        FillUp FillUp = null;
        try {
            long fill_up_id = object.getLong("fill_up_id");
            long vehicle_id = object.getLong("vehicle_id");

            // The local id comes back from local_id when present and is -1 otherwise; setId
            // applies it after construction.
            long id;
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            long user_id = object.getLong("user_id");
            String title = object.optString("title");
            double odometer = object.optDouble("odometer", 0);
            double last_odometer = object.optDouble("last_odometer", 0);
            double volume = object.optDouble("volume", 0);
            double rate = object.optDouble("rate", 0);
            double total_cost = object.optDouble("total_cost", 0);
            double trip = object.optDouble("trip", 0);
            double economy = object.optDouble("economy", 0);
            // The fill-up type string goes through FillUpType.getValueOf; an absent key passes the
            // empty string.
            String fill_up_type_string = object.optString("fill_up_type");

            FillUpType fillUpType = FillUpType.getValueOf(fill_up_type_string);

            // advance_details must be an object; its fuel type, brand and location default to
            // empty strings.
            JSONObject avanceDetails = object.getJSONObject("advance_details");
            String fuel_type = avanceDetails.optString("fuel_type");
            String fuel_brand = avanceDetails.optString("fuel_brand");
            String fill_up_location = avanceDetails.optString("fill_up_location");
            AdvanceDetail advanceDetail = new AdvanceDetail(fuel_type, fuel_brand, fill_up_location);

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern: time-derived local id when id is absent,
            // NONE scope and DELETED status for unrecognised text, "1" read as SYNCED.
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");


                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            // Attachments take attachment_id and position with 0 defaults and are marked synced.
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            String notes = object.optString("notes");
            String fillUpDateString = object.optString("fill_up_date");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");

            // A fill-up date that is present but unparseable becomes the current time; an empty
            // one stays null.
            java.util.Date fillUpDate = DateUtility.parseDate("MMM dd, yyyy", fillUpDateString);
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            if (!TextUtils.isEmpty(fillUpDateString) && fillUpDate == null) {
                fillUpDate = new Date();
            }
            // Created and updated dates fall back to the current time so the fill-up always has
            // both.
            if (createdDate == null) {
                createdDate = new Date();
            }
            if (updatedDate == null) {
                updatedDate = new Date();
            }
            // Constructed with -1 as local id, then corrected by setId with the value found in
            // local_id.
            FillUp = new FillUp(-1, fill_up_id, vehicle_id, user_id, title, odometer, last_odometer, volume, rate, total_cost, trip, economy, fillUpType, advanceDetail, attachments,
                    customFields, notes, fillUpDate, createdDate, updatedDate);
            FillUp.setId(id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FillUp;
    }

    /**
     * List overload for reminders: null yields an empty list, and elements that fail to parse are
     * left out.
     */
    public static List<Reminder> getReminder(JSONArray array) {
        List<Reminder> reminders = new ArrayList<Reminder>();
        if (array == null) {
            return reminders;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                Reminder reminder = getReminder(array.getJSONObject(i));
                if (reminder != null) {
                    reminders.add(reminder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reminders;
    }

    /**
     * Returns null on JSONException. Required keys are reminder_id, vehicle_id, user_id,
     * snooze_info, custom_fields and attachments; the next date may stay null because it has no
     * fallback.
     */
    public static Reminder getReminder(JSONObject object) {
        Reminder reminder = null;
        try {
            long id;
            // local_id is returned when the client sent one and is -1 otherwise; setId applies it
            // after construction.
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            long reminder_id = object.getLong("reminder_id");
            long vehicle_id = object.getLong("vehicle_id");
            long user_id = object.getLong("user_id");
            String title = object.optString("title");
            String next_date = object.optString("next_date");
            // The next due date uses the month-name pattern and stays null when empty or
            // unparseable.
            Date next_dateDate = DateUtility.parseDate("MMM dd, yyyy", next_date);
            double next_odometer = object.optDouble("next_odometer", 0);
            String recurring_every = object.optString("recurring_every");
            // The recurrence unit string goes through IntervalType.getValueOf, and the value and
            // odometer interval default to 0.
            IntervalType intervalType = IntervalType.getValueOf(recurring_every);
            double recurring_every_value = object.optDouble("recurring_every_value", 0);
            double recurring_every_odometer = object.optDouble("recurring_every_odometer", 0);
            boolean is_due = object.optBoolean("is_due");
            boolean is_completed = object.optBoolean("is_completed");
            boolean is_read = object.optBoolean("is_read");
            boolean isWorkOrderCreated = object.optBoolean("is_work_order_created");
            // snooze_info must be an array; only its first entry is used, and an empty array
            // leaves the snooze null.
            JSONArray snoozeArray = object.getJSONArray("snooze_info");

            Snooze snooze = null;
            if (snoozeArray != null && snoozeArray.length() > 0) {
                JSONObject snoozeObject = snoozeArray.getJSONObject(0);
                double snooze_interval = snoozeObject.optDouble("snooze_interval", 0);
                String snooze_next_time = snoozeObject.optString("snooze_next_time", "");
                String snoozeUnitStr = snoozeObject.optString("snooze_unit");
                // status is read as text and parsed as an int, so 1 and "1" both work; non-numeric
                // text raises NumberFormatException, which the JSONException handler of this
                // method does not catch.
                int status = Integer.parseInt(snoozeObject.getString("status"));
                String dateFormat = "yyyy-MM-dd HH:mm:ss ZZZZ";

                // DateUtility.formatDate turns the zone-qualified snooze_next_time string into the
                // Date that the Snooze holds.
                Date nextTime = DateUtility.formatDate(dateFormat, snooze_next_time);

                // strip the plural "S" so the unit matches an IntervalType
                snoozeUnitStr = snoozeUnitStr.replace("S", "");
                // replace removes every uppercase S in the string, not only a trailing one, before
                // the IntervalType lookup; for example "DAYS" becomes "DAY".
                IntervalType snoozeUnit = IntervalType.getValueOf(snoozeUnitStr);
                snooze = new Snooze(snooze_interval, nextTime, snoozeUnit, status);
            }

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern: time-derived local id when id is absent,
            // NONE scope and DELETED status for unrecognised text.
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            // Priority text goes through ReminderPriority.getValueOf; an absent key passes the
            // empty string.
            ReminderPriority reminderPriority = ReminderPriority.getValueOf(object.optString("reminder_priority"));
            String notes = object.optString("notes");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            // Created and updated dates fall back to the current time so both are non-null.
            if (createdDate == null) {
                createdDate = new java.util.Date();
            }
            if (updatedDate == null) {
                updatedDate = new java.util.Date();
            }
            // The snooze argument may be null when snooze_info was empty; local id -1 is replaced
            // by setId right after.
            reminder = new Reminder(-1, reminder_id, vehicle_id, user_id, title, next_dateDate, next_odometer, intervalType, recurring_every_value, recurring_every_odometer, is_due,
                    is_completed, is_read, attachments, customFields, reminderPriority, snooze, notes, createdDate, updatedDate, isWorkOrderCreated);

            reminder.setId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reminder;
    }

    /**
     * List overload for glove box documents: null yields an empty list and failed elements are
     * skipped.
     */
    public static List<GloveBox> getGloveBox(JSONArray array) {
        List<GloveBox> gloveboxes = new ArrayList<GloveBox>();
        if (array == null) {
            return gloveboxes;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                GloveBox glovebox = getGloveBox(array.getJSONObject(i));
                if (glovebox != null) {
                    gloveboxes.add(glovebox);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gloveboxes;
    }

    /**
     * Returns null on JSONException. Required keys are document_id, vehicle_id, user_id,
     * custom_fields and attachments; the document date passes through a zone-aware reformat before
     * being parsed.
     */
    public static GloveBox getGloveBox(JSONObject object) {
        GloveBox glovebox = null;
        try {
            long document_id = object.getLong("document_id");
            long vehicle_id = object.getLong("vehicle_id");
            long id;
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            long user_id = object.getLong("user_id");
            String document_name = object.optString("document_name");
            // The document type string goes through GloveBoxType.getValueOf; an absent key passes
            // the empty string.
            GloveBoxType gloveBoxType = GloveBoxType.getValueOf(object.optString("document_type"));

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern: time-derived local id when id is absent,
            // NONE scope and DELETED status for unrecognised text, "1" read as SYNCED.
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            // document_date arrives as a zone-qualified timestamp and is turned into a month-name
            // day string in UTC before DateUtility parses it again, so the stored date is the UTC
            // calendar day.
            String document_dateString = object.optString("document_date");

            String document_date = null;
            SimpleDateFormat df = null, outputformat = null;
            try {
                // The input parser uses the default locale and takes the instant from the offset
                // in the string; the output formatter is fixed to US English month names and UTC.
                // A time of 23:30 at offset -05:00 therefore lands on the following UTC day.
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
                outputformat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                outputformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // An empty string or the literal text null gives no date at all rather than an
                // error.
                if (TextUtils.isEmpty(document_dateString) || document_dateString.equals("null")) {
                    document_date = null;
                } else {
                    java.util.Date date = null;
                    // A string that does not match the input pattern throws ParseException, which
                    // is caught below, leaving document_date null and the final document date
                    // null.
                    date = df.parse(document_dateString);
                    document_date = outputformat.format(date);
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // The round trip through text drops the time of day, so the Date holds only the UTC
            // calendar day, or null.
            java.util.Date documentDate = DateUtility.parseDate("MMM dd, yyyy", document_date);

            // The expiry date is parsed directly with the month-name pattern and stays null when
            // empty or unparseable.
            java.util.Date expire_date = DateUtility.parseDate("MMM dd, yyyy", object.optString("expire_date"));

            String document_note = object.optString("document_note");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            // Created and updated dates fall back to the current time so both are non-null.
            if (createdDate == null) {
                createdDate = new java.util.Date();
            }
            if (updatedDate == null) {
                updatedDate = new java.util.Date();
            }
            // Constructed with -1 as local id, then replaced by setId with the value from
            // local_id, or -1.
            glovebox = new GloveBox(-1, document_id, vehicle_id, user_id, document_name, gloveBoxType, attachments, customFields, document_note, documentDate, expire_date,
                    createdDate, updatedDate);
            glovebox.setId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return glovebox;
    }

    /**
     * List overload for notes: null yields an empty list and elements that fail to parse are
     * skipped.
     */
    public static List<Note> getNote(JSONArray array) {
        List<Note> notes = new ArrayList<Note>();
        if (array == null) {
            return notes;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                Note note = getNote(array.getJSONObject(i));
                if (note != null) {
                    notes.add(note);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notes;
    }

    /**
     * Returns an empty list for a null array. getWorkOrder returns null when its attachments array
     * is missing or invalid, and such entries are left out.
     */
    public static List<WorkOrder> getWorkOrders(JSONArray array) {
        List<WorkOrder> workOrders = new ArrayList<>();

        if (array == null) return workOrders;

        for (int i = 0; i < array.length(); i++) {
            try {
                WorkOrder workOrder = getWorkOrder(array.getJSONObject(i));
                if (workOrder != null) workOrders.add(workOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return workOrders;
    }

    /**
     * Returns null on JSONException. Required keys are note_id, vehicle_id, user_id, custom_fields
     * and attachments.
     */
    public static Note getNote(JSONObject object) {
        Note note = null;
        try {
            long note_id = object.getLong("note_id");
            long vehicle_id = object.getLong("vehicle_id");
            long user_id = object.getLong("user_id");
            long id;
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            String title = object.optString("title");

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern: time-derived local id when id is absent,
            // NONE scope and DELETED status for unrecognised text.
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            String notes = object.optString("notes");
            String note_dateString = object.optString("note_date");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");
            // The note date stays null when empty or unparseable; only created and updated dates
            // get the current-time fallback.
            Date note_date = DateUtility.parseDate("MMM dd, yyyy", note_dateString);
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            if (createdDate == null) {
                createdDate = new java.util.Date();
            }
            if (updatedDate == null) {
                updatedDate = new java.util.Date();
            }
            // Constructed with -1 as local id, then replaced by setId with the value from
            // local_id, or -1.
            note = new Note(-1, note_id, vehicle_id, user_id, title, attachments, customFields, notes, note_date, createdDate, updatedDate);
            note.setId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return note;
    }


    /**
     * Unlike the other list parsers this one catches Throwable per element, so runtime errors from
     * getCustomForm or from CustomFormDataProvider skip that form instead of ending the whole
     * parse.
     */
    public static List<CustomForm> getCustomFormes(JSONArray array) {
        List<CustomForm> customForms = new ArrayList<CustomForm>();
        if (array == null) {
            return customForms;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                CustomForm customForm = getCustomForm(array.getJSONObject(i));
                if (customForm != null) {
                    customForms.add(customForm);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return customForms;
    }

    /**
     * Returns null on JSONException. Required keys are custom_form_id, created_date, updated_date,
     * displayable_json_data and custom_fields; form_attachments is read only when present, and the
     * status and dates are parsed in a separately guarded block.
     */
    public static CustomForm getCustomForm(JSONObject object) {
        CustomForm customForm = null;
        try {

            long id, sectionId, userId, vehicleId;
            String formData, displayableJsonData;

            long customFormId = object.getLong("custom_form_id");

            // The local id from local_id, or -1, is applied after construction through setLocalId.
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }


            String customFormStatusStr = object.optString("custom_form_status");
            // The status stays null unless CustomFormStatus.getValueOf completes in the guarded
            // block below.
            CustomFormStatus status = null;

            // vehicle_id, user_id and section_id default to 0 when absent, and form_data to the
            // empty string.
            vehicleId = object.optLong("vehicle_id");
            formData = object.optString("form_data");
            userId = object.optLong("user_id");
            sectionId = object.optLong("section_id");

            // The date strings are required: getString throws when either key is missing, making
            // the form null.
            String createdDateString = object.getString("created_date");
            String updateDateString = object.getString("updated_date");

            List<Attachment> attachments = new ArrayList<Attachment>();

            // form_attachments is optional, so its absence leaves an empty attachment list instead
            // of failing.
            if (object.has("form_attachments")) {

                JSONArray formAttachmentArray = object.getJSONArray("form_attachments");
                for (int i = 0; i < formAttachmentArray.length(); i++) {
                    JSONObject jsonObject = formAttachmentArray.getJSONObject(i);
                    long attachmentId = jsonObject.optLong("attachment_id");
                    int position = jsonObject.optInt("position");
                    attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                }
            }
            Date createdDate = null,updatedDate = null;

            // Status is looked up first and the dates after it, in one Throwable guard: if the
            // status lookup throws, neither date is parsed and all three stay null.
            try {

                status = CustomFormStatus.getValueOf(customFormStatusStr);

                createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
                updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            }catch (Throwable te){

                te.printStackTrace();
            }

            // The displayable JSON is required and is passed as raw text to
            // CustomFormDataProvider, as is form_data on the next line.
            displayableJsonData = object.getString("displayable_json_data");

            List<CustomFormDisplayableData> displayableDataList = CustomFormDataProvider.getCustomFormDisplayableData(displayableJsonData);
            List<CustomFormValue> customFormValueList = CustomFormDataProvider.getCustomFormData(formData);

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray jsonArray = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern; their status variable is named status_field
            // so it does not collide with the form's own status enum.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status_field = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status_field.equalsIgnoreCase("1")) {
                        status_field = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status_field);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));

            }

            // Constructed with -1 as local id and with both the raw form strings and their parsed
            // lists; custom fields and the real local id are set afterwards.
            customForm = new CustomForm(-1, customFormId, vehicleId, userId, sectionId, formData, displayableJsonData, customFormValueList,
                    displayableDataList, attachments, createdDate, updatedDate, status);
            customForm.setCustomFields(customFields);
            customForm.setLocalId(id);

            // The success path returns from inside the try, so the return after the catch is only
            // reached after an exception and yields null.
            return customForm;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customForm;
    }

    /**
     * List overload for inspections: null yields an empty list and elements whose parse returned
     * null are skipped. Only JSONException from getJSONObject is caught here, so runtime
     * exceptions from getInspection propagate to the caller.
     */
    public static List<InspectionData> getInspection(JSONArray array) {
        List<InspectionData> inspectionData = new ArrayList<InspectionData>();
        if (array == null) {
            return inspectionData;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                InspectionData inspectionSingleData = getInspection(array.getJSONObject(i));
                if (inspectionSingleData != null) {
                    inspectionData.add(inspectionSingleData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inspectionData;
    }

    /**
     * Wraps getInspection so that any Exception, such as a NumberFormatException from the user id
     * parse, produces null instead of propagating.
     */
    public static InspectionData getInspectionSingle(JSONObject object) {
        InspectionData inspection = null;
        try {
            inspection = getInspection(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inspection;
    }

    /**
     * Returns null on JSONException. json_data is required, and inside it the result and formData
     * arrays, each section object and its PointArray. Header fields like title, odometer,
     * inspector and date can be replaced by formData entries whose storage_location names them.
     */
    public static InspectionData getInspection(JSONObject object) {
        InspectionData inspectionData = null;
        try {
            long id;
            if (object.has("local_id")) {
                // Unlike the other parsers, the local id defaults to 0 here and is read with
                // optLong, so a non-numeric local_id also gives 0.
                id = object.optLong("local_id");
            } else {
                id = 0;
            }

            long inspectionId = 0;
            // The server id is parsed only when its text is non-empty and NumberUtils accepts it
            // as a number; otherwise it stays 0.
            if (!TextUtils.isEmpty(object.optString("id")) && NumberUtils.isNumber(object.optString("id"))) {
                inspectionId = Long.parseLong(object.optString("id", "-1"));
            }

            long inspectionFormTemplateId = 0;
            // The template id follows the same rule: numeric text is parsed, anything else leaves
            // 0.
            if (!TextUtils.isEmpty(object.optString("inspection_form_template_id")) && NumberUtils.isNumber(object.optString("inspection_form_template_id"))) {
                inspectionFormTemplateId = Long.parseLong(object.optString("inspection_form_template_id"));
            }

            String formName = object.optString("form_name", "");

            //GET INSPECTION STATUS
            String status = object.optString("inspection_status", "");

            // When a work order was created from this inspection, its status is replaced with the
            // WORK_ORDER_CREATED value before the enum lookup further down.
            boolean isWorkOrderCreated = object.optBoolean("is_work_order_created");
            if (isWorkOrderCreated){
                status = InspectionStatus.WORK_ORDER_CREATED.getValue();
            }


            long vehicleId = 0;
            double odometer = 0;
            long userId = 0;
            long issues = 0;
            try {
                // An absent vehicle_id gives "-1" and therefore -1; present but non-numeric text
                // keeps the initial 0. Odometer and issues below follow the same pattern with
                // "0.0" and "-1".
                vehicleId = Long.parseLong(object.optString("vehicle_id", "-1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                odometer = Double.parseDouble(object.optString("odometer", "0.0"));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            try {
                issues = Long.parseLong(object.optString("issues", "-1"));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // The title defaults to the text "-1" and may be replaced by a formData entry stored
            // at TITLE.
            String title = object.optString("title", "-1");

            // The raw status string is kept separately and passed on through setStatusForArchive.
            String statusData = object.optString("status", "-1");
            String inspectedBy = object.optString("inspected_by", "");
            // Unlike the numeric fields above, this parse is not wrapped, so non-numeric user_id
            // text raises NumberFormatException out of this method; getInspectionSingle catches it
            // and returns null.
            userId = Long.parseLong(object.optString("user_id", "-1"));

            String inspection_date = object.optString("inspection_date", "");

            String createdDateString = object.optString("created_date", "");
            String updateDateString = object.optString("updated_date", "");

            // Created and updated dates have no current-time fallback here and may be null.
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            List<CustomField> customFields = new ArrayList<CustomField>();
            // custom_fields is optional for inspections; when present it follows the shared custom
            // field pattern.
            if (object.has("custom_fields")) {
                JSONArray customArr = object.getJSONArray("custom_fields");
                for (int i = 0; i < customArr.length(); i++) {
                    JSONObject jsonObject = customArr.getJSONObject(i);
                    long customFieldId = jsonObject.optLong("field_id");

                    long localCustomFieldId = jsonObject.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject.optString("field_name");
                    String fieldValue = jsonObject.optString("field_value");
                    boolean isDefault = jsonObject.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                    String scope = jsonObject.optString("scope");
                    String data_type = jsonObject.optString("data_type");
                    String data = jsonObject.optString("data");
                    String status_field = jsonObject.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status_field.equalsIgnoreCase("1")) {
                            status_field = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status_field);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }
            }

            List<InspectionTableHeader> inspectionTableHeaderList = new ArrayList<InspectionTableHeader>();
            List<InspectionSectionDetails> inspectionSectionList = new ArrayList<InspectionSectionDetails>();


            // json_data must be an object; its absence throws and the inspection becomes null.
            JSONObject jsonObjectAll = object.getJSONObject("json_data");
            List<Attachment> attachments = new ArrayList<Attachment>();

            try {
                // The attachment source depends on json_data: without form_attachments the
                // top-level attachments array is used, otherwise json_data's form_attachments. Any
                // JSONException here, including a missing top-level array, is caught locally and
                // leaves the list with what was parsed so far.
                if (!jsonObjectAll.has("form_attachments")) {
                    JSONArray attachmentArray = object.getJSONArray("attachments");

                    for (int i = 0; i < attachmentArray.length(); i++) {
                        JSONObject jsonObject = attachmentArray.getJSONObject(i);

                        long attachmentId = -1;

                        // get throws when attachment_id is missing, ending the attachment loop
                        // through the local catch. Text ids are parsed, so "12" gives 12, while
                        // text that is not a number leaves -1; numeric ids go through optLong.
                        if (jsonObject.get("attachment_id") instanceof String) {

                            try {

                                attachmentId = Long.parseLong(jsonObject.optString("attachment_id"));
                            } catch (NumberFormatException e) {

                                e.printStackTrace();
                            }
                        } else {
                            attachmentId = jsonObject.optLong("attachment_id");
                        }

                        int position = jsonObject.optInt("position");
                        attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                    }
                } else {

                    // optJSONArray returns null when form_attachments is not an array, for example
                    // when it holds a string, and then no attachments are added.
                    JSONArray attachmentArray = jsonObjectAll.optJSONArray("form_attachments");

                    if (attachmentArray != null) {
                        for (int i = 0; i < attachmentArray.length(); i++) {
                            JSONObject jsonObject = attachmentArray.getJSONObject(i);

                            long attachmentId = -1;

                            if (jsonObject.get("attachment_id") instanceof String) {

                                try {

                                    attachmentId = Long.parseLong(jsonObject.optString("attachment_id"));
                                } catch (NumberFormatException e) {

                                    e.printStackTrace();
                                }
                            } else {
                                attachmentId = jsonObject.optLong("attachment_id");
                            }

                            int position = jsonObject.optInt("position");
                            attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                        }
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Each element of result wraps a section object; a missing section or PointArray
            // throws and makes the inspection null.
            JSONArray jsonArray = jsonObjectAll.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectInspection = jsonArray.getJSONObject(i);
                JSONObject jsonSectionObj = jsonObjectInspection.getJSONObject("section");

                // A section without a name gets the empty string.
                String inspectionSectionName = jsonSectionObj.optString("section_name","");

                List<InspectionPointArray> pointArrayList = new ArrayList<InspectionPointArray>();
                JSONArray jsonPointArray = jsonSectionObj.getJSONArray("PointArray");

                for (int j = 0; j < jsonPointArray.length(); j++) {
                    JSONObject jsonObjectPointArray = jsonPointArray.getJSONObject(j);
                    String name = jsonObjectPointArray.optString("name","");
                    String type = jsonObjectPointArray.optString("type","");
                    // Point settings are read as text with empty-string defaults and passed on
                    // unparsed.
                    String minimumSelectionCount = jsonObjectPointArray.optString("minimum_selection_count","");
                    String properWorkingOrder = jsonObjectPointArray.optString("proper_working_order","");
                    String comments = jsonObjectPointArray.optString("comments","");
                    String commentsMandatoryOnNo = jsonObjectPointArray.optString("comments_mandatory_on_no","");
                    String commentsMandatoryOnNa = jsonObjectPointArray.optString("comments_mandatory_on_na","");
                    String commentsType = jsonObjectPointArray.optString("comments_type","");

                    List<InspectionFieldTypeOptions> fieldTypeOptionsList = new ArrayList<>();
                    // Field type options are optional; a malformed entry ends only the options
                    // loop, keeping the options already read.
                    if (jsonObjectPointArray.has("field_type_options")) {
                        try {
                            JSONArray fieldTypeOptionsArray = jsonObjectPointArray.getJSONArray("field_type_options");
                            for (int k = 0; k < fieldTypeOptionsArray.length(); k++) {
                                JSONObject fieldTypeOptionsObj = fieldTypeOptionsArray.getJSONObject(k);
                                String fName = fieldTypeOptionsObj.optString("name", "");
                                boolean commentsMandatory = fieldTypeOptionsObj.optBoolean("comments_mandatory", false);
                                boolean imageMandatory = fieldTypeOptionsObj.optBoolean("image_mandatory",false);
                                boolean isSelected = fieldTypeOptionsObj.optBoolean("is_selected", false);
                                boolean isForIssues = fieldTypeOptionsObj.optBoolean("is_for_issues", false);
                                fieldTypeOptionsList.add(new InspectionFieldTypeOptions(fName,commentsMandatory,imageMandatory,isSelected,isForIssues));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    List<Attachment> attachmentsList = new ArrayList<Attachment>();
                    // Point attachments are not wrapped in a local try, so a bad entry throws to
                    // the outer handler and the whole inspection becomes null. Both branches add
                    // the point, with an empty attachment list when the key is absent.
                    if (jsonObjectPointArray.has("attachments")) {

                        JSONArray attachmentArray = jsonObjectPointArray.getJSONArray("attachments");

                        for (int k = 0; k < attachmentArray.length(); k++) {
                            JSONObject jsonObject = attachmentArray.getJSONObject(k);

                            long attachmentId = -1;
                            if (jsonObject.get("attachment_id") instanceof String) {

                                try {

                                    attachmentId = Long.parseLong(jsonObject.optString("attachment_id"));
                                } catch (NumberFormatException e) {

                                    e.printStackTrace();
                                }
                            } else {
                                attachmentId = jsonObject.optLong("attachment_id");
                            }
                            int position = jsonObject.optInt("position");

                            attachmentsList.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                        }


                        pointArrayList.add(new InspectionPointArray(minimumSelectionCount,name, comments, type,
                                commentsType, properWorkingOrder,
                                commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsList,attachmentsList));

                    } else {

                        pointArrayList.add(new InspectionPointArray(minimumSelectionCount,name, comments, type,
                                commentsType, properWorkingOrder,
                                commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsList,attachmentsList));
                    }

                    // Table headers from every point of every section go into one shared list for
                    // the whole inspection, in encounter order.
                    if (jsonObjectPointArray.has("tableHeader")) {
                        JSONArray pointTableHeaderArray = jsonObjectPointArray.getJSONArray("tableHeader");

                        for (int k = 0; k < pointTableHeaderArray.length(); k++) {
                            JSONObject jsonObjectTableHeaders = pointTableHeaderArray.getJSONObject(k);
                            String tableHeader1 = jsonObjectTableHeaders.optString("table_header1", "");
                            String tableHeader2 = jsonObjectTableHeaders.optString("table_header2", "");
                            String tableHeader3 = jsonObjectTableHeaders.optString("table_header3", "");

                            // Blank header texts are replaced by fixed defaults, so each header
                            // row has three non-empty labels.
                            if (TextUtils.isEmpty(tableHeader1)) tableHeader1 = "Item";
                            if (TextUtils.isEmpty(tableHeader2))
                                tableHeader2 = "Proper Working Order?";
                            if (TextUtils.isEmpty(tableHeader3)) tableHeader3 = "Comments/Notes";

                            inspectionTableHeaderList.add(new InspectionTableHeader(tableHeader1, tableHeader2, tableHeader3));
                        }
                    }
                }
                // A section is added after all of its points, keeping the server's section and
                // point order.
                inspectionSectionList.add(new InspectionSectionDetails(inspectionSectionName, pointArrayList));
            }

            List<InspectionFormData> inspectionFormDataList = new ArrayList<InspectionFormData>();
            // formData is required; each entry becomes an InspectionFormData and may also set one
            // of the header fields.
            JSONArray jsonFormDataArray = jsonObjectAll.getJSONArray("formData");

            for (int k = 0; k < jsonFormDataArray.length(); k++) {
                JSONObject jsonFormDataObject = jsonFormDataArray.getJSONObject(k);

                long formId = jsonFormDataObject.optLong("id", -1);
                String name = jsonFormDataObject.optString("name", "");
                String value = jsonFormDataObject.optString("value", "");
                String inputType = jsonFormDataObject.optString("input_type", "");
                // The flags come as text; numeric values above 0 mean true, so "1" or "2" give
                // true, while "0" and non-numeric text give false.
                String isEditable = jsonFormDataObject.optString("isEditable", "0");
                String isMandatory = jsonFormDataObject.optString("isMandatory", "0");

                boolean mIsEditable = false;
                boolean mIsMandatory = false;
                if (NumberUtils.isNumber(isEditable)) mIsEditable = Integer.parseInt(isEditable) > 0;
                if (NumberUtils.isNumber(isMandatory)) mIsMandatory = Integer.parseInt(isMandatory) > 0;

                String defaultValue = jsonFormDataObject.optString("default_value", "");
                String storageLocation = "";

                try {
                    storageLocation = jsonFormDataObject.optString("storage_location", "");
                } catch (Throwable e) {
                    e.printStackTrace();
                    storageLocation = "EMPTY";
                }

                // EMPTY is kept when storage_location is missing or does not exactly match an
                // InspectionStorageLocation constant, since valueOf throws for such text,
                // including the empty string.
                InspectionStorageLocation fieldStorageLocation = InspectionStorageLocation.EMPTY;

                try {
                    fieldStorageLocation = InspectionStorageLocation.valueOf(storageLocation);
                }catch (IllegalArgumentException er){
                    er.printStackTrace();
                    fieldStorageLocation = InspectionStorageLocation.EMPTY;
                }catch (Throwable e){
                    e.printStackTrace();
                    fieldStorageLocation = InspectionStorageLocation.EMPTY;
                }

                // A storage location copies this field's value into the matching header field,
                // overriding what was read earlier; when several entries target the same location,
                // the last one wins. A non-numeric odometer value gives 0, so "12345.6" gives
                // 12345.6 and "n/a" gives 0.
                if (fieldStorageLocation.equals(InspectionStorageLocation.TITLE)) {
                    title = value;
                } else if (fieldStorageLocation.equals(InspectionStorageLocation.ODOMETER)) {
                    try {
                        odometer = Double.parseDouble(value);
                    } catch (NumberFormatException ne) {
                        odometer = 0;
                    }
                } else if (fieldStorageLocation.equals(InspectionStorageLocation.INSPECTED_BY)) {
                    inspectedBy = value;
                } else if (fieldStorageLocation.equals(InspectionStorageLocation.DATE_TIME)) {
                    inspection_date = value;
                }

                // The raw storage location text, not the enum, is stored on the form data entry.
                inspectionFormDataList.add(new InspectionFormData(formId, name, value, inputType, mIsEditable, mIsMandatory, defaultValue,storageLocation));
            }

            String generalComments = jsonObjectAll.optString("genaral_comments", "");
            // form_attachments is also kept as text; when it is an array, optString yields its
            // JSON text.
            String fileAttachment = jsonObjectAll.optString("form_attachments", "");
            String signature = jsonObjectAll.optString("signature", "");

            String dataToAddAdditional = object.optString("additional_data", "");

            isWorkOrderCreated = object.optBoolean("is_work_order_created", false);


            // The inspection date, possibly replaced by a DATE_TIME form entry, goes through the
            // one-argument DateUtility.parseDate.
            Date inspectionDate = DateUtility.parseDate(inspection_date);

            // The status text, possibly replaced by WORK_ORDER_CREATED above, is turned into the
            // enum here.
            InspectionStatus statusEnum = InspectionStatus.getValueOf(status);
            // Constructed with -1 as local id and then set to the local_id value, or 0, through
            // setLocalId.
            inspectionData = new InspectionData(-1, inspectionId, vehicleId, userId, odometer, issues, title, inspectedBy, inspectionSectionList, inspectionTableHeaderList, inspectionFormDataList, attachments,
                    customFields, inspectionDate, createdDate, updatedDate, statusEnum, generalComments, signature, fileAttachment,dataToAddAdditional, inspectionFormTemplateId, formName
                    ,isWorkOrderCreated);
            inspectionData.setLocalId(id);
            inspectionData.setStatusForArchive(statusData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inspectionData;
    }

    /**
     * Uses only opt getters with defaults, so it does not throw JSONException; the checkbox text
     * defaults to "0" and every other field to the empty string.
     */
    public static InspectionIssueResolve getInspectionIssueResolveData(JSONObject jsonObject){


        String name = jsonObject.optString("name", "");
        String issuesNotes = jsonObject.optString("issues_notes", "");
        String issuesElectronicSignature = jsonObject.optString("issues_electronic_signature", "");
        String issuesDate = jsonObject.optString("issues_date", "");
        String clearForUse = jsonObject.optString("clear_for_use", "");
        String markIssuesResolved = jsonObject.optString("mark_issues_resolved", "");
        String issuesCheckbox = jsonObject.optString("issues_checkbox", "0");


        // The issue date goes through the one-argument parseDate and may be null.
        Date inspectionIssueDate = DateUtility.parseDate(issuesDate);

        return new InspectionIssueResolve(name,issuesNotes,issuesElectronicSignature,inspectionIssueDate,
                clearForUse,markIssuesResolved,issuesCheckbox);
    }

    /**
     * The array must be non-null, as length() is called on it directly. The try surrounds the
     * whole loop, so the first malformed entry stops parsing and the entries added before it are
     * returned.
     */
    public static List<CustomFormDetails> getCustomFormDetails(JSONArray jsonArray) {

        List<CustomFormDetails> customFormDetailsList = new ArrayList<CustomFormDetails>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Ids are read as text and parsed, so 5 and "5" both give 5; non-numeric text
                // raises NumberFormatException, which the JSONException handler here does not
                // catch.
                long customFormId = Long.parseLong(jsonObject.getString("custom_form_id"));
                long sectionId = Long.parseLong(jsonObject.getString("section_id"));

                String customFormName = jsonObject.getString("custom_form_name");
                String createdDate = jsonObject.getString("created_date");
                String updatedDate = jsonObject.getString("updated_date");

                String jsonData = jsonObject.getString("json_data");

                DateUtility.formatDate("dd-MM-yyyy",createdDate);
                DateUtility.formatDate("dd-MM-yyyy",updatedDate);


                // Created and updated dates are passed on as the raw server strings, together with
                // the raw json_data text.
                CustomFormDetails customFormDetails = new CustomFormDetails(customFormId, sectionId, customFormName, jsonData, createdDate, updatedDate);
                customFormDetailsList.add(customFormDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customFormDetailsList;
    }

    /**
     * Everything before the attachments block is read with opt getters, so a missing attachments
     * array is the main source of the JSONException that makes the result null. Nested lists like
     * reminders, timers, inspections, assignees, additional details and custom fields have their
     * own catches, so their errors only shorten that list.
     */
    public static WorkOrder getWorkOrder(JSONObject object) {
        WorkOrder workOrder = null;

        // The local id is 0 when local_id is absent, unlike the -1 used by most record parsers.
        long id = 0;

        if (object.has("local_id"))
            id = object.optLong("local_id");

        // Ids and the work order number default to -1 when absent; title, time type, total time
        // and status default to empty strings.
        long work_order_id = object.optLong("work_order_id", -1);

        String cost_info_id = object.optString("cost_info_id","");
        long linked_service_id = object.optLong("linked_service_id", -1);
        long reminder_id = object.optLong("reminder_id", -1);
        long inspection_id = object.optLong("inspection_id", -1);
        long vehicle_id = object.optLong("vehicle_id", -1);
        long user_id = object.optLong("user_id", -1);
        long work_order_no = object.optLong("work_order_no", -1);
        String title = object.optString("title", "");
        String timetype = object.optString("time_type", "");
        double odometer = object.optDouble("odometer", 0.0);
        String totalTime = object.optString("total_time_to_complete", "");
        String status = object.optString("status", "");
        boolean isOverDue = object.optBoolean("is_over_due", false);
        boolean isDue = object.optBoolean("is_due", false);

        // The status text sets the enum when it equals a WorkOrderStatus constant name, and
        // CUSTOM_STATUS otherwise. The text itself is then cleared when it matches any constant's
        // status code or equals CUSTOM_STATUS in any case, so only other text survives as the
        // custom status string.
        List<WorkOrderStatus> workOrderStatuses = Arrays.asList(WorkOrderStatus.values());
        WorkOrderStatus workOrderStatus = WorkOrderStatus.CUSTOM_STATUS;
        List<String> workOrderStatusCodes = new ArrayList<>();

        for (WorkOrderStatus statusLocal : workOrderStatuses) {
            if (status.equals(String.valueOf(statusLocal))) workOrderStatus = statusLocal;
            workOrderStatusCodes.add(statusLocal.getWorkOrderStatusCode());
        }
        if (workOrderStatusCodes.contains(status)) status = "";
        if (status.equalsIgnoreCase("CUSTOM_STATUS")) status = "";

        // ADDING REMINDER TO WORK ORDER
        List<WorkOrderReminder> workOrderReminderList = new ArrayList<>();
        // reminder is optional: optJSONArray gives null when absent and the loop condition then
        // runs zero times.
        JSONArray workOrderReminderArray = object.optJSONArray("reminder");
        try {
            for (int i = 0; workOrderReminderArray != null && i < workOrderReminderArray.length(); i++) {

                JSONObject jsonObject = workOrderReminderArray.getJSONObject(i);

                ReminderPriority priority = ReminderPriority.getValueOf(jsonObject.optString("reminder_priority"));
                if (priority.equals(null)) {
                    priority = ReminderPriority.NONE;
                }
                // Reminder intervals and next odometer default to 0 when absent, and next_date and
                // recurring_every to empty strings.
                double every_kilometers = jsonObject.optDouble("every_kilometers", 0.0);
                int every_months = jsonObject.optInt("every_months", 0);
                double next_odometer = jsonObject.optDouble("next_odometer", 0.0);

                long vehicleId = jsonObject.optLong("vehicle_id");
                String next_date = jsonObject.optString("next_date", "");
                long reminderId = jsonObject.optLong("reminder_id");
                String recurring_every = jsonObject.optString("recurring_every", "");

                WorkOrderReminder workOrderReminder = new WorkOrderReminder(priority, every_kilometers, every_months, next_odometer, vehicleId,
                        next_date, reminderId, recurring_every);
                workOrderReminderList.add(workOrderReminder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ADDING REMINDER TO WORK ORDER

        // ADDING TIMER DATA TO WORK ORDER
        List<WorkOrderTimerData> workOrderTimerDataList = new ArrayList<>();
        try {
            // time_json holds a JSON array as text. An absent key gives an empty string, which new
            // JSONArray rejects; the broad catch below then leaves the timer list empty. An error
            // on a later entry keeps the entries already added.
            String timerArrayString = object.optString("time_json");
            JSONArray timerJsonArray = new JSONArray(timerArrayString);

            for (int i = 0; i < timerJsonArray.length(); i++) {

                // optJSONObject returns null for an entry that is not an object, and the reads on
                // the next lines then throw, which the catch of Exception absorbs, ending the
                // loop.
                JSONObject timerObject = timerJsonArray.optJSONObject(i);

                String wo_time_id = timerObject.optString("wo_time_id");
                String timer_status = timerObject.optString("status");
                String interval = timerObject.optString("interval");
                String startTime = timerObject.optString("start_time");
                String endTime = timerObject.optString("end_time");

                JSONObject startedByJsonObject = timerObject.optJSONObject("startedBy");
                JSONObject stoppedByJsonObject = timerObject.optJSONObject("stoppedBy");

                String timerStartedEmail = startedByJsonObject.optString("user_id");
                String timerStartedUserId = startedByJsonObject.optString("email");
                String timerStartedFirstName = startedByJsonObject.optString("first_name");
                String timerStartedLastName = startedByJsonObject.optString("last_name");

                StartedBy startedBy = new StartedBy(timerStartedEmail, timerStartedUserId, timerStartedFirstName, timerStartedLastName);

                String timerStoppedEmail = stoppedByJsonObject.optString("user_id");
                String timerStoppedUserId = stoppedByJsonObject.optString("email");
                String timerStoppedFirstName = stoppedByJsonObject.optString("first_name");
                String timerStoppedLastName = stoppedByJsonObject.optString("last_name");

                StoppedBy stoppedBy = new StoppedBy(timerStoppedEmail, timerStoppedUserId, timerStoppedFirstName, timerStoppedLastName);

                // Each timer keeps its id, status, interval and start and end times as raw strings
                // along with the starting and stopping users.
                WorkOrderTimerData workOrderTimerData = new WorkOrderTimerData(wo_time_id, timer_status, interval, startTime, endTime, startedBy, stoppedBy);
                workOrderTimerDataList.add(workOrderTimerData);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // ADDING TIMER DATA TO WORK ORDER

        //ADD INSPECTION TO WORK ORDER
        List<WorkOrderInspection> workOrderInspectionList = new ArrayList<>();
        // inspection is optional; each entry yields a WorkOrderInspection, with NaN for a missing
        // odometer since optDouble is used without a default.
        JSONArray workOrderInspectionArray = object.optJSONArray("inspection");
        try {
            for (int i = 0; workOrderInspectionArray != null && i < workOrderInspectionArray.length(); i++) {

                JSONObject jsonObject = workOrderInspectionArray.getJSONObject(i);

                String form_name = jsonObject.optString("form_name");
                double odometerInspection = jsonObject.optDouble("odometer");
                String titleInspection = jsonObject.optString("title");
                long vehicleId = jsonObject.optLong("vehicle_id");
                int issues = jsonObject.optInt("issues");
                long inspectionId = jsonObject.optLong("inspection_id");
                String additional_data = jsonObject.optString("additional_data");

                WorkOrderInspection workOrderInspection = new WorkOrderInspection(form_name, odometerInspection, titleInspection, vehicleId,
                        issues, inspectionId, additional_data);
                workOrderInspectionList.add(workOrderInspection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ADD ASSIGNED TO HERE
        List<AssignTo> assignToList = new ArrayList<>();
        try {
            // assigned_to is optional; every parsed assignee is marked selected, with -1 as uid
            // when absent.
            JSONArray jsonArrayAssignedTo = object.optJSONArray("assigned_to");
            for (int i = 0; jsonArrayAssignedTo != null && i < jsonArrayAssignedTo.length(); i++) {
                JSONObject jo = jsonArrayAssignedTo.getJSONObject(i);

                long uid = jo.optLong("uID", -1);
                String email = jo.optString("email", "");
                String fName = jo.optString("fName", "");
                String lName = jo.optString("lName", "");

                AssignTo assignTo = new AssignTo(email, uid, fName, lName, -1);
                assignTo.setSelected(true);
                assignToList.add(assignTo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //ADD ASSIGNED TO  HERE

        String priority_level = object.optString("priority_level","");
        // The priority text goes through WorkOrderPriorityType.getValueOf; an absent key passes
        // the empty string.
        WorkOrderPriorityType workOrderPriorityType = WorkOrderPriorityType.getValueOf(priority_level);

        List<String> additionalDetailsList = new ArrayList<>();
        try {
            // A missing additional_details array is caught right here and leaves the list empty;
            // an entry that cannot be read as text ends the loop with the earlier entries kept.
            JSONArray additionalDetails = object.getJSONArray("additional_details");
            for (int i = 0; i < additionalDetails.length(); i++) {
                additionalDetailsList.add(additionalDetails.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String workOrderNotes = object.optString("notes", "");

        List<CustomField> customFields = new ArrayList<CustomField>();

        // custom_fields is optional here and wrapped in its own try, so a bad entry ends this loop
        // without discarding the work order.
        try {
            if (object.has("custom_fields")) {
                JSONArray customArr = object.getJSONArray("custom_fields");
                for (int i = 0; i < customArr.length(); i++) {
                    JSONObject jsonObject = customArr.getJSONObject(i);
                    long customFieldId = jsonObject.optLong("field_id");

                    long localCustomFieldId = jsonObject.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject.optString("field_name");
                    String fieldValue = jsonObject.optString("field_value");
                    boolean isDefault = jsonObject.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                    String scope = jsonObject.optString("scope");
                    String data_type = jsonObject.optString("data_type");
                    String data = jsonObject.optString("data");
                    String status_field = jsonObject.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status_field.equalsIgnoreCase("1")) {
                            status_field = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status_field);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }


                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        List<Attachment> attachments = new ArrayList<Attachment>();

        try {

            // attachments is required for a work order: without it JSONException jumps to the
            // outer catch and null is returned.
            JSONArray jsonArrayAttachment = object.getJSONArray("attachments");

            for (int i = 0; i < jsonArrayAttachment.length(); i++) {

                JSONObject jsonObject = jsonArrayAttachment.getJSONObject(i);

                long attachmentId = -1;

                // Ids may be text or numbers: "12" and 12 both give 12, while text that is not a
                // number leaves -1. A missing attachment_id makes get throw, which also returns
                // null for the whole work order.
                if (jsonObject.get("attachment_id") instanceof String) {

                    try {

                        attachmentId = Long.parseLong(jsonObject.optString("attachment_id"));
                    } catch (NumberFormatException e) {

                        e.printStackTrace();
                    }
                } else {
                    attachmentId = jsonObject.optLong("attachment_id");
                }
                int position = jsonObject.optInt("position");

                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }


            // Unlike getService, inventory defaults here are plain 0.0 rather than the record's
            // own top-level costs, and other_parts_cost is also kept separately for
            // setOtherPartCost.
            ServiceInventoryPartsDetails partsDetails = new ServiceInventoryPartsDetails();
            double otherPartCost = 0.0;

            if (object.has("inventory_data")) {
                String inventoryData = object.optString("inventory_data");
                // As in getService, an empty string or the literal text null leaves the empty
                // details object.
                if (!TextUtils.isEmpty(inventoryData) && !inventoryData.equalsIgnoreCase("null")) {
                    try {
                        JSONObject inventoryObject = new JSONObject(inventoryData);

                        double inventory_parts_cost = inventoryObject.optDouble("inventory_parts_cost", 0.0);

                        double inventory_total_parts_cost = inventoryObject.optDouble("inventory_total_parts_cost", 0.0);

                        double other_manually_total_cost = inventoryObject.optDouble("other_manually_total_cost", 0.0);

                        double other_parts_cost = inventoryObject.optDouble("other_parts_cost", 0.0);
                        otherPartCost = other_parts_cost;

                        double total_cost = inventoryObject.optDouble("total_cost", 0.0);

                        double rate = inventoryObject.optDouble("rate", 0.0);

                        double hour = inventoryObject.optDouble("hour", 0.0);

                        double labour = inventoryObject.optDouble("labor", 0.0);

                        double tax = inventoryObject.optDouble("tax", 0.0);

                        double other_cost = inventoryObject.optDouble("other_cost", 0.0);

                        String labor_parts_info = inventoryObject.optString("labor_parts_info");



                        List<OtherPartsCost> other_parts_date = new ArrayList<>();

                        try {

                            // Every other part here must carry name, cost, price and quantity; a
                            // missing one ends the loop silently, keeping the parts already added.
                            JSONArray otherPartsArray = inventoryObject.getJSONArray("other_parts");

                            for (int i = 0; i < otherPartsArray.length(); i++) {
                                JSONObject jsonObject1 = otherPartsArray.getJSONObject(i);

                                String name = jsonObject1.getString("name");
                                String cost = jsonObject1.getString("cost");
                                String price = jsonObject1.getString("price");
                                String quantity = jsonObject1.getString("quantity");


                                OtherPartsCost otherPartsCost = new OtherPartsCost(name, cost, price, quantity);
                                other_parts_date.add(otherPartsCost);
                            }
                        }catch (JSONException e){}


                        List<InventoryParts> inventoryParts = new ArrayList<>();


                        // parts is required inside inventory_data; without it the inner handler
                        // resets the details to an empty object.
                        JSONArray partsArray = inventoryObject.getJSONArray("parts");

                        for (int i = 0; i < partsArray.length(); i++) {

                            JSONObject jsonObject1 = partsArray.getJSONObject(i);

                            // Missing unit cost, unit count and per-unit price default to 0.0
                            // here.
                            double inventory_unit_cost = jsonObject1.optDouble("inventory_unit_cost", 0.0);

                            double no_of_unit = jsonObject1.optDouble("no_of_unit",0.0);

                            String inventory_part_number = jsonObject1.optString("inventory_part_number", "");

                            String inventory_brand_name = jsonObject1.optString("inventory_brand_name", "");

                            String inventory_part_name = jsonObject1.optString("inventory_part_name", "");

                            long inventory_id = jsonObject1.optLong("inventory_id", -1);

                            double inventory_per_unit_price = jsonObject1.optDouble("inventory_per_unit_price", 0.0);

                            InventoryParts inventoryPartsObject = new InventoryParts(inventory_id,no_of_unit,inventory_brand_name,inventory_part_name
                                    ,inventory_part_number,inventory_unit_cost,inventory_per_unit_price);

                            inventoryParts.add(inventoryPartsObject);

                        }



                        // The server's inventory_total_parts_cost is used as given, with 0.0 when
                        // absent, and is not recomputed from the parts as in getService; totalCost
                        // is not set on this path.
                        partsDetails = new ServiceInventoryPartsDetails(total_cost,inventory_parts_cost,
                                inventoryParts,rate,hour,labor_parts_info,other_parts_date);

                        partsDetails.labor = labour;
                        partsDetails.rate = rate;
                        partsDetails.hour = hour;
                        partsDetails.tax = tax;
                        partsDetails.other_cost = other_cost;
                        partsDetails.other_parts_cost = other_parts_cost;
                        partsDetails.inventory_total_parts_cost = inventory_total_parts_cost;
                        partsDetails.other_manually_total_cost = other_manually_total_cost;
                        partsDetails.labourPartsInfo = labor_parts_info;


                    }catch (JSONException e){

                        e.printStackTrace();
                        // Any JSONException inside inventory parsing resets the details, while
                        // otherPartCost keeps the value already read.
                        partsDetails = new ServiceInventoryPartsDetails();
                    }

                }
            }

            String issueDateString = object.optString("issue_date", "");
            String startDateString = object.optString("start_date", "");
            String dueDateString = object.optString("due_date", "");
            String completionDateString = object.optString("completion_date", "");
            String createdDateString = object.optString("created_date", "");
            String updateDateString = object.optString("updated_date", "");

            // Issue, start, due and completion dates use a 12-hour pattern with an AM/PM marker
            // and may stay null; created and updated dates use the 24-hour pattern and fall back
            // to the current time.
            Date issueDate = DateUtility.parseDate("yyyy-MM-dd hh:mm:ss a ZZZZZ", issueDateString);
            Date startDate = DateUtility.parseDate("yyyy-MM-dd hh:mm:ss a ZZZZZ", startDateString);
            Date dueDate = DateUtility.parseDate("yyyy-MM-dd hh:mm:ss a ZZZZZ", dueDateString);
            Date completionDate = DateUtility.parseDate("yyyy-MM-dd hh:mm:ss a ZZZZZ", completionDateString);

            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            if (createdDate == null) {
                createdDate = new java.util.Date();
            }
            if (updatedDate == null) {
                updatedDate = new java.util.Date();
            }

            // The completion type is the enum constant named by time_type, and DEFAULT when that
            // text is empty or names no constant.
            WorkOrderCompletionType dashWorkOrderCompletionType = null;

            try {
                dashWorkOrderCompletionType = WorkOrderCompletionType.valueOf(timetype);
            }catch ( IllegalArgumentException i){
                i.printStackTrace();
                dashWorkOrderCompletionType = WorkOrderCompletionType.DEFAULT;
            }


            // Constructed with -1 as local id; the stopwatch strings are null when absent because
            // of the null fallback, and the last two arguments are passed as null and -1.
            workOrder = new WorkOrder(-1, work_order_id, vehicle_id, user_id, work_order_no, title, odometer, totalTime, workOrderStatus, assignToList,
                    workOrderPriorityType, additionalDetailsList, workOrderNotes,
                    attachments, customFields, issueDate, startDate, dueDate, completionDate,
                    createdDate, updatedDate, reminder_id, inspection_id, workOrderReminderList, workOrderInspectionList
                    , status, isOverDue, isDue, workOrderTimerDataList, dashWorkOrderCompletionType, partsDetails,object.optString("stopwatch_status", null),object.optString("stopwatch_start_time", null),null,-1L);
            // The local id from local_id, or 0, replaces the -1 passed to the constructor.
            workOrder.setLocalId(id);
            // The other parts cost is 0.0 unless inventory_data supplied other_parts_cost.
            workOrder.setOtherPartCost(otherPartCost);
            workOrder.setLinked_service_id(linked_service_id);
            workOrder.setCostInfoId(cost_info_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return workOrder;
    }

    /**
     * Returns an empty list for null and leaves out elements whose getFleet call returned null.
     */
    public static List<GeneralDoc> getFleetDocsList(JSONArray fleetArray) {
        List<GeneralDoc> fleetDocList = new ArrayList<GeneralDoc>();
        if (fleetArray == null) {
            return fleetDocList;
        }
        for (int i = 0; i < fleetArray.length(); i++) {
            try {
                GeneralDoc fleet = getFleet(fleetArray.getJSONObject(i));
                if (fleet != null) {
                    fleetDocList.add(fleet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fleetDocList;
    }

    /**
     * Returns null on JSONException. Required keys are fleet_doc_id, user_id, custom_fields and
     * attachments; fleet documents carry no vehicle id.
     */
    public static GeneralDoc getFleet(JSONObject object) {
        GeneralDoc fleetDoc = null;
        try {
            long fleet_doc_id = object.getLong("fleet_doc_id");
            long user_id = object.getLong("user_id");
            long id;
            if (object.has("local_id")) {
                id = object.getLong("local_id");
            } else {
                id = -1;
            }
            String title = object.optString("title");
            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = object.getJSONArray("custom_fields");
            // Custom fields follow the shared pattern: time-derived local id when id is absent,
            // NONE scope and DELETED status for unrecognised text, "1" read as SYNCED.
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                String data_type = jsonObject.optString("data_type");
                String data = jsonObject.optString("data");
                String status = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (status.equalsIgnoreCase("1")) {
                        status = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(status);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
            }

            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray attachmentArray = object.getJSONArray("attachments");
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject jsonObject = attachmentArray.getJSONObject(i);
                long attachmentId = jsonObject.optLong("attachment_id");
                int position = jsonObject.optInt("position");
                attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
            }

            String notes = object.optString("notes");
            String fleet_dateString = object.optString("fleet_date");
            String createdDateString = object.optString("created_date");
            String updateDateString = object.optString("updated_date");
            // The fleet date stays null when empty or unparseable; created and updated dates fall
            // back to the current time.
            Date fleetDate = DateUtility.parseDate("MMM dd, yyyy", fleet_dateString);
            Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
            Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

            if (createdDate == null) {
                createdDate = new java.util.Date();
            }
            if (updatedDate == null) {
                updatedDate = new java.util.Date();
            }
            // Constructed with -1 as local id and then set to the local_id value, or -1, through
            // setId.
            fleetDoc = new GeneralDoc(-1, fleet_doc_id, user_id, title, attachments, customFields, notes, fleetDate, createdDate, updatedDate);
            fleetDoc.setId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fleetDoc;
    }

    //DASHBOARD

    public static Dashboard getDashBoardFromJson(JSONObject jsonObject) {

        // Builds the fleet analysis dashboard. fleet_analysis_sections, folderList and vehicleList
        // must be present, since length() is called on the optJSONArray results directly. type and
        // date_type must exactly name enum constants; otherwise valueOf throws
        // IllegalArgumentException, which the JSONException handler here does not catch.
        Dashboard dashboard = null;

        try {

            String type = jsonObject.optString("type");
            String dateType = jsonObject.optString("date_type");
            String total_cost = jsonObject.optString("total_cost");
            String currency_symbol = jsonObject.optString("currency_symbol");
            int selected_folder_id = jsonObject.optInt("selected_folder_id");
            int selected_vehicle_id = jsonObject.optInt("selected_vehicle_id");
            JSONArray folderListJson = jsonObject.optJSONArray("folderList");
            JSONArray vehicleListJsonArray = jsonObject.optJSONArray("vehicleList");

            JSONArray fleetAnalysisSectionJsonArray = jsonObject.optJSONArray("fleet_analysis_sections");

            List<FleetAnalysisDashboard> fleetAnalysisDashboardArrayList = new ArrayList<>();

            // Each analysis section holds a position, name, text, value and its own item list; an
            // items array is required in every section.
            for (int i = 0; i < fleetAnalysisSectionJsonArray.length(); i++) {

                JSONObject  jsonObjectData = fleetAnalysisSectionJsonArray.getJSONObject(i);

                int position = jsonObjectData.optInt("position");
                String sectionName = jsonObjectData.optString("section_name");
                String section_text = jsonObjectData.optString("section_text");
                String value = jsonObjectData.optString("value");

                JSONArray jsonArray = jsonObjectData.optJSONArray("items");

                List<FleetAnalysisSection> fleetAnalysisSectionList = new ArrayList<>();

                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject  jsonObjectJSONObject = jsonArray.getJSONObject(j);

                    String item_name = jsonObjectJSONObject.optString("item_name");
                    String itemText = jsonObjectJSONObject.optString("item_text");
                    // optDouble without a default gives NaN for a missing item value.
                    double itemValue = jsonObjectJSONObject.optDouble("item_value");
                    String item_link = jsonObjectJSONObject.optString("item_link");

                    DashboardType dashboardType = DashboardType.NONE;

                    // An empty item_link keeps NONE; a non-empty link must exactly name a
                    // DashboardType constant.
                    if (!TextUtils.isEmpty(item_link)){
                        dashboardType = DashboardType.valueOf(item_link);
                    }

                    FleetAnalysisSection fleetAnalysisSection = new FleetAnalysisSection(item_name,itemText,itemValue,dashboardType);
                    fleetAnalysisSectionList.add(fleetAnalysisSection);
                }

                // Sections keep the server order; position is stored on each section rather than
                // used for sorting here.
                FleetAnalysisDashboard fleetAnalysisDashboard = new FleetAnalysisDashboard(position,sectionName,section_text,fleetAnalysisSectionList,value);
                fleetAnalysisDashboardArrayList.add(fleetAnalysisDashboard);

            }

            List<FolderDashboard> folderDashboards = new ArrayList<>();

            // Folder and vehicle entries keep only id and name, plus year, make and model for
            // vehicles, with 0 or empty-string defaults.
            for (int j = 0; j < folderListJson.length(); j++) {

                JSONObject jsonObjectFolder =  folderListJson.getJSONObject(j);

                int folder_id = jsonObjectFolder.optInt("folder_id");
                String folder_name = jsonObjectFolder.optString("folder_name");
                FolderDashboard folderDashboard = new FolderDashboard(folder_id,folder_name);
                folderDashboards.add(folderDashboard);
            }

            List<VehicleDashboard> vehicleDashboardList = new ArrayList<>();

            for (int j = 0; j < vehicleListJsonArray.length(); j++) {

                JSONObject jsonObjectVehicle =  vehicleListJsonArray.getJSONObject(j);

                int vehicle_id = jsonObjectVehicle.optInt("vehicle_id");
                String vechile_name = jsonObjectVehicle.optString("vechile_name");

                String year = jsonObjectVehicle.optString("year");
                String make = jsonObjectVehicle.optString("make");
                String model = jsonObjectVehicle.optString("model");

                VehicleDashboard vehicleDashboard = new VehicleDashboard(vehicle_id,vechile_name,year,make,model);
                vehicleDashboardList.add(vehicleDashboard);
            }

            // The enums are resolved after all lists are built, so a bad type or date_type is only
            // detected at the end.
            FleetAnalysisType fleetAnalysisType = FleetAnalysisType.valueOf(type);
            FleetAnalysisDateRangeType dateRangeType= FleetAnalysisDateRangeType.valueOf(dateType);

            dashboard = new Dashboard(fleetAnalysisType,dateRangeType,selected_folder_id,
                    selected_vehicle_id,folderDashboards,vehicleDashboardList,total_cost,currency_symbol,fleetAnalysisDashboardArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only when a JSONException occurred, for example when a list element is not an
        // object.
        return dashboard;
    }


    /**
     * Same as getDashBoardFromJson except that the analysis sections are not parsed and the
     * dashboard gets an empty section list; folderList and vehicleList must still be present.
     */
    public static Dashboard getDashBoardFromJsonOtherFragment(JSONObject jsonObject) {

        Dashboard dashboard = null;

        try {

            String type = jsonObject.optString("type");
            String dateType = jsonObject.optString("date_type");
            String total_cost = jsonObject.optString("total_cost");
            String currency_symbol = jsonObject.optString("currency_symbol");
            int selected_folder_id = jsonObject.optInt("selected_folder_id");
            int selected_vehicle_id = jsonObject.optInt("selected_vehicle_id");
            JSONArray folderListJson = jsonObject.optJSONArray("folderList");
            JSONArray vehicleListJsonArray = jsonObject.optJSONArray("vehicleList");

            jsonObject.optJSONArray("fleet_analysis_sections");

            // This list stays empty, so dashboards built here have no fleet analysis sections.
            List<FleetAnalysisDashboard> fleetAnalysisDashboardArrayList = new ArrayList<>();

            List<FolderDashboard> folderDashboards = new ArrayList<>();

            for (int j = 0; j < folderListJson.length(); j++) {

                JSONObject jsonObjectFolder =  folderListJson.getJSONObject(j);

                int folder_id = jsonObjectFolder.optInt("folder_id");
                String folder_name = jsonObjectFolder.optString("folder_name");
                FolderDashboard folderDashboard = new FolderDashboard(folder_id,folder_name);
                folderDashboards.add(folderDashboard);
            }

            List<VehicleDashboard> vehicleDashboardList = new ArrayList<>();

            for (int j = 0; j < vehicleListJsonArray.length(); j++) {

                JSONObject jsonObjectVehicle =  vehicleListJsonArray.getJSONObject(j);

                int vehicle_id = jsonObjectVehicle.optInt("vehicle_id");
                String vechile_name = jsonObjectVehicle.optString("vechile_name");

                String year = jsonObjectVehicle.optString("year");
                String make = jsonObjectVehicle.optString("make");
                String model = jsonObjectVehicle.optString("model");

                VehicleDashboard vehicleDashboard = new VehicleDashboard(vehicle_id,vechile_name,year,make,model);
                vehicleDashboardList.add(vehicleDashboard);
            }

            // type and date_type must exactly name enum constants, as in getDashBoardFromJson.
            FleetAnalysisType fleetAnalysisType = FleetAnalysisType.valueOf(type);
            FleetAnalysisDateRangeType dateRangeType= FleetAnalysisDateRangeType.valueOf(dateType);

            dashboard = new Dashboard(fleetAnalysisType,dateRangeType,selected_folder_id,
                    selected_vehicle_id,folderDashboards,vehicleDashboardList,total_cost,currency_symbol,fleetAnalysisDashboardArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dashboard;
    }

    /**
     * Fills the caller's map with four reminder lists and returns that same map. All four arrays
     * must be present. Each list is put only after its loop finishes, so a JSONException midway
     * keeps the earlier categories, while the failing and later keys keep whatever values the map
     * already held.
     */
    public static HashMap<DashboardReminderType,List<ReminderDashBoard>> getDashBoardReminderFromJson(JSONObject jsonObject,HashMap<DashboardReminderType,List<ReminderDashBoard>> hashMap) {

        try {

            // Arrays are processed in this order: show_all, due_reminder, over_due_reminder, then
            // due_soon_reminder.
            JSONArray showAllReminderArray = jsonObject.optJSONArray("show_all");
            JSONArray showOverDueArray = jsonObject.optJSONArray("over_due_reminder");
            JSONArray showDueSoonArray = jsonObject.optJSONArray("due_soon_reminder");
            JSONArray showDueArray = jsonObject.optJSONArray("due_reminder");



            List<ReminderDashBoard> showAllList = new ArrayList<>();
            List<ReminderDashBoard> showOverDueList = new ArrayList<>();
            List<ReminderDashBoard> showDueSoonList = new ArrayList<>();
            List<ReminderDashBoard> showDueList = new ArrayList<>();

            //--------------------------SHOW ALL STUFF STARTS ----------------------S

            for (int i = 0; i < showAllReminderArray.length(); i++) {

                JSONObject jsonObj = showAllReminderArray.getJSONObject(i);

                // In this show_all block vehicle_id is required through getInt, while the other
                // three categories read it with optInt and use 0 when absent.
                long reminderId = jsonObj.getLong("reminder_id");

                String folderName = jsonObj.getString("folder_name");
                String vehicleName = jsonObj.getString("vehicle_name");
                int vehicleId = jsonObj.getInt("vehicle_id");

                String title = jsonObj.optString("title");
                String next_date = jsonObj.optString("next_date");
                // The next date may stay null; intervals and odometer default to 0.
                Date next_dateDate = DateUtility.parseDate("MMM dd, yyyy", next_date);
                double next_odometer = jsonObj.optDouble("next_odometer", 0);
                String recurring_every = jsonObj.optString("recurring_every");
                IntervalType intervalType = IntervalType.getValueOf(recurring_every);
                double recurring_every_value = jsonObj.optDouble("recurring_every_value", 0);
                double recurring_every_odometer = jsonObj.optDouble("recurring_every_odometer", 0);
                boolean is_due = jsonObj.optBoolean("is_due");
                boolean is_completed = jsonObj.optBoolean("is_completed");
                boolean is_read = jsonObj.optBoolean("is_read");
                boolean isWorkOrderCreated = jsonObj.optBoolean("is_work_order_created");



                List<CustomField> customFields = new ArrayList<CustomField>();
                // Each dashboard reminder needs custom_fields and attachments arrays, parsed with
                // the shared custom field and attachment rules.
                JSONArray customArr = jsonObj.getJSONArray("custom_fields");
                for (int j= 0; j < customArr.length(); j++) {
                    JSONObject jsonObject1 = customArr.getJSONObject(j);
                    long customFieldId = jsonObject1.optLong("field_id");

                    long localCustomFieldId = jsonObject1.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject1.optString("field_name");
                    String fieldValue = jsonObject1.optString("field_value");
                    boolean isDefault = jsonObject1.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                    String scope = jsonObject1.optString("scope");
                    String data_type = jsonObject1.optString("data_type");
                    String data = jsonObject1.optString("data");
                    String status = jsonObject1.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status.equalsIgnoreCase("1")) {
                            status = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }


                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }

                List<Attachment> attachments = new ArrayList<Attachment>();
                JSONArray attachmentArray = jsonObj.getJSONArray("attachments");
                for (int j = 0; j < attachmentArray.length(); j++) {
                    JSONObject jsonObject1 = attachmentArray.getJSONObject(j);
                    long attachmentId = jsonObject1.optLong("attachment_id");
                    int position = jsonObject1.optInt("position");
                    attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                }


                ReminderPriority reminderPriority = ReminderPriority.getValueOf(jsonObj.optString("reminder_priority"));
                String notes = jsonObj.optString("notes");
                String createdDateString = jsonObj.optString("created_date");
                String updateDateString = jsonObj.optString("updated_date");
                // reminder_mileage is kept as text and handed to the dashboard row, not to the
                // Reminder.
                String reminder_mileage = jsonObj.optString("reminder_mileage");

                Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
                Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

                if (createdDate == null) {
                    createdDate = new java.util.Date();
                }
                if (updatedDate == null) {
                    updatedDate = new java.util.Date();
                }

                // Dashboard reminders get -1 as user id and as local id and no snooze, because
                // snooze_info is not read for these rows.
                Reminder reminder = new Reminder(-1, reminderId, vehicleId, -1, title, next_dateDate, next_odometer, intervalType, recurring_every_value, recurring_every_odometer, is_due,
                        is_completed, is_read, attachments, customFields, reminderPriority, null, notes, createdDate, updatedDate, isWorkOrderCreated);

                // Each row pairs the reminder with its folder name, vehicle id and vehicle name,
                // with -1 as the first argument.
                ReminderDashBoard reminderDashBoard = new ReminderDashBoard(-1,folderName,vehicleId,vehicleName,reminder_mileage,reminder);

                showAllList.add(reminderDashBoard);

            }

            // The show_all reminders are stored under SHOW_ALL_ITMES.
            hashMap.put(DashboardReminderType.SHOW_ALL_ITMES,showAllList);

            // show all stuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW DUE STUFF STARTS ----------------------S

            for (int i = 0; i < showDueArray.length(); i++) {

                // Due reminders are parsed with the same steps as show_all, except that the
                // vehicle id is optional.
                JSONObject jsonObj = showDueArray.getJSONObject(i);

                long reminderId = jsonObj.getLong("reminder_id");

                String folderName = jsonObj.getString("folder_name");
                String vehicleName = jsonObj.getString("vehicle_name");
                int vehicleId = jsonObj.optInt("vehicle_id");

                String reminder_mileage = jsonObj.optString("reminder_mileage");
                String title = jsonObj.optString("title");
                String next_date = jsonObj.optString("next_date");
                Date next_dateDate = DateUtility.parseDate("MMM dd, yyyy", next_date);
                double next_odometer = jsonObj.optDouble("next_odometer", 0);
                String recurring_every = jsonObj.optString("recurring_every");
                IntervalType intervalType = IntervalType.getValueOf(recurring_every);
                double recurring_every_value = jsonObj.optDouble("recurring_every_value", 0);
                double recurring_every_odometer = jsonObj.optDouble("recurring_every_odometer", 0);
                boolean is_due = jsonObj.optBoolean("is_due");
                boolean is_completed = jsonObj.optBoolean("is_completed");
                boolean is_read = jsonObj.optBoolean("is_read");
                boolean isWorkOrderCreated = jsonObj.optBoolean("is_work_order_created");


                List<CustomField> customFields = new ArrayList<CustomField>();
                JSONArray customArr = jsonObj.getJSONArray("custom_fields");
                for (int j= 0; j < customArr.length(); j++) {
                    JSONObject jsonObject1 = customArr.getJSONObject(j);
                    long customFieldId = jsonObject1.optLong("field_id");

                    long localCustomFieldId = jsonObject1.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject1.optString("field_name");
                    String fieldValue = jsonObject1.optString("field_value");
                    boolean isDefault = jsonObject1.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                    String scope = jsonObject1.optString("scope");
                    String data_type = jsonObject1.optString("data_type");
                    String data = jsonObject1.optString("data");
                    String status = jsonObject1.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status.equalsIgnoreCase("1")) {
                            status = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }


                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }

                List<Attachment> attachments = new ArrayList<Attachment>();
                JSONArray attachmentArray = jsonObj.getJSONArray("attachments");
                for (int j = 0; j < attachmentArray.length(); j++) {
                    JSONObject jsonObject1 = attachmentArray.getJSONObject(j);
                    long attachmentId = jsonObject1.optLong("attachment_id");
                    int position = jsonObject1.optInt("position");
                    attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                }


                ReminderPriority reminderPriority = ReminderPriority.getValueOf(jsonObj.optString("reminder_priority"));
                String notes = jsonObj.optString("notes");
                String createdDateString = jsonObj.optString("created_date");
                String updateDateString = jsonObj.optString("updated_date");

                Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
                Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

                if (createdDate == null) {
                    createdDate = new java.util.Date();
                }
                if (updatedDate == null) {
                    updatedDate = new java.util.Date();
                }

                Reminder reminder = new Reminder(-1, reminderId, vehicleId, -1, title, next_dateDate, next_odometer, intervalType, recurring_every_value, recurring_every_odometer, is_due,
                        is_completed, is_read, attachments, customFields, reminderPriority, null, notes, createdDate, updatedDate, isWorkOrderCreated);

                ReminderDashBoard reminderDashBoard = new ReminderDashBoard(-1,folderName,vehicleId,vehicleName,reminder_mileage,reminder);

                showDueList.add(reminderDashBoard);

            }

            // The due_reminder array is stored under SHOW_ONLY_DUE_ITMES.
            hashMap.put(DashboardReminderType.SHOW_ONLY_DUE_ITMES,showDueList);

            // show DUEstuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW OVER DUE STUFF STARTS ----------------------S

            for (int i = 0; i < showOverDueArray.length(); i++) {

                // Overdue reminders repeat the same steps; folder name, vehicle name and reminder
                // id are still required.
                JSONObject jsonObj = showOverDueArray.getJSONObject(i);

                String folderName = jsonObj.getString("folder_name");
                String vehicleName = jsonObj.getString("vehicle_name");
                int vehicleId = jsonObj.optInt("vehicle_id");

                long reminderId = jsonObj.getLong("reminder_id");
                String reminder_mileage = jsonObj.optString("reminder_mileage");
                String title = jsonObj.optString("title");
                String next_date = jsonObj.optString("next_date");
                Date next_dateDate = DateUtility.parseDate("MMM dd, yyyy", next_date);
                double next_odometer = jsonObj.optDouble("next_odometer", 0);
                String recurring_every = jsonObj.optString("recurring_every");
                IntervalType intervalType = IntervalType.getValueOf(recurring_every);
                double recurring_every_value = jsonObj.optDouble("recurring_every_value", 0);
                double recurring_every_odometer = jsonObj.optDouble("recurring_every_odometer", 0);
                boolean is_due = jsonObj.optBoolean("is_due");
                boolean is_completed = jsonObj.optBoolean("is_completed");
                boolean is_read = jsonObj.optBoolean("is_read");
                boolean isWorkOrderCreated = jsonObj.optBoolean("is_work_order_created");


                List<CustomField> customFields = new ArrayList<CustomField>();
                JSONArray customArr = jsonObj.getJSONArray("custom_fields");
                for (int j= 0; j < customArr.length(); j++) {
                    JSONObject jsonObject1 = customArr.getJSONObject(j);
                    long customFieldId = jsonObject1.optLong("field_id");

                    long localCustomFieldId = jsonObject1.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject1.optString("field_name");
                    String fieldValue = jsonObject1.optString("field_value");
                    boolean isDefault = jsonObject1.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                    String scope = jsonObject1.optString("scope");
                    String data_type = jsonObject1.optString("data_type");
                    String data = jsonObject1.optString("data");
                    String status = jsonObject1.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status.equalsIgnoreCase("1")) {
                            status = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }


                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }

                List<Attachment> attachments = new ArrayList<Attachment>();
                JSONArray attachmentArray = jsonObj.getJSONArray("attachments");
                for (int j = 0; j < attachmentArray.length(); j++) {
                    JSONObject jsonObject1 = attachmentArray.getJSONObject(j);
                    long attachmentId = jsonObject1.optLong("attachment_id");
                    int position = jsonObject1.optInt("position");
                    attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                }


                ReminderPriority reminderPriority = ReminderPriority.getValueOf(jsonObj.optString("reminder_priority"));
                String notes = jsonObj.optString("notes");
                String createdDateString = jsonObj.optString("created_date");
                String updateDateString = jsonObj.optString("updated_date");

                Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
                Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

                if (createdDate == null) {
                    createdDate = new java.util.Date();
                }
                if (updatedDate == null) {
                    updatedDate = new java.util.Date();
                }

                Reminder reminder = new Reminder(-1, reminderId, vehicleId, -1, title, next_dateDate, next_odometer, intervalType, recurring_every_value, recurring_every_odometer, is_due,
                        is_completed, is_read, attachments, customFields, reminderPriority, null, notes, createdDate, updatedDate, isWorkOrderCreated);

                ReminderDashBoard reminderDashBoard = new ReminderDashBoard(-1,folderName,vehicleId,vehicleName,reminder_mileage,reminder);

                showOverDueList.add(reminderDashBoard);

            }

            // The over_due_reminder array is stored under SHOW_ITMES_DUE_AND_DUE_SOON.
            hashMap.put(DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON,showOverDueList);

            // show overDUE stuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW DUE SOON STUFF STARTS ----------------------S

            for (int i = 0; i < showDueSoonArray.length(); i++) {

                // Due-soon reminders repeat the same steps with the same required keys.
                JSONObject jsonObj = showDueSoonArray.getJSONObject(i);

                String folderName = jsonObj.getString("folder_name");
                String vehicleName = jsonObj.getString("vehicle_name");
                long reminderId = jsonObj.getLong("reminder_id");
                int vehicleId = jsonObj.optInt("vehicle_id");

                String reminder_mileage = jsonObj.optString("reminder_mileage");
                String title = jsonObj.optString("title");
                String next_date = jsonObj.optString("next_date");
                Date next_dateDate = DateUtility.parseDate("MMM dd, yyyy", next_date);
                double next_odometer = jsonObj.optDouble("next_odometer", 0);
                String recurring_every = jsonObj.optString("recurring_every");
                IntervalType intervalType = IntervalType.getValueOf(recurring_every);
                double recurring_every_value = jsonObj.optDouble("recurring_every_value", 0);
                double recurring_every_odometer = jsonObj.optDouble("recurring_every_odometer", 0);
                boolean is_due = jsonObj.optBoolean("is_due");
                boolean is_completed = jsonObj.optBoolean("is_completed");
                boolean is_read = jsonObj.optBoolean("is_read");
                boolean isWorkOrderCreated = jsonObj.optBoolean("is_work_order_created");


                List<CustomField> customFields = new ArrayList<CustomField>();
                JSONArray customArr = jsonObj.getJSONArray("custom_fields");
                for (int j= 0; j < customArr.length(); j++) {
                    JSONObject jsonObject1 = customArr.getJSONObject(j);
                    long customFieldId = jsonObject1.optLong("field_id");

                    long localCustomFieldId = jsonObject1.optLong("id", -1);
                    if (localCustomFieldId == -1) {
                        localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                    }

                    String fieldName = jsonObject1.optString("field_name");
                    String fieldValue = jsonObject1.optString("field_value");
                    boolean isDefault = jsonObject1.optBoolean("is_deafult");
                    boolean isMandatory = jsonObject1.optBoolean("is_mandatory");
                    String scope = jsonObject1.optString("scope");
                    String data_type = jsonObject1.optString("data_type");
                    String data = jsonObject1.optString("data");
                    String status = jsonObject1.optString("status");

                    CustomFieldScope fieldScope = CustomFieldScope.NONE;

                    try {
                        fieldScope = CustomFieldScope.valueOf(scope);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    FileStatus fileStatusValue = FileStatus.DELETED;

                    try {
                        if (status.equalsIgnoreCase("1")) {
                            status = FileStatus.SYNCED.name();
                        }
                        fileStatusValue = FileStatus.valueOf(status);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }


                    customFields.add(new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue));
                }

                List<Attachment> attachments = new ArrayList<Attachment>();
                JSONArray attachmentArray = jsonObj.getJSONArray("attachments");
                for (int j = 0; j < attachmentArray.length(); j++) {
                    JSONObject jsonObject1 = attachmentArray.getJSONObject(j);
                    long attachmentId = jsonObject1.optLong("attachment_id");
                    int position = jsonObject1.optInt("position");
                    attachments.add(new Attachment(attachmentId, position, 0, FileStatus.SYNCED));
                }


                ReminderPriority reminderPriority = ReminderPriority.getValueOf(jsonObj.optString("reminder_priority"));
                String notes = jsonObj.optString("notes");
                String createdDateString = jsonObj.optString("created_date");
                String updateDateString = jsonObj.optString("updated_date");

                Date createdDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", createdDateString);
                Date updatedDate = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updateDateString);

                if (createdDate == null) {
                    createdDate = new java.util.Date();
                }
                if (updatedDate == null) {
                    updatedDate = new java.util.Date();
                }

                Reminder reminder = new Reminder(-1, reminderId, vehicleId, -1, title, next_dateDate, next_odometer, intervalType, recurring_every_value, recurring_every_odometer, is_due,
                        is_completed, is_read, attachments, customFields, reminderPriority, null, notes, createdDate, updatedDate, isWorkOrderCreated);

                ReminderDashBoard reminderDashBoard = new ReminderDashBoard(-1,folderName,vehicleId,vehicleName,reminder_mileage,reminder);

                showDueSoonList.add(reminderDashBoard);

            }

            // The due_soon_reminder array is stored under SHOW_ITMES_DUE_SOON, the last of the
            // four keys.
            hashMap.put(DashboardReminderType.SHOW_ITMES_DUE_SOON,showDueSoonList);

            // show DUE_SOON stuff ends here
            //---------------------------------------------------------


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }



    /**
     * Fills the caller's map with seven work order lists keyed by DashBoardWorkOrderType and
     * returns the same map. All seven arrays must be present. Each list is put after its loop, so
     * a JSONException leaves later keys with their previous values.
     */
    public static HashMap<DashBoardWorkOrderType,List<WorkOrderDashBoard>> getDashBoardWorkJson(JSONObject jsonObject,HashMap<DashBoardWorkOrderType,List<WorkOrderDashBoard>> hashMap) {

        try {

            JSONArray showAllWorkOrderArray = jsonObject.optJSONArray("show_all");
            JSONArray workOrderOpenArray = jsonObject.optJSONArray("open_work_order");
            JSONArray workOrderDueArray = jsonObject.optJSONArray("due_work_order");
            JSONArray workOrderOpenAndDueArray = jsonObject.optJSONArray("open_due");
            JSONArray workOrderOnHoldArray = jsonObject.optJSONArray("on_hold");
            JSONArray workOrderInProgressArray = jsonObject.optJSONArray("in_progress");
            JSONArray workOrderCompletedArray = jsonObject.optJSONArray("completed");

            List<WorkOrderDashBoard> showAllList = new ArrayList<>();
            List<WorkOrderDashBoard> showOpenList = new ArrayList<>();
            List<WorkOrderDashBoard> showDueList = new ArrayList<>();
            List<WorkOrderDashBoard> showOpenOrDueList = new ArrayList<>();
            List<WorkOrderDashBoard> showOnHoldList = new ArrayList<>();
            List<WorkOrderDashBoard> showInProgressList = new ArrayList<>();
            List<WorkOrderDashBoard> showCompletedList = new ArrayList<>();

            //--------------------------SHOW ALL WORK ORDER ----------------------S

            for (int i = 0; i < showAllWorkOrderArray.length(); i++) {

                JSONObject jsonObj = showAllWorkOrderArray.getJSONObject(i);

                // Folder and vehicle names are required through getString before the work order is
                // parsed; the vehicle id is optional with 0 as default.
                String folderName = jsonObj.getString("folder_name");
                String vehicleName = jsonObj.getString("vehicle_name");
                int vehicleId = jsonObj.optInt("vehicle_id");

                // Each row reuses getWorkOrder on the same object, so dashboard rows need the same
                // attachments array a normal work order needs.
                WorkOrder workOrder = getWorkOrder(jsonObj);
                // A row whose work order could not be parsed is skipped, so a list can be shorter
                // than its array.
                if (workOrder == null) continue;
                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                // Assignee emails are joined with commas and no spaces; two assignees give
                // "first,second", and none give the empty string.
                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);
                showAllList.add(workOrderDashBoard);

            }

            // show_all rows are stored under SHOW_ALL.
            hashMap.put(DashBoardWorkOrderType.SHOW_ALL,showAllList);

            // show all workOrder stuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW ALL WORK ORDER OPEN ----------------------S

            for (int i = 0; i < workOrderOpenArray.length(); i++) {

                JSONObject jsonObject1 = workOrderOpenArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;

                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showOpenList.add(workOrderDashBoard);

            }

            // open_work_order rows are stored under SHOW_ONLY_OPEN.
            hashMap.put(DashBoardWorkOrderType.SHOW_ONLY_OPEN,showOpenList);

            // show all workOrder open stuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW DUE WORK ORDER ----------------------S

            for (int i = 0; i < workOrderDueArray.length(); i++) {

                JSONObject jsonObject1 = workOrderDueArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;
                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showDueList.add(workOrderDashBoard);

            }

            // due_work_order rows are stored under SHOW_ONLY_DUE.
            hashMap.put(DashBoardWorkOrderType.SHOW_ONLY_DUE,showDueList);

            // show all workOrder Due stuff ends here
            //---------------------------------------------------------

            //--------------------------SHOW OPEN DUE WORK ORDER ----------------------S

            for (int i = 0; i < workOrderOpenAndDueArray.length(); i++) {

                JSONObject jsonObject1 = workOrderOpenAndDueArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;

                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showOpenOrDueList.add(workOrderDashBoard);

            }

            // open_due rows are stored under SHOW_OPEN_AND_DUE.
            hashMap.put(DashBoardWorkOrderType.SHOW_OPEN_AND_DUE,showOpenOrDueList);

            // show all workOrder open and due stuff ends here
            //---------------------------------------------------------

            //----------------ON HOLD WORK ORDER-----------------------S

            for (int i = 0; i < workOrderOnHoldArray.length(); i++) {

                JSONObject jsonObject1 = workOrderOnHoldArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;

                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showOnHoldList.add(workOrderDashBoard);

            }

            // on_hold rows are stored under ONLY_ON_HOLD.
            hashMap.put(DashBoardWorkOrderType.ONLY_ON_HOLD,showOnHoldList);

            // show all workOrder ON HOLD stuff ends here
            //---------------------------------------------------------

            //----------------IN_PROGRESS WORK ORDER-----------------------S

            for (int i = 0; i < workOrderInProgressArray.length(); i++) {

                JSONObject jsonObject1 = workOrderInProgressArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;

                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showInProgressList.add(workOrderDashBoard);

            }

            // in_progress rows are stored under SHOW_ONLY_IN_PROGRESS.
            hashMap.put(DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS,showInProgressList);

            // show all workOrder INPROGRESS stuff ends here
            //---------------------------------------------------------

            //----------------COMPLETED WORK ORDER-----------------------S

            for (int i = 0; i < workOrderCompletedArray.length(); i++) {

                JSONObject jsonObject1 = workOrderCompletedArray.getJSONObject(i);

                String folderName = jsonObject1.getString("folder_name");
                String vehicleName = jsonObject1.getString("vehicle_name");
                int vehicleId = jsonObject1.optInt("vehicle_id");

                WorkOrder workOrder = getWorkOrder(jsonObject1);
                if (workOrder == null) continue;

                List<AssignTo> assignToList = workOrder.getAssignedTo();
                List<String> assignToEmailList = new ArrayList<>();
                for (AssignTo assignTo: assignToList){

                    assignToEmailList.add(assignTo.getEmailId());

                }

                String assignToListString = TextUtils.join(",", assignToEmailList);

                WorkOrderDashBoard workOrderDashBoard = new WorkOrderDashBoard(-1,folderName,vehicleId,vehicleName,workOrder,assignToListString);

                showCompletedList.add(workOrderDashBoard);

            }

            // completed rows are stored under SHOW_ONLY_COMPLETED, the last category filled.
            hashMap.put(DashBoardWorkOrderType.SHOW_ONLY_COMPLETED,showCompletedList);

            // show all workOrder COMPLETED stuff ends here
            //---------------------------------------------------------

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Clears the caller's list, fills it from the inspection array and returns the same list.
     * After a JSONException it holds only the entries parsed before the failure.
     */
    public static List<DashBoardInspection> getInspectionList(JSONObject inspectionObject,List<DashBoardInspection> inspectionList) {

        inspectionList.clear();

        try {

            // The inspection array and each entry's folder_name are required; the other fields use
            // opt getters with 0 or empty-string defaults.
            JSONArray jsonArray = inspectionObject.getJSONArray("inspection");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int inspection_id = jsonObject.optInt("inspection_id");
                String folder_name = jsonObject.getString("folder_name");
                int vehicle_id = jsonObject.optInt("vehicle_id");
                String vehicle_name = jsonObject.optString("vehicle_name");
                String title = jsonObject.optString("title");
                String inspection_date = jsonObject.optString("inspection_date");
                String issues = jsonObject.optString("issues");
                String inspected_by = jsonObject.optString("inspected_by");
                String inspection_status = jsonObject.optString("inspection_status");

                // dashboard_data must be present, because optInt is called on the optJSONObject
                // result directly.
                JSONObject dashBoardObject = jsonObject.optJSONObject("dashboard_data");

                int isShowOnDashboard = dashBoardObject.optInt("isShowOnDashboard");

                boolean isOnDashboard = false;

                // Only exactly 1 counts as shown: 1 gives true, while 0, 2 or a missing value give
                // false.
                if (isShowOnDashboard == 1) {
                    isOnDashboard = true;
                }

                DashBoardDate dashBoardData = new DashBoardDate(isOnDashboard);

                // Date, issues and status stay as raw text on the dashboard entry; only the
                // visibility flag is wrapped in DashBoardDate.
                inspectionList.add(new DashBoardInspection(inspection_id, folder_name, vehicle_id, vehicle_name, title,
                        inspection_date, issues, inspected_by, inspection_status, dashBoardData));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inspectionList;
    }

    /**
     * Appends to the caller's list without clearing it first, so calling twice with the same list
     * holds each code twice. fault_codes and each entry's gps_data are required; a JSONException
     * keeps the entries added before it.
     */
    public static List<FaultCode> getFaultCodes(JSONObject vehicleObject,List<FaultCode> faultCodesList){

        try {

            JSONArray jsonArray = vehicleObject.getJSONArray("fault_codes");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                int id = object.optInt("id");
                int vehicleId = object.optInt("vehicle_id");
                int folderId = object.optInt("folder_id");
                String gpsVehicleId = object.optString("gps_vehicle_id");
                String vehicleName = object.optString("vehicle_name");
                String folderName = object.optString("folder_name");
                int workOrderId = object.optInt("work_order_id");
                String title = object.optString("title");
                String gpsData = object.optString("gps_date");
                String status = object.optString("status");
                String priority = object.optString("priority");
                String notes = object.optString("notes");
                // Any value above 0 hides the code: 1 or 2 give true, while 0 or a missing key
                // give false.
                boolean isHidden = object.optInt("is_hidden") > 0;

                // gps_data is kept as its text form, which for a nested object is its JSON text.
                String vehicleData = object.getString("gps_data");


                // The constructor takes id, folder id, GPS vehicle id and work order id first,
                // then the GPS date, title, status, priority, notes, GPS data, hidden flag,
                // vehicle id, folder name and vehicle name.
                FaultCode faultCode = new FaultCode(id, folderId,gpsVehicleId,workOrderId,
                        gpsData,title
                        ,status,priority,notes,vehicleData,isHidden,vehicleId,folderName,vehicleName);

                faultCodesList.add(faultCode);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return faultCodesList;

    }

    /**
     * Always returns a model object. Every Throwable is swallowed, and all setters run only after
     * the custom field loop, so a missing custom_fields array or a field lacking data_type or data
     * returns an empty model with nothing set.
     */
    public static InventoryManagementModel getInventoryPartForServer(JSONObject jsonObjectInventory){

        InventoryManagementModel inventorySingleModel = new InventoryManagementModel();

        try {

            // Ids, quantities and the price are all kept as text; missing keys become empty
            // strings.
            String inventory_id = jsonObjectInventory.optString("inventory_id");
            String user_id = jsonObjectInventory.optString("user_id");

            String email = jsonObjectInventory.optString("email");
            String brandName = jsonObjectInventory.optString("brand_name");
            String partName = jsonObjectInventory.optString("part_name");
            String partNumber = jsonObjectInventory.optString("part_number");
            String partLocation = jsonObjectInventory.optString("part_location");
            String quantity = jsonObjectInventory.optString("quantity");
            String minQtyAlert = jsonObjectInventory.optString("min_qty_alert");
            String unit_id = jsonObjectInventory.optString("unit_id");
            String unit_name = jsonObjectInventory.optString("unit_name");
            String category_id = jsonObjectInventory.optString("category_id");
            String category_name = jsonObjectInventory.optString("category_name");

            String pricePerUnit = jsonObjectInventory.optString("price_per_unit");

            String status = jsonObjectInventory.optString("status");
            String notes = jsonObjectInventory.optString("notes");

            List<CustomField> customFields = new ArrayList<CustomField>();
            JSONArray customArr = jsonObjectInventory.getJSONArray("custom_fields");
            for (int i = 0; i < customArr.length(); i++) {
                JSONObject jsonObject = customArr.getJSONObject(i);
                long customFieldId = jsonObject.optLong("field_id");

                long localCustomFieldId = jsonObject.optLong("id", -1);
                if (localCustomFieldId == -1) {
                    localCustomFieldId = DateUtility.getCurrentTimeInMillis() + customFieldId;
                }

                String fieldName = jsonObject.optString("field_name");
                String fieldValue = jsonObject.optString("field_value");
                boolean isDefault = jsonObject.optBoolean("is_deafult");
                boolean isMandatory = jsonObject.optBoolean("is_mandatory");
                String scope = jsonObject.optString("scope");
                // data_type and data are read with getString, so a custom field missing either
                // makes the whole parse fall through to the empty model.
                String data_type = jsonObject.getString("data_type");
                String data = jsonObject.getString("data");
                String fieldStatus = jsonObject.optString("status");

                CustomFieldScope fieldScope = CustomFieldScope.NONE;

                try {
                    fieldScope = CustomFieldScope.valueOf(scope);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                FileStatus fileStatusValue = FileStatus.DELETED;

                try {
                    if (fieldStatus.equalsIgnoreCase("1")) {
                        fieldStatus = FileStatus.SYNCED.name();
                    }
                    fileStatusValue = FileStatus.valueOf(fieldStatus);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Quantity and unit price are cleared after the field is added; the list holds the
                // same object, so the cleared values are what the model keeps.
                CustomField customField = new CustomField(localCustomFieldId, customFieldId, fieldName, fieldValue, data_type, data, isDefault, isMandatory, fieldScope, fileStatusValue);
                customFields.add(customField);
                customField.setQuantity("");
                customField.setUnitPrice("");

            }

            inventorySingleModel.setCategoryId(category_id);
            inventorySingleModel.setUnitId(unit_id);
            inventorySingleModel.setNotes(notes);
            // Everything except digits and dots is stripped from the price, so "$1,234.50" becomes
            // "1234.50"; a minus sign is also removed, so "-5" becomes "5".
            inventorySingleModel.setPricePerUnit(pricePerUnit.replaceAll("[^\\d.]",""));
            inventorySingleModel.setInventoryId(inventory_id);
            inventorySingleModel.setUserId(user_id);
            inventorySingleModel.setCategoryName(category_name);
            inventorySingleModel.setEmail(email);
            inventorySingleModel.setBrandName(brandName);
            inventorySingleModel.setPartName(partName);
            inventorySingleModel.setPartLocation(partLocation);
            inventorySingleModel.setPartNumber(partNumber);
            // Quantity and minimum alert quantity are cleaned with the same digits-and-dots
            // filter, so "12 pcs" becomes "12".
            inventorySingleModel.setQuantity(quantity.replaceAll("[^\\d.]",""));
            inventorySingleModel.setMinQtyAlert(minQtyAlert.replaceAll("[^\\d.]",""));
            inventorySingleModel.setUnitName(unit_name);
            inventorySingleModel.setStatus(status);
            inventorySingleModel.setCustomFields(customFields);

        } catch (Throwable e) {
        }
        return inventorySingleModel;
    }

    /**
     * Formats a price string to two decimals in the English locale, so "3.456" gives "3.46" and
     * "7" gives "7.00". Null, empty or non-numeric input gives "0.00", as the parse failure is
     * swallowed.
     */
    private static String formatPrice(String pricePerUnit){

        if (pricePerUnit != null && !pricePerUnit.isEmpty()) {
            try {

                if (!pricePerUnit.isEmpty()) {

                    double price = Double.parseDouble(pricePerUnit);
                    // The fixed Locale.ENGLISH keeps the decimal separator a dot whatever the
                    // device locale is.
                    return String.format(Locale.ENGLISH, "%.2f", price);
                }

            } catch (Exception e) {

            }
        }
        return "0.00";

    }

}
