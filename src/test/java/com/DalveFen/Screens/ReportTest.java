package com.DalveFen.Screens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.activities.CustomWebViewTouchActivity;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.LoginAndSignUp;
import com.DalveFen.Screens.activities.NoteDetail;
import com.DalveFen.Screens.activities.NoteList;
import com.DalveFen.Screens.activities.ReportGenerator;
import com.DalveFen.Screens.activities.TouchScreen;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.providers.NoteProvider;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.ReplacementServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports, e-mailing a record as a PDF, exporting, and fingerprint sign-in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        // a logout keeps the fingerprint sign-in details, and SessionManager outlives a test
        SessionManager.getInstance().setTouchIdDetails("");
    }

    @Test
    public void serviceHistoryReportIsThePdfTheServerMadeOfTheServices() throws Exception {
        addService(901, "Oil change", "Mar 05, 2024", 89.5);
        addService(902, "Brake pads", "Jun 12, 2024", 240);
        VehicleDetail vehicle = openBlueTransit(TestSupport.signInToGarage());
        vehicle.findViewById(R.id.txtHistoryReport).performClick();
        ReportGenerator report = TestSupport.next(vehicle, ReportGenerator.class);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Blue Transit", ((TextView) report.findViewById(R.id.txtVehicleName)).getText().toString());
        report.findViewById(R.id.imgBtnEmail).performClick();
        String text = new PDFTextStripper().getText(Loader.loadPDF(read(sentPdf(report))));
        assertTrue(text, text.contains("Service history report") && text.contains("Oil change") && text.contains("Brake pads"));
        assertTrue(text, text.contains("2 services, total $329.50"));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void emailingANoteAsPdfSendsThePdfMadeOnTheDevice() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        addNoteWithPhoto("Tyre pressure");
        NoteList notes = openTab(openBlueTransit(garage), "Notes", NoteList.class);
        TestSupport.clickText(notes, "Tyre pressure");
        NoteDetail detail = TestSupport.next(notes, NoteDetail.class);
        TestSupport.waitFor(() -> "Tyre pressure".contentEquals(((TextView) detail.findViewById(R.id.edTxtNoteTitle)).getText()));
        detail.findViewById(R.id.imgBtnEditRecord).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemEmail));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEmailAsPdf).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(detail).peekNextStartedActivity() != null;
        });

        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals("Tyre pressure", send.getStringExtra(Intent.EXTRA_SUBJECT));
        try (PDDocument pdf = Loader.loadPDF(read(sentPdf(detail, send)))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    @Test
    public void exportToExcelSendsTheEmailToTheServer() throws Exception {
        VehicleDetail vehicle = openBlueTransit(TestSupport.signInToGarage());
        vehicle.findViewById(R.id.txtExportAndExcel).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(0, null, choice.getListView()), 0, 0);
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);

        assertEquals("Your data will be e-mailed to " + TestSupport.EMAIL + ".", TestSupport.alertMessage());
        List<JsonObject> exports = account().table("exports");
        assertEquals(1, exports.size());
        assertEquals("exportToExcel", exports.get(0).get("action").getAsString());
        assertEquals(301, exports.get(0).get("vehicle").getAsLong());
        assertEquals(TestSupport.EMAIL, exports.get(0).get("email_to").getAsString());
    }

    @Test
    public void acceptedFingerprintSignsIn() throws Exception {
        TouchScreen touch = openTouchScreen();
        ((EditText) touch.findViewById(R.id.edTxtEmail)).setText(TestSupport.EMAIL);
        ((EditText) touch.findViewById(R.id.edTxtPassword)).setText(TestSupport.PASSWORD);
        touchSensor(touch);

        TestSupport.next(touch, Garage.class);
        assertTrue(SessionManager.getInstance().isOAuthTokenValid());
        assertEquals(101, SessionManager.getInstance().getUserId());
    }

    @Test
    public void afterOneFingerprintSignInATouchAloneSignsIn() throws Exception {
        TouchScreen first = openTouchScreen();
        ((EditText) first.findViewById(R.id.edTxtEmail)).setText(TestSupport.EMAIL);
        ((EditText) first.findViewById(R.id.edTxtPassword)).setText(TestSupport.PASSWORD);
        touchSensor(first);
        SessionManager.getInstance().logout();

        TouchScreen touch = openTouchScreen();
        assertEquals(View.GONE, touch.findViewById(R.id.edTxtPassword).getVisibility());
        touchSensor(touch);
        TestSupport.next(touch, Garage.class);
        assertTrue(SessionManager.getInstance().isOAuthTokenValid());
    }

    @Test
    public void refusedFingerprintSignInShowsTheServersMessage() throws Exception {
        TouchScreen touch = openTouchScreen();
        ((EditText) touch.findViewById(R.id.edTxtEmail)).setText(TestSupport.EMAIL);
        ((EditText) touch.findViewById(R.id.edTxtPassword)).setText("not the password");
        touchSensor(touch);

        assertEquals("The email or password is incorrect.", TestSupport.alertMessage());
        assertNull(shadowOf(touch).peekNextStartedActivity());
        assertEquals(View.VISIBLE, touch.findViewById(R.id.edTxtPassword).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens "Blue Transit" from the garage. */
    private static VehicleDetail openBlueTransit(Garage garage) throws Exception {
        TestSupport.clickText(garage, "Blue Transit");
        return TestSupport.next(garage, VehicleDetail.class);
    }

    /** Taps the vehicle's tab of this name; answers the list it opens. */
    private static <T extends Activity> T openTab(VehicleDetail vehicle, String name, Class<T> list) throws Exception {
        GridView tabs = vehicle.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> TestSupport.tabPosition(tabs, name) >= 0);
        int position = TestSupport.tabPosition(tabs, name);
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
        return TestSupport.next(vehicle, list);
    }

    /** From the login screen: "sign in with fingerprint", accept its terms; the device has a sensor with a fingerprint. */
    private static TouchScreen openTouchScreen() {
        shadowOf(application()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        LoginAndSignUp login = Robolectric.buildActivity(LoginAndSignUp.class).setup().get();
        login.findViewById(R.id.txtFingerprintLogin).performClick();
        CustomWebViewTouchActivity terms = TestSupport.next(login, CustomWebViewTouchActivity.class);
        terms.findViewById(R.id.btnAccept).performClick();
        return TestSupport.next(terms, TouchScreen.class);
    }

    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(application().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sensor accepts the finger; waits for the server's answer. */
    private static void touchSensor(TouchScreen touch) throws Exception {
        sensor().authenticationSucceeds();
        TestSupport.waitFor(() -> shadowOf(touch).peekNextStartedActivity() != null || TestSupport.alertMessage() != null);
    }

    /** The PDF of the send Intent the screen started. */
    private static Uri sentPdf(Activity screen) {
        return sentPdf(screen, shadowOf(screen).getNextStartedActivity());
    }

    private static Uri sentPdf(Activity screen, Intent send) {
        assertNotNull("nothing sent from " + screen.getClass().getSimpleName(), send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no PDF in the Intent", pdf);
        return pdf;
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = BaseApplication.applicationContext.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The replacement server's store (its own API is for the server's package). */
    private Store store() throws Exception {
        Field field = ReplacementServer.class.getDeclaredField("store");
        field.setAccessible(true);
        return (Store) field.get(server);
    }

    private Store.Account account() throws Exception {
        return store().findByEmail(TestSupport.EMAIL);
    }

    /** A service of the first vehicle in the server's store, as JsonParser.getService reads it. */
    private void addService(long id, String title, String date, double cost) throws Exception {
        JsonObject service = com.google.gson.JsonParser.parseString("{\"vehicle_id\":301,\"user_id\":101,\"shop\":\"Main St Garage\","
                + "\"odometer\":41000,\"details\":\"\",\"custom_fields\":[],\"attachments\":[],\"service_performed_fields\":[],"
                + "\"created_date\":\"2024-06-12 09:00:00 +0000\",\"updated_date\":\"2024-06-12 09:00:00 +0000\"}").getAsJsonObject();
        service.addProperty("service_id", id);
        service.addProperty("title", title);
        service.addProperty("service_date", date);
        service.addProperty("total_cost", cost);
        account().table("services").add(service);
    }

    /**
     * A note of the first vehicle with a photo: the photo and the note on the server, and the note on the
     * device as the notes list keeps what the server answers.
     */
    private void addNoteWithPhoto(String title) throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        long photoId = store().putImage(101, "image/png", png.toByteArray());
        String note = "{\"note_id\":701,\"vehicle_id\":301,\"user_id\":101,\"title\":\"" + title + "\",\"notes\":\"Front left is low\","
                + "\"note_date\":\"Mar 05, 2024\",\"custom_fields\":[],\"attachments\":[{\"attachment_id\":" + photoId + ",\"position\":0}],"
                + "\"created_date\":\"2024-03-05 09:00:00 +0000\",\"updated_date\":\"2024-03-05 09:00:00 +0000\"}";
        account().table("notes").add(com.google.gson.JsonParser.parseString(note).getAsJsonObject());
        NoteProvider.insertAndUpdate(JsonParser.getNote(new JSONArray("[" + note + "]")), 101, FileStatus.SYNCED);
    }

    /**
     * The platform's PDF writer is native code that the JVM test runtime lacks: this stands in for it,
     * writing a PDF of the document's pages with PDFBox (the pages' drawings are left out).
     */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        @RealObject
        private PdfDocument document;

        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long nativeDocument, int width, int height, int left, int top, int right, int bottom) {
            return 1;
        }

        @Implementation
        protected void nativeFinishPage(long nativeDocument) {
        }

        @Implementation
        protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
            try (PDDocument pdf = new PDDocument()) {
                for (PdfDocument.PageInfo page : document.getPages()) {
                    pdf.addPage(new PDPage(new PDRectangle(page.getPageWidth(), page.getPageHeight())));
                }
                pdf.save(out);
            }
        }

        @Implementation
        protected void nativeClose(long nativeDocument) {
        }
    }
}
