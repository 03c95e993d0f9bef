package com.DalveFen.Screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.AttachmentDetail;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.GeneralDocumentDetail;
import com.DalveFen.Screens.activities.GeneralDocuments;
import com.DalveFen.Screens.activities.GloveBoxDetail;
import com.DalveFen.Screens.activities.GloveBoxList;
import com.DalveFen.Screens.activities.ImageCropper;
import com.DalveFen.Screens.activities.NoteDetail;
import com.DalveFen.Screens.activities.NoteList;
import com.DalveFen.Screens.activities.ReminderDetail;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.securities.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes, glove-box documents, fleet documents and attachments through their screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** Signs in, opens Blue Transit from the garage and taps one of its tabs; answers the list the tab opens. */
    private static <T extends Activity> ActivityController<T> openTab(String tabName, Class<T> listClass) throws Exception {
        Garage garage = TestSupport.signInToGarage();
        RecyclerView vehicles = garage.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> vehicles.getChildCount() > 0);
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            TextView name = vehicles.getChildAt(i).findViewById(R.id.txtVehicleName);
            if (name != null && name.getText().toString().equals("Blue Transit")) {
                vehicles.getChildAt(i).performClick();
            }
        }
        VehicleDetail vehicle = TestSupport.next(garage, VehicleDetail.class);
        TestSupport.waitFor(() -> text(vehicle, R.id.txtVehicleName).equals("Blue Transit"));
        GridView tabs = vehicle.findViewById(R.id.gridview);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.txtReminder)).getText().toString().equals(tabName)) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
            }
        }
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(listClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(listClass, intent).setup();
    }

    /** Opens the fleet documents from the garage's drawer. */
    private static ActivityController<GeneralDocuments> openFleetDocuments(Garage garage) {
        garage.findViewById(R.id.rltHelpAndContactGeneral).performClick();
        Intent intent = shadowOf(garage).getNextStartedActivity();
        assertEquals(GeneralDocuments.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GeneralDocuments.class, intent).setup();
    }

    /** Taps "+" on a list and answers the detail screen it opens. */
    private static <T extends Activity> T add(Activity list, Class<T> detailClass) throws Exception {
        list.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return TestSupport.next(list, detailClass);
    }

    /** Taps (view rowId of) the row of a list that shows this title and answers the detail screen it opens. */
    private static <T extends Activity> T open(Activity list, int recyclerId, int titleId, int rowId, String title, Class<T> detailClass) {
        RecyclerView rows = list.findViewById(recyclerId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(titleId)).getText().toString().trim().equals(title)) {
                rows.getChildAt(i).findViewById(rowId).performClick();
            }
        }
        return TestSupport.next(list, detailClass);
    }

    /** Types into a field as a user would: focus first, so the screen's text watchers run. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Picks an item of the popup menu on screen. */
    private static void pickMenuItem(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** Taps a date field and picks the date in the date picker it shows. */
    private static void pickDate(Activity activity, int fieldId, int year, int month, int day) {
        activity.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server holds this many records of a list command. */
    private static void waitForServer(String command, String key, Map<String, String> params, int count) throws Exception {
        TestSupport.waitFor(() -> {
            try {
                return onServer(command, key, params).length() == count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Answers a screen the result of the activity it started for a result, as the system would. */
    private static void answer(Activity screen, Intent started, Activity answering) {
        shadowOf(screen).receiveResult(started, shadowOf(answering).getResultCode(), delivered(shadowOf(answering).getResultIntent()));
    }

    /** The intent as another activity gets it: parcelled, so its extras are copies (Robolectric hands over the same objects). */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A JPEG picture in the app's files, as the gallery hands one over. */
    private static Uri picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        File file = new File(BaseApplication.applicationContext.getFilesDir(), name);
        javax.imageio.ImageIO.write(image, "jpg", file);
        return Uri.fromFile(file);
    }

    /** Whether the image view shows the 64 x 48 picture (not a placeholder). */
    private static boolean showsPicture(ImageView image) {
        Drawable drawable = image.getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() == 64 && drawable.getIntrinsicHeight() == 48;
    }

    /** The attachments of Blue Transit's only note on the server. */
    private static JSONArray attachmentsOnServer() {
        try {
            return onServer("getAllNotes", "notes", Map.of("vehicle_id", "301")).getJSONObject(0).getJSONArray("attachments");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the screen to close after a save: the server's answer, then the screen's delayed step. */
    private static void waitForClose(Activity detail) throws InterruptedException {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return detail.isFinishing();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The suggestions of the drop-down under a detail screen's field, or none before one has shown. */
    private static List<String> suggestions() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? List.of()
                : ((SuggestionAdapter) ((RecyclerView) popup.getContentView().findViewById(R.id.recyclerSuggestion)).getAdapter()).suggestionList;
    }

    private static int rowCount(Activity list, int recyclerId) {
        return ((RecyclerView) list.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** A list command's records as the server holds them. */
    private static JSONArray onServer(String command, String key, Map<String, String> params) throws Exception {
        JSONObject login = TestSupport.signIn();
        Map<String, String> all = new HashMap<>(params);
        all.put("token", login.getString("token"));
        all.put("device_id", login.getString("device_id"));
        return TestSupport.post(command, all).getJSONArray(key);
    }

    @Test
    public void aNoteAddedEditedAndDeletedReachesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ActivityController<NoteList> list = openTab("Notes", NoteList.class);
        NoteDetail detail = add(list.get(), NoteDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtNoteDate).length() > 0);
        type(detail, R.id.edTxtNoteTitle, "Tyre pressure");
        detail.findViewById(R.id.txtNoteValue).performClick();
        type(detail, R.id.edTxtNotes, "Front left loses air");
        detail.findViewById(R.id.imgSaveNote).performClick();
        detail.findViewById(R.id.btnSaveRecord).performClick();
        Map<String, String> vehicle = Map.of("vehicle_id", "301");
        waitForServer("getAllNotes", "notes", vehicle, 1);
        waitForClose(detail);
        JSONObject note = onServer("getAllNotes", "notes", vehicle).getJSONObject(0);
        assertEquals("Tyre pressure", note.getString("title"));
        assertEquals("Front left loses air", note.getString("notes"));
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 1);

        NoteDetail view = open(list.get(), R.id.recyclerViewNote, R.id.txtNotesName, R.id.card_view, "Tyre pressure", NoteDetail.class);
        TestSupport.waitFor(() -> text(view, R.id.edTxtNoteTitle).equals("Tyre pressure"));
        view.findViewById(R.id.edTxtNoteTitle).performClick();
        TestSupport.waitFor(() -> !MetaDataProvider.findAllTitle("Tyre").isEmpty()); // the titles NoteList fetched
        shadowOf(view).setCurrentFocus(view.findViewById(R.id.edTxtNoteTitle));
        type(view, R.id.edTxtNoteTitle, "Tyre");
        TestSupport.waitFor(() -> { // the title field suggests the titles saved before
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return suggestions().contains("Tyre pressure");
        });
        type(view, R.id.edTxtNoteTitle, "Tyre pressure checked");
        view.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> view.findViewById(R.id.btnSaveRecord).getVisibility() != View.VISIBLE);
        assertEquals("Tyre pressure checked", onServer("getAllNotes", "notes", vehicle).getJSONObject(0).getString("title"));

        view.findViewById(R.id.imgBtnEditRecord).performClick();
        pickMenuItem(R.id.itemDelete);
        TestSupport.confirmAlert();
        TestSupport.waitFor(view::isFinishing);
        assertEquals(0, onServer("getAllNotes", "notes", vehicle).length());
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 0);
    }

    @Test
    public void aNoteDeletedOnTheServerMeanwhileIsNotSavedAndTheScreenSaysWhy() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        JSONObject login = TestSupport.signIn();
        Map<String, String> session = Map.of("token", login.getString("token"), "device_id", login.getString("device_id"), "vehicle_id", "301");
        Map<String, String> note = new HashMap<>(session);
        note.putAll(Map.of("title", "Wiper blades", "notes", "Streaks", "notes_date", "Jan 05, 2024"));
        long noteId = TestSupport.post("addNotes", note).getJSONArray("notes").getJSONObject(0).getLong("note_id");
        ActivityController<NoteList> list = openTab("Notes", NoteList.class);
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 1);
        ((RecyclerView) list.get().findViewById(R.id.recyclerViewNote)).getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        Robolectric.buildActivity(NoteDetail.class, opened).create().start().stop().saveInstanceState(new Bundle()); // left while opening
        NoteDetail view = Robolectric.buildActivity(NoteDetail.class, opened).setup().get();
        TestSupport.waitFor(() -> text(view, R.id.edTxtNoteTitle).equals("Wiper blades"));

        Map<String, String> delete = new HashMap<>(session);
        delete.put("notes_id", String.valueOf(noteId));
        TestSupport.post("deleteNotes", delete);
        view.findViewById(R.id.edTxtNoteTitle).performClick();
        type(view, R.id.edTxtNoteTitle, "Wiper blades fitted");
        view.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> "This record does not exist.".equals(TestSupport.alertMessage()));
    }

    @Test
    public void onTheUnpaidPlanAddingANoteOpensUpgradeAccount() throws Exception {
        ActivityController<NoteList> list = openTab("Notes", NoteList.class);
        list.get().findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccount.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGloveBoxDocumentAddedEditedAndDeletedReachesTheServerAndTheList() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ActivityController<GloveBoxList> list = openTab("GloveBox", GloveBoxList.class);
        list.get().findViewById(R.id.btnPersonalDocs).performClick();
        GloveBoxDetail detail = add(list.get(), GloveBoxDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtGloveBoxType).equals("Personal"));
        type(detail, R.id.edTxtGloveBoxTitle, "Insurance card");
        pickDate(detail, R.id.edTxtGloveBoxDate, 2024, 2, 5);
        pickDate(detail, R.id.edTxtGloveBoxExpireDate, 2025, 2, 5);
        detail.findViewById(R.id.txtNoteValue).performClick();
        type(detail, R.id.edTxtNotes, "In the glove box");
        detail.findViewById(R.id.imgSaveNote).performClick();
        detail.findViewById(R.id.btnSaveRecord).performClick();
        // no automatic reminder for the expiry
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Map<String, String> personal = Map.of("vehicle_id", "301", "document_type", "PERSONAL");
        waitForServer("getAllDocument", "documents", personal, 1);
        waitForClose(detail);
        JSONObject document = onServer("getAllDocument", "documents", personal).getJSONObject(0);
        assertEquals("Insurance card", document.getString("document_name"));
        assertEquals("Mar 05, 2025", document.getString("expire_date"));
        assertEquals("In the glove box", document.getString("document_note"));
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewGloveBox) == 1);

        GloveBoxDetail view = open(list.get(), R.id.recyclerViewGloveBox, R.id.txtGloveName, R.id.rlt, "Insurance card", GloveBoxDetail.class);
        TestSupport.waitFor(() -> text(view, R.id.edTxtGloveBoxTitle).equals("Insurance card"));
        assertEquals("Mar 05, 2024", text(view, R.id.edTxtGloveBoxDate));
        assertEquals("Mar 05, 2025", text(view, R.id.edTxtGloveBoxExpireDate));
        view.findViewById(R.id.edTxtGloveBoxTitle).performClick();
        type(view, R.id.edTxtGloveBoxTitle, "Insurance card 2025");
        view.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> view.findViewById(R.id.btnSaveRecord).getVisibility() != View.VISIBLE);
        assertEquals("Insurance card 2025", onServer("getAllDocument", "documents", personal).getJSONObject(0).getString("document_name"));

        view.findViewById(R.id.imgBtnEditRecord).performClick();
        pickMenuItem(R.id.itemSetReminder);
        TestSupport.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent reminder = shadowOf(view).getNextStartedActivity();
        assertEquals(ReminderDetail.class.getName(), reminder.getComponent().getClassName());
        assertEquals("Insurance card 2025", reminder.getStringExtra("KEY_REMINDER_TITLE"));

        view.findViewById(R.id.imgBtnEditRecord).performClick();
        pickMenuItem(R.id.itemDelete);
        TestSupport.confirmAlert();
        TestSupport.waitFor(view::isFinishing);
        assertEquals(0, onServer("getAllDocument", "documents", personal).length());
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewGloveBox) == 0);
    }

    @Test
    public void aPersonalGloveBoxDocumentMadeGeneralShowsAsGeneralAfterTheSave() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ActivityController<GloveBoxList> list = openTab("GloveBox", GloveBoxList.class);
        list.get().findViewById(R.id.btnPersonalDocs).performClick();
        GloveBoxDetail detail = add(list.get(), GloveBoxDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtGloveBoxType).equals("Personal"));
        type(detail, R.id.edTxtGloveBoxTitle, "Registration");
        detail.findViewById(R.id.btnSaveRecord).performClick();
        waitForServer("getAllDocument", "documents", Map.of("vehicle_id", "301", "document_type", "PERSONAL"), 1);
        waitForClose(detail);
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewGloveBox) == 1);

        GloveBoxDetail view = open(list.get(), R.id.recyclerViewGloveBox, R.id.txtGloveName, R.id.rlt, "Registration", GloveBoxDetail.class);
        TestSupport.waitFor(() -> text(view, R.id.edTxtGloveBoxType).equals("Personal"));
        view.findViewById(R.id.edTxtGloveBoxType).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSpinner);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        view.findViewById(R.id.btnSaveRecord).performClick();
        waitForServer("getAllDocument", "documents", Map.of("vehicle_id", "301", "document_type", "GENERAL"), 1);
        TestSupport.waitFor(() -> view.findViewById(R.id.btnSaveRecord).getVisibility() != View.VISIBLE);
        assertEquals("General", text(view, R.id.edTxtGloveBoxType));
    }

    @Test
    public void aGloveBoxDocumentWithoutATitleIsRefusedWithTheScreensMessage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ActivityController<GloveBoxList> list = openTab("GloveBox", GloveBoxList.class);
        GloveBoxDetail detail = add(list.get(), GloveBoxDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtGloveBoxType).equals("General"));
        detail.findViewById(R.id.txtNoteValue).performClick();
        type(detail, R.id.edTxtNotes, "Service booklet");
        detail.findViewById(R.id.imgSaveNote).performClick();
        detail.findViewById(R.id.btnSaveRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.title_required), String.valueOf(((EditText) detail.findViewById(R.id.edTxtGloveBoxTitle)).getError()));
        assertFalse(detail.isFinishing());
        assertEquals(0, onServer("getAllDocument", "documents", Map.of("vehicle_id", "301", "document_type", "GENERAL")).length());
    }

    @Test
    public void aFleetDocumentAddedEditedAndDeletedReachesTheServerAndTheList() throws Exception {
        ActivityController<GeneralDocuments> list = openFleetDocuments(TestSupport.signInToGarage());
        GeneralDocumentDetail detail = add(list.get(), GeneralDocumentDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtNoteDate).length() > 0);
        type(detail, R.id.edTxtNoteTitle, "Fleet insurance policy");
        detail.findViewById(R.id.txtNoteValue).performClick();
        type(detail, R.id.edTxtNotes, "Renewed every April");
        detail.findViewById(R.id.imgSaveNote).performClick();
        detail.findViewById(R.id.btnSaveRecord).performClick();
        waitForServer("getAllFleetDocuments", "fleet_documents", Map.of(), 1);
        waitForClose(detail);
        JSONObject document = onServer("getAllFleetDocuments", "fleet_documents", Map.of()).getJSONObject(0);
        assertEquals("Fleet insurance policy", document.getString("title"));
        assertEquals("Renewed every April", document.getString("notes"));
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 1);

        GeneralDocumentDetail view = open(list.get(), R.id.recyclerViewNote, R.id.txtNotesName, R.id.card_view, "Fleet insurance policy", GeneralDocumentDetail.class);
        TestSupport.waitFor(() -> text(view, R.id.edTxtNoteTitle).equals("Fleet insurance policy"));
        view.findViewById(R.id.edTxtNoteTitle).performClick();
        type(view, R.id.edTxtNoteTitle, "Fleet insurance policy 2025");
        view.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> view.findViewById(R.id.btnSaveRecord).getVisibility() != View.VISIBLE);
        assertEquals("Fleet insurance policy 2025",
                onServer("getAllFleetDocuments", "fleet_documents", Map.of()).getJSONObject(0).getString("title"));

        view.findViewById(R.id.imgBtnEditRecord).performClick();
        pickMenuItem(R.id.itemDelete);
        TestSupport.confirmAlert();
        TestSupport.waitFor(view::isFinishing);
        assertEquals(0, onServer("getAllFleetDocuments", "fleet_documents", Map.of()).length());
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 0);
    }

    @Test
    public void aDriverIsRefusedFleetDocuments() throws Exception {
        TestSupport.post("userLogin", Map.of("login_type", "EMAIL_SIGNUP", "email", "dana.driver@fleet.example",
                "password", SecurityUtil.md5Encrypt("Wheel#2024"), "name", "Dana Driver", "user_type", "DRIVER"));
        Intent next = TestSupport.signInThroughLoginScreen("dana.driver@fleet.example", "Wheel#2024");
        Garage garage = Robolectric.buildActivity(Garage.class, next).setup().get();
        GeneralDocuments documents = openFleetDocuments(garage).get();
        documents.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        assertEquals(documents.getString(R.string.features_not_available_for_you), TestSupport.alertMessage());
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void aPictureAttachedToANoteIsOnTheServerAndShowsInAttachmentDetail() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        ActivityController<NoteList> list = openTab("Notes", NoteList.class);
        NoteDetail detail = add(list.get(), NoteDetail.class);
        TestSupport.waitFor(() -> text(detail, R.id.edTxtNoteDate).length() > 0);
        type(detail, R.id.edTxtNoteTitle, "Windscreen chip");
        detail.findViewById(R.id.btnAddAttachment).performClick();
        Intent toAttachments = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityController<AttachmentDetail> attachments = Robolectric.buildActivity(AttachmentDetail.class, delivered(toAttachments)).setup();
        attachments.get().findViewById(R.id.btnAddAttachment).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gallery).performClick();
        Intent toGallery = shadowOf(attachments.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
        shadowOf(attachments.get()).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(picture("windscreen.jpg")));
        Intent toCropper = shadowOf(attachments.get()).getNextStartedActivityForResult().intent;
        ActivityController<ImageCropper> cropper = Robolectric.buildActivity(ImageCropper.class, toCropper).setup();
        TestSupport.waitFor(() -> cropper.get().findViewById(R.id.rltControls1).getVisibility() == View.VISIBLE);
        cropper.get().findViewById(R.id.btnDone).performClick();
        answer(attachments.get(), toCropper, cropper.get());
        cropper.pause().stop().destroy();
        assertEquals(1, rowCount(attachments.get(), R.id.recyclerViewAttachment));
        attachments.get().findViewById(R.id.imgBtnBackToRecordList).performClick();
        answer(detail, toAttachments, attachments.get());
        attachments.pause().stop().destroy();
        detail.findViewById(R.id.btnSaveRecord).performClick();
        Map<String, String> vehicle = Map.of("vehicle_id", "301");
        waitForServer("getAllNotes", "notes", vehicle, 1);
        assertEquals(1, attachmentsOnServer().length());
        JSONObject login = TestSupport.signIn();
        byte[] served = TestSupport.get("getImage.php?image_id=" + attachmentsOnServer().getJSONObject(0).getLong("attachment_id")
                + "&width=100&height=100&device_id=" + login.getString("device_id") + "&token=" + login.getString("token"));
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);
        waitForClose(detail);
        list.pause().resume();
        TestSupport.waitFor(() -> rowCount(list.get(), R.id.recyclerViewNote) == 1);

        NoteDetail view = open(list.get(), R.id.recyclerViewNote, R.id.txtNotesName, R.id.card_view, "Windscreen chip", NoteDetail.class);
        TestSupport.waitFor(() -> text(view, R.id.edTxtNoteTitle).equals("Windscreen chip"));
        view.findViewById(R.id.btnAddAttachment).performClick();
        Intent toShown = shadowOf(view).getNextStartedActivityForResult().intent;
        ActivityController<AttachmentDetail> shown = Robolectric.buildActivity(AttachmentDetail.class, delivered(toShown)).setup();
        RecyclerView rows = shown.get().findViewById(R.id.recyclerViewAttachment);
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && showsPicture(rows.getChildAt(0).findViewById(R.id.imgAttachment)));

        // removed, and saved without it
        rows.getChildAt(0).findViewById(R.id.btnDeleteImage).performClick();
        TestSupport.confirmAlert();
        TestSupport.waitFor(() -> rowCount(shown.get(), R.id.recyclerViewAttachment) == 0);
        shown.get().findViewById(R.id.imgBtnBackToRecordList).performClick();
        answer(view, toShown, shown.get());
        shown.pause().stop().destroy();
        view.findViewById(R.id.btnSaveRecord).performClick();
        TestSupport.waitFor(() -> attachmentsOnServer().length() == 0);
    }
}
