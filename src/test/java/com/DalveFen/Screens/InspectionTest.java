package com.DalveFen.Screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.InspectionDetailes;
import com.DalveFen.Screens.activities.InspectionListt;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.activities.WorkOrderDetail;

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
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspections: forms filled from the seed template, their issues, archive and un-archive, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    private ReplacementServer server;
    private VehicleDetail vehicle;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
    }

    @Test
    public void failedPointMakesAnInspectionWithIssues() throws Exception {
        ActivityController<InspectionListt> list = openInspections();
        InspectionDetailes detail = startInspection(list);
        fill(detail, "No", "Yes");
        field(detail, "Inspection date").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btnSubmit).performClick();

        TestSupport.waitFor(() -> serverInspections().length() == 1);
        JSONObject saved = serverInspections().getJSONObject(0);
        assertEquals(1, saved.getInt("issues"));
        assertEquals("Submitted with Issues", saved.getString("inspection_status"));
        assertEquals("Ann Lee", saved.getString("inspected_by"));
        assertEquals(42300, saved.getInt("odometer"));
        assertTrue(saved.getString("inspection_date").startsWith("Mar 05, 2024, 09:30"));
        backTo(list, detail);
        TestSupport.waitFor(() -> rowShows(list.get(), " Submitted with Issues"));
        assertTrue(rowShows(list.get(), " 1"));
    }

    @Test
    public void requiredPointLeftEmptyIsRefusedUntilAnswered() throws Exception {
        ActivityController<InspectionListt> list = openInspections();
        InspectionDetailes detail = startInspection(list);
        fill(detail, "Yes", null);
        detail.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select any one", TestSupport.alertMessage());
        assertFalse(detail.isFinishing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        detail.findViewById(R.id.btnSaveAsDraft).performClick();
        TestSupport.waitFor(() -> serverInspections().length() == 1);
        assertEquals("Not Submitted", onServer("inspection_status"));
        String id = onServer("id");
        backTo(list, detail);

        InspectionDetailes draft = open(list, "Pre-trip");
        answer(draft, "Headlights", "No");
        ((EditText) draft.findViewById(R.id.etElectronicSignature)).setText("A. Lee");
        draft.findViewById(R.id.btnSaveBottom).performClick();
        TestSupport.waitFor(() -> onServer("inspection_status").equals("Submitted with Issues"));
        assertEquals(id, onServer("id"));
        assertEquals("1", onServer("issues"));
    }

    @Test
    public void resolvingTheIssuesClearsThem() throws Exception {
        ActivityController<InspectionListt> list = openInspections();
        InspectionDetailes detail = open(list, submitted(list, "No"));
        detail.findViewById(R.id.btnTakeAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnIssuesResolved).performClick();
        Dialog resolve = ShadowDialog.getLatestDialog();
        ((EditText) resolve.findViewById(R.id.edTxtNoteValue)).setText("Parking brake cable replaced");
        ((EditText) resolve.findViewById(R.id.edTxtName)).setText("Bob Ray");
        ((EditText) resolve.findViewById(R.id.edElectronicSignature)).setText("B. Ray");
        ((CheckBox) resolve.findViewById(R.id.cbCertify)).setChecked(true);
        resolve.findViewById(R.id.btnSubmit).performClick();

        TestSupport.waitFor(() -> onServer("inspection_status").equals("Issues Resolved"));
        JSONObject resolved = serverInspections().getJSONObject(0);
        assertEquals(0, resolved.getInt("issues"));
        JSONObject resolution = new JSONObject(resolved.getString("additional_data"));
        assertEquals("Parking brake cable replaced", resolution.getString("issues_notes"));
        assertEquals("1", resolution.getString("mark_issues_resolved"));
        backTo(list, detail);
        TestSupport.waitFor(() -> rowShows(list.get(), " Issues Resolved"));
        assertTrue(rowShows(list.get(), " 0"));
    }

    @Test
    public void aWorkOrderFromAnInspectionListsItsFailedPoints() throws Exception {
        ActivityController<InspectionListt> list = openInspections();
        InspectionDetailes inspection = startInspection(list);
        fill(inspection, "No", "No");
        comment(inspection, "Parking brake", "cable loose");
        comment(inspection, "Headlights", "left bulb out");
        inspection.findViewById(R.id.btnSubmit).performClick();
        backTo(list, inspection);

        InspectionDetailes detail = open(list, "Pre-trip");
        detail.findViewById(R.id.btnTakeAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateWorkOrder).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        WorkOrderDetail workOrder = TestSupport.next(detail, WorkOrderDetail.class);
        TestSupport.waitFor(() -> ((TextView) workOrder.findViewById(R.id.edTxtWorkOrderTitle)).getText().length() > 0);
        assertEquals("Parking brake - cable loose\nHeadlights - left bulb out",
                ((TextView) workOrder.findViewById(R.id.txtAdditionalDetails)).getText().toString());
        workOrder.findViewById(R.id.btnSaveRecord).performClick();

        TestSupport.waitFor(() -> WorkOrderTest.serverWorkOrders().length() == 1);
        JSONArray stored = WorkOrderTest.serverWorkOrders().getJSONObject(0).getJSONArray("additional_details");
        assertEquals("Parking brake - cable loose", stored.getString(0));
        assertEquals("Headlights - left bulb out", stored.getString(1));
    }

    @Test
    public void archivedInspectionCanBeUnarchived() throws Exception {
        ActivityController<InspectionListt> list = openInspections();
        InspectionDetailes detail = open(list, submitted(list, "Yes"));
        menu(detail, R.id.itemDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> onServer("status").equals("0"));
        closed(detail);
        list.stop().destroy();

        InspectionDetailes archived = open(inspections(vehicle), "Pre-trip");
        assertEquals(View.VISIBLE, archived.findViewById(R.id.includeArchive).getVisibility());
        archived.findViewById(R.id.btnUnarchived).performClick();
        TestSupport.waitFor(() -> field(archived, "Inspected by") != null);
        assertEquals("1", serverInspections().getJSONObject(0).getString("status"));
        assertEquals("Submitted", serverInspections().getJSONObject(0).getString("inspection_status"));
    }

    @Test
    public void planWithoutRecordsLeftOpensUpgrade() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 0, false, false);
        ActivityController<InspectionListt> list = openInspections();
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccount.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, serverInspections().length());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, opens the first vehicle from the garage and its "Inspections" tab; answers the list once loaded. */
    private ActivityController<InspectionListt> openInspections() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        TestSupport.clickText(garage.findViewById(R.id.recyclerView), "Blue Transit");
        vehicle = TestSupport.next(garage, VehicleDetail.class);
        return inspections(vehicle);
    }

    /** Opens the vehicle's "Inspections" tab; answers the list once loaded. */
    private static ActivityController<InspectionListt> inspections(VehicleDetail vehicle) throws Exception {
        GridView tabs = vehicle.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> TestSupport.tabPosition(tabs, "Inspections") >= 0);
        int position = TestSupport.tabPosition(tabs, "Inspections");
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
        ActivityController<InspectionListt> list = Robolectric.buildActivity(InspectionListt.class,
                shadowOf(vehicle).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> list.get().findViewById(R.id.rltEmptyListPopup).getVisibility() == View.VISIBLE
                || ((ViewGroup) list.get().findViewById(R.id.inspectionRecyclerView)).getChildCount() > 0);
        return list;
    }

    /** Waits until the form closes (it does so a moment after the server's answer) and shows the list again. */
    private static void backTo(ActivityController<InspectionListt> list, Activity detail) throws Exception {
        closed(detail);
        list.resume();
    }

    private static void closed(Activity detail) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return detail.isFinishing();
        });
    }

    /** Adds an inspection from the list (the seed's only template); answers the form once shown. */
    private static InspectionDetailes startInspection(ActivityController<InspectionListt> list) throws Exception {
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        InspectionDetailes detail = TestSupport.next(list.pause().get(), InspectionDetailes.class);
        TestSupport.waitFor(() -> field(detail, "Inspected by") != null);
        return detail;
    }

    /** Fills the text and number fields and answers the points; a null answer leaves the point empty. */
    private static void fill(Activity detail, String parkingBrake, String headlights) {
        field(detail, "Inspected by").setText("Ann Lee");
        field(detail, "Odometer").setText("42300");
        answer(detail, "Brake pedal", "Yes");
        answer(detail, "Parking brake", parkingBrake);
        if (headlights != null) {
            answer(detail, "Headlights", headlights);
        }
    }

    /** Adds and submits an inspection through the form and goes back to the list; answers its title. */
    private static String submitted(ActivityController<InspectionListt> list, String parkingBrake) throws Exception {
        InspectionDetailes detail = startInspection(list);
        fill(detail, parkingBrake, "Yes");
        detail.findViewById(R.id.btnSubmit).performClick();
        backTo(list, detail);
        TestSupport.waitFor(() -> rowShows(list.get(), "Pre-trip"));
        return "Pre-trip";
    }

    /** Opens the inspection of the list with this title; answers the form once shown. */
    private static InspectionDetailes open(ActivityController<InspectionListt> list, String title) throws Exception {
        TestSupport.clickText(list.get().findViewById(R.id.inspectionRecyclerView), title);
        InspectionDetailes detail = TestSupport.next(list.pause().get(), InspectionDetailes.class);
        TestSupport.waitFor(() -> field(detail, "Inspected by") != null
                || detail.findViewById(R.id.includeArchive).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Chooses an item of the form's edit menu. */
    private static void menu(Activity detail, int item) {
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static boolean rowShows(Activity list, String text) {
        return TestSupport.find(list.findViewById(R.id.inspectionRecyclerView), text) != null;
    }

    /** The row of the form's point with this name (its answer, comment and attachment buttons). */
    private static View pointRow(Activity detail, String point) {
        View row = TestSupport.find(detail.findViewById(R.id.lltDynamicContainerView), point);
        while (row.findViewById(R.id.imgBtnProperWorkingOrder) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Picks the answer (Yes, No or N/A) of a point. */
    private static void answer(Activity detail, String point, String option) {
        View row = pointRow(detail, point);
        row.findViewById(R.id.imgBtnProperWorkingOrder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.listViewSpinner);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View item = options.getAdapter().getView(i, null, options);
            if (TestSupport.find(item, option) != null) {
                options.performItemClick(item, i, i);
                break;
            }
        }
        assertEquals(option, ((TextView) row.findViewById(R.id.txtProperWorkingOrder)).getText().toString());
    }

    /** Writes the comment of a point in the form's note editor. */
    private static void comment(Activity detail, String point, String text) {
        pointRow(detail, point).findViewById(R.id.imgBtnComment).performClick();
        ((EditText) detail.findViewById(R.id.edTxtNotes)).setText(text);
        detail.findViewById(R.id.imgSaveNote).performClick();
    }

    /** The header field of the form with this name, or null while the form is not shown. */
    private static EditText field(Activity detail, String name) {
        for (EditText input : TestSupport.views(detail.findViewById(R.id.lltHeader), EditText.class)) {
            if (input.getHint() != null && input.getHint().toString().equals(name)) {
                return input;
            }
        }
        return null;
    }

    /** A value of the first inspection the server holds ("" while there is none). */
    private static String onServer(String key) {
        JSONObject inspection = serverInspections().optJSONObject(0);
        return inspection == null ? "" : inspection.optString(key);
    }

    /** The inspections the server holds for the first vehicle. */
    private static JSONArray serverInspections() {
        try {
            JSONObject session = TestSupport.signIn();
            return TestSupport.post("getAllInspection", Map.of("token", session.getString("token"),
                    "device_id", session.getString("device_id"), "vehicle_id", "301", "last_updated_date", "0")).getJSONArray("inspection");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
