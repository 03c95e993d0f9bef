package com.DalveFen.Screens;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.ServiceDetail;
import com.DalveFen.Screens.activities.ServiceList;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Service records through ServiceList and ServiceDetail, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private ReplacementServer server;
    private ActivityController<ServiceList> list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** Signs in, opens Blue Transit from the garage and its Service tab. */
    static ActivityController<ServiceList> openServiceTab() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        RecyclerView vehicles = garage.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> row(vehicles, R.id.txtVehicleName, "Blue Transit") != null);
        row(vehicles, R.id.txtVehicleName, "Blue Transit").performClick();
        VehicleDetail vehicle = TestSupport.next(garage, VehicleDetail.class);
        TestSupport.waitFor(() -> text(vehicle, R.id.txtVehicleName).equals("Blue Transit"));
        GridView tabs = vehicle.findViewById(R.id.gridview);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.txtReminder)).getText().toString().equals("Service")) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
            }
        }
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(ServiceList.class.getName(), intent.getComponent().getClassName());
        ActivityController<ServiceList> list = Robolectric.buildActivity(ServiceList.class, intent).setup();
        TestSupport.waitFor(() -> text(list.get(), R.id.txtVehicleName).equals("Blue Transit"));
        return list;
    }

    /** Taps "+" in the list and answers the ServiceDetail it opens, once its new record is on screen. */
    static ServiceDetail add(ServiceList services) throws Exception {
        services.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(services).peekNextStartedActivity() != null);
        ServiceDetail detail = TestSupport.next(services, ServiceDetail.class);
        TestSupport.waitFor(() -> detail.findViewById(R.id.btnSaveRecord).isShown());
        return detail;
    }

    /**
     * Types into a field as a user would: focus first, so the screen's text watchers run (Robolectric's activity
     * answers getCurrentFocus() from what the test sets, not from the window).
     */
    static void type(android.app.Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list whose view id shows the text, or null. */
    static android.view.View row(RecyclerView rows, int id, String text) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().trim().equals(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of a view id in every row the list shows. */
    private static List<String> column(ServiceList services, int id) {
        RecyclerView rows = services.findViewById(R.id.recyclerViewService);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString().trim());
        }
        return texts;
    }

    /** Picks an item of the ServiceDetail menu (the pencil button), as a user would. */
    private static void menu(ServiceDetail detail, int item) {
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The services of Blue Transit that the server holds. */
    private static JSONArray serverServices() throws Exception {
        JSONObject login = TestSupport.signIn();
        return TestSupport.post("getAllServices", Map.of("token", login.getString("token"),
                "device_id", login.getString("device_id"), "vehicle_id", "301")).getJSONArray("services");
    }

    /** Adds a service to Blue Transit on the server directly. */
    private static void serverAdd(String title, String shop, String total) throws Exception {
        JSONObject login = TestSupport.signIn();
        Map<String, String> params = new HashMap<>(Map.of("token", login.getString("token"), "device_id", login.getString("device_id"),
                "vehicle_id", "301", "title", title, "shop", shop, "total_cost", total, "service_date", "Mar 02, 2024"));
        assertEquals(200, TestSupport.post("addServices", params).getInt("status_code"));
    }

    /** Saves the screen and waits until it has gone back to the list (it goes back 1.2 s after the server's answer). */
    static void saveAndReturn(ServiceDetail detail) throws Exception {
        detail.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return detail.isFinishing();
        });
    }

    @Test
    public void serviceAddedWithCostsShowsInTheListWithItsTotal() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        list = openServiceTab();
        ServiceDetail detail = add(list.get());
        type(detail, R.id.edTxtServiceTitle, "Brake pads");
        type(detail, R.id.edTxtShop, "Main Street Garage");
        type(detail, R.id.edTxtOdometer, "42300");
        detail.findViewById(R.id.rltArrowLabel).performClick();
        type(detail, R.id.etOtherPartValues, "80");
        type(detail, R.id.edTxtLabourCost, "45.5");
        type(detail, R.id.edTxtTax, "10");
        type(detail, R.id.edTxtOtherCost, "4.5");
        saveAndReturn(detail);
        list.pause().resume();

        JSONObject saved = serverServices().getJSONObject(0);
        assertEquals("Brake pads", saved.getString("title"));
        assertEquals(140.0, saved.getDouble("total_cost"), 0.001);
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).contains("Brake pads"));
        assertEquals(List.of("$140.00"), column(list.get(), R.id.txtServiceTotalCost));
    }

    @Test
    public void serviceWithoutTitleIsRefusedWithTheScreensMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        list = openServiceTab();
        ServiceDetail detail = add(list.get());
        type(detail, R.id.edTxtShop, "Main Street Garage");
        detail.findViewById(R.id.btnSaveRecord).performClick();

        assertEquals(detail.getString(R.string.title_required), ((EditText) detail.findViewById(R.id.edTxtServiceTitle)).getError().toString());
        assertEquals(0, serverServices().length());
    }

    @Test
    public void withoutRecordAllowanceAddingOpensUpgradeAccount() throws Exception {
        list = openServiceTab();
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);

        assertEquals(UpgradeAccount.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editAndDeleteReachTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        serverAdd("Oil change", "Quick Lube", "60");
        list = openServiceTab();
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).contains("Oil change"));

        RecyclerView rows = list.get().findViewById(R.id.recyclerViewService);
        rows.getChildAt(0).performClick();
        ServiceDetail detail = TestSupport.next(list.get(), ServiceDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtServiceTitle).equals("Oil change"));
        menu(detail, R.id.itemEdit);
        type(detail, R.id.edTxtServiceTitle, "Oil and filter change");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> !detail.findViewById(R.id.btnSaveRecord).isShown());
        assertEquals("Oil and filter change", serverServices().getJSONObject(0).getString("title"));
        list.pause().resume();
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).contains("Oil and filter change"));

        menu(detail, R.id.itemDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(0, serverServices().length());
        list.pause().resume();
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).isEmpty());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        serverAdd("Oil change", "Quick Lube", "60");
        serverAdd("Tyre rotation", "Tyre Centre", "25");
        list = openServiceTab();
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).size() == 2);

        type(list.get(), R.id.edTxtSearchRecord, "tyre");
        TestSupport.waitFor(() -> column(list.get(), R.id.txtServiceTitle).size() == 1);
        assertEquals(List.of("Tyre rotation"), column(list.get(), R.id.txtServiceTitle));
    }
}
