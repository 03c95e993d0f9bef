package com.DalveFen.Screens;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.activities.WorkOrderDetail;
import com.DalveFen.Screens.activities.WorkOrderList;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SwipeHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work order jobs through the screens: add, from an inspection and complete, stopwatch, delete, parts. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** The seed account as the server stores it (for records of other areas a test starts with). */
    private Store.Account account() throws Exception {
        Method store = ReplacementServer.class.getDeclaredMethod("store");
        store.setAccessible(true);
        return ((Store) store.invoke(server)).findByEmail(TestSupport.EMAIL);
    }

    /** The work orders the server holds for Blue Transit. */
    static JSONArray serverWorkOrders() {
        try {
            JSONObject login = TestSupport.signIn();
            return TestSupport.post("getAllWorkOrderList", Map.of("token", login.getString("token"),
                    "device_id", login.getString("device_id"), "vehicle_id", "301")).getJSONArray("work_order");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a work order to Blue Transit on the server, as another device would. */
    private static void addOnServer(String title) throws Exception {
        JSONObject login = TestSupport.signIn();
        Map<String, String> params = new HashMap<>(Map.of("token", login.getString("token"), "device_id", login.getString("device_id"),
                "vehicle_id", "301", "work_order_id", "-1", "title", title, "priority_level", "NONE", "status", "OPEN", "odometer", "42150"));
        params.put("reminder_id", "-1");
        params.put("inspection_id", "-1");
        assertEquals(200, TestSupport.post("addWorkOrder", params).getInt("status_code"));
    }

    /** Signs in and opens Blue Transit from the garage. */
    private static VehicleDetail openBlueTransit() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        TestSupport.waitFor(() -> find(garage.findViewById(R.id.recyclerView), "Blue Transit") != null);
        View row = find(garage.findViewById(R.id.recyclerView), "Blue Transit");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return TestSupport.next(garage, VehicleDetail.class);
    }

    /** Signs in, opens Blue Transit from the garage and its Work Orders tab. */
    private static WorkOrderList openWorkOrders() throws Exception {
        VehicleDetail vehicle = openBlueTransit();
        GridView tabs = vehicle.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> shadowOf(vehicle).peekNextStartedActivity() != null || clickTab(tabs, "Work Orders"));
        WorkOrderList list = TestSupport.next(vehicle, WorkOrderList.class);
        TestSupport.waitFor(() -> list.findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE
                || ((RecyclerView) list.findViewById(R.id.recyclerViewService)).getChildCount() > 0);
        return list;
    }

    /** Clicks the tab of this name once the screen has its vehicle (the tab does nothing before). */
    private static boolean clickTab(GridView tabs, String name) {
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((TabItem) tabs.getAdapter().getItem(i)).getTabName().equals(name)) {
                tabs.performItemClick(tabs.getAdapter().getView(i, null, tabs), i, i);
            }
        }
        return false;
    }

    /** The view under root showing exactly this text, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the work order screen to show its work order. */
    private static WorkOrderDetail opened(WorkOrderDetail detail) throws Exception {
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.edTxtStartDate)).getText().length() > 0
                || ((TextView) detail.findViewById(R.id.edTxtWorkOrderTitle)).getText().length() > 0);
        return detail;
    }

    /** Opens the row of the list with this title. */
    private static WorkOrderDetail openRow(WorkOrderList list, String title) throws Exception {
        TestSupport.waitFor(() -> find(list.findViewById(R.id.recyclerViewService), title) != null);
        View row = find(list.findViewById(R.id.recyclerViewService), title);
        while (row.getId() != R.id.rootView) {
            row = (View) row.getParent();
        }
        row.performClick();
        return opened(TestSupport.next(list, WorkOrderDetail.class));
    }

    /** Picks the item with this text in the picker dialog on screen. */
    private static void pick(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSpinner);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (find(view, item) != null) {
                list.performItemClick(view, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Chooses this item of the menu of the edit button. */
    private static void menu(WorkOrderDetail detail, int itemId) {
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** Waits for the condition while time goes on (the screens go back after a delay once saved). */
    private static void waitWhileTimeGoesOn(BooleanSupplier condition) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Presses a button of the alert on screen. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWorkOrderAddedThroughWorkOrderDetailIsOnTheServerAndInTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        WorkOrderList list = openWorkOrders();
        // the list asks for the vehicle's assignees apart from its records: the new work order takes their default
        TestSupport.waitFor(() -> !com.DalveFen.Screens.support.SessionManager.getInstance().getDefaultAssignedTo().isEmpty());
        list.findViewById(R.id.imgBtnAddNewRecord2).performClick();
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        WorkOrderDetail add = opened(TestSupport.next(list, WorkOrderDetail.class));

        ((EditText) add.findViewById(R.id.edTxtWorkOrderTitle)).setText("Replace brake pads");
        add.findViewById(R.id.edTxtPriority).performClick();
        pick("High");
        add.findViewById(R.id.edTxtStatus).performClick();
        pick("In progress");
        assertEquals("Sam Carter", ((TextView) add.findViewById(R.id.edTxtAssignedTo)).getText().toString());
        ((EditText) add.findViewById(R.id.edTxtOdometer)).setText("42500");
        ((EditText) add.findViewById(R.id.edTxtNotes)).setText("Front axle squeaks");
        add.findViewById(R.id.btnSaveRecord).performClick();
        waitWhileTimeGoesOn(add::isFinishing);

        JSONObject stored = serverWorkOrders().getJSONObject(0);
        assertEquals("Replace brake pads", stored.getString("title"));
        assertEquals("HIGH", stored.getString("priority_level"));
        assertEquals("IN_PROGRESS", stored.getString("status"));
        assertEquals(42500, stored.getDouble("odometer"), 0);
        assertEquals("Front axle squeaks", stored.getString("notes"));
        assertEquals(101, stored.getJSONArray("assigned_to").getJSONObject(0).getLong("uID"));
        assertEquals(1, stored.getLong("work_order_no"));
        // Back on the list, which the work order screen covered
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        TestSupport.waitFor(() -> find(list.findViewById(R.id.recyclerViewService), "Replace brake pads") != null);
    }

    @Test
    public void aWorkOrderFromAnInspectionWithIssuesCarriesItAndCompletingItResolvesThem() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        JsonObject inspection = JsonParser.parseString("{id: '900', vehicle_id: '301', user_id: '101', title: 'Morning check',"
                + " form_name: 'Daily inspection', inspection_status: 'Submitted with Issues', issues: '2', odometer: '42150'}").getAsJsonObject();
        account().table("inspections").add(inspection);
        VehicleDetail vehicle = openBlueTransit();

        // InspectionDetailes' "create work order" for an inspection with two failed points
        Intent intent = new Intent(vehicle, WorkOrderDetail.class);
        intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
        intent.putExtra("KEY_WORK_ORDER", "");
        intent.putExtra("KEY_INSPECTION", true);
        intent.putExtra("KEY_SERVICE_TITLE", "Morning check");
        intent.putExtra("KEY_INSPECTION_ID", 900L);
        intent.putExtra("KEY_ADDITIONAL_LIST", "Horn - silent,Left mirror - cracked");
        WorkOrderDetail add = opened(Robolectric.buildActivity(WorkOrderDetail.class, intent).setup().get());
        assertEquals("Horn - silent\nLeft mirror - cracked", ((TextView) add.findViewById(R.id.txtAdditionalDetails)).getText().toString());
        add.findViewById(R.id.btnSaveRecord).performClick();
        waitWhileTimeGoesOn(() -> shadowOf(add).peekNextStartedActivity() != null);

        JSONObject stored = serverWorkOrders().getJSONObject(0);
        assertEquals(900, stored.getLong("inspection_id"));
        assertEquals("Morning check", stored.getString("title"));
        assertEquals(900, stored.getJSONArray("inspection").getJSONObject(0).getLong("inspection_id"));
        assertTrue(inspection.get("is_work_order_created").getAsBoolean());

        WorkOrderList shown = TestSupport.next(add, WorkOrderList.class);
        WorkOrderDetail detail = openRow(shown, "Morning check");
        menu(detail, R.id.itemMarkComplete);
        Dialog complete = ShadowDialog.getLatestDialog();
        ((TextView) complete.findViewById(R.id.txtStartDateTimeValue))
                .setText(DateUtility.formatDate("MMM dd, yyyy, hh:mm a", new Date(System.currentTimeMillis() - 3600000)));
        complete.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> detail.getString(R.string.do_you_want_to_mark_issue_resolved).equals(TestSupport.alertMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);

        Dialog takeAction = ShadowDialog.getLatestDialog();
        ((CheckBox) takeAction.findViewById(R.id.cbCertify)).setChecked(true);
        ((EditText) takeAction.findViewById(R.id.edTxtNoteValue)).setText("Horn and mirror replaced");
        ((EditText) takeAction.findViewById(R.id.edTxtName)).setText("Sam Carter");
        ((EditText) takeAction.findViewById(R.id.edElectronicSignature)).setText("S. Carter");
        takeAction.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> detail.getString(R.string.create_service_record).equals(TestSupport.alertMessage()));

        assertEquals("COMPLETED", serverWorkOrders().getJSONObject(0).getString("status"));
        assertEquals("Issues Resolved", inspection.get("inspection_status").getAsString());
        assertTrue(inspection.get("additional_data").getAsString().contains("Horn and mirror replaced"));
    }

    @Test
    public void theStopwatchStartLapAndStopReachTheServer() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        addOnServer("Rotate tyres");
        WorkOrderDetail detail = openRow(openWorkOrders(), "Rotate tyres");
        TextView startStop = detail.findViewById(R.id.btnStartStop);

        startStop.performClick();
        TestSupport.waitFor(() -> startStop.getText().toString().equals(detail.getString(R.string.workorder_stop)));
        assertEquals("START", serverWorkOrders().getJSONObject(0).getString("stopwatch_status"));
        detail.findViewById(R.id.btnLap).performClick();
        TestSupport.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.lltTimerList)).getChildCount() == 1);
        startStop.performClick();
        TestSupport.waitFor(() -> startStop.getText().toString().equals(detail.getString(R.string.workorder_start)));

        JSONObject stored = serverWorkOrders().getJSONObject(0);
        assertEquals("STOP", stored.getString("stopwatch_status"));
        assertEquals("STOPWATCH", stored.getString("time_type"));
        assertEquals(2, new JSONArray(stored.getString("time_json")).length());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lltTimerList)).getChildCount());
    }

    @Test
    public void deletingAWorkOrderLeavesTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        addOnServer("Wash the van");
        WorkOrderList list = openWorkOrders();
        RecyclerView rows = list.findViewById(R.id.recyclerViewService);
        TestSupport.waitFor(() -> find(rows, "Wash the van") != null);

        swipeAndTapDelete(rows, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> find(rows, "Wash the van") == null);
        assertEquals(0, serverWorkOrders().length());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rltEmptyListPopup).getVisibility());
    }

    /** Swipes the row open (SwipeHelper, the row's touch helper) and taps the Delete button under it. */
    private static void swipeAndTapDelete(RecyclerView rows, int position) throws Exception {
        SwipeHelper swipe = null;
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                swipe = (SwipeHelper) callback.get(rows.getItemDecorationAt(i));
            }
        }
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        View row = holder.itemView;
        swipe.onSwiped(holder, ItemTouchHelper.LEFT);
        swipe.onChildDraw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)),
                rows, holder, -row.getWidth(), 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
        float x = row.getRight() - 10;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(TestSupport.alertMessage());
    }

    @Test
    public void takingAPartPastItsStockIsRefusedWithTheMaximumReachedMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, true);
        JsonObject part = JsonParser.parseString("{inventory_id: 700, category_id: '10', category_name: 'Brakes', brand_name: 'Bosch',"
                + " part_name: 'Brake pad', part_number: 'BP-12', quantity: 2, min_qty_alert: 1, unit_id: '1', price_per_unit: 25.5,"
                + " status: '1', updated_date: '" + Store.formatDate(System.currentTimeMillis(), true) + "'}").getAsJsonObject();
        account().table("inventories").add(part);
        WorkOrderList list = openWorkOrders();
        list.findViewById(R.id.imgBtnAddNewRecord2).performClick();
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        WorkOrderDetail add = opened(TestSupport.next(list, WorkOrderDetail.class));

        // The screen asks to try again while it is still reading the inventory
        TestSupport.waitFor(() -> {
            if (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.etSearch) == null) {
                if (TestSupport.alertMessage() != null) {
                    ShadowDialog.getLatestDialog().dismiss();
                }
                add.findViewById(R.id.txtAddParts).performClick();
            }
            return ShadowDialog.getLatestDialog().findViewById(R.id.etSearch) != null;
        });
        Dialog parts = ShadowDialog.getLatestDialog();
        RecyclerView partRows = parts.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> find(partRows, "Part #: BP-12") != null);
        View row = find(partRows, "Part #: BP-12");
        while (row.getParent() != partRows) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btnAdd).performClick();
        row.findViewById(R.id.txtPlus).performClick();
        row.findViewById(R.id.txtPlus).performClick();
        assertEquals("2.0", ((TextView) row.findViewById(R.id.txtCount)).getText().toString());
        assertNull(TestSupport.alertMessage());

        row.findViewById(R.id.txtPlus).performClick();
        assertEquals(add.getString(R.string.you_have_reached_the_maximum), TestSupport.alertMessage());
    }
}
