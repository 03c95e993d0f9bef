package com.DalveFen.Screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.activities.ViewTripDetail;
import com.DalveFen.Screens.activities.ViewTripLog;
import com.DalveFen.Screens.providers.CustomFormTemplateProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom sections (trip log): the section's tab, its list and its forms, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CustomSectionTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void filledFormIsOnTheServerAndInTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ViewTripDetail detail = addForm(openTripLog());
        field(detail, "Trip date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field(detail, "Driver").setText("Ann Lee");
        field(detail, "Purpose").performClick();
        pick("Pickup");
        field(detail, "Starting odometer").setText("42150");
        field(detail, "Ending odometer").setText("42230");
        assertEquals("80", field(detail, "Distance").getText().toString());
        detail.findViewById(R.id.btnSaveRecord).performClick();
        ViewTripLog list = saved(detail);

        TestSupport.waitFor(() -> rows(list).size() == 1);
        assertEquals(List.of("Trip date: Mar 05, 2024", "Driver: Ann Lee", "Purpose: Pickup", "Distance: 80"), rows(list).get(0));
        JSONObject form = serverForms().getJSONObject(0);
        assertEquals("SUBMITTED", form.getString("custom_form_status"));
        assertEquals(Map.of("trip_date", "Mar 05, 2024", "driver", "Ann Lee", "purpose", "Pickup",
                "starting_odometer", "42150", "ending_odometer", "42230", "distance", "80"), values(form));
        assertEquals(42230, VehicleProvider.find(301, SessionManager.getInstance().getUserId()).getOdometer(), 0);
        assertEquals(42230, serverOdometer(), 0);
    }

    @Test
    public void draftIsKeptAsADraft() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ViewTripDetail detail = addForm(openTripLog());
        field(detail, "Driver").setText("Ann Lee");
        RecyclerView form = detail.findViewById(R.id.recyclerViewDe);
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btnSaveAsDraft).performClick();
        saved(detail);

        JSONObject stored = serverForms().getJSONObject(0);
        assertEquals("SAVED_FOR_DRAFTS", stored.getString("custom_form_status"));
        assertEquals("Ann Lee", values(stored).get("driver"));
    }

    @Test
    public void listShowsTheServerFormsSortedAndSearched() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        Garage garage = TestSupport.signInToGarage();
        addOnServer("Ann Lee", "100", "130");
        addOnServer("Zoe Park", "130", "140");
        ViewTripLog log = openTripLog(garage);
        TestSupport.waitFor(() -> drivers(log).equals(List.of("Driver: Zoe Park", "Driver: Ann Lee")));

        log.findViewById(R.id.imgSorting).performClick();
        pick("Driver (Ascending)");
        TestSupport.waitFor(() -> drivers(log).equals(List.of("Driver: Ann Lee", "Driver: Zoe Park")));
        ((EditText) log.findViewById(R.id.edTxtSearchRecord)).setText("Zoe");
        TestSupport.waitFor(() -> drivers(log).equals(List.of("Driver: Zoe Park")));
    }

    @Test
    public void editedFormReachesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        Garage garage = TestSupport.signInToGarage();
        addOnServer("Ann Lee", "100", "130");
        ViewTripDetail detail = openForm(openTripLog(garage), "Ann Lee");
        menu(detail, R.id.itemEdit);
        field(detail, "Driver").setText("Ben Ode");
        field(detail, "Ending odometer").setText("160");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> detail.findViewById(R.id.btnSaveRecord).getVisibility() == View.GONE);

        Map<String, String> values = values(serverForms().getJSONObject(0));
        assertEquals("Ben Ode", values.get("driver"));
        assertEquals("60", values.get("distance"));
        detail.findViewById(R.id.imgBtnBackToRecordList).performClick();
        ViewTripLog log = TestSupport.next(detail, ViewTripLog.class);
        TestSupport.waitFor(() -> rows(log).size() == 1 && rows(log).get(0).contains("Driver: Ben Ode"));
        assertTrue(rows(log).get(0).contains("Distance: 60"));
    }

    @Test
    public void deletedFormLeavesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        Garage garage = TestSupport.signInToGarage();
        addOnServer("Ann Lee", "100", "130");
        ViewTripDetail detail = openForm(openTripLog(garage), "Ann Lee");
        menu(detail, R.id.itemDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

        ViewTripLog log = TestSupport.next(detail, ViewTripLog.class);
        TestSupport.waitFor(() -> log.findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(log).size());
        assertEquals(0, serverForms().length());
    }

    @Test
    public void savingForAVehicleTheServerNoLongerHoldsShowsItsMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ViewTripDetail detail = addForm(openTripLog());
        field(detail, "Driver").setText("Ann Lee");
        deleteVehicleOnServer(301);
        detail.findViewById(R.id.btnSaveRecord).performClick();

        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("This vehicle does not exist.", TestSupport.alertMessage());
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void endingOdometerBelowTheStartingOneIsNotSaved() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ViewTripDetail detail = addForm(openTripLog());
        field(detail, "Driver").setText("Ann Lee");
        field(detail, "Starting odometer").setText("42230");
        field(detail, "Ending odometer").setText("42150");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotNull(field(detail, "Distance").getError());
        assertNull(shadowOf(detail).peekNextStartedActivity());
        assertEquals(0, serverForms().length());
    }

    @Test
    public void serverRefusesAFormPastThePlansRecords() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 1, false, false);
        Garage garage = TestSupport.signInToGarage();
        addOnServer("Ann Lee", "100", "130");
        ViewTripDetail detail = addForm(openTripLog(garage));
        field(detail, "Driver").setText("Zoe Park");
        detail.findViewById(R.id.btnSaveRecord).performClick();

        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Your plan allows no more records. Please upgrade your account.", TestSupport.alertMessage());
        assertEquals(1, serverForms().length());
    }

    @Test
    public void unpaidPlanOpensUpgradeInsteadOfANewForm() throws Exception {
        ViewTripLog log = openTripLog();
        log.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(log).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccount.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, then opens the trip log of the first vehicle. */
    private static ViewTripLog openTripLog() throws Exception {
        return openTripLog(TestSupport.signInToGarage());
    }

    /** Opens "Blue Transit" from the garage, then its "Trip Log" tab; answers the list once loaded. */
    private static ViewTripLog openTripLog(Garage garage) throws Exception {
        TestSupport.clickText(garage.findViewById(R.id.recyclerView), "Blue Transit");
        VehicleDetail vehicle = TestSupport.next(garage, VehicleDetail.class);
        GridView tabs = vehicle.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> TestSupport.tabPosition(tabs, "Trip Log") >= 0);
        int position = TestSupport.tabPosition(tabs, "Trip Log");
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
        ViewTripLog log = TestSupport.next(vehicle, ViewTripLog.class);
        TestSupport.waitFor(() -> log.findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE || !rows(log).isEmpty());
        return log;
    }

    /** Taps the list's add button; answers the new form once shown. */
    private static ViewTripDetail addForm(ViewTripLog log) throws Exception {
        log.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(log).peekNextStartedActivity() != null);
        ViewTripDetail detail = TestSupport.next(log, ViewTripDetail.class);
        TestSupport.waitFor(() -> field(detail, "Driver") != null);
        return detail;
    }

    /** Taps the list's row of this driver; answers the form once shown. */
    private static ViewTripDetail openForm(ViewTripLog log, String driver) throws Exception {
        TestSupport.clickText(log.findViewById(R.id.recyclerViewService), driver);
        ViewTripDetail detail = TestSupport.next(log, ViewTripDetail.class);
        TestSupport.waitFor(() -> field(detail, "Driver") != null && field(detail, "Driver").getText().toString().equals(driver));
        return detail;
    }

    /** Chooses the item of the detail screen's menu. */
    private static void menu(Activity detail, int item) {
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The input of the form field with this name, or null while the form is not shown. */
    private static EditText field(Activity detail, String name) {
        for (TextInputLayout input : TestSupport.views(detail.findViewById(R.id.recyclerViewDe), TextInputLayout.class)) {
            if (input.getHint() != null && input.getHint().toString().equals(name)) {
                return input.getEditText();
            }
        }
        return null;
    }

    /** Picks the choice in the list dialog on screen. */
    private static void pick(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listViewSpinner);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.find(row, choice) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Waits for the detail screen to save and go back to the list; answers the list. */
    private static ViewTripLog saved(Activity detail) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        return TestSupport.next(detail, ViewTripLog.class);
    }

    /** The label/value texts of each row of the list. */
    private static List<List<String>> rows(Activity log) {
        RecyclerView recycler = log.findViewById(R.id.recyclerViewService);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            List<TextView> texts = TestSupport.views(recycler.getChildAt(i), TextView.class);
            List<String> row = new ArrayList<>();
            for (int t = 0; t + 1 < texts.size(); t += 2) {
                row.add(texts.get(t).getText() + " " + texts.get(t + 1).getText().toString().trim());
            }
            rows.add(row);
        }
        return rows;
    }

    /** The "Driver" row texts of the list, top to bottom. */
    private static List<String> drivers(Activity log) {
        List<String> drivers = new ArrayList<>();
        for (List<String> row : rows(log)) {
            drivers.add(row.get(1));
        }
        return drivers;
    }

    /** Adds a trip of the first vehicle on the server, filled from the section's template as another device would. */
    private static void addOnServer(String driver, String start, String end) throws Exception {
        JSONObject form = new JSONArray(CustomFormTemplateProvider.findFormJson(401)).getJSONObject(0).getJSONObject("json_data");
        JSONArray fields = form.getJSONArray("sections").getJSONObject(0).getJSONArray("form_data");
        Map<String, String> values = Map.of("trip_date", "Mar 05, 2024", "driver", driver, "purpose", "Delivery",
                "starting_odometer", start, "ending_odometer", end, "distance", String.valueOf(Integer.parseInt(end) - Integer.parseInt(start)));
        for (int i = 0; i < fields.length(); i++) {
            fields.getJSONObject(i).put("value", values.get(fields.getJSONObject(i).getString("key_name")));
        }
        JSONObject session = TestSupport.signIn();
        JSONObject answer = TestSupport.post("addCustomForms", Map.of("token", session.getString("token"),
                "device_id", session.getString("device_id"), "vehicle_id", "301", "section_id", "401",
                "custom_form_status", "SUBMITTED", "form_data", form.toString(), "ending_odometer", end));
        assertEquals(200, answer.getInt("status_code"));
    }

    /** Takes the vehicle out of the server's store, as when another device has deleted it (the server has no command for it yet). */
    private void deleteVehicleOnServer(long vehicleId) throws Exception {
        Field field = ReplacementServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Store store = (Store) field.get(server);
        synchronized (store) {
            store.findByEmail(TestSupport.EMAIL).table(Store.VEHICLES).removeIf(vehicle -> vehicle.get("vehicle_id").getAsLong() == vehicleId);
        }
    }

    /** The forms the server holds for the first vehicle's trip log. */
    private static JSONArray serverForms() throws Exception {
        JSONObject session = TestSupport.signIn();
        JSONObject answer = TestSupport.post("getAllCustomForms", Map.of("token", session.getString("token"),
                "device_id", session.getString("device_id"), "vehicle_id", "301", "section_id", "401"));
        assertEquals(200, answer.getInt("status_code"));
        return answer.getJSONArray("custom_forms");
    }

    /** The odometer of the first vehicle on the server. */
    private static double serverOdometer() throws Exception {
        JSONObject session = TestSupport.signIn();
        JSONArray vehicles = TestSupport.post("initGarage", Map.of("token", session.getString("token"),
                "device_id", session.getString("device_id"))).getJSONArray("results").getJSONObject(0).getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getLong("vehicle_id") == 301) {
                return vehicles.getJSONObject(i).getDouble("odometer");
            }
        }
        throw new AssertionError("no vehicle 301 on the server");
    }

    /** key_name → value of each field of a stored form. */
    private static Map<String, String> values(JSONObject form) throws Exception {
        Map<String, String> values = new java.util.HashMap<>();
        JSONArray sections = new JSONObject(form.getString("form_data")).getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray fields = sections.getJSONObject(s).getJSONArray("form_data");
            for (int f = 0; f < fields.length(); f++) {
                values.put(fields.getJSONObject(f).getString("key_name"), fields.getJSONObject(f).getString("value"));
            }
        }
        return values;
    }
}
