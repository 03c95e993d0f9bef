package com.DalveFen.Screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.FillUpDetail;
import com.DalveFen.Screens.activities.FillUpList;
import com.DalveFen.Screens.activities.Garage;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Fill-ups and fuel economy through FillUpList and FillUpDetail, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the list shows every fill-up of a test
public class FillUpTest {
    private ReplacementServer server;
    private ActivityController<FillUpList> list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** Signs in, opens Blue Transit from the garage, then its Fuel tab. */
    private FillUpList openFuelTab() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        RecyclerView vehicles = garage.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> row(vehicles, R.id.txtVehicleName, "Blue Transit") != null);
        row(vehicles, R.id.txtVehicleName, "Blue Transit").performClick();
        VehicleDetail vehicle = TestSupport.next(garage, VehicleDetail.class);
        TestSupport.waitFor(() -> text(vehicle, R.id.txtVehicleName).equals("Blue Transit"));
        GridView tabs = vehicle.findViewById(R.id.gridview);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.txtReminder)).getText().toString().equals("Fuel")) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
            }
        }
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(FillUpList.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(FillUpList.class, intent).setup();
        return list.get();
    }

    /** Taps "+" and answers the FillUpDetail it opens, once its new fill-up is on screen. */
    private FillUpDetail add(FillUpList fillUps) throws Exception {
        fillUps.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(fillUps).peekNextStartedActivity() != null);
        return detail(fillUps);
    }

    /** Opens the fill-up of the list whose row ends with the title. */
    private FillUpDetail open(FillUpList fillUps, String title) throws Exception {
        RecyclerView rows = fillUps.findViewById(R.id.recyclerViewFillUp);
        TestSupport.waitFor(() -> row(rows, R.id.txtFillUp, " - " + title) != null);
        row(rows, R.id.txtFillUp, " - " + title).findViewById(R.id.card_view).performClick();
        return detail(fillUps);
    }

    private FillUpDetail detail(FillUpList fillUps) throws Exception {
        list.pause();
        FillUpDetail detail = TestSupport.next(fillUps, FillUpDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtFillUpTitle).length() > 0);
        return detail;
    }

    /**
     * Types into a field as a user would: focus first, so the screen's text watchers, which act on the field
     * that has the focus, run (Robolectric answers getCurrentFocus from the focus the test sets).
     */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** Waits as TestSupport.waitFor does, letting the screens' delayed steps (postDelayed) come due meanwhile. */
    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The row of the list whose text view {@code id} ends with the text, or null. */
    private static View row(RecyclerView rows, int id, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().endsWith(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The fill-ups of Blue Transit that the server holds. */
    private static JSONArray serverFillUps() throws Exception {
        JSONObject login = TestSupport.signIn();
        return TestSupport.post("getAllFillUps", Map.of("token", login.getString("token"),
                "device_id", login.getString("device_id"), "vehicle_id", "301")).getJSONArray("fill_ups");
    }

    /** Stores a fill-up of Blue Transit on the server, as another device of the account would. */
    private static void storeFillUp(String title, String odometer, String volume, String rate, String type) throws Exception {
        JSONObject login = TestSupport.signIn();
        Map<String, String> params = new HashMap<>(Map.of("token", login.getString("token"), "device_id", login.getString("device_id"),
                "vehicle_id", "301", "title", title, "fill_up_date", "Mar 02, 2026", "odometer", odometer, "volume", volume, "rate", rate));
        params.put("total_cost", String.valueOf(Double.parseDouble(volume) * Double.parseDouble(rate)));
        params.put("fill_up_type", type);
        assertEquals(200, TestSupport.post("addFillUps", params).getInt("status_code"));
    }

    @Test
    public void twoFillUpsAddedShowInTheListWithTheEconomyTheServerComputed() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        FillUpList fillUps = openFuelTab();
        for (String[] values : new String[][]{{"Shell", "42200", "10", "3.5"}, {"BP", "42500", "12", "3.6"}}) {
            FillUpDetail detail = add(fillUps);
            type(detail, R.id.edTxtFillUpTitle, values[0]);
            type(detail, R.id.edTxtOdometer, values[1]);
            type(detail, R.id.edTxtFuelVolume, values[2]);
            type(detail, R.id.edTxtFuelRate, values[3]);
            detail.findViewById(R.id.btnSaveRecord).performClick();
            waitWithClock(detail::isFinishing);
            list.resume();
        }
        RecyclerView rows = fillUps.findViewById(R.id.recyclerViewFillUp);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2 && !text(fillUps, R.id.txtAvgMpgValue).equals("0.00"));
        // 300 miles from the first full tank to the second, on 12 gallons
        assertEquals("25.00", text(fillUps, R.id.txtAvgMpgValue));
        assertEquals("$78.20", text(fillUps, R.id.txtTotalSpendValue));
        assertEquals(" 25.00", ((TextView) row(rows, R.id.txtFillUp, " - BP").findViewById(R.id.txtFuelEconomy)).getText().toString());
        assertNotNull(row(rows, R.id.txtFillUp, " - Shell"));
        assertEquals(2, serverFillUps().length());
    }

    @Test
    public void volumeAndRateFillTheTotal() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        FillUpDetail detail = add(openFuelTab());
        type(detail, R.id.edTxtFuelVolume, "12.5");
        type(detail, R.id.edTxtFuelRate, "3.2");
        assertEquals("40", text(detail, R.id.edTxtTotalFuelCost));
    }

    @Test
    public void aFillUpWithNoTitleIsRefusedWithTheScreensMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        FillUpDetail detail = add(openFuelTab());
        type(detail, R.id.edTxtFillUpTitle, "");
        type(detail, R.id.edTxtOdometer, "42200");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        assertEquals(detail.getString(R.string.title_required), ((EditText) detail.findViewById(R.id.edTxtFillUpTitle)).getError().toString());
        assertFalse(detail.isFinishing());
        assertEquals(0, serverFillUps().length());
    }

    @Test
    public void anEditReachesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        storeFillUp("Shell", "42200", "10", "3.5", "FULL");
        FillUpList fillUps = openFuelTab();
        FillUpDetail detail = open(fillUps, "Shell");
        detail.findViewById(R.id.edTxtFillUpTitle).performClick();
        type(detail, R.id.edTxtFillUpTitle, "Shell V-Power");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        waitWithClock(() -> detail.findViewById(R.id.btnSaveRecord).getVisibility() == View.GONE);
        assertEquals("Shell V-Power", serverFillUps().getJSONObject(0).getString("title"));

        detail.findViewById(R.id.imgBtnBackToRecordList).performClick();
        list.resume();
        RecyclerView rows = fillUps.findViewById(R.id.recyclerViewFillUp);
        TestSupport.waitFor(() -> row(rows, R.id.txtFillUp, " - Shell V-Power") != null);
    }

    @Test
    public void aDeleteReachesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        storeFillUp("Shell", "42200", "10", "3.5", "FULL");
        FillUpList fillUps = openFuelTab();
        FillUpDetail detail = open(fillUps, "Shell");
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.itemDelete, 0);
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(android.R.id.button1).performClick();
        waitWithClock(detail::isFinishing);
        assertEquals(0, serverFillUps().length());

        list.resume();
        RecyclerView rows = fillUps.findViewById(R.id.recyclerViewFillUp);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 0
                && fillUps.findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE);
    }

    @Test
    public void economyCountsThePartialFillUpsBetweenTwoFullOnes() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        storeFillUp("Shell", "42200", "10", "3.5", "FULL");
        storeFillUp("BP", "42300", "6", "3.5", "PARTIAL");
        storeFillUp("Esso", "42500", "8", "3.5", "FULL");
        FillUpList fillUps = openFuelTab();
        RecyclerView rows = fillUps.findViewById(R.id.recyclerViewFillUp);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // 300 miles between the full tanks on the 6 + 8 gallons filled since the first
        assertEquals("21.43", text(fillUps, R.id.txtAvgMpgValue));
        assertEquals("$84.00", text(fillUps, R.id.txtTotalSpendValue));
    }

    @Test
    public void withoutARecordAllowanceThePlusOpensUpgradeAccount() throws Exception {
        FillUpList fillUps = openFuelTab();
        fillUps.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(fillUps).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccount.class.getName(), shadowOf(fillUps).getNextStartedActivity().getComponent().getClassName());
    }
}
