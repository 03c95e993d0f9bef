package com.DalveFen.Screens;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.DalveFen.Screens.providers.DatabaseHelper;
import com.DalveFen.Screens.securities.SecurityUtil;
import com.DalveFen.Screens.support.SessionManager;

import org.json.JSONObject;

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

    private TestSupport() {
    }

    /** Starts the replacement server anew from its seed, empties the app's database and signs the session out. */
    public static ReplacementServer reset() throws Exception {
        if (server != null) {
            server.stop();
        }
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

    /** Runs the main looper until the condition holds (Volley answers on the main thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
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
