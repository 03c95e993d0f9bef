package com.DalveFen.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.LoginAndSignUp;
import com.DalveFen.Screens.providers.DatabaseHelper;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.securities.SecurityUtil;
import com.DalveFen.Screens.support.SessionManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: a fresh replacement server and a clean app state for each test. */
public final class TestSupport {
    public static final String EMAIL = "sam.carter@fleet.example";
    public static final String PASSWORD = "Garage#2024";
    public static final String API = System.getProperty("screens.server");

    private static ReplacementServer server;
    private static com.android.volley.RequestQueue queue;

    private TestSupport() {
    }

    /** Starts the replacement server anew from its seed, empties the app's database and signs the session out. */
    public static ReplacementServer reset() throws Exception {
        if (server != null) {
            server.stop();
        }
        // an earlier test's activities outlive it: its requests' answers and its sync engine must not reach this test
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
        com.DalveFen.Screens.sync.SyncEngine.getInstance(BaseApplication.applicationContext).stop();
        // FileProvider keeps the folders of the first test that used it, and each test has folders of its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        queue = BaseApplication.getRequestQueue();
        server = new ReplacementServer();
        server.start(Integer.getInteger("replacement.port"));
        SessionManager.getInstance().logout();
        SQLiteDatabase db = DatabaseHelper.getInstance(BaseApplication.applicationContext).getDatabaseWritable();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (tables.moveToNext()) {
                db.delete(tables.getString(0), null, null);
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on the main thread); it is checked
     * with the looper idle, so a state that the queued work ends at once (a list reloading) does not count.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Signs in through the login screen as a user would; answers the activity it opens next. */
    public static Intent signInThroughLoginScreen(String email, String password) throws Exception {
        LoginAndSignUp login = Robolectric.buildActivity(LoginAndSignUp.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edTxtEmail)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.edTxtPassword)).setText(password);
        login.findViewById(R.id.btnLoginOrSignUp).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing()
                || alertMessage() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The texts a user sees on the screen, after it is laid out. */
    public static java.util.List<String> texts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.widget.TextView view : views(root, android.widget.TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the row or button that shows the text, as a user would (once it shows). */
    public static void clickText(Activity activity, String text) throws InterruptedException {
        waitFor(() -> texts(activity).contains(text));
        for (android.widget.TextView view : views(activity.getWindow().getDecorView(), android.widget.TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                android.view.View target = view;
                while (!target.hasOnClickListeners() && target.getParent() instanceof android.view.View) {
                    target = (android.view.View) target.getParent();
                }
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not on " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    /** The views of a type under root. */
    public static <T extends android.view.View> java.util.List<T> views(android.view.View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view under root showing exactly this text, or null. */
    public static android.view.View find(android.view.View root, String text) {
        for (android.widget.TextView view : views(root, android.widget.TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the row (the clickable parent) of the view under root that shows the text, once it shows. */
    public static void clickText(android.view.View root, String text) throws InterruptedException {
        waitFor(() -> find(root, text) != null);
        android.view.View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    /** The position of the vehicle's tab of this name, or -1 while it is not there. */
    public static int tabPosition(android.widget.GridView tabs, String name) {
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (((com.DalveFen.Screens.models.TabItem) tabs.getAdapter().getItem(i)).getTabName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The message of the alert on screen (the app's alerts are AndroidX AlertDialogs), or null. */
    public static String alertMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
            android.widget.TextView message = dialog.findViewById(android.R.id.message);
            return message == null ? "" : message.getText().toString();
        }
        return null;
    }

    /** Turns the device's network off or on. */
    public static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(on);
    }

    /** Types an odometer into the mark-complete dialog on screen and saves it there. */
    public static void saveOdometerInCompleteDialog(String odometer) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText field = dialog.findViewById(R.id.edTxtCurrentOdometer);
        field.performClick();
        field.setText(odometer);
        dialog.findViewById(R.id.btnSaveOdometer).performClick();
    }

    /** Presses the positive button of the alert on screen. */
    public static void confirmAlert() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed account in through the login screen and answers the garage, once its first download is in. */
    public static Garage signInToGarage() throws Exception {
        Intent next = signInThroughLoginScreen(EMAIL, PASSWORD);
        Garage garage = Robolectric.buildActivity(Garage.class, next).setup().get();
        waitFor(() -> VehicleProvider.isExistVehicleId(301L) && texts(garage).contains("Blue Transit"));
        return garage;
    }

    /** Starts the activity that the screen asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs the seed account in on the server directly; the reply carries token, device_id and user_id. */
    public static JSONObject signIn() throws Exception {
        return post("userLogin", Map.of("email", EMAIL, "password", SecurityUtil.md5Encrypt(PASSWORD), "login_type", "EMAIL_LOGIN"));
    }

    /** A form-encoded POST of a command to the replacement server. */
    public static JSONObject post(String command, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "json?action=" + command).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(connection.getInputStream()), StandardCharsets.UTF_8));
    }

    /** The body of a GET under the server's address. */
    public static byte[] get(String path) throws Exception {
        return read(new URL(API + path).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
