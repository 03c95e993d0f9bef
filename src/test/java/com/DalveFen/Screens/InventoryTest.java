package com.DalveFen.Screens;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.InventoryManagementHome;
import com.DalveFen.Screens.activities.InventoryManagmentDelta;
import com.DalveFen.Screens.activities.ServiceDetail;
import com.DalveFen.Screens.activities.ServiceList;
import com.DalveFen.Screens.providers.InventoryProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The inventory through InventoryManagementHome, InventoryManagmentDelta and ServiceDetail, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** The parts the server holds, by category as getAllInventories answers. */
    private static JSONArray serverParts() throws Exception {
        JSONObject login = TestSupport.signIn();
        JSONArray categories = TestSupport.post("getAllInventories", Map.of("token", login.getString("token"),
                "device_id", login.getString("device_id"))).getJSONArray("inventory_parts");
        JSONArray parts = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONArray inventories = categories.getJSONObject(i).getJSONArray("inventories");
            for (int j = 0; j < inventories.length(); j++) {
                parts.put(inventories.getJSONObject(j));
            }
        }
        return parts;
    }

    /** Opens the part screen from the inventory's "+", once units and categories are in. */
    private static InventoryManagmentDelta openNewPart(ActivityController<InventoryManagementHome> home) throws Exception {
        home.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        InventoryManagmentDelta part = TestSupport.next(home.get(), InventoryManagmentDelta.class);
        TestSupport.waitFor(() -> !ServiceTest.text(part, R.id.edTxtUnitName).isEmpty() && !ServiceTest.text(part, R.id.edTxtCategoryName).isEmpty());
        return part;
    }

    /** Signs in and opens the (empty) inventory from the garage's drawer. */
    private static ActivityController<InventoryManagementHome> openInventory() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.rltLowInventory).performClick();
        ActivityController<InventoryManagementHome> home = Robolectric.buildActivity(InventoryManagementHome.class,
                shadowOf(garage).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> home.get().findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void partAddedThroughThePartScreenIsOnTheServerAndInTheInventory() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, true);
        ActivityController<InventoryManagementHome> home = openInventory();
        InventoryManagmentDelta part = openNewPart(home);
        ServiceTest.type(part, R.id.edTxtBrandName, "Bosch");
        ServiceTest.type(part, R.id.edTxtPartName, "Brake pad set");
        ServiceTest.type(part, R.id.edTxtPartNumber, "BP-1180");
        ServiceTest.type(part, R.id.edTxtPartLocation, "Shelf A2");
        ServiceTest.type(part, R.id.edTxtQuantity, "3");
        ServiceTest.type(part, R.id.edTxtMinimumAlert, "5");
        ServiceTest.type(part, R.id.edTxtPrize, "42.5");
        part.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(part::isFinishing);

        JSONObject saved = serverParts().getJSONObject(0);
        assertEquals("Brake pad set", saved.getString("part_name"));
        assertEquals(3.0, saved.getDouble("quantity"), 0.001);
        home.pause().resume();
        RecyclerView rows = home.get().findViewById(R.id.recyclerViewInventory);
        TestSupport.waitFor(() -> ServiceTest.row(rows, R.id.txtOilChange, "Brake pad set") != null);
        assertEquals("Low Stock", ((TextView) ServiceTest.row(rows, R.id.txtOilChange, "Brake pad set")
                .findViewById(R.id.txtStatusValue)).getText().toString());
    }

    @Test
    public void partWithoutNameIsRefusedWithTheScreensMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, true);
        InventoryManagmentDelta part = openNewPart(openInventory());
        ServiceTest.type(part, R.id.edTxtPartNumber, "BP-1180");
        part.findViewById(R.id.btnSaveRecord).performClick();

        assertEquals("Part Name Can't Empty", ((EditText) part.findViewById(R.id.edTxtPartName)).getError().toString());
        assertEquals(0, serverParts().length());
    }

    @Test
    public void serviceUsingTwoUnitsOfAPartLowersItsQuantityByTwo() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, true);
        JSONObject login = TestSupport.signIn();
        Map<String, String> params = Map.of("token", login.getString("token"), "device_id", login.getString("device_id"),
                "brand_name", "Mann", "part_name", "Oil filter", "part_number", "W712",
                "quantity", "10", "min_qty_alert", "2", "unit_id", "1", "category_id", "2", "price_per_unit", "8.5");
        String partId = TestSupport.post("addInventory", params).getJSONArray("inventory").getJSONObject(0).getString("inventory_id");
        ActivityController<ServiceList> list = ServiceTest.openServiceTab();
        TestSupport.waitFor(() -> {
            try {
                return InventoryProvider.getInventoriesPartsDetailByID(partId) != null;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        });

        ServiceDetail detail = ServiceTest.add(list.get());
        ServiceTest.type(detail, R.id.edTxtServiceTitle, "Oil service");
        detail.findViewById(R.id.txtAddPlus).performClick();
        Dialog parts = ShadowDialog.getLatestDialog();
        Button done = parts.findViewById(R.id.btnDone);
        TestSupport.waitFor(done::isEnabled);
        RecyclerView rows = parts.findViewById(R.id.recyclerView);
        View row = ServiceTest.row(rows, R.id.txtFrontTire, "Part #: W712");
        row.findViewById(R.id.btnAdd).performClick();
        row.findViewById(R.id.txtPlus).performClick();
        row.findViewById(R.id.txtPlus).performClick();
        done.performClick();
        ServiceTest.saveAndReturn(detail);

        assertEquals(8.0, serverParts().getJSONObject(0).getDouble("quantity"), 0.001);
    }

    @Test
    public void withoutTheGrantTheDrawerRefusesInventory() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.rltLowInventory).performClick();

        assertEquals(garage.getString(R.string.is_inventory_allowed_msz), TestSupport.alertMessage());
        assertNull(shadowOf(garage).getNextStartedActivity());
    }
}
