package com.DalveFen.Screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.activities.AddVehicle;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.ImageCropper;
import com.DalveFen.Screens.activities.ScannedBarcodeActivity;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.activities.VehicleDetail;
import com.DalveFen.Screens.activities.VehicleSetting;
import com.DalveFen.Screens.enums.ActivityMode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle jobs through the screens: add (photo, VIN scan), view and edit, settings, custom fields, delete, plan limit. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /** The vehicle the server holds whose field has this value, or null. */
    private static JSONObject serverVehicle(String key, Object value) {
        try {
            JSONArray vehicles = TestSupport.post("initGarage", session()).getJSONArray("results").getJSONObject(0).getJSONArray("vehicles");
            for (int i = 0; i < vehicles.length(); i++) {
                if (String.valueOf(value).equals(vehicles.getJSONObject(i).optString(key))) {
                    return vehicles.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** token and device_id of a new session on the server. */
    private static Map<String, String> session() throws Exception {
        JSONObject login = TestSupport.signIn();
        return Map.of("token", login.getString("token"), "device_id", login.getString("device_id"));
    }

    /** The names on the garage's rows. */
    private static List<String> rowNames(Activity garage) {
        List<String> names = new ArrayList<>();
        collectTexts(garage.findViewById(R.id.recyclerView), R.id.txtVehicleName, names);
        return names;
    }

    private static void collectTexts(View view, int id, List<String> into) {
        if ((id == View.NO_ID || view.getId() == id) && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    /** Picks the item with this text in the picker dialog on screen. */
    private static void pick(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSpinner);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collectTexts(row, View.NO_ID, texts);
            if (texts.contains(item)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void aVehicleAddedThroughAddVehicleIsOnTheServerAndInTheGarage() throws Exception {
        server.grantPlan(TestSupport.EMAIL, 5, 100, false, false);
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(garage).peekNextStartedActivity() != null);
        AddVehicle add = TestSupport.next(garage, AddVehicle.class);

        add.findViewById(R.id.edTxtType).performClick();
        pick(add.getString(R.string.car_truck));
        ((EditText) add.findViewById(R.id.edTxtNick)).setText("Green Van");
        ((EditText) add.findViewById(R.id.edTxtMake)).setText("Mercedes");
        ((EditText) add.findViewById(R.id.edTxtOdometer)).setText("1200");
        attachPhoto(add);
        add.findViewById(R.id.txtSave).performClick();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Your vehicle has been added.", TestSupport.alertMessage());

        JSONObject stored = serverVehicle("nick_name", "Green Van");
        assertEquals(add.getString(R.string.car_truck), stored.getString("type"));
        assertEquals(1200, stored.getDouble("odometer"), 0);
        assertEquals(1, stored.getJSONArray("attachments").length());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VehicleDetail detail = TestSupport.next(add, VehicleDetail.class);
        detail.getOnBackPressedDispatcher().onBackPressed();
        Garage back = TestSupport.next(detail, Garage.class);
        TestSupport.waitFor(() -> rowNames(back).contains("Green Van"));
    }

    /** Photo button, gallery, then ImageCropper's "Done": AddVehicle gets the cropped picture. */
    private static void attachPhoto(AddVehicle add) throws Exception {
        add.findViewById(R.id.imgBtnAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivity();
        File picture = new File(add.getFilesDir(), "van.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(add).getNextStartedActivity();
        ImageCropper cropper = Robolectric.buildActivity(ImageCropper.class, crop).setup().get();
        TestSupport.waitFor(() -> cropper.findViewById(R.id.rltControls1).getVisibility() == View.VISIBLE);
        cropper.findViewById(R.id.btnDone).performClick();
        shadowOf(add).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedVinFillsYearAndMakeAndAnInvalidOneIsRefused() throws Exception {
        TestSupport.signInToGarage();
        AddVehicle add = Robolectric.buildActivity(AddVehicle.class).setup().get();
        scanVin(add, "1ftbw3xm5kka12345");
        assertEquals("1FTBW3XM5KKA12345", ((EditText) add.findViewById(R.id.edTxtVin)).getText().toString());
        assertEquals("Ford", ((EditText) add.findViewById(R.id.edTxtMake)).getText().toString());
        assertEquals("2019", ((EditText) add.findViewById(R.id.edTxtYear)).getText().toString());

        ((EditText) add.findViewById(R.id.edTxtVin)).setText("");
        scanVin(add, "1FTBW3XM5KKA1234");
        assertEquals("Invalid Vin", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) add.findViewById(R.id.edTxtVin)).getText().toString());
    }

    /** VIN icon, "Scan Vin From BARCODE", the scanner reads the text, its answer goes back to AddVehicle. */
    private static void scanVin(AddVehicle add, String read) {
        add.findViewById(R.id.imgOcr).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemScanVinBarcode));
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(R.id.edTxtBarcodeValue)).setText(read);
        scanner.findViewById(R.id.btnUseValue).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEditInVehicleDetailReachesTheServerAndShowsAfterReopening() throws Exception {
        VehicleDetail detail = openVehicle(TestSupport.signInToGarage(), "Blue Transit");
        detail.findViewById(R.id.edTxtTrim).performClick();
        ((EditText) detail.findViewById(R.id.edTxtTrim)).setText("250 LR");
        ((EditText) detail.findViewById(R.id.edTxtOdometer)).setText("43000");
        detail.findViewById(R.id.btnSave).performClick();
        TestSupport.waitFor(() -> serverVehicle("trim", "250 LR") != null);
        JSONObject stored = serverVehicle("vehicle_id", 301);
        assertEquals(43000, stored.getDouble("odometer"), 0);
        assertEquals("Van", stored.getString("type"));

        VehicleDetail reopened = Robolectric.buildActivity(VehicleDetail.class,
                new Intent().putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)).setup().get();
        TestSupport.waitFor(() -> "250 LR".equals(((EditText) reopened.findViewById(R.id.edTxtTrim)).getText().toString()));
    }

    @Test
    public void aUnitChosenInVehicleSettingReachesTheServer() throws Exception {
        VehicleDetail detail = openVehicle(TestSupport.signInToGarage(), "Blue Transit");
        detail.findViewById(R.id.btnVehicleSettings).performClick();
        VehicleSetting setting = TestSupport.next(detail, VehicleSetting.class);
        TestSupport.waitFor(() -> ((TextView) setting.findViewById(R.id.txtDistanceUnit)).length() > 0); // the vehicle is loaded
        setting.findViewById(R.id.rltDistance).performClick();
        pick("Kilometers");
        TestSupport.waitFor(() -> serverVehicle("vehicle_id", 301).optJSONObject("units").optJSONObject("distance_unit")
                .optString("name").equals("Kilometers"));
        assertEquals("Kilometers", ((TextView) setting.findViewById(R.id.txtDistanceUnit)).getText().toString());
    }

    @Test
    public void aCustomFieldAddedShowsOnTheScreen() throws Exception {
        VehicleDetail detail = openVehicle(TestSupport.signInToGarage(), "Blue Transit");
        detail.findViewById(R.id.btnAddCustomField).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edTxtCustomFieldName)).setText("Fuel card");
        dialog.findViewById(R.id.rbAllVehicleAllRecord).performClick();
        dialog.findViewById(R.id.btnSaveAddNewCustomField).performClick();
        TestSupport.waitFor(() -> {
            List<String> keys = new ArrayList<>();
            collectTexts(detail.findViewById(R.id.lltCustomFieldViewGroup), R.id.edTxtCustomFieldKey, keys);
            return keys.contains("Fuel card");
        });
        JSONArray fields = TestSupport.post("getDefaultCustomFieldInfo", session()).getJSONArray("custom_field_info");
        assertEquals("Fuel card", fields.getJSONObject(0).getString("field_name"));
    }

    /** Taps the garage row of the vehicle and opens VehicleDetail. */
    private static VehicleDetail openVehicle(Garage garage, String name) throws InterruptedException {
        row(garage, name).performClick();
        return TestSupport.next(garage, VehicleDetail.class);
    }

    /** The garage row showing this vehicle name. */
    private static View row(Garage garage, String name) throws InterruptedException {
        TestSupport.waitFor(() -> rowNames(garage).contains(name));
        RecyclerView list = garage.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> names = new ArrayList<>();
            collectTexts(list.getChildAt(i), R.id.txtVehicleName, names);
            if (names.contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aSwipedVehicleLeavesTheGarage() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        RecyclerView list = garage.findViewById(R.id.recyclerView);
        View row = row(garage, "Blue Transit");
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() * 0.9f, y);
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, row.getWidth() * (0.9f - step * 0.1f), y);
        }
        touch(list, MotionEvent.ACTION_UP, row.getWidth() * 0.1f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, row.getWidth() - 10, y);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !rowNames(garage).contains("Blue Transit"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void withoutAGrantPlusOpensUpgradeAccount() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(garage).peekNextStartedActivity() != null);
        TestSupport.next(garage, UpgradeAccount.class);
    }
}
