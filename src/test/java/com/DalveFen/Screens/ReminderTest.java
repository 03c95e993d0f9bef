package com.DalveFen.Screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.ReminderDetail;
import com.DalveFen.Screens.activities.ReminderList;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.providers.VehicleProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ReplacementServer;

import static com.DalveFen.Screens.TestSupport.alertMessage;
import static com.DalveFen.Screens.TestSupport.post;
import static com.DalveFen.Screens.TestSupport.signIn;
import static com.DalveFen.Screens.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders of Blue Transit (vehicle 301, odometer 42 150), set and followed through ReminderList and ReminderDetail. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final int DUE_COLOR = 0xffcd3333;

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void reminderDueByPastDateShowsAsDueInTheListAndOneInTheFutureDoesNot() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        ActivityController<ReminderList> list = openReminderList();

        ActivityController<ReminderDetail> detail = add(list, "Oil change", -5, "", "");
        waitFor(() -> alertMessage() != null);
        assertEquals("\"Oil change\" is already due. Do you want its notification now?", alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE); // notify me now: the screen closes once the server has sent it
        back(detail, list);
        back(add(list, "Tyre rotation", 20, "", ""), list);

        waitFor(() -> Boolean.TRUE.equals(shownDue(list, "Oil change")) && Boolean.FALSE.equals(shownDue(list, "Tyre rotation")));
        assertEquals(1, VehicleProvider.totalNumberOfBadgeCountForAllVehicle());
    }

    @Test
    public void completingRecurringReminderMovesItsDueDateOnByItsInterval() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        ActivityController<ReminderList> list = openReminderList();
        addDue(list, "Brake check", -3, "30");

        ActivityController<ReminderDetail> detail = openRow(list, "Brake check");
        takeAction(detail, R.id.btnMARK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMarkAsCompleted).performClick(); // next date: 30 days on
        waitFor(() -> alertMessage() != null); // saved; "create a service record?"

        String next = date(-3 + 30);
        JSONObject stored = serverReminders().getJSONObject(0);
        assertEquals(next, stored.getString("next_date"));
        assertFalse(stored.getBoolean("is_due"));
        assertFalse(stored.getBoolean("is_completed"));
        assertEquals(next, ((EditText) detail.get().findViewById(R.id.edTxtReminderDate)).getText().toString());
    }

    @Test
    public void snoozedReminderIsNotDueUntilTheSnoozeEnds() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        ActivityController<ReminderList> list = openReminderList();
        addDue(list, "Wiper blades", -1, "");

        ActivityController<ReminderDetail> detail = openRow(list, "Wiper blades");
        takeAction(detail, R.id.btnSNOOZE);
        Dialog snooze = ShadowDialog.getLatestDialog();
        ((EditText) snooze.findViewById(R.id.edTxtSnoozeIntervalValue)).setText("2");
        snooze.findViewById(R.id.btnSubmit).performClick(); // 2 hours
        View snoozed = detail.get().findViewById(R.id.txtSnoozedTime);
        waitFor(() -> snoozed.getVisibility() == View.VISIBLE);
        detail.get().findViewById(R.id.imgBtnBackToRecordList).performClick();
        back(detail, list);
        waitFor(() -> Boolean.FALSE.equals(shownDue(list, "Wiper blades")));

        detail = openRow(list, "Wiper blades");
        takeAction(detail, R.id.btnSNOOZE); // snoozed: it asks whether to end the snooze
        waitFor(() -> alertMessage() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        View ended = detail.get().findViewById(R.id.txtSnoozedTime);
        waitFor(() -> ended.getVisibility() == View.GONE);
        detail.get().findViewById(R.id.imgBtnBackToRecordList).performClick();
        back(detail, list);
        waitFor(() -> Boolean.TRUE.equals(shownDue(list, "Wiper blades")));
    }

    @Test
    public void odometerSavedOfflineInTheCompleteDialogIsLeftForTheSync() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, true, false);
        ActivityController<ReminderList> list = openReminderList();
        addDue(list, "Brake check", -3, "30");
        ActivityController<ReminderDetail> detail = openRow(list, "Brake check");
        takeAction(detail, R.id.btnMARK);
        assertTrue(VehicleProvider.findSyncableTask(101).isEmpty());

        TestSupport.network(false);
        TestSupport.saveOdometerInCompleteDialog("42600");
        assertEquals(1, VehicleProvider.findSyncableTask(101).size());
    }

    @Test
    public void raisingOdometerPastReminderOdometerMakesItDue() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        ActivityController<ReminderList> list = openReminderList();
        back(add(list, "Timing belt", null, "42500", ""), list);
        waitFor(() -> Boolean.FALSE.equals(shownDue(list, "Timing belt")));

        EditText odometer = list.get().findViewById(R.id.edTxtCurrentOdometer);
        odometer.performClick();
        odometer.setText("42600");
        list.get().findViewById(R.id.btnSaveOdometer).performClick();

        waitFor(() -> Boolean.TRUE.equals(shownDue(list, "Timing belt")));
        waitFor(() -> VehicleProvider.totalNumberOfBadgeCountForAllVehicle() == 1);
        assertTrue(serverReminders().getJSONObject(0).getBoolean("is_due"));
    }

    @Test
    public void reminderWithoutTitleIsRefusedWithTheScreensMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        ActivityController<ReminderList> list = openReminderList();
        ActivityController<ReminderDetail> detail = add(list, "", 10, "", "");

        EditText title = detail.get().findViewById(R.id.edTxtReminderTitle);
        assertEquals(detail.get().getString(R.string.title_required), String.valueOf(title.getError()));
        assertFalse(detail.get().isFinishing());
        assertEquals(0, serverReminders().length());
    }

    @Test
    public void unpaidPlanOpensUpgradeInsteadOfTheAddScreen() throws Exception {
        ActivityController<ReminderList> list = openReminderList();
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccount.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void snoozeEndsAtItsTimeAndTheReminderIsDueAgain() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        JSONObject session = signIn();
        String token = session.getString("token");
        String device = session.getString("device_id");
        long id = post("addReminder", Map.of("token", token, "device_id", device, "vehicle_id", "301", "title", "Coolant",
                "reminder_date", date(-2))).getJSONArray("reminder").getJSONObject(0).getLong("reminder_id");
        long end = System.currentTimeMillis() + 3000;
        JSONObject snoozed = post("snoozeReminder", Map.of("token", token, "device_id", device, "vehicle_id", "301",
                "reminder_id", String.valueOf(id), "snooze_interval", "0.0005", "snooze_unit", "HOURS")); // 2 seconds
        assertFalse(snoozed.getJSONArray("reminder").getJSONObject(0).getBoolean("is_due"));

        waitFor(() -> System.currentTimeMillis() > end);
        JSONObject reminder = serverReminders().getJSONObject(0);
        assertTrue(reminder.getBoolean("is_due"));
        assertEquals(0, reminder.getJSONArray("snooze_info").length());
    }

    // ------------------------------------------------------------------ the screens, as a user goes through them

    /** Garage → Blue Transit → tab Reminders, once the list has the server's reminders. */
    private ActivityController<ReminderList> openReminderList() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        RecyclerView vehicles = garage.findViewById(R.id.recyclerView);
        waitFor(() -> vehicles.getAdapter().getItemCount() > 0);
        layout(vehicles);
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            if (texts(vehicles.getChildAt(i)).contains("Blue Transit")) {
                vehicles.getChildAt(i).performClick();
            }
        }
        ActivityController<VehicleDetail> vehicle = open(garage, VehicleDetail.class);
        EditText nickName = vehicle.get().findViewById(R.id.edTxtNickName);
        waitFor(() -> "Blue Transit".contentEquals(nickName.getText()));
        AdapterView<?> tabs = vehicle.get().findViewById(R.id.gridview);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((TabItem) tabs.getAdapter().getItem(i)).getTabName().equals("Reminders")) {
                tabs.performItemClick(tabs.getAdapter().getView(i, null, (ViewGroup) tabs), i, i);
            }
        }
        ActivityController<ReminderList> list = open(vehicle.get(), ReminderList.class);
        vehicle.pause().stop().destroy();
        View empty = list.get().findViewById(R.id.rltEmptyListPopup);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Fills the add screen and saves: title, due date in days from today (or none), due odometer and a
     * recurrence every so many days ("" for none).
     */
    private ActivityController<ReminderDetail> add(ActivityController<ReminderList> list, String title, Integer days,
                                                   String odometer, String everyDays) throws Exception {
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        ActivityController<ReminderDetail> detail = open(list.pause().get(), ReminderDetail.class);
        ReminderDetail screen = detail.get();
        TextView unit = screen.findViewById(R.id.txtRecurringDateIntervalUnit);
        waitFor(() -> unit.length() > 0);
        ((EditText) screen.findViewById(R.id.edTxtReminderTitle)).setText(title);
        if (days != null) {
            screen.findViewById(R.id.edTxtReminderDate).performClick();
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_MONTH, days);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.edTxtReminderOdometer)).setText(odometer);
        ((EditText) screen.findViewById(R.id.edTxtRecurringDateInterval)).setText(everyDays);
        if (!everyDays.isEmpty()) {
            unit.performClick();
            AdapterView<?> units = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSpinner);
            units.performItemClick(units.getAdapter().getView(0, null, (ViewGroup) units), 0, 0); // Days
        }
        screen.findViewById(R.id.btnSaveBottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Adds a reminder that is due at once and answers "no" to its notification. */
    private void addDue(ActivityController<ReminderList> list, String title, int days, String everyDays) throws Exception {
        ActivityController<ReminderDetail> detail = add(list, title, days, "", everyDays);
        waitFor(() -> alertMessage() != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        back(detail, list);
    }

    /** Taps the row of this title: its reminder opens in ReminderDetail (VIEW). */
    private ActivityController<ReminderDetail> openRow(ActivityController<ReminderList> list, String title) throws Exception {
        waitFor(() -> shownDue(list, title) != null);
        RecyclerView rows = list.get().findViewById(R.id.recyclerViewReminders);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.txtReminderTitle)).getText())) {
                rows.getChildAt(i).findViewById(R.id.rltReminderView).performClick();
            }
        }
        ActivityController<ReminderDetail> detail = open(list.pause().get(), ReminderDetail.class);
        TextView unit = detail.get().findViewById(R.id.txtRecurringDateIntervalUnit);
        waitFor(() -> unit.length() > 0);
        return detail;
    }

    /** "Take action" on a reminder, then one of its choices (mark complete, snooze). */
    private static void takeAction(ActivityController<ReminderDetail> detail, int choice) {
        detail.get().findViewById(R.id.btnReminderTakeAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the given one asked for, as the system does. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the screen closes itself (its delayed steps included), then shows the list again. */
    private static void back(ActivityController<ReminderDetail> detail, ActivityController<ReminderList> list) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !detail.get().isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("the screen did not close", detail.get().isFinishing());
        detail.pause().stop().destroy();
        list.resume();
    }

    /** Whether the list shows the row of this title as due (red), or null while it does not show it. */
    private static Boolean shownDue(ActivityController<ReminderList> list, String title) {
        RecyclerView rows = list.get().findViewById(R.id.recyclerViewReminders);
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.txtReminderTitle);
            if (title.contentEquals(row.getText())) {
                return row.getCurrentTextColor() == DUE_COLOR;
            }
        }
        return null;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** @return the date so many days from today as the app and the server write it */
    private static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(calendar.getTime());
    }

    /** The reminders the server holds for Blue Transit. */
    private static JSONArray serverReminders() throws Exception {
        JSONObject session = signIn();
        return post("getAllReminder", Map.of("token", session.getString("token"), "device_id", session.getString("device_id"),
                "vehicle_id", "301")).getJSONArray("reminders");
    }
}
