package com.DalveFen.Screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.DashBoard;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.ReminderList;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.activities.WorkOrderDetail;
import com.DalveFen.Screens.activities.WorkOrderList;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import stubserver.Store;

import static com.DalveFen.Screens.TestSupport.texts;
import static com.DalveFen.Screens.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's jobs through its screens: fleet analysis, reminders, work orders, inspections and fault codes. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final String FAULT = "P0420 Catalyst system efficiency below threshold";

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void fleetAnalysisTotalsTheServicesAndFillUpsOfTheDateRange() throws Exception {
        account().showDashboard = true;
        put("services", "{service_id: 811, vehicle_id: 301, user_id: 101, title: 'Brake pads', service_date: '" + day(0) + "', total_cost: 150}");
        put("fill_ups", "{fill_up_id: 812, vehicle_id: 302, user_id: 101, fill_up_date: '" + day(0) + "', total_cost: 60.5, advance_details: {}}");
        put("services", "{service_id: 813, vehicle_id: 301, user_id: 101, title: 'Clutch', service_date: '" + day(-800) + "', total_cost: 900}");
        Garage garage = TestSupport.signInToGarage();

        DashBoard dashboard = loaded(TestSupport.next(garage, DashBoard.class)); // opened on sign-in, as the account asks
        TextView total = dashboard.findViewById(R.id.txtPrize);
        assertEquals("$ 1110.50", total.getText().toString()); // all time
        dashboard.findViewById(R.id.buttonFilter).performClick();
        dashboard.findViewById(R.id.constraintSelectYearOfDate).performClick();
        pick("Current Month");
        dashboard.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> total.getText().toString().equals("$ 210.50"));
    }

    @Test
    public void fleetAnalysisOfAFolderLeavesOutTheVehiclesOutsideIt() throws Exception {
        put("services", "{service_id: 814, vehicle_id: 301, user_id: 101, title: 'Brake pads', service_date: '" + day(0) + "', total_cost: 150}");
        put("fill_ups", "{fill_up_id: 815, vehicle_id: 302, user_id: 101, fill_up_date: '" + day(0) + "', total_cost: 60.5, advance_details: {}}");
        DashBoard dashboard = openDashboard(TestSupport.signInToGarage());

        dashboard.findViewById(R.id.buttonFilter).performClick();
        dashboard.findViewById(R.id.radioButtonSelectFoder).performClick();
        dashboard.findViewById(R.id.constraintSelectFolder).performClick();
        pick("Delivery Vans"); // holds Red Pickup only
        dashboard.findViewById(R.id.buttonSubmit).performClick();
        TextView total = dashboard.findViewById(R.id.txtPrize);
        waitFor(() -> total.getText().toString().equals("$ 60.50"));
    }

    @Test
    public void remindersTabListsAnOverdueReminderAndCompletingItThereRemovesIt() throws Exception {
        put("reminders", reminder(821, "Oil change", -10));
        put("reminders", reminder(822, "Tyre rotation", 90));
        Garage garage = TestSupport.signInToGarage();
        visitTab(garage, "Reminders", ReminderList.class, () -> ReminderProvider.findLocald(821) != null);

        DashBoard dashboard = openDashboard(garage);
        tab(dashboard, "Reminders");
        waitFor(() -> texts(dashboard).contains("Oil change"));
        assertFalse(texts(dashboard).contains("Tyre rotation")); // not due for three months
        rowMenu(dashboard, "Oil change", "Mark as complete");
        waitFor(() -> !texts(dashboard).contains("Oil change"));
        assertEquals(true, account().find("reminders", "reminder_id", 821).get("is_completed").getAsBoolean());
    }

    @Test
    public void odometerSavedOfflineInTheRemindersTabsCompleteDialogIsLeftForTheSync() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, true, false);
        put("reminders", reminder(821, "Oil change", -10).replace("recurring_every_value: 0", "recurring_every_value: 1"));
        Garage garage = TestSupport.signInToGarage();
        visitTab(garage, "Reminders", ReminderList.class, () -> ReminderProvider.findLocald(821) != null);
        DashBoard dashboard = openDashboard(garage);
        tab(dashboard, "Reminders");
        rowMenu(dashboard, "Oil change", "Mark as complete");
        assertTrue(VehicleProvider.findSyncableTask(101).isEmpty());

        TestSupport.network(false);
        TestSupport.saveOdometerInCompleteDialog("42600");
        assertEquals(1, VehicleProvider.findSyncableTask(101).size());
    }

    @Test
    public void workOrdersTabCompletesAnOpenWorkOrder() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        long id = addWorkOrder("Replace brake pads");
        Garage garage = TestSupport.signInToGarage();
        visitTab(garage, "Work Orders", WorkOrderList.class, () -> WorkOrderProvider.findByCloudId(id, 301, 101) != null);

        DashBoard dashboard = openDashboard(garage);
        tab(dashboard, "Work orders");
        rowMenu(dashboard, "Replace brake pads", "Mark as complete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> TestSupport.alertMessage() != null); // completed: "create a service record?"
        assertEquals("COMPLETED", account().find("work_orders", "work_order_id", id).get("status").getAsString());
    }

    @Test
    public void inspectionsTabHidesAnInspectionWithIssues() throws Exception {
        put("inspections", "{id: '831', vehicle_id: '302', user_id: '101', title: 'Pre-trip check', form_name: 'Daily inspection',"
                + " inspection_status: 'Submitted with Issues', issues: '2', inspected_by: 'Sam Carter', inspection_date: '" + day(-1) + "'}");
        DashBoard dashboard = openDashboard(TestSupport.signInToGarage());

        tab(dashboard, "Inspection With Issues");
        rowMenu(dashboard, "Pre-trip check", "Hide");
        waitFor(() -> !texts(dashboard).contains("Pre-trip check"));
        assertEquals(0, account().find("inspections", "id", 831).get("is_show_on_dashboard").getAsInt());
    }

    @Test
    public void faultCodeOfAVehicleDeviceStartsAWorkOrderWithItsTitle() throws Exception {
        DashBoard dashboard = openDashboard(TestSupport.signInToGarage());

        tab(dashboard, "Fault Codes");
        rowMenu(dashboard, FAULT, "Create Work Order");
        WorkOrderDetail workOrder = TestSupport.next(dashboard, WorkOrderDetail.class);
        assertEquals(FAULT, ((EditText) workOrder.findViewById(R.id.edTxtWorkOrderTitle)).getText().toString());
    }

    @Test
    public void faultCodeRowShowsItsStatusAndItsPriority() throws Exception {
        DashBoard dashboard = openDashboard(TestSupport.signInToGarage());

        tab(dashboard, "Fault Codes");
        waitFor(() -> texts(dashboard).contains(FAULT));
        View row = TestSupport.views(dashboard.getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> FAULT.contentEquals(text.getText())).findFirst().orElseThrow();
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // the row labelled "Status" holds txtPriorityValue, the one labelled "Priority" txtStatusValue
        assertEquals("Active", ((TextView) row.findViewById(R.id.txtPriorityValue)).getText().toString());
        assertEquals("High", ((TextView) row.findViewById(R.id.txtStatusValue)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The seed account as the server stores it (records of other areas a test starts with go straight in). */
    private Store.Account account() throws Exception {
        Method store = ReplacementServer.class.getDeclaredMethod("store");
        store.setAccessible(true);
        return ((Store) store.invoke(server)).findByEmail(TestSupport.EMAIL);
    }

    private void put(String table, String json) throws Exception {
        account().table(table).add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** A reminder of Blue Transit due on the day that many days from today, as ReminderCommands keeps it. */
    private static String reminder(long id, String title, int days) {
        String now = Store.formatDate(System.currentTimeMillis(), true);
        return "{reminder_id: " + id + ", vehicle_id: 301, user_id: 101, title: '" + title + "', next_date: '" + day(days) + "',"
                + " next_odometer: 0, recurring_every: 'MONTH', recurring_every_value: 0, recurring_every_odometer: 0,"
                + " reminder_priority: 'NONE', notes: '', is_completed: false, is_read: false, is_work_order_created: false,"
                + " snooze_info: [], attachments: [], custom_fields: [], created_date: '" + now + "', updated_date: '" + now + "'}";
    }

    /** Adds an open work order to Blue Transit, started yesterday, as another device would; answers its id. */
    private static long addWorkOrder(String title) throws Exception {
        JSONObject login = TestSupport.signIn();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> params = new HashMap<>(Map.of("token", login.getString("token"), "device_id", login.getString("device_id"),
                "vehicle_id", "301", "work_order_id", "-1", "title", title, "priority_level", "NONE", "status", "OPEN", "odometer", "42150"));
        params.put("start_date", format.format(new Date(System.currentTimeMillis() - 86_400_000L)));
        return TestSupport.post("addWorkOrder", params).getJSONArray("work_order").getJSONObject(0).getLong("work_order_id");
    }

    /** The day that many days from today, as the records keep it. */
    private static String day(int days) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** Opens Blue Transit's tab from the garage, so the phone holds the vehicle's records of it, and goes back. */
    private static void visitTab(Garage garage, String tab, Class<? extends Activity> list, BooleanSupplier downloaded) throws Exception {
        TestSupport.clickText(garage, "Blue Transit");
        ActivityController<VehicleDetail> vehicle = Robolectric.buildActivity(VehicleDetail.class, shadowOf(garage).getNextStartedActivity()).setup();
        GridView tabs = vehicle.get().findViewById(R.id.gridview);
        waitFor(() -> {
            for (int i = 0; i < tabs.getAdapter().getCount() && shadowOf(vehicle.get()).peekNextStartedActivity() == null; i++) {
                if (((TabItem) tabs.getAdapter().getItem(i)).getTabName().equals(tab)) {
                    tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, i);
                }
            }
            return shadowOf(vehicle.get()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(vehicle.get()).getNextStartedActivity();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(list, intent).setup();
        waitFor(downloaded);
        opened.pause().stop().destroy();
        vehicle.pause().stop().destroy();
    }

    /** Opens the dashboard from the garage's drawer. */
    private static DashBoard openDashboard(Garage garage) throws Exception {
        garage.findViewById(R.id.rltDashBoard).performClick();
        return loaded(TestSupport.next(garage, DashBoard.class));
    }

    /** Waits for the dashboard's first tab, the fleet analysis, to show the server's figures. */
    private static DashBoard loaded(DashBoard dashboard) throws Exception {
        TextView total = dashboard.findViewById(R.id.txtPrize);
        waitFor(() -> total.getText().length() > 0);
        return dashboard;
    }

    /** Picks a tab in the dashboard's drop-down and waits for its list. */
    private static void tab(DashBoard dashboard, String name) throws Exception {
        dashboard.findViewById(R.id.constraintLayout2).performClick();
        pick(name);
        assertEquals(name, ((TextView) dashboard.findViewById(R.id.txtDropDown)).getText().toString());
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitFor(() -> ((RecyclerView) shown.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }

    /** Picks the item of the drop-down dialog on screen. */
    private static void pick(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSpinner);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.views(row, TextView.class).stream().anyMatch(text -> item.contentEquals(text.getText()))) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" to pick");
    }

    /** Opens the menu of the row that shows the text and chooses the item. */
    private static void rowMenu(DashBoard dashboard, String row, String item) throws Exception {
        waitFor(() -> texts(dashboard).contains(row));
        View view = TestSupport.views(dashboard.getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> row.contentEquals(text.getText())).findFirst().orElseThrow();
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.imageView6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the AndroidX popup menu is a window of its own, the last one shown
        Class<?> globalType = Class.forName("android.view.WindowManagerGlobal");
        Object global = globalType.getMethod("getInstance").invoke(null);
        String[] roots = (String[]) globalType.getMethod("getViewRootNames").invoke(global);
        View popup = (View) globalType.getMethod("getRootView", String.class).invoke(global, roots[roots.length - 1]);
        ListView menu = TestSupport.views(popup, ListView.class).get(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" in the menu of " + row);
    }
}
