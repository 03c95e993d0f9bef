/*
 * Keeps local records and the server in step. prepareSync posts the change rows of every record
 * type to the prepareForSync endpoint in one request, then applies the reply: it deletes rows,
 * sets updated rows to NOT_SYNCED and saves EMPTY rows for ids the server reports as newly added.
 * The per-type sync methods each queue one job on a single static worker thread, so their bodies
 * run one after another in call order. Most of these jobs gather the provider's syncable tasks,
 * upload them as inline JSON or a zip file, store the returned records as SYNCED, fire
 * content-change notifications and post a labelled onSyncResponse to SyncEngine on the main
 * thread. Attachments go up one at a time in syncImages and come down through Volley and Glide in
 * syncImageFromServer.
 */
package com.DalveFen.Screens.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.GloveBoxType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.RecordData;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.DownLoadImage;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.SyncTask;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.newmodelscustomform.FileStatusTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.BooleanTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.InspectionStatus;
import com.DalveFen.Screens.newmodelsinspection.InspectionStatusTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.IntegerTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.LongTypeAdapter;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.CustomFormDataProvider;
import com.DalveFen.Screens.providers.CustomFormTemplateProvider;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.GeneralDocumentProvider;
import com.DalveFen.Screens.providers.GloveBoxProvider;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.InspectionTemplateProvider;
import com.DalveFen.Screens.providers.NoteProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import com.DalveFen.Screens.services.HttpHandler;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Framework sync adapter whose onPerformSync only hands off to SyncEngine. The real work is in
 * performSync and the protected sync methods, which share the executor, the main-thread handler
 * and the content resolver declared below.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    @SuppressWarnings("all")
    private static final String TAG = "SyncAdapter";
    /**
     * Static, so every SyncAdapter instance submits to the same single worker thread. Jobs never
     * overlap, and a slow upload in one job holds up every job queued behind it. syncImages also
     * runs on this thread, because it is only called from inside queued jobs.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper. It carries the triggerRefresh call and every onSyncResponse
     * callback, so SyncEngine receives them on the main thread rather than on the executor thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taken from the constructor's context and used only for notifyChange. That call tells
     * observers of the Utility.getContentUri URIs to reload after rows are deleted, re-flagged or
     * stored from the server.
     */
    private final ContentResolver mContentResolver;
    /**
     * Created on the first syncImageFromServer call with the application context and reused after
     * that, so all image-list requests from one adapter instance share one Volley queue.
     */
    private RequestQueue queue;

    private String previousResponce = "";
    /**
     * Holds the last body returned by getDefaultCustomFieldInfo. It belongs to the instance rather
     * than the class, and syncDefaultCustomFields overwrites it on every run.
     */
    private String customFieldResponce = "";


    /**
     * Passes autoInitialize to the framework base class. The resolver is captured here because the
     * notification code needs it later on worker threads.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Same as the two-argument constructor, but it also forwards allowParallelSyncs to the base
     * class.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    /**
     * The framework calls this on its own sync thread. It reads none of its arguments and fills
     * nothing into syncResult. It only posts triggerRefresh(true) to the main thread and returns
     * at once, so the framework sees the run as finished while SyncEngine drives the actual work.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        handler.post(() -> SyncEngine.getInstance(getContext()).triggerRefresh(true));
    }

    /**
     * Builds 5000 Folder objects and stores them for the session user as SYNCED in one
     * insertAndUpdate call. Ids run from 15000 to 19999 and names from "A1Folder 0" to "A1Folder
     * 4999". For example, i = 42 gives id 15042 and name "A1Folder 42". Each folder gets 0L as its
     * second argument, null as its fourth and the current time for both dates.
     */
    private void callThread1(SessionManager sessionManager) {
        List<Folder> folderList = new ArrayList<>();
        for (int i = 0; i < 5000; i++) {
            Folder folder = new Folder(15000 + i, 0L, "A1Folder " + i, null, new Date(), new Date());
            folderList.add(folder);
        }
        FolderProvider.insertAndUpdate(folderList, sessionManager.getUserId(), FileStatus.SYNCED);
    }

    /**
     * Public entry for the prepare step. It runs on the calling thread and blocks that thread for
     * the whole postData round trip and all the provider writes that follow.
     */
    public void performSync() {
        SessionManager sessionManager = SessionManager.getInstance();

        // Returns without any query or request when the OAuth token is not valid or the session
        // reports the app in the background.
        if (!sessionManager.isOAuthTokenValid() || sessionManager.getIsAppInBakground()) {
            return;
        }

        // Only reached with a valid token while the app is in the foreground. prepareSync checks
        // the token again because it can be reasoned about on its own.
        prepareSync(sessionManager);
    }

    /**
     * Runs one reconciliation round. It sends the change rows of all record types plus the user
     * properties, then walks the reply in a fixed order: user properties, folders, vehicles,
     * services, fill-ups, reminders, glove box documents, notes, work orders, inspections,
     * inspection permissions, custom forms and fleet documents. Any throw inside the reply
     * handling ends the walk. Types after the failing section are left untouched, and earlier
     * sections keep their changes.
     */
    private void prepareSync(SessionManager sessionManager) {
        // With an invalid token, nothing is queried and nothing is sent.
        if (sessionManager.isOAuthTokenValid()) {
            // Get all records need be synced
            List<Map<String, Object>> folderList = FolderProvider.findRecordsUpdatedData(sessionManager.getUserId());
            // Every provider is asked with the same session user id and returns a list of maps
            // that goes into the request unchanged. An empty list is still sent under its key.
            List<Map<String, Object>> vehicleList = VehicleProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> serviceList = ServiceProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> fillUpList = FillUpProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> reminderList = ReminderProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> gloveBoxList = GloveBoxProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> workOrderList = WorkOrderProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> noteList = NoteProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> customFormList = CustomFormDataProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> inspectionFormList = InspectionProvider.findRecordsUpdatedData(sessionManager.getUserId());
            List<Map<String, Object>> fleetFormList = GeneralDocumentProvider.findRecordsUpdatedData(sessionManager.getUserId());

            // Put all records into one map
            final Map<String, Object> values = new LinkedHashMap<>();
            // The request keys do not all match the keys read from the reply. The request uses
            // "folders", "vehicles", "services", "fill_ups", "notes", "custom_forms" and
            // "fleet_records". The reply is read from "folder", "vehicle", "service", "fill_up",
            // "note", "custom_form" and "fleet_documents". Only "reminder", "work_order",
            // "document", "inspection" and "user_properties" appear on both sides.
            values.put("folders", folderList);
            values.put("vehicles", vehicleList);
            values.put("services", serviceList);
            values.put("fill_ups", fillUpList);
            values.put("reminder", reminderList);
            values.put("work_order", workOrderList);
            values.put("document", gloveBoxList);
            values.put("notes", noteList);
            values.put("inspection", inspectionFormList);
            values.put("custom_forms", customFormList);
            values.put("fleet_records", fleetFormList);
            // User properties travel in the same payload. The reply's user_properties object is
            // applied before any record type.
            values.put("user_properties", sessionManager.getUserProperties());

            // Parse record map to a JSON object
            JSONObject recordData = new JSONObject(values);

            // Logs the whole payload at debug level, including every change row of every type.
            Logger.d(TAG, "Prepare Data: " + recordData);

            // Build POST parameters
            String token = sessionManager.getOAuthToken(false);
            // The token and device id go in as separate form parameters next to record_data, which
            // carries the whole payload as one JSON string.
            String deviceId = sessionManager.getDeviceId();

            HttpHandler httpHandler = new HttpHandler(getContext());
            // The prepareForSync URL comes from UrlHandler by name. The same pattern is used for
            // syncDataBase, syncRecordByZipFile and getDefaultCustomFieldInfo further down.
            String url = UrlHandler.getUrl("prepareForSync");
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("record_data", recordData.toString());
            parameters.put("token", token);
            parameters.put("device_id", deviceId);

            // Sending
            String response = httpHandler.postData(url, "", parameters);
            // postData returns the body as a string. An empty body makes the code below return
            // before any local change.
            Logger.d(TAG, response);

            // If SyncEngine stopped while the request was in flight, the reply is ignored and no
            // local row changes.
            if (SyncEngine.isIsSyncEngineRunning()) {

                JSONObject jsonObject;

                // One try wraps all reply handling. getJSONObject, getString and getJSONArray
                // throw when a key is absent, so every section needs all of its keys. The catch at
                // the end logs and stops, leaving earlier sections applied.
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }

                    jsonObject = new JSONObject(response);
                    // Any status other than 200 returns with nothing applied, including user
                    // properties.
                    int statusCode = jsonObject.getInt("status_code");
                    if (statusCode != 200) {
                        return;
                    }

                    // Update user properties
                    if (JsonParser.updateUserProperties(jsonObject.getJSONObject("user_properties"))) {
                        Uri uri;
                        // Built from -1L, -1L, ActionType.SORT and RecordType.NONE. It is notified
                        // only when JsonParser.updateUserProperties returns true.
                        uri = Utility.getContentUri(-1L, -1L, ActionType.SORT, RecordType.NONE);
                        mContentResolver.notifyChange(uri, null);
                    }

                    // Process folder
                    JSONObject folderObject = jsonObject.getJSONObject("folder");
                    // The folder section carries only deleted_ids. After the deletions, every
                    // folder of the session user is set to NOT_SYNCED whatever the reply said.
                    // syncFolder fetches only while FolderProvider.isAllFolderSynced reports
                    // false.
                    String deletedFolderIds = folderObject.getString("deleted_ids");

                    // Start Do deleting
                    if (!TextUtils.isEmpty(deletedFolderIds)) {
                        // The isEmpty check above matters because splitting an empty string gives
                        // one empty element, not zero elements. The pattern also trims spaces
                        // around each comma, so "12, 15 ,20" gives "12", "15" and "20".
                        String[] arrayOfCloudIdsFolder = deletedFolderIds.split("\\s*,\\s*");
                        // next to get child vehicle ids of each folder and delete all child vehicles in its
                        String vehicleIds;
                        // For each deleted folder, its vehicles and their child rows are removed
                        // first. The folder rows themselves are deleted only after this loop, so
                        // each getVehicleFromFolder lookup still runs while its folder row exists.
                        for (int i = 0; i < arrayOfCloudIdsFolder.length; i++) {
                            vehicleIds = FolderProvider.getVehicleFromFolder(arrayOfCloudIdsFolder[i]);

                            // The vehicle ids come back as one comma-separated string and are
                            // split with the same trimming pattern. If the string is empty, the
                            // split gives one empty element, which is passed on as is.
                            String[] arrayOfVehicleIds = vehicleIds.split("\\s*,\\s*");

                            // The same id array drives the vehicle delete and the deleteRow calls
                            // on seven child providers: services, fill-ups, reminders, glove box
                            // documents, notes, inspections and custom forms.
                            VehicleProvider.delete(arrayOfVehicleIds);

                            ServiceProvider.deleteRow(arrayOfVehicleIds);
                            FillUpProvider.deleteRow(arrayOfVehicleIds);
                            ReminderProvider.deleteRow(arrayOfVehicleIds);
                            GloveBoxProvider.deleteRow(arrayOfVehicleIds);
                            NoteProvider.deleteRow(arrayOfVehicleIds);
                            InspectionProvider.deleteRow(arrayOfVehicleIds);
                            CustomFormDataProvider.deleteRow(arrayOfVehicleIds);
                        }


                        // Announced on the vehicle URI, not a folder URI, and only when at least
                        // one folder row was removed.
                        if (FolderProvider.delete(arrayOfCloudIdsFolder) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.VEHICLE);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    // Start UPDATING status for Folders
                    FolderProvider.update(sessionManager.getUserId(), FileStatus.NOT_SYNCED);


                    // Process vehicle
                    JSONObject vehicleObject = jsonObject.getJSONObject("vehicle");
                    // Vehicles and most types after them use three keys. deleted_ids and
                    // updated_ids are comma-separated strings, and newly_added_ids is an array of
                    // objects. Deleted ids remove rows, updated ids set existing rows to
                    // NOT_SYNCED, and new ids get EMPTY rows.
                    String deletedVehicleIds = vehicleObject.getString("deleted_ids");
                    String updatedVehicleIds = vehicleObject.getString("updated_ids");

                    // Read before either string is used, so a reply without this array ends
                    // processing before any vehicle delete runs.
                    JSONArray vehicleIdsNewlyAdded = vehicleObject.getJSONArray("newly_added_ids");
                    if (!TextUtils.isEmpty(deletedVehicleIds)) {
                        if (VehicleProvider.delete(deletedVehicleIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.VEHICLE);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                    // Each notification fires only when the provider reports at least one changed
                    // row. A status update that touches no row sends nothing.
                    if (!TextUtils.isEmpty(updatedVehicleIds)) {
                        if (VehicleProvider.updateStatusByCloudIds(updatedVehicleIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.VEHICLE);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                    List<Vehicle> vehicles = new ArrayList<>();
                    // Each entry has its own try. A malformed entry is logged and skipped while
                    // the rest are kept. With three entries where the second lacks user_id, two
                    // Vehicle objects reach the provider.
                    for (int j = 0; j < vehicleIdsNewlyAdded.length(); j++) {
                        try {
                            JSONObject vehicleIdObject = vehicleIdsNewlyAdded.getJSONObject(j);
                            long vehicleId = vehicleIdObject.getLong("vehicle_id");
                            long userId = vehicleIdObject.getLong("user_id");

                            // The two-argument Vehicle gets the cloud vehicle id and the entry's
                            // user id. The session user id is passed to the provider separately
                            // below.
                            vehicles.add(new Vehicle(vehicleId, userId));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added vehicles
                    VehicleProvider.insertAndUpdateWithEmptyData(vehicles, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                    // Process service
                    JSONObject serviceObject = jsonObject.getJSONObject("service");
                    // Services follow the vehicle pattern, except that updated ids are applied in
                    // batches.
                    String deletedServiceIds = serviceObject.getString("deleted_ids");
                    String updatedServiceIds = serviceObject.getString("updated_ids");
                    JSONArray serviceIdsNewlyAdded = serviceObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedServiceIds)) {
                        if (ServiceProvider.delete(deletedServiceIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.SERVICE);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                    if (!TextUtils.isEmpty(updatedServiceIds)) {
                        // Update service status in chunks of 500 ids
                        String[] serviceIds = updatedServiceIds.split("\\s*,\\s*");
                        // Ids go to the provider in batches of at most 500, and the changed-row
                        // counts are summed. With 1234 ids the passes cover index ranges [0,500),
                        // [500,1000) and [1000,1234). On the last pass lastIndex equals the
                        // length, so fromIndex does too and the loop ends. One notification
                        // follows if the total is above zero.
                        int totalData = 0;
                        int fromIndex = 0;
                        while (fromIndex < serviceIds.length) {
                            int lastIndex = fromIndex + 500;
                            // Clamping keeps the upper bound within the array. Without it,
                            // Arrays.copyOfRange would pad the last batch with null entries up to
                            // 500.
                            if (lastIndex >= serviceIds.length) lastIndex = serviceIds.length;
                            totalData += ServiceProvider.updateStatusByCloudIds(Arrays.copyOfRange(serviceIds, fromIndex, lastIndex), FileStatus.NOT_SYNCED);
                            fromIndex = lastIndex;
                        }
                        if (totalData > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.SERVICE);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<Service> services = new ArrayList<>();

                    for (int j = 0; j < serviceIdsNewlyAdded.length(); j++) {
                        try {
                            JSONObject serviceIdObject = serviceIdsNewlyAdded.getJSONObject(j);
                            long serviceCloudId = serviceIdObject.getLong("service_id");
                            long vehicleCloudId = serviceIdObject.getLong("vehicle_id");
                            long userId = serviceIdObject.getLong("user_id");

                            // Service takes the vehicle cloud id and user id in its constructor.
                            // The service's own cloud id is set afterwards.
                            Service service = new Service(vehicleCloudId, userId);
                            service.setCloudId(serviceCloudId);
                            services.add(service);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Save blank rows for newly added services
                    ServiceProvider.insertAndUpdateWithEmptyData(services, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                    // Process fuel
                    JSONObject fuelObject = jsonObject.getJSONObject("fill_up");
                    // Fill-ups read the same three keys, but updated ids are applied before
                    // deleted ids. An id found in both lists is first set to NOT_SYNCED and then
                    // deleted.
                    String deletedFuelIds = fuelObject.getString("deleted_ids");
                    String updatedFuelIds = fuelObject.getString("updated_ids");
                    JSONArray fuelIdsNewlyAdded = fuelObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(updatedFuelIds)) {
                        if (FillUpProvider.updateStatusByCloudIds(updatedFuelIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.FUEL);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(deletedFuelIds)) {
                        if (FillUpProvider.delete(deletedFuelIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.FUEL);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    // Each entry needs fill_up_id, vehicle_id and user_id. The FillUp constructor
                    // takes the vehicle and user ids, and the cloud id is set afterwards.
                    List<FillUp> fillUps = new ArrayList<>();
                    for (int j = 0; j < fuelIdsNewlyAdded.length(); j++) {
                        try {
                            JSONObject fuelIdObject = fuelIdsNewlyAdded.getJSONObject(j);
                            long fuelCloudId = fuelIdObject.getLong("fill_up_id");

                            long vehicleCloudId = fuelIdObject.getLong("vehicle_id");
                            long userId = fuelIdObject.getLong("user_id");

                            FillUp fillUp = new FillUp(vehicleCloudId, userId);
                            fillUp.setCloudId(fuelCloudId);
                            fillUps.add(fillUp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added fill-ups
                    FillUpProvider.insertAndUpdateWithEmptyData(fillUps, sessionManager.getUserId(), FileStatus.EMPTY, 0L);

                    // Process reminder
                    JSONObject reminderObject = jsonObject.getJSONObject("reminder");
                    // Reminders follow the vehicle order: deletes, then status updates, then EMPTY
                    // rows built from reminder_id, vehicle_id and user_id.
                    String deletedReminderIds = reminderObject.getString("deleted_ids");
                    String updatedReminderIds = reminderObject.getString("updated_ids");
                    JSONArray reminderIdsNewlyAdded = reminderObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedReminderIds)) {
                        if (ReminderProvider.delete(deletedReminderIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.REMINDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                    if (!TextUtils.isEmpty(updatedReminderIds)) {
                        if (ReminderProvider.updateStatusByCloudIds(updatedReminderIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.REMINDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    // A reminder entry missing any of its three ids is skipped on its own. The
                    // others still reach ReminderProvider.insertAndUpdateWithEmptyData.
                    List<Reminder> reminders = new ArrayList<>();
                    for (int j = 0; j < reminderIdsNewlyAdded.length(); j++) {
                        try {
                            JSONObject reminderIdObject = reminderIdsNewlyAdded.getJSONObject(j);
                            long reminderCloudId = reminderIdObject.getLong("reminder_id");
                            long vehicleCloudId = reminderIdObject.getLong("vehicle_id");
                            long userId = reminderIdObject.getLong("user_id");
                            Reminder reminder = new Reminder(vehicleCloudId, userId);
                            reminder.setCloudId(reminderCloudId);
                            reminders.add(reminder);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added reminders
                    ReminderProvider.insertAndUpdateWithEmptyData(reminders, sessionManager.getUserId(), FileStatus.EMPTY, 0L);

                    // Process document
                    JSONObject documentObject = jsonObject.getJSONObject("document");
                    // The "document" section feeds GloveBoxProvider and announces changes with
                    // RecordType.GLOVBOX.
                    String deletedDocumentIds = documentObject.getString("deleted_ids");
                    String updatedDocumentIds = documentObject.getString("updated_ids");
                    JSONArray documentIdsNewlyAdded = documentObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedDocumentIds)) {
                        if (GloveBoxProvider.delete(deletedDocumentIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.GLOVBOX);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedDocumentIds)) {
                        if (GloveBoxProvider.updateStatusByCloudIds(updatedDocumentIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.GLOVBOX);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<GloveBox> gloveBoxes = new ArrayList<>();
                    for (int j = 0; j < documentIdsNewlyAdded.length(); j++) {
                        try {
                            JSONObject documentIdObject = documentIdsNewlyAdded.getJSONObject(j);
                            long gloveBoxCloudId = documentIdObject.getLong("document_id");
                            long vehicleCloudId = documentIdObject.getLong("vehicle_id");
                            long userId = documentIdObject.getLong("user_id");
                            // document_type is read with optString. An entry without it passes an
                            // empty string to GloveBoxType.getValueOf instead of being skipped.
                            // The other three keys are required.
                            GloveBoxType gloveBoxType = GloveBoxType.getValueOf(documentIdObject.optString("document_type"));
                            GloveBox gloveBox = new GloveBox(vehicleCloudId, userId, gloveBoxType);
                            gloveBox.setCloudId(gloveBoxCloudId);
                            gloveBoxes.add(gloveBox);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added documents
                    GloveBoxProvider.insertAndUpdateWithEmptyData(gloveBoxes, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                    // Process Note
                    JSONObject noteObject = jsonObject.getJSONObject("note");
                    // Notes follow the same three steps, with note_id as the cloud id and
                    // RecordType.NOTES on both notifications.
                    String deletedNoteIds = noteObject.getString("deleted_ids");
                    String updatedNoteIds = noteObject.getString("updated_ids");
                    JSONArray newlyAddedNoteIds = noteObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedNoteIds)) {
                        if (NoteProvider.delete(deletedNoteIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.NOTES);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedNoteIds)) {
                        if (NoteProvider.updateStatusByCloudIds(updatedNoteIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.NOTES);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<Note> noteRecord = new ArrayList<>();
                    for (int j = 0; j < newlyAddedNoteIds.length(); j++) {
                        try {
                            JSONObject noteIdObject = newlyAddedNoteIds.getJSONObject(j);
                            long noteCloudId = noteIdObject.getLong("note_id");
                            long vehicleCloudId = noteIdObject.getLong("vehicle_id");
                            long userId = noteIdObject.getLong("user_id");

                            Note note = new Note(vehicleCloudId, userId);
                            note.setCloudId(noteCloudId);
                            noteRecord.add(note);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added notes
                    NoteProvider.insertAndUpdateWithEmptyData(noteRecord, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                    // Process Work Order
                    JSONObject workOrderObject = jsonObject.getJSONObject("work_order");
                    // Work orders use the same keys, take their cloud id from work_order_id and
                    // notify RecordType.WORK_ORDER.
                    String deletedWorkOrderIds = workOrderObject.getString("deleted_ids");
                    String updatedWorkOrderIds = workOrderObject.getString("updated_ids");
                    JSONArray workOrderIdNewlyAdded = workOrderObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedWorkOrderIds)) {
                        if (WorkOrderProvider.delete(deletedWorkOrderIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.WORK_ORDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedWorkOrderIds)) {
                        if (WorkOrderProvider.updateStatusByCloudIds(updatedWorkOrderIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.WORK_ORDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<WorkOrder> workOrders = new ArrayList<>();
                    for (int j = 0; j < workOrderIdNewlyAdded.length(); j++) {
                        try {
                            JSONObject workOrderIdObject = workOrderIdNewlyAdded.getJSONObject(j);
                            long workOrderId = workOrderIdObject.getLong("work_order_id");
                            long vehicleCloudId = workOrderIdObject.getLong("vehicle_id");
                            long userId = workOrderIdObject.getLong("user_id");

                            WorkOrder workOrder = new WorkOrder(vehicleCloudId, userId);
                            workOrder.setCloudId(workOrderId);
                            workOrders.add(workOrder);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added work orders
                    WorkOrderProvider.insertAndUpdateWithEmptyData(workOrders, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                    // Process Inspection
                    JSONObject inspectionObject = jsonObject.getJSONObject("inspection");
                    // Inspections differ only at the end, where EMPTY rows go through
                    // InspectionProvider.insertNewlyEmptyRow instead of
                    // insertAndUpdateWithEmptyData.
                    String deletedInspectionIds = inspectionObject.getString("deleted_ids");
                    String updatedInspectionIds = inspectionObject.getString("updated_ids");
                    JSONArray newlyAddedInspectionIds = inspectionObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedInspectionIds)) {
                        if (InspectionProvider.delete(deletedInspectionIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.INSPECTION);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedInspectionIds)) {
                        if (InspectionProvider.updateStatusByCloudIds(updatedInspectionIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.INSPECTION);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<InspectionData> inspectionData = new ArrayList<>();
                    for (int j = 0; j < newlyAddedInspectionIds.length(); j++) {
                        try {
                            JSONObject newInspectionIdObject = newlyAddedInspectionIds.getJSONObject(j);
                            long inspectionId = newInspectionIdObject.getLong("inspection_id");
                            long vehicleCloudId = newInspectionIdObject.getLong("vehicle_id");
                            long userId = newInspectionIdObject.getLong("user_id");

                            InspectionData inspection = new InspectionData(vehicleCloudId, userId);
                            inspection.setCloudId(inspectionId);
                            inspectionData.add(inspection);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added inspections
                    InspectionProvider.insertNewlyEmptyRow(inspectionData, sessionManager.getUserId(), FileStatus.EMPTY, 0L);

                    // getJSONObject makes this object required, but optInt lets each permission
                    // default to 0. All three values are written to the session on every pass that
                    // gets this far, so a reply missing a key sets that permission to 0.
                    JSONObject inspection_permissionsObject = jsonObject.getJSONObject("inspection_permissions");
                    int add_permission = inspection_permissionsObject.optInt("add_permission", 0);
                    int edit_permission = inspection_permissionsObject.optInt("edit_permission", 0);
                    int delete_permission = inspection_permissionsObject.optInt("delete_permission", 0);
                    sessionManager.setAddInspectionPermission(add_permission);
                    sessionManager.setEditInspectionPermission(edit_permission);
                    sessionManager.setDeleteInspectionPermission(delete_permission);


                    // Process Custom Form
                    JSONObject customFormObject = jsonObject.getJSONObject("custom_form");
                    // Custom form entries also need section_id. Each CustomForm is filled through
                    // setters rather than a constructor.
                    String deletedCustomFormIds = customFormObject.getString("deleted_ids");
                    String updatedCustomFormIds = customFormObject.getString("updated_ids");
                    JSONArray newlyAddedCustomFormIds = customFormObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedCustomFormIds)) {
                        if (CustomFormDataProvider.delete(deletedCustomFormIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.CUSTOM_FORM);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedCustomFormIds)) {
                        if (CustomFormDataProvider.updateStatusByCloudIds(updatedCustomFormIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.CUSTOM_FORM);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    // EMPTY rows go through CustomFormDataProvider.insertNewlyEmptyRow, as with
                    // inspections.
                    List<CustomForm> customFormData = new ArrayList<>();
                    for (int j = 0; j < newlyAddedCustomFormIds.length(); j++) {
                        try {
                            JSONObject newCustomFormIdObject = newlyAddedCustomFormIds.getJSONObject(j);
                            long customFormId = newCustomFormIdObject.getLong("custom_form_id");
                            long vehicleId = newCustomFormIdObject.getLong("vehicle_id");
                            long sectionId = newCustomFormIdObject.getLong("section_id");
                            long userId = newCustomFormIdObject.getLong("user_id");
                            // Vehicle id, section id and user id all come from the reply entry.
                            // Only the session user id passed to the provider comes from the local
                            // session.
                            CustomForm customFormCloudId = new CustomForm();
                            customFormCloudId.setCloudId(customFormId);
                            customFormCloudId.setSectionId(sectionId);
                            customFormCloudId.setVehicleId(vehicleId);
                            customFormCloudId.setUserId(userId);
                            customFormData.add(customFormCloudId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Save blank rows for newly added custom forms
                    CustomFormDataProvider.insertNewlyEmptyRow(customFormData, sessionManager.getUserId(), FileStatus.EMPTY, 0L);

                    // Process Fleet Documents
                    JSONObject fleetDocObject = jsonObject.getJSONObject("fleet_documents");
                    // Fleet documents are read from the "fleet_documents" reply key and stored
                    // through GeneralDocumentProvider, with each new entry keyed by fleet_doc_id.
                    String deletedFleetDocIds = fleetDocObject.getString("deleted_ids");
                    String updatedFleetDocIds = fleetDocObject.getString("updated_ids");
                    JSONArray newlyAddedFleetDocIds = fleetDocObject.getJSONArray("newly_added_ids");

                    if (!TextUtils.isEmpty(deletedFleetDocIds)) {
                        if (GeneralDocumentProvider.delete(deletedFleetDocIds.split("\\s*,\\s*")) > 0) {
                            Uri uri;
                            uri = Utility.getContentUri(-1L, -1L, ActionType.DELETE, RecordType.FLEET_DOCUMENTS);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    if (!TextUtils.isEmpty(updatedFleetDocIds)) {
                        if (GeneralDocumentProvider.updateStatusByCloudIds(updatedFleetDocIds.split("\\s*,\\s*"),
                                FileStatus.NOT_SYNCED) > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.FLEET_DOCUMENTS);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }

                    List<GeneralDoc> fleetDocData = new ArrayList<>();
                    for (int j = 0; j < newlyAddedFleetDocIds.length(); j++) {
                        try {
                            JSONObject newFleetDocIdObject = newlyAddedFleetDocIds.getJSONObject(j);
                            long fleetDocId = newFleetDocIdObject.getLong("fleet_doc_id");
                            long vehicleId = newFleetDocIdObject.getLong("vehicle_id");
                            long userId = newFleetDocIdObject.getLong("user_id");
                            GeneralDoc docData = new GeneralDoc();
                            docData.setCloudId(fleetDocId);
                            docData.setVehicleId(vehicleId);
                            // The entry's user_id becomes the owner user id. The session user id
                            // still goes to the provider as its own argument.
                            docData.setOwnerUserId(userId);
                            fleetDocData.add(docData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save blank rows for newly added fleet documents
                    GeneralDocumentProvider.insertAndUpdateWithEmptyData(fleetDocData, sessionManager.getUserId(), FileStatus.EMPTY, 0L);


                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads each attachment whose cloud id is -1, one request per file, to syncDataBase with
     * action_type IMAGE. On a 200 reply it writes the returned cloud id and SYNCED status both to
     * ImageProvider and to the Attachment object in the list. It is called from the executor jobs
     * just before a task's JSON is built, and it blocks for each upload.
     */
    private void syncImages(final SessionManager sessionManager, List<Attachment> attachmentList) {
        // A null list returns at once. An empty list simply runs the loop zero times.
        if (attachmentList == null) return;
        for (Attachment att : attachmentList) {
            // Only attachments still at cloud id -1 get a request. An attachment that earlier got
            // a cloud id is skipped without any network call.
            if (att.getCloudId() == -1) {
                String token = sessionManager.getOAuthToken(false);
                String deviceId = sessionManager.getDeviceId();

                HttpHandler httpHandler = new HttpHandler(getContext());
                // The upload uses syncDataBase, the same endpoint syncFolder uses, told apart by
                // action_type.
                String url = UrlHandler.getUrl("syncDataBase");
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("token", token);
                parameters.put("device_id", deviceId);
                parameters.put("local_id", String.valueOf(att.getLocalId()));
                // Because of the check above, this value is always "-1".
                parameters.put("cloud_id", String.valueOf(att.getCloudId()));
                parameters.put("action_type", RecordType.IMAGE.name());

                String response;
                try {
                    // uploadFile sends the file at att.getUri() together with the form parameters.
                    // The third argument is passed as null.
                    response = httpHandler.uploadFile(url, att.getUri(), null, parameters);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status_code");
                        // Any status other than 200 leaves the attachment at -1, both in the
                        // object and in ImageProvider.
                        if (statusCode == 200) {
                            JSONArray syncResult = jsonObject.getJSONArray("sync_result");
                            // Each entry in sync_result overwrites the attachment's cloud id, so
                            // when several come back the last one wins. With entries 31 then 32,
                            // the attachment ends at 32.
                            for (int j = 0; j < syncResult.length(); j++) {
                                JSONObject imageObject = syncResult.getJSONObject(j);
                                // optLong gives 0 when attachment_id is missing, and that 0 is
                                // what gets stored.
                                long cloudId = imageObject.optLong("attachment_id");
                                ImageProvider.update(att.getLocalId(), cloudId, FileStatus.SYNCED);
                                att.setCloudId(cloudId);
                                att.setStatus(FileStatus.SYNCED);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pulls folders only. It sends only_server_to_client "1" with zero local and cloud ids, stores
     * the returned folders as SYNCED and notifies only when the user's folder list actually
     * changed. The fetch runs only with a valid token while FolderProvider.isAllFolderSynced is
     * false.
     */
    protected void syncFolder(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // With an invalid token, or with all folders already synced, the job goes straight
                // to the callback, so SyncEngine still gets its "Folder" response.
                if (sessionManager.isOAuthTokenValid()) {
                    if (!FolderProvider.isAllFolderSynced(sessionManager.getUserId())) {
                        String token = sessionManager.getOAuthToken(false);
                        String deviceId = sessionManager.getDeviceId();

                        HttpHandler httpHandler = new HttpHandler(getContext());
                        String url = UrlHandler.getUrl("syncDataBase");
                        Map<String, String> parameters = new LinkedHashMap<>();
                        parameters.put("token", token);
                        parameters.put("device_id", deviceId);
                        parameters.put("only_server_to_client", "1");
                        parameters.put("local_id", "0");
                        parameters.put("cloud_id", "0");
                        RecordType rt = RecordType.FOLDER;
                        // String.valueOf on the enum is used here, while the record uploads below
                        // send name().
                        parameters.put("action_type", String.valueOf(rt));

                        String response = httpHandler.postData(url, "", parameters);

                        // A reply that arrives after SyncEngine stopped is discarded, and folder
                        // rows stay as they were.
                        if (SyncEngine.isIsSyncEngineRunning()) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int statusCode = jsonObject.getInt("status_code");
                                    if (statusCode == 200) {
                                        JSONArray syncResult = jsonObject.getJSONArray("sync_result");

                                        // An empty sync_result array changes nothing and sends no
                                        // notification.
                                        if (syncResult.length() > 0) {

                                            // Both snapshots use the same FOLDER_NAME_ASC
                                            // ordering. The two JSON strings then differ only when
                                            // folder content differs, not because rows came back
                                            // in a different order.
                                            List<Folder> folderListforBeforeSync = FolderProvider.findAll(sessionManager.getUserId(), SortingType.FOLDER_NAME_ASC);

                                            JSONArray folderArrays = null;
                                            try {
                                                // Only the first element of sync_result is read. If
                                                // it has no folders array, folderArrays stays null
                                                // and is still passed to JsonParser.getFolders.
                                                JSONObject jsonObject2 = syncResult.getJSONObject(0);
                                                folderArrays = jsonObject2.getJSONArray("folders");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                            FolderProvider.insertAndUpdate(JsonParser.getFolders(folderArrays), sessionManager.getUserId(), FileStatus.SYNCED);

                                            List<Folder> folderListAfterfSync = FolderProvider.findAll(sessionManager.getUserId(), SortingType.FOLDER_NAME_ASC);

                                            // Change is detected by comparing the serialized
                                            // lists. A renamed folder changes afterSync. A reply
                                            // that only repeats existing folders leaves both
                                            // strings equal and sends nothing.
                                            String beforeSync = Folder.getJsonArray(folderListforBeforeSync, true).toString();
                                            String afterSync = Folder.getJsonArray(folderListAfterfSync, true).toString();

                                            List<String> compareValue = new ArrayList<>();
                                            compareValue.add(beforeSync);
                                            compareValue.add(afterSync);

                                            if (!TextUtils.equals(compareValue.get(0), compareValue.get(1))) {
                                                // The change is announced on the vehicle URI with
                                                // ActionType.UPDATE rather than on a folder URI.
                                                Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.VEHICLE);
                                                mContentResolver.notifyChange(uri, null);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted outside the token check and the try, so it runs whether the fetch
                        // happened, was skipped or failed while parsing.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Folder");
                    }
                });

            }

        });
    }

    /**
     * Pushes vehicles that have pending tasks and stores the records the server returns. Besides
     * vehicles, the reply can carry custom form sections and inspection templates, which are saved
     * to their template providers. The other record jobs repeat these steps: early callback on a
     * bad token, image upload and one JSON entry per task, inline JSON or zip chosen by task
     * count, reply parsing, provider write-back and a final onSyncResponse.
     */
    protected void syncVehicles(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // Posting the callback before returning means SyncEngine still receives its
                // "Vehicle" response when nothing can be sent.
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Vehicle");
                        }
                    });
                    return;
                }

                // Each SyncTask supplies body parameters, local and cloud ids and, optionally, the
                // Vehicle itself as record data.
                List<SyncTask> syncTask = VehicleProvider.findSyncableTask(sessionManager.getUserId());
                List<Vehicle> vehicles = new ArrayList<>();

                // Collects one object per task. It ends up shorter than syncTask when building a
                // task throws JSONException.
                JSONArray bulkdataArray = new JSONArray();

                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    // A task without record data still sends its body params and ids, just without
                    // record_data.
                    Vehicle vehicles1 = null;
                    if (recorddata != null) {
                        vehicles1 = (Vehicle) recorddata;
                        // Runs before getJsonObject is called on the same Vehicle below, so the
                        // images are uploaded before the record JSON is built.
                        syncImages(sessionManager, vehicles1.getAttachments());
                    }

                    try {
                        // Body params go in first. The local_id and cloud_id puts after them
                        // replace any body param with the same name, since JSONObject.put
                        // overwrites an existing key.
                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());
                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        // record_data holds the vehicle's JSON as a string, so the entry carries
                        // nested JSON text rather than a nested object.
                        if (vehicles1 != null)
                            obj.put("record_data", String.valueOf(vehicles1.getJsonObject()));

                        // A JSONException in this block drops only the current task. The loop
                        // continues with the next one.
                        bulkdataArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // With no entries, no request is made and the job goes straight to the callback.
                if (bulkdataArray.length() != 0) {
                    // Zip is chosen by task count, not by the number of entries built. With a zip
                    // limit of 50, 51 tasks go as a zip file and 50 go inline in sync_record_json.
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    // Read again here, after the image uploads, rather than at the top of the job.
                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.VEHICLE.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    // Tells the server which form to expect: "1" with a zip file attached, "0"
                    // with the JSON inline.
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;


                    if (useZip) {

                        // Writes the array to vehicle_<deviceId>.txt in the app's external files
                        // directory. The path built on the next line must name the same file for
                        // the zip step to find it.
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.VEHICLE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.VEHICLE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        // The zip name has no device id, so every vehicle upload reuses
                        // vehicle_sync_record_data.zip. It is deleted again once the upload
                        // returns.
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.VEHICLE.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        // zipFile is set only in the zip case. The inline case passes null to
                        // uploadZipFile.
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file
                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/vehicle.zip";
                    // Both paths are handed to uploadZipFile with the request. The zip path sits
                    // under server_zip_folder, and the text path comes from Constants.
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_VEHICLE_DIRECTORY_WITH_TEXT;
                    // Passed in with IS_JSON false and RESPONSE empty. The code below expects the
                    // returned map to hold the same two keys: a Boolean under IS_JSON and the body
                    // under RESPONSE.
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // One call covers both forms. The URL is syncRecordByZipFile whether or not a
                    // zip is attached.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    JSONObject jsonObject;
                    String response = null;
                    boolean isJson = false;

                    // Remove the temporary upload files
                    Utility.deleteFile(fileLocation);
                    // The temporary text and zip files are deleted as soon as the upload returns,
                    // before parsing. In the inline case both paths are null.
                    Utility.deleteFile(zipFileLocation);

                    // A null result leaves response null and isJson false, so neither parsing
                    // branch runs and nothing is stored.
                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // A reply that arrives after SyncEngine stopped is dropped, but the callback
                    // is still posted.
                    if (SyncEngine.isIsSyncEngineRunning()) {
                        // isJson false means the body is the payload itself: an object with
                        // custom_sections, inspection and vehicles. isJson true means an envelope
                        // with status_code and a result string that holds the same object.
                        if (!TextUtils.isEmpty(response) && !isJson) {
                            try {
                                jsonObject = new JSONObject(response);

                                try {
                                    // Custom sections, inspections and vehicles are parsed in
                                    // separate try blocks here, so a JSON error in one still lets
                                    // the next be read. Inside a loop, an error stops the entries
                                    // after it.
                                    JSONArray customsections = jsonObject.optJSONArray("custom_sections");
                                    for (int k = 0; customsections != null && k < customsections.length(); k++) {
                                        JSONObject customsectionObject = customsections.getJSONObject(k);
                                        // section_id arrives as a string and is converted with
                                        // NumberUtils.createLong before the template is stored.
                                        Long sectionId = NumberUtils.createLong(customsectionObject.getString("section_id"));
                                        NumberUtils.createLong(customsectionObject.getString("user_id")).longValue();
                                        String sectionName = customsectionObject.getString("section_name");
                                        JSONArray customFormsarr = customsectionObject.getJSONArray("custom_forms");
                                        // The section's custom_forms array is stored as JSON text
                                        // with the section id and name, under the session user id.
                                        CustomFormTemplateProvider.insertOrUpdate(sessionManager.getUserId(), sectionId, String.valueOf(customFormsarr), sectionName);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    JSONArray inspectionsections = jsonObject.optJSONArray("inspection");
                                    for (int k = 0; inspectionsections != null && k < inspectionsections.length(); k++) {
                                        JSONObject inspectionObject = inspectionsections.getJSONObject(k);
                                        String formName = inspectionObject.optString("form_name");
                                        // Inspection templates use opt getters. A missing
                                        // form_name becomes an empty string, and a missing
                                        // json_data becomes the text "null" through
                                        // String.valueOf.
                                        Long formId = NumberUtils.createLong(inspectionObject.optString("inspection_id"));
                                        JSONObject jsonData = inspectionObject.optJSONObject("json_data");
                                        InspectionTemplateProvider.insertOrUpdate(formId, sessionManager.getUserId(), String.valueOf(jsonData), formName);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = jsonObject.getJSONArray("vehicles");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // If the vehicles key is missing, jsonArray stays null and is
                                // still passed to JsonParser.getVehicles.
                                vehicles.addAll(JsonParser.getVehicles(jsonArray));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(response)) {
                            try {
                                // Envelope case: only status_code 200 is processed.
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("status_code");
                                if (statusCode == 200) {
                                    String jArray = jsonObject.optString("result");
                                    // The result field is a string, so it is parsed a second time
                                    // into the object holding the three sections.
                                    JSONObject array = new JSONObject(jArray);

                                    // In this branch one catch covers all three sections, so an
                                    // error in the custom sections also stops the inspection and
                                    // vehicle parts.
                                    JSONArray customsections = array.optJSONArray("custom_sections");
                                    for (int k = 0; k < customsections.length(); k++) {
                                        JSONObject customsectionObject = customsections.getJSONObject(k);
                                        Long sectionId = NumberUtils.createLong(customsectionObject.getString("section_id"));
                                        NumberUtils.createLong(customsectionObject.getString("user_id")).longValue();
                                        String sectionName = customsectionObject.getString("section_name");
                                        JSONArray customFormsarr = customsectionObject.getJSONArray("custom_forms");
                                        CustomFormTemplateProvider.insertOrUpdate(sessionManager.getUserId(), sectionId, String.valueOf(customFormsarr), sectionName);
                                    }
                                    JSONArray inspectionsections = array.optJSONArray("inspection");
                                    for (int k = 0; k < inspectionsections.length(); k++) {
                                        JSONObject inspectionObject = inspectionsections.getJSONObject(k);
                                        String formName = inspectionObject.optString("form_name");
                                        Long formId = NumberUtils.createLong(inspectionObject.optString("inspection_id"));
                                        JSONObject jsonData = inspectionObject.optJSONObject("json_data");
                                        InspectionTemplateProvider.insertOrUpdate(formId, sessionManager.getUserId(), String.valueOf(jsonData), formName);
                                    }

                                    vehicles.addAll(JsonParser.getVehicles(array.getJSONArray("vehicles")));
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        // Write-back runs only when the reply yielded vehicles. syncWithServer
                        // stores them as SYNCED and returns how many rows it changed.
                        if (vehicles.size() > 0) {
                            int syncedRecords = VehicleProvider.syncWithServer(vehicles, sessionManager.getUserId(), FileStatus.SYNCED);
                            if (syncedRecords > 0) {
                                for (Vehicle vehicle : vehicles) {
                                    // Unlike the other types, vehicles notify once per returned
                                    // vehicle, each with its own vehicle id in the URI.
                                    Uri uri = Utility.getContentUri(-1L, vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                                    mContentResolver.notifyChange(uri, null);
                                }
                            }
                        }
                    }

                }

                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted on every path that finishes the job, including an empty task list
                        // and a dropped reply.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Vehicle");
                    }
                });
            }
        });
    }

    /**
     * Same flow as syncVehicles, for services, with callback label "Service". The reply body, or
     * the envelope's result string, is a JSON array of services, so nothing else is read from it.
     */
    protected void syncServices(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Service");
                        }
                    });
                    return;
                }
                // Record data is cast to Service. The attachment upload and the JSON entry are
                // built the same way as for vehicles.
                List<SyncTask> syncTask = ServiceProvider.findSyncableTask(sessionManager.getUserId());


                List<Service> services = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();

                    JSONObject obj = new JSONObject();

                    Service service = null;
                    if (recorddata != null) {
                        service = (Service) recorddata;
                        syncImages(sessionManager, service.getAttachments());
                    }

                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (service != null) {
                            obj.put("record_data", String.valueOf(service.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (bulkdataArray.length() != 0) {
                    // As with vehicles, the task count decides between inline JSON and a zip named
                    // service_sync_record_data.zip.
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.SERVICE.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.SERVICE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.SERVICE.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.SERVICE.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file
                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/service.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_SERVICE_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use service.zip and
                    // Constants.SERVER_SERVICE_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    String response = null;
                    boolean isJson = false;
                    // Remove the temporary upload files
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // Services keep the SyncEngine running check before write-back. The fill-up,
                    // reminder, work order, glove box, note, custom form, inspection and fleet
                    // jobs do not check it.
                    if (SyncEngine.isIsSyncEngineRunning()) {
                        if (!TextUtils.isEmpty(response) && !isJson) {
                            JSONArray jsonArray = null;
                            try {
                                // A body that is not a JSON array leaves jsonArray null, and it is
                                // still passed to JsonParser.getServices.
                                jsonArray = new JSONArray(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<Service> syncedService = JsonParser.getServices(jsonArray);
                            if (syncedService.size() > 0) {
                                services.addAll(syncedService);
                            }
                        } else if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("status_code");
                                if (statusCode == 200) {
                                    String jArray = jsonObject.optString("result");
                                    // Here the result string itself must parse as a JSON array.
                                    // Any error in this branch is caught as Throwable and nothing
                                    // is stored.
                                    JSONArray array = new JSONArray(jArray);
                                    List<Service> syncedService = JsonParser.getServices(array);
                                    if (syncedService.size() > 0) {
                                        services.addAll(syncedService);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        if (services.size() > 0) {
                            int syncedRecords = ServiceProvider.syncWithServer(services, sessionManager.getUserId(), FileStatus.SYNCED);
                            // Services notify once with a type-wide URI, however many rows were
                            // synced.
                            Logger.d(TAG, "Synced Services Count: " + syncedRecords);
                            if (syncedRecords > 0) {
                                Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.SERVICE);
                                mContentResolver.notifyChange(uri, null);
                            }
                        }
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same "Service" label as the early return, so SyncEngine sees one
                        // response per run on every path.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Service");
                    }
                });
            }
        });
    }

    /**
     * Fill-up version of the upload flow, labelled "Fuel" and sent with RecordType.FUEL. It
     * differs from vehicles and services in two places: there is no SyncEngine running check, and
     * the temporary files are deleted only after the reply is parsed.
     */
    protected void syncFillUps(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Fuel");
                        }
                    });
                    return;
                }
                // Record data from these tasks is cast to FillUp, and its attachments go through
                // syncImages before its JSON is built.
                List<SyncTask> syncTask = FillUpProvider.findSyncableTask(sessionManager.getUserId());

                // Collects parsed fill-ups from whichever reply branch runs. Write-back happens
                // only if the list is not empty.
                List<FillUp> syncedFillUps = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    FillUp fillUpob = null;
                    if (recorddata != null) {
                        fillUpob = (FillUp) recorddata;
                        syncImages(sessionManager, fillUpob.getAttachments());
                    }
                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (fillUpob != null) {
                            obj.put("record_data", String.valueOf(fillUpob.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No entries means no request. The job skips to the "Fuel" callback.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.FUEL.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.FUEL.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.FUEL.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.FUEL.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file
                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/fill_up.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_FUEL_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use fill_up.zip and
                    // Constants.SERVER_FUEL_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    String response = null;
                    boolean isJson = false;

                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // An outer catch wraps both branches. A JSONException from new JSONArray in
                    // the first branch lands here and skips collection.
                    try {
                        if (!TextUtils.isEmpty(response) && !isJson) {
                            // In the non-envelope case the whole body must be a JSON array of
                            // fill-ups.
                            List<FillUp> syncedFillUp = JsonParser.getFillUp(new JSONArray(response));
                            if (syncedFillUp.size() > 0) {
                                syncedFillUps.addAll(syncedFillUp);
                            }
                        } else if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("status_code");
                                // Envelope case: status_code 200, then the result string parsed as
                                // an array.
                                if (statusCode == 200) {
                                    String jArray = jsonObject.optString("result");
                                    JSONArray array = new JSONArray(jArray);
                                    List<FillUp> syncedFillUp = JsonParser.getFillUp(array);
                                    if (syncedFillUp.size() > 0) {
                                        syncedFillUps.addAll(syncedFillUp);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Runs after parsing whatever the outcome, since both branches catch their own
                    // errors.
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    // Stores fill-ups as SYNCED, logs the count and notifies RecordType.FUEL once
                    // when at least one row changed.
                    if (syncedFillUps.size() > 0) {
                        int syncedRecords = FillUpProvider.syncWithServer(syncedFillUps, sessionManager.getUserId(), FileStatus.SYNCED);
                        Logger.d(TAG, "Synced Fuels Count: " + syncedRecords);
                        if (syncedRecords > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.FUEL);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matches the label of the early return, so SyncEngine always gets "Fuel"
                        // for this job.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Fuel");
                    }
                });
            }
        });
    }

    /**
     * Reminder version, labelled "Reminder". There is no running check, files are deleted after
     * parsing, and a body that is not a JSON array leaves jsonArray null for
     * JsonParser.getReminder.
     */
    protected void syncReminders(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Reminder");
                        }
                    });
                    return;
                }

                // Record data is cast to Reminder. The entry layout is the same as for the other
                // types.
                List<SyncTask> syncTask = ReminderProvider.findSyncableTask(sessionManager.getUserId());

                List<Reminder> syncedReminder = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    Reminder reminder = null;
                    if (recorddata != null) {
                        reminder = (Reminder) recorddata;
                        syncImages(sessionManager, reminder.getAttachments());
                    }
                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (reminder != null) {
                            obj.put("record_data", String.valueOf(reminder.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The task count decides between inline JSON and reminder_sync_record_data.zip.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.REMINDER.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.REMINDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.REMINDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.REMINDER.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file

                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/reminder.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_REMINDER_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use reminder.zip and
                    // Constants.SERVER_REMINDER_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    String response = null;
                    boolean isJson = false;
                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // Non-envelope case: the body is the reminder array itself.
                    if (!TextUtils.isEmpty(response) && !isJson) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<Reminder> reminders = JsonParser.getReminder(jsonArray);
                        if (reminders.size() > 0) {
                            syncedReminder.addAll(reminders);
                        }
                    } else if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject;
                        try {
                            // Envelope case: only status_code 200 is read, and its result string
                            // must parse as an array. Any error is caught as Throwable.
                            jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            if (statusCode == 200) {
                                String jArray = jsonObject.optString("result");
                                JSONArray array = new JSONArray(jArray);
                                List<Reminder> reminders = JsonParser.getReminder(array);
                                if (reminders.size() > 0) {
                                    syncedReminder.addAll(reminders);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleanup happens after both branches, in either outcome.
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    // Stores reminders as SYNCED and notifies RecordType.REMINDER once when at
                    // least one row changed.
                    if (syncedReminder.size() > 0) {
                        int syncedRecords = ReminderProvider.syncWithServer(syncedReminder, sessionManager.getUserId(), FileStatus.SYNCED);
                        Logger.d(TAG, "Synced Reminder Count: " + syncedRecords);
                        if (syncedRecords > 0) {
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.REMINDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "Reminder" label as the early return above.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Reminder");
                    }
                });
            }
        });
    }

    /**
     * Work order version, labelled "WorkOrder" and sent with RecordType.WORK_ORDER. The steps are
     * the same as for reminders, including deleting the temporary files only after parsing.
     */
    protected void syncWorkOrder(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("WorkOrder");
                        }
                    });
                    return;
                }

                // Record data is cast to WorkOrder before its attachments are uploaded.
                List<SyncTask> syncTask = WorkOrderProvider.findSyncableTask(sessionManager.getUserId());
                List<WorkOrder> workOrders = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    WorkOrder workOrder = null;
                    if (recorddata != null) {
                        workOrder = (WorkOrder) recorddata;
                        syncImages(sessionManager, workOrder.getAttachments());
                    }
                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (workOrder != null) {
                            obj.put("record_data", String.valueOf(workOrder.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Inline JSON or workorder_sync_record_data.zip, chosen by task count.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.WORK_ORDER.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.WORK_ORDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.WORK_ORDER.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.WORK_ORDER.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file
                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/workOrder.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_WORK_ORDER_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use workOrder.zip and
                    // Constants.SERVER_WORK_ORDER_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    String response = null;
                    boolean isJson = false;
                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // Non-envelope case: a body that is not a JSON array leaves jsonArray null for
                    // JsonParser.getWorkOrders.
                    if (!TextUtils.isEmpty(response) && !isJson) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Parsed work orders join the list that is written back after cleanup.
                        List<WorkOrder> syncedWorkOrders = JsonParser.getWorkOrders(jsonArray);
                        if (syncedWorkOrders.size() > 0) {
                            workOrders.addAll(syncedWorkOrders);
                        }
                    } else if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            if (statusCode == 200) {
                                String jArray = jsonObject.optString("result");
                                JSONArray array = new JSONArray(jArray);
                                List<WorkOrder> syncedWorkOrders = JsonParser.getWorkOrders(array);
                                if (syncedWorkOrders.size() > 0) {
                                    workOrders.addAll(syncedWorkOrders);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs after either branch finishes, since both catch their own errors.
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    // Stores work orders as SYNCED and logs the count. The type-wide notification
                    // goes out only when rows changed.
                    if (workOrders.size() > 0) {
                        int syncedRecords = WorkOrderProvider.syncWithServer(workOrders, sessionManager.getUserId(), FileStatus.SYNCED);
                        Logger.d(TAG, "Synced WorkOrder Count: " + syncedRecords);
                        if (syncedRecords > 0) {
                            //Notify the suscribers about change
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.WORK_ORDER);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "WorkOrder" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("WorkOrder");
                    }
                });
            }
        });
    }

    /**
     * Glove box document version, labelled "Glove" and sent with RecordType.GLOVBOX. The flow
     * matches reminders and work orders.
     */
    protected void syncGloveBoxes(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted before returning so SyncEngine still gets "Glove" when the
                            // token is invalid.
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Glove");
                        }
                    });
                    return;
                }
                // Record data is cast to GloveBox.
                List<SyncTask> syncTask = GloveBoxProvider.findSyncableTask(sessionManager.getUserId());
                List<GloveBox> syncedGloveBoxes = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    GloveBox gloveBox = null;
                    if (recorddata != null) {
                        gloveBox = (GloveBox) recorddata;
                        syncImages(sessionManager, gloveBox.getAttachments());
                    }
                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (gloveBox != null) {
                            obj.put("record_data", String.valueOf(gloveBox.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    // The action type uses the GLOVBOX constant, which is also used for the
                    // temporary file names, glovbox_<deviceId>.txt and
                    // glovbox_sync_record_data.zip.
                    parameters.put("action_type", RecordType.GLOVBOX.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.GLOVBOX.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.GLOVBOX.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.GLOVBOX.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }

                    // path for zip file
                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/glove.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_GLOVE_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use glove.zip and
                    // Constants.SERVER_GLOVE_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    String response = null;
                    boolean isJson = false;

                    // Get response from hadler
                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // Non-envelope case: the body is parsed as a JSON array of glove box
                    // documents.
                    if (!TextUtils.isEmpty(response) && !isJson) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null jsonArray from a parse failure is still passed to
                        // JsonParser.getGloveBox.
                        List<GloveBox> syncedService = JsonParser.getGloveBox(jsonArray);
                        if (syncedService.size() > 0) {
                            syncedGloveBoxes.addAll(syncedService);
                        }
                    } else if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            if (statusCode == 200) {
                                String jArray = jsonObject.optString("result");
                                JSONArray array = new JSONArray(jArray);
                                List<GloveBox> syncedService = JsonParser.getGloveBox(array);
                                if (syncedService.size() > 0) {
                                    syncedGloveBoxes.addAll(syncedService);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Cleanup after parsing, in either outcome.
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    // Store the records returned by the server
                    if (syncedGloveBoxes.size() > 0) {
                        // Stores documents as SYNCED, logs the count and notifies
                        // RecordType.GLOVBOX once when at least one row changed.
                        int syncedRecords = GloveBoxProvider.syncWithServer(syncedGloveBoxes, sessionManager.getUserId(), FileStatus.SYNCED);
                        Logger.d(TAG, "Synced Glove Count: " + syncedRecords);
                        if (syncedRecords > 0) {
                            // Notify the subscribers about change
                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.GLOVBOX);
                            mContentResolver.notifyChange(uri, null);
                        }
                    }
                }

                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "Glove" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Glove");
                    }
                });
            }
        });
    }

    /**
     * Note version, labelled "Notes". Unlike the others, the upload and cleanup sit in their own
     * try, and write-back and notification happen inside each reply branch rather than once after
     * them.
     */
    protected void syncNotes(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Notes");
                        }
                    });
                    return;
                }
                // Record data is cast to Note, and its attachments are uploaded before its JSON is
                // built.
                List<SyncTask> syncTask = NoteProvider.findSyncableTask(sessionManager.getUserId());
                List<Note> syncedNoteRecord = new ArrayList<>();
                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    Note note = null;
                    if (recorddata != null) {
                        note = (Note) recorddata;
                        syncImages(sessionManager, note.getAttachments());
                    }
                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (note != null) {
                            obj.put("record_data", String.valueOf(note.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Inline JSON or notes_sync_record_data.zip, chosen by task count.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.NOTES.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.NOTES.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.NOTES.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.NOTES.name().toLowerCase() + "_sync_record_data.zip";

                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }

                    // Declared before the try so they keep null and false if the upload throws,
                    // which makes both branches below skip.
                    String response = null;
                    boolean isJson = false;
                    // Catching Throwable here means a failed upload leaves nothing to parse. The
                    // delete calls sit after the upload inside the same try, so they run only when
                    // uploadZipFile returns.
                    try {
                        // path for zip file
                        String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/notes.zip";
                        String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_NOTES_DIRECTORY_WITH_TEXT;
                        HashMap<String, Object> shouldIsJson = new HashMap<>();
                        shouldIsJson.put("IS_JSON", false);
                        shouldIsJson.put("RESPONSE", "");

                        // The server paths for this type use notes.zip and
                        // Constants.SERVER_NOTES_DIRECTORY_WITH_TEXT.
                        Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                        // Remove the temporary upload files
                        Utility.deleteFile(fileLocation);
                        Utility.deleteFile(zipFileLocation);

                        if (serverData != null) {
                            isJson = (boolean) serverData.get("IS_JSON");
                            response = (String) serverData.get("RESPONSE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }


                    // Non-envelope case: parse, store and notify all happen inside this try.
                    if (!TextUtils.isEmpty(response) && !isJson) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            List<Note> syncedService = JsonParser.getNote(jsonArray);
                            if (syncedService.size() > 0) {
                                syncedNoteRecord.addAll(syncedService);
                            }
                            // Inside the try, so a JSONException from parsing the body skips
                            // write-back entirely.
                            if (syncedNoteRecord.size() > 0) {
                                int syncedRecords = NoteProvider.syncWithServer(syncedNoteRecord, sessionManager.getUserId(), FileStatus.SYNCED);
                                Logger.d(TAG, "Synced Notes Count: " + syncedRecords);
                                if (syncedRecords > 0) {
                                    //Notify the suscribers about change
                                    Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.NOTES);
                                    mContentResolver.notifyChange(uri, null);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject;
                        try {
                            // Envelope case: the result string is parsed as an array only when
                            // status_code is 200.
                            jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            if (statusCode == 200) {
                                String jArray = jsonObject.optString("result");
                                JSONArray array = new JSONArray(jArray);
                                List<Note> syncedService = JsonParser.getNote(array);
                                if (syncedService.size() > 0) {
                                    syncedNoteRecord.addAll(syncedService);
                                }
                            }

                            // This check runs even when status_code is not 200. The list is then
                            // empty, and nothing is stored.
                            if (syncedNoteRecord.size() > 0) {
                                int syncedRecords = NoteProvider.syncWithServer(syncedNoteRecord, sessionManager.getUserId(), FileStatus.SYNCED);
                                Logger.d(TAG, "Synced Notes Count: " + syncedRecords);
                                if (syncedRecords > 0) {
                                    //Notify the suscribers about change
                                    Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.NOTES);
                                    mContentResolver.notifyChange(uri, null);
                                }

                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "Notes" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Notes");
                    }
                });
            }
        });
    }

    /**
     * Fetches the default custom field definitions. It uploads nothing and reads no sync tasks.
     * With a valid token it posts the token and device id to getDefaultCustomFieldInfo, stores the
     * custom_field_info array through CustomFieldProvider with the current rounded time, then
     * posts the "CustomFields" callback.
     */
    protected void syncDefaultCustomFields(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // An invalid token gets the callback without any request.
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("CustomFields");
                        }
                    });

                    return;
                }
                String token = sessionManager.getOAuthToken(false);
                String deviceId = sessionManager.getDeviceId();

                // A plain HashMap here, unlike the LinkedHashMap used elsewhere, so parameter
                // order is not fixed.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("token", token);
                parameters.put("device_id", deviceId);

                HttpHandler httpHandler = new HttpHandler(getContext());
                String url = UrlHandler.getUrl("getDefaultCustomFieldInfo");
                // postData blocks the executor thread until the body arrives.
                String response = httpHandler.postData(url, "", parameters);
                try {
                    // Both branches assign the same value, so after this block the field equals
                    // response in every case. An empty field is set, a different value is
                    // replaced, and an equal value already matches.
                    if (TextUtils.isEmpty(customFieldResponce)) {
                        customFieldResponce = response;
                    } else if (!TextUtils.equals(customFieldResponce, response)) {
                        customFieldResponce = response;
                    }

                    // An empty body skips parsing, and the callback still follows.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status_code");
                        if (statusCode == 200) {
                            // Only a 200 status reaches the provider, and the custom_field_info
                            // array is required.
                            JSONArray customFieldInfoArray = jsonObject.getJSONArray("custom_field_info");
                            // The whole array is passed in one call with one timestamp from
                            // DateUtility.getCurrentTimeInRoundedMillis, shared by every entry.
                            CustomFieldProvider.insertUpdate(customFieldInfoArray, DateUtility.getCurrentTimeInRoundedMillis());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "CustomFields" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("CustomFields");
                    }
                });
            }
        });
    }

    /**
     * Custom form version, labelled "CustomForms". Replies are decoded with Gson into the
     * newmodelscustomform CustomForm class instead of going through JsonParser. They are stored
     * with CustomFormDataProvider.updateBulk, which also receives the Gson instance.
     */
    protected void syncCustomForms(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("CustomForms");
                        }
                    });
                    return;
                }

                // There is no list for parsed records here. The Gson result goes straight to
                // updateBulk in each branch.
                List<SyncTask> syncTask = CustomFormDataProvider.findSyncableTask(sessionManager.getUserId());
                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {

                    JSONObject obj = new JSONObject();
                    RecordData recodData = task.getRecordData();

                    // The task record is the models CustomForm, a different class from the
                    // newmodelscustomform CustomForm the reply is decoded into.
                    CustomForm recordData = null;
                    if (recodData != null) {
                        recordData = (CustomForm) recodData;
                        syncImages(sessionManager, recordData.getAttachments());
                    }

                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (recordData != null) {
                            // record_data comes from getJsonObject, the same as for the other
                            // models.
                            obj.put("record_data", String.valueOf(recordData.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No entries means no request, and the "CustomForms" callback follows.
                if (bulkdataArray.length() != 0) {

                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.CUSTOM_FORM.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.CUSTOM_FORM.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.CUSTOM_FORM.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.CUSTOM_FORM.name().toLowerCase() + "_sync_record_data.zip";

                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file

                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/custom_form.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_VMR_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use custom_form.zip and
                    // Constants.SERVER_VMR_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    // Remove the temporary upload files
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    String response = null;
                    boolean isJson = false;

                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");
                    }

                    // Files are deleted before this parse, unlike the fill-up, reminder, work
                    // order and glove box jobs.
                    if (!TextUtils.isEmpty(response) && !isJson) {
                        // Adapters are registered for both primitive and boxed long, double, int
                        // and boolean, plus FileStatus, in place of Gson's defaults. The same set
                        // is built again in the envelope branch, so a change to one must be
                        // repeated in the other.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                .registerTypeAdapter(FileStatus.class, new FileStatusTypeAdapter());

                        // A new Gson is created on each run. The same instance is passed to
                        // updateBulk, so the provider decodes with the same adapters.
                        Gson gson = gsonBuilder.create();
                        ArrayList<com.DalveFen.Screens.newmodelscustomform.CustomForm> productList;
                        try {
                            // The anonymous TypeToken subclass keeps the generic ArrayList element
                            // type at runtime. Gson needs it to build CustomForm elements instead
                            // of generic maps.
                            productList = gson.fromJson(response, new TypeToken<ArrayList<com.DalveFen.Screens.newmodelscustomform.CustomForm>>() {
                            }.getType());

                            // updateBulk returns a changed-row count. One type-wide notification
                            // follows when it is above zero.
                            int syncedRecords = CustomFormDataProvider.updateBulk(productList, sessionManager.getUserId(), FileStatus.SYNCED, gson);
                            if (syncedRecords > 0) {
                                //Notify the suscribers about change
                                Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.CUSTOM_FORM);
                                mContentResolver.notifyChange(uri, null);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(response)) {
                        // Envelope case: status_code 200, then the result string is handed to Gson
                        // directly.
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            if (statusCode == 200) {
                                // optString gives an empty string when result is missing, and that
                                // empty string is what Gson receives.
                                String jArray = jsonObject.optString("result");

                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                        .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                        .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                        .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                        .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                        .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                        .registerTypeAdapter(FileStatus.class, new FileStatusTypeAdapter());

                                Gson gson = gsonBuilder.create();
                                ArrayList<com.DalveFen.Screens.newmodelscustomform.CustomForm> productList;
                                // Same TypeToken pattern as the other branch, so both branches
                                // produce the same element class.
                                productList = gson.fromJson(jArray, new TypeToken<ArrayList<com.DalveFen.Screens.newmodelscustomform.CustomForm>>() {
                                }.getType());


                                // Same write-back and notification rule as the non-envelope
                                // branch.
                                int syncedRecords = CustomFormDataProvider.updateBulk(productList, sessionManager.getUserId(), FileStatus.SYNCED, gson);

                                if (syncedRecords > 0) {
                                    //Notify the suscribers about change
                                    Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.CUSTOM_FORM);
                                    mContentResolver.notifyChange(uri, null);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "CustomForms" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("CustomForms");
                    }
                });
            }
        });
    }

    /**
     * Inspection version, labelled "InspectionForms". Images are uploaded only while
     * BaseApplication.networkUtility reports a connection, and record_data comes from
     * getInspectionJsonObject. Replies are decoded with Gson into the newmodelsinspection
     * InspectionData class, with an InspectionStatus adapter in place of the FileStatus one.
     */
    protected void syncInspectionForms(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("InspectionForms");
                        }
                    });
                    return;
                }

                // Record data is cast to the models InspectionData, a different class from the one
                // the reply is decoded into.
                List<SyncTask> syncTask = InspectionProvider.findSyncableTask(sessionManager.getUserId());

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    JSONObject obj = new JSONObject();
                    RecordData recodData = task.getRecordData();

                    InspectionData recordData = null;
                    if (recodData != null) {
                        recordData = (InspectionData) recodData;
                        // Without a connection, both image passes are skipped but the entry is
                        // still built and sent.
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            // Two upload passes in a fixed order: first the attachments from
                            // getSectionAllAttachment, then the record's own attachments.
                            syncImages(sessionManager, recordData.getSectionAllAttachment());
                            // Runs between the two passes. Moving it changes what state the record
                            // is in when the second pass and the JSON build run.
                            recordData.clearForTotalAttachment();
                            syncImages(sessionManager, recordData.getAttachments());
                        }
                    }

                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (recordData != null) {
                            // Built after both image passes, so it sees the record as they left
                            // it.
                            obj.put("record_data", String.valueOf(recordData.getInspectionJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Inline JSON or inspection_sync_record_data.zip, chosen by task count.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.INSPECTION.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.INSPECTION.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.INSPECTION.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.INSPECTION.name().toLowerCase() + "_sync_record_data.zip";

                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }
                    // path for zip file

                    String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/inspection.zip";
                    String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_INSPECTION_DIRECTORY_WITH_TEXT;
                    HashMap<String, Object> shouldIsJson = new HashMap<>();
                    shouldIsJson.put("IS_JSON", false);
                    shouldIsJson.put("RESPONSE", "");

                    // The server paths for this type use inspection.zip and
                    // Constants.SERVER_INSPECTION_DIRECTORY_WITH_TEXT.
                    Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                    // Remove the temporary upload files
                    Utility.deleteFile(fileLocation);
                    Utility.deleteFile(zipFileLocation);

                    String response = null;
                    boolean isJson = false;

                    // Both reply branches sit inside this null check, so a null result map skips
                    // parsing entirely.
                    if (serverData != null) {
                        isJson = (boolean) serverData.get("IS_JSON");
                        response = (String) serverData.get("RESPONSE");

                        // The non-envelope body is decoded straight into the InspectionData list.
                        if (!TextUtils.isEmpty(response) && !isJson) {
                            try {

                                // Same primitive adapters as the custom form job, except
                                // InspectionStatus replaces FileStatus.
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                        .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                        .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                        .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                        .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                        .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                        .registerTypeAdapter(InspectionStatus.class, new InspectionStatusTypeAdapter());

                                Gson gson = gsonBuilder.create();
                                ArrayList<com.DalveFen.Screens.newmodelsinspection.InspectionData> productList;
                                // TypeToken keeps the ArrayList element type so Gson builds
                                // newmodelsinspection InspectionData objects.
                                productList = gson.fromJson(response, new TypeToken<ArrayList<com.DalveFen.Screens.newmodelsinspection.InspectionData>>() {
                                }.getType());

                                int syncedRecords = 0;
                                // An empty list skips updateBulk. syncedRecords then stays 0 and
                                // no notification goes out.
                                if (productList.size() > 0) {
                                    syncedRecords = InspectionProvider.updateBulk(productList, sessionManager.getUserId(), FileStatus.SYNCED, gson);
                                }

                                if (syncedRecords > 0) {
                                    //Notify the suscribers about change
                                    Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.INSPECTION);
                                    mContentResolver.notifyChange(uri, null);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any response that is empty or comes with isJson true lands here and
                            // is parsed as an envelope.
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("status_code");
                                if (statusCode == 200) {
                                    // The result string is decoded with the same adapter set, and
                                    // only when status_code is 200.
                                    String jArray = jsonObject.optString("result");
                                    try {

                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                                .registerTypeAdapter(InspectionStatus.class, new InspectionStatusTypeAdapter());

                                        Gson gson = gsonBuilder.create();
                                        ArrayList<com.DalveFen.Screens.newmodelsinspection.InspectionData> productList;
                                        // Same TypeToken pattern, so both branches pass the same
                                        // element class to InspectionProvider.updateBulk.
                                        productList = gson.fromJson(jArray, new TypeToken<ArrayList<com.DalveFen.Screens.newmodelsinspection.InspectionData>>() {
                                        }.getType());

                                        int syncedRecords = 0;
                                        if (productList.size() > 0) {
                                            syncedRecords = InspectionProvider.updateBulk(productList, sessionManager.getUserId(), FileStatus.SYNCED, gson);
                                        }

                                        if (syncedRecords > 0) {
                                            //Notify the suscribers about change
                                            Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.INSPECTION);
                                            mContentResolver.notifyChange(uri, null);
                                        }

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same "InspectionForms" label as the early return.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("InspectionForms");
                    }
                });
            }
        });
    }

    /**
     * Asks the server for download URLs of images still marked not synced, at most
     * getSyncImageLimit ids per call. Unlike the record jobs, it runs on the calling thread and is
     * not queued on the executor. Volley runs the request and delivers the reply on the main
     * thread, where the listener hands the URLs to downLoadImageFromServer. No onSyncResponse is
     * posted.
     */
    protected void syncImageFromServer() {
        int LIMITSYNC = SessionManager.getInstance().getSyncImageLimit();
        // findNotSyncedId returns cloud ids. With none pending, the method returns before any
        // queue or request is created.
        List<Long> imagesCloudIdsString = ImageProvider.findNotSyncedId(LIMITSYNC);
        if (imagesCloudIdsString.size() == 0) return;
        // The ids are joined with commas, so [7, 9, 12] becomes "7,9,12" in the URL.
        String cloudIdsString = StringUtils.join(imagesCloudIdsString, ',');
        final String url = UrlHandler.syncImageUrl(cloudIdsString, 2000, 1600);

        // The queue is created lazily and then kept in the field for later calls.
        if (queue == null) {
            queue = Volley.newRequestQueue(BaseApplication.applicationContext);
        }

        // A GET request. The body is expected to be a JSON array of objects with cloud_id,
        // attachment_url and updated_date.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<DownLoadImage> downLoadImage = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String cloudId1 = jsonObject.getString("cloud_id");
                        String attachementurl = jsonObject.getString("attachment_url");
                        String cloudupdatedate = jsonObject.getString("updated_date");

                        // cloud_id arrives as a string and is parsed with Long.parseLong.
                        long cloudId = Long.parseLong(cloudId1);

                        downLoadImage.add(new DownLoadImage(cloudId, attachementurl, cloudupdatedate));
                    }
                    // The batch is passed on only after every entry has parsed. A JSONException on
                    // any entry drops the whole batch.
                    downLoadImageFromServer(downLoadImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. Nothing in ImageProvider changes.
                Logger.e(TAG, error.getMessage());
            }
        });
        // Volley runs the request off the calling thread, so this method returns right after
        // queuing.
        queue.add(stringRequest);
    }

    /**
     * Starts one Glide bitmap load per entry at the image's original size. When a bitmap arrives,
     * it is saved as a JPEG under the app's internal Images directory. The ImageProvider row with
     * that cloud id then gets the file path, SYNCED status and a rounded timestamp.
     */
    private void downLoadImageFromServer(List<DownLoadImage> imageList) {
        // Loads start one after another without waiting, so their results can arrive in any order.
        imageList.stream().forEach(downLoadImage -> {
            Logger.e(TAG, "Sync Image Call: " + downLoadImage.getAttachmentUrl());
            // SIZE_ORIGINAL on both axes asks Glide not to downscale the bitmap before
            // onResourceReady.
            Glide.with(SyncAdapter.this.getContext()).load(downLoadImage.getAttachmentUrl()).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure only the base handler runs, so the ImageProvider row is not
                    // updated.
                    super.onLoadFailed(e, errorDrawable);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Re-encodes at JPEG quality 85 into memory before anything is written,
                    // whatever format the server sent.
                    resource.compress(Bitmap.CompressFormat.JPEG, 85, bytes);

                    // getFilesDir is the app's internal storage, unlike the external files
                    // directory used for sync uploads. The Images folder is created on first use.
                    File directory = new File(SyncAdapter.this.getContext().getFilesDir(), "Images");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // The file name is the current time in milliseconds followed by ".jpeg".
                    String time = DateUtility.getCurrentTimeInMillis() + ".jpeg";
                    File savedImage = new File(directory, time);

                    try {
                        FileOutputStream outputStream;
                        // The stream is closed inside the try, after write and flush.
                        outputStream = new FileOutputStream(savedImage);
                        outputStream.write(bytes.toByteArray());
                        outputStream.flush();
                        outputStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The row is found by the cloud id of the downloaded entry and gets the saved
                    // path, SYNCED and the current rounded time.
                    ImageProvider.updateByCloudId(downLoadImage.getCloudId(), savedImage.getPath(), FileStatus.SYNCED, DateUtility.getCurrentTimeInRoundedMillis());
                }
            });
        });
    }

    /**
     * Fleet document version, labelled "Fleets" and sent with RecordType.FLEET_DOCUMENTS. As in
     * notes, upload, parsing and write-back sit in one outer try that catches Throwable. As in the
     * other later jobs, there is no SyncEngine running check.
     */
    protected void syncFleetForms(final SessionManager sessionManager) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                if (!sessionManager.isOAuthTokenValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Fleets");
                        }
                    });
                    return;
                }
                // Record data is cast to GeneralDoc, and its attachments are uploaded before its
                // JSON is built.
                List<SyncTask> syncTask = GeneralDocumentProvider.findSyncableTask(sessionManager.getUserId());
                // Parsed GeneralDoc records land here from either reply branch, then go to
                // GeneralDocumentProvider.syncWithServer as SYNCED.
                List<GeneralDoc> generalDocs = new ArrayList<>();

                JSONArray bulkdataArray = new JSONArray();
                // Build one JSON entry per pending task
                for (SyncTask task : syncTask) {
                    RecordData recorddata = task.getRecordData();
                    JSONObject obj = new JSONObject();

                    GeneralDoc model = null;
                    if (recorddata != null) {
                        model = (GeneralDoc) recorddata;
                        syncImages(sessionManager, model.getAttachments());
                    }

                    try {

                        for (Map.Entry<String, String> entry : task.getBodyParams().entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());

                        }
                        obj.put("local_id", String.valueOf(task.getLocalId()));
                        obj.put("cloud_id", String.valueOf(task.getCloudId()));

                        if (model != null) {
                            obj.put("record_data", String.valueOf(model.getJsonObject()));
                        }

                        bulkdataArray.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No entries means no request, and the "Fleets" callback follows.
                if (bulkdataArray.length() != 0) {
                    boolean useZip = syncTask.size() > SessionManager.getInstance().getSyncZipLimit();

                    String token = sessionManager.getOAuthToken(false);
                    String deviceId = sessionManager.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(getContext());
                    String url = UrlHandler.getUrl("syncRecordByZipFile");
                    Map<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("token", token);
                    parameters.put("device_id", deviceId);
                    parameters.put("action_type", RecordType.FLEET_DOCUMENTS.name());
                    parameters.put("android_version_code", String.valueOf(203));
                    parameters.put("is_zip_record", useZip ? "1" : "0");

                    String fileLocation = null;
                    String zipFileLocation = null;
                    Uri zipFile = null;
                    // Declared before the try so they keep null and false if the upload throws.
                    String response = null;
                    boolean isJson = false;

                    if (useZip) {
                        Utility.generateTextFile(BaseApplication.applicationContext, RecordType.FLEET_DOCUMENTS.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt", bulkdataArray.toString());

                        fileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.FLEET_DOCUMENTS.name().toLowerCase() + "_" + SessionManager.getInstance().getDeviceId() + ".txt";
                        zipFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/" + RecordType.FLEET_DOCUMENTS.name().toLowerCase() + "_sync_record_data.zip";


                        Utility.zipFileAtPath(fileLocation, zipFileLocation);
                        zipFile = Utility.gettingUriZipFile(zipFileLocation);
                    } else {
                        parameters.put("sync_record_json", bulkdataArray.toString());
                    }

                    // A throw from the upload, parsing or the provider lands in the outer catch.
                    // Everything after the failing step in this block is skipped.
                    try {
                        // path for zip file
                        String serverFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + "/server_zip_folder/fleet.zip";
                        String serverTextFileLocation = BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVER_FLEET_DIRECTORY_WITH_TEXT;
                        HashMap<String, Object> shouldIsJson = new HashMap<>();
                        shouldIsJson.put("IS_JSON", false);
                        shouldIsJson.put("RESPONSE", "");

                        // Make API calls
                        Map<String, Object> serverData = httpHandler.uploadZipFile(url, zipFile, null, parameters, serverFileLocation, serverTextFileLocation, shouldIsJson);

                        // delete temorary file
                        Utility.deleteFile(fileLocation);
                        // Deleted right after the upload, before parsing. If uploadZipFile throws,
                        // the outer catch skips this.
                        Utility.deleteFile(zipFileLocation);

                        // Get response from hadler
                        if (serverData != null) {
                            // The server paths for this type are fleet.zip and
                            // Constants.SERVER_FLEET_DIRECTORY_WITH_TEXT. The returned map is read
                            // with the same two keys as in the other jobs.
                            isJson = (boolean) serverData.get("IS_JSON");
                            response = (String) serverData.get("RESPONSE");
                        }
                        // Non-envelope case: the body must be a JSON array of fleet documents.
                        if (!TextUtils.isEmpty(response) && !isJson) {
                            try {
                                List<GeneralDoc> syncedService = JsonParser.getFleetDocsList(new JSONArray(response));
                                if (syncedService.size() > 0) {
                                    generalDocs.addAll(syncedService);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.getInt("status_code");
                                if (statusCode == 200) {
                                    // Envelope case: the result string is parsed as an array only
                                    // when status_code is 200.
                                    String jArray = jsonObject.optString("result");
                                    JSONArray array = new JSONArray(jArray);
                                    List<GeneralDoc> syncedService = JsonParser.getFleetDocsList(array);
                                    if (syncedService.size() > 0) {
                                        generalDocs.addAll(syncedService);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        // Store the records returned by the server
                        if (generalDocs.size() > 0) {
                            // Stores the documents as SYNCED and logs the count. One type-wide
                            // notification goes out when rows changed.
                            int syncedRecords = GeneralDocumentProvider.syncWithServer(generalDocs, sessionManager.getUserId(), FileStatus.SYNCED);
                            Logger.d(TAG, "Synced Fleet Count: " + syncedRecords);
                            if (syncedRecords > 0) {
                                // Notify the subscribers about change
                                Uri uri = Utility.getContentUri(-1L, -1L, ActionType.UPDATE, RecordType.FLEET_DOCUMENTS);
                                mContentResolver.notifyChange(uri, null);
                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Set callback up
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted outside the outer try, so it follows both success and a caught
                        // failure.
                        SyncEngine.getInstance(BaseApplication.applicationContext).onSyncResponse("Fleets");
                    }
                });
            }
        });
    }
}
