package com.DalveFen.Screens;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.FillUpDetail;
import com.DalveFen.Screens.activities.FillUpList;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.ReminderDetail;
import com.DalveFen.Screens.activities.ReminderList;
import com.DalveFen.Screens.activities.SplashActivity;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.providers.DatabaseHelper;
import com.DalveFen.Screens.services.MyFcmListenerService;
import com.DalveFen.Screens.sync.AuthenticatorService;
import com.DalveFen.Screens.sync.SyncAdapter;
import com.DalveFen.Screens.sync.SyncUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ReplacementServer;

import static com.DalveFen.Screens.TestSupport.confirmAlert;
import static com.DalveFen.Screens.TestSupport.network;
import static com.DalveFen.Screens.TestSupport.post;
import static com.DalveFen.Screens.TestSupport.signIn;
import static com.DalveFen.Screens.TestSupport.texts;
import static com.DalveFen.Screens.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background sync and push notifications against the replacement server. The sync runs as the app starts it:
 * SyncEngine (started by the garage) after the screens' own triggerRefresh, or a SYNC push, whose
 * SyncUtils.TriggerRefresh asks the framework (ContentResolver.requestSync); Robolectric runs no sync adapter,
 * so the test then calls SyncAdapter.onPerformSync with AuthenticatorService.GetAccount(), as the framework would.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void fillUpSavedOfflineIsNotSyncedUntilASyncPutsItOnTheServer() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, true, false);
        String today = date();
        Garage garage = TestSupport.signInToGarage();
        network(false);
        ActivityController<FillUpList> list = openTab(garage, "Blue Transit", "Fuel", FillUpList.class);
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        list.pause();
        FillUpDetail detail = TestSupport.next(list.get(), FillUpDetail.class);
        type(detail, R.id.edTxtFillUpTitle, "Shell");
        type(detail, R.id.edTxtOdometer, "42300");
        type(detail, R.id.edTxtFuelVolume, "10");
        type(detail, R.id.edTxtFuelRate, "3.5");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        waitFor(detail::isFinishing);
        assertEquals("NOT_SYNCED", row("fill_up", "Shell", "file_status"));
        assertEquals(0, serverRecords("FUEL", "fill_up").length());

        network(true);
        list.resume();
        sync(() -> "SYNCED".equals(row("fill_up", "Shell", "file_status"))); // FillUpDetail's triggerRefresh(2000)
        JSONObject stored = serverRecords("FUEL", "fill_up").getJSONObject(0);
        assertEquals("Shell", stored.getString("title"));
        assertEquals(42300, stored.getDouble("odometer"), 0);
        assertTrue(List.of(today, date()).contains(stored.getString("fill_up_date"))); // the date the screen set, as the server keeps dates
        assertEquals(row("fill_up", "Shell", "cloud_id"), stored.getString("fill_up_id"));
    }

    @Test
    public void odometerSavedOfflineOnTheRemindersIsNotSyncedUntilASyncPutsItOnTheServer() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, true, false);
        Garage garage = TestSupport.signInToGarage();
        network(false);
        ActivityController<ReminderList> list = openTab(garage, "Blue Transit", "Reminders", ReminderList.class);
        EditText odometer = list.get().findViewById(R.id.edTxtCurrentOdometer);
        odometer.performClick();
        odometer.setText("42600");
        list.get().findViewById(R.id.btnSaveOdometer).performClick();
        waitFor(() -> "NOT_SYNCED".equals(row("vehicle", "301", "file_status")));

        network(true);
        new SyncAdapter(BaseApplication.applicationContext, true).onPerformSync(AuthenticatorService.GetAccount(), new Bundle(),
                SyncUtils.AUTHORITY, null, new SyncResult());
        sync(() -> "SYNCED".equals(row("vehicle", "301", "file_status")));
        assertEquals(42600, blueTransitOnTheServer().getDouble("odometer"), 0);
    }

    @Test
    public void vehicleEditedOfflineIsNotSyncedUntilASyncPutsItOnTheServer() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, true, false);
        Garage garage = TestSupport.signInToGarage();
        clickRow(garage, "Blue Transit");
        ActivityController<VehicleDetail> vehicle = open(garage, VehicleDetail.class);
        waitFor(() -> "Blue Transit".contentEquals(((EditText) vehicle.get().findViewById(R.id.edTxtNickName)).getText()));
        network(false);
        vehicle.get().findViewById(R.id.edTxtTrim).performClick();
        ((EditText) vehicle.get().findViewById(R.id.edTxtTrim)).setText("250 LR");
        ((EditText) vehicle.get().findViewById(R.id.edTxtOdometer)).setText("43000");
        vehicle.get().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "NOT_SYNCED".equals(row("vehicle", "301", "file_status")));

        network(true);
        sync(() -> "SYNCED".equals(row("vehicle", "301", "file_status"))); // VehicleDetail's triggerRefresh
        JSONObject stored = blueTransitOnTheServer();
        assertEquals("250 LR", stored.getString("trim"));
        assertEquals(43000, stored.getDouble("odometer"), 0);
    }

    @Test
    public void withoutOfflineInThePlanNoFillUpIsAddedOffline() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        Garage garage = TestSupport.signInToGarage();
        network(false);
        ActivityController<FillUpList> list = openTab(garage, "Blue Transit", "Fuel", FillUpList.class);
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        waitFor(() -> list.get().getString(R.string.offline_alert_message).equals(TestSupport.alertMessage()));
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void vehicleDeletedOnTheDeviceIsDeletedOnTheServerBySync() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        clickRow(garage, "Blue Transit");
        ActivityController<VehicleDetail> vehicle = open(garage, VehicleDetail.class);
        waitFor(() -> "Blue Transit".contentEquals(((EditText) vehicle.get().findViewById(R.id.edTxtNickName)).getText()));
        vehicle.get().findViewById(R.id.btnPencil).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.itemDelete, 0);
        confirmAlert();
        assertEquals("DELETED", row("vehicle", "301", "file_status"));

        sync(() -> !garageVehicles().contains("301")); // VehicleDetail's triggerRefresh(2000)
        assertEquals(List.of("302"), garageVehicles());
        waitFor(() -> row("vehicle", "301", "file_status") == null);
    }

    @Test
    public void reminderChangedOnTheServerReachesTheListAfterASyncPush() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        long id = addReminder("Oil change");
        Garage garage = TestSupport.signInToGarage();
        ActivityController<ReminderList> list = openTab(garage, "Blue Transit", "Reminders", ReminderList.class);
        waitFor(() -> texts(list.get()).contains("Oil change"));
        JSONObject session = signIn();
        post("updateReminder", Map.of("token", session.getString("token"), "device_id", session.getString("device_id"),
                "vehicle_id", "301", "reminder_id", String.valueOf(id), "title", "Oil and filter change"));

        push("SYNC", "Sync", "", null);
        assertEquals(1, ShadowContentResolver.getStatus(AuthenticatorService.GetAccount(), SyncUtils.AUTHORITY).syncRequests);
        new SyncAdapter(BaseApplication.applicationContext, true).onPerformSync(AuthenticatorService.GetAccount(), new Bundle(),
                SyncUtils.AUTHORITY, null, new SyncResult());
        sync(() -> "Oil and filter change".equals(row("reminder", String.valueOf(id), "title"))
                && "SYNCED".equals(row("reminder", String.valueOf(id), "file_status")));
        list.pause().resume();
        waitFor(() -> texts(list.get()).contains("Oil and filter change"));
    }

    @Test
    public void reminderPushTappedOpensThatReminderThroughSplashAndGarage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        long id = addReminder("Brake check");
        TestSupport.signInToGarage();
        JSONObject extra = new JSONObject().put("vehicle_id", "301").put("id", String.valueOf(id));
        push("DEFAULT", "Reminder due", "Brake check is due", extra);

        NotificationManager manager = (NotificationManager) BaseApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Reminder due", shadowOf(notifications.get(0)).getContentTitle().toString());
        notifications.get(0).contentIntent.send(); // the tap
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        Garage garage = TestSupport.next(splash, Garage.class);
        waitFor(() -> shadowOf(garage).peekNextStartedActivity() != null);
        ReminderList list = TestSupport.next(garage, ReminderList.class);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ReminderDetail detail = TestSupport.next(list, ReminderDetail.class);
        waitFor(() -> "Brake check".contentEquals(((EditText) detail.findViewById(R.id.edTxtReminderTitle)).getText()));
    }

    // ------------------------------------------------------------------ helpers

    /** @return today as the app shows and the server keeps a record's date */
    private static String date() {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date());
    }

    /** Lets the sync run: the screens' delayed triggers come due, the engine's answers arrive on the main thread. */
    private static void sync(java.util.function.BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    /** A message from Firebase, in the payload MyFcmListenerService reads. */
    private static void push(String type, String title, String message, JSONObject extra) throws Exception {
        JSONObject payload = new JSONObject().put("notification_type", type).put("title", title).put("message", message)
                .put("badge", "1");
        if (extra != null) {
            payload.put("identifier", "REMINDER").put("extra_data", extra);
        }
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("from", "server", "payload", payload.toString())));
    }

    /** Garage → the vehicle's row → VehicleDetail → the tab. */
    private static <T extends Activity> ActivityController<T> openTab(Garage garage, String vehicleName, String tab, Class<T> type) throws Exception {
        clickRow(garage, vehicleName);
        ActivityController<VehicleDetail> vehicle = open(garage, VehicleDetail.class);
        waitFor(() -> vehicleName.contentEquals(((EditText) vehicle.get().findViewById(R.id.edTxtNickName)).getText()));
        AdapterView<?> tabs = vehicle.get().findViewById(R.id.gridview);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((TabItem) tabs.getAdapter().getItem(i)).getTabName().equals(tab)) {
                tabs.performItemClick(tabs.getAdapter().getView(i, null, (ViewGroup) tabs), i, i);
            }
        }
        vehicle.pause();
        ActivityController<T> screen = open(vehicle.get(), type);
        vehicle.stop().destroy();
        return screen;
    }

    private static void clickRow(Garage garage, String text) throws InterruptedException {
        RecyclerView vehicles = garage.findViewById(R.id.recyclerView);
        waitFor(() -> texts(garage).contains(text));
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            if (TestSupport.views(vehicles.getChildAt(i), TextView.class).stream().anyMatch(view -> text.contentEquals(view.getText()))) {
                vehicles.getChildAt(i).performClick();
            }
        }
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Types into a field with the focus on it, as the screens' text watchers expect. */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** A column of the device's row (table fill_up by title; vehicle and reminder by cloud id), or null. */
    private static String row(String table, String key, String column) {
        String where = table.equals("fill_up") ? "title" : table.equals("vehicle") ? "vehicle_id" : "cloud_id";
        try (Cursor cursor = DatabaseHelper.getInstance(BaseApplication.applicationContext).getDatabaseReadable()
                .query(table, new String[]{column}, where + " = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static long addReminder(String title) throws Exception {
        JSONObject session = signIn();
        return post("addReminder", Map.of("token", session.getString("token"), "device_id", session.getString("device_id"),
                "vehicle_id", "301", "title", title, "reminder_date", "Jan 05, 2024"))
                .getJSONArray("reminder").getJSONObject(0).getLong("reminder_id");
    }

    /** The vehicles the server holds, as the garage downloads them. */
    private static JSONArray serverVehicles() throws Exception {
        JSONObject session = signIn();
        return post("initGarage", Map.of("token", session.getString("token"), "device_id", session.getString("device_id")))
                .getJSONArray("results").getJSONObject(0).getJSONArray("vehicles");
    }

    /** Blue Transit (vehicle 301) as the server holds it. */
    private static JSONObject blueTransitOnTheServer() throws Exception {
        JSONArray vehicles = serverVehicles();
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getLong("vehicle_id") == 301) {
                return vehicles.getJSONObject(i);
            }
        }
        throw new AssertionError("no vehicle 301 on the server");
    }

    /** The ids of the vehicles the server holds. */
    private static List<String> garageVehicles() {
        try {
            JSONArray vehicles = serverVehicles();
            List<String> ids = new java.util.ArrayList<>();
            for (int i = 0; i < vehicles.length(); i++) {
                ids.add(vehicles.getJSONObject(i).getString("vehicle_id"));
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The server's records of one type, as another device of the account gets them by sync: prepareForSync holding
     * nothing lists them as newly added, syncRecordByZipFile answers them.
     */
    private static JSONArray serverRecords(String actionType, String answerKey) throws Exception {
        JSONObject session = signIn();
        Map<String, String> params = new HashMap<>(Map.of("token", session.getString("token"), "device_id", session.getString("device_id")));
        params.put("record_data", "{}");
        JSONArray added = post("prepareForSync", params).getJSONObject(answerKey).getJSONArray("newly_added_ids");
        JSONArray held = new JSONArray();
        for (int i = 0; i < added.length(); i++) {
            held.put(new JSONObject().put("local_id", i + 1).put("cloud_id", added.getJSONObject(i).getLong(answerKey + "_id")).put("last_updated_time", 0));
        }
        params.remove("record_data");
        params.put("action_type", actionType);
        params.put("sync_record_json", held.toString());
        return new JSONArray(post("syncRecordByZipFile", params).getString("result"));
    }
}
