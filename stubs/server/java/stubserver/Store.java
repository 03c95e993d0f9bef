package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * In-memory state of the replacement server: accounts with their records, sign-in sessions and
 * uploaded images. It starts from a seed file and lives as long as the server.
 *
 * <p>Seed format ({@code stubs/server/seed.json}):</p>
 * <pre>
 * { "next_id": 1000,
 *   "accounts": [ { "user_id": 101, "email": "...", "password": "plain text", "name": "...",
 *                   "user_type": "USER",
 *                   "folders":  [ {"folder_id", "parent_folder_id", "folder_name"} ],
 *                   "vehicles": [ {"vehicle_id", "folder_id", "nick_name", ... as JsonParser.getVehicle reads} ],
 *                   "&lt;any other table&gt;": [ records as the app reads them ] } ] }
 * </pre>
 * Every array of an account is a table of records kept as JSON objects (see {@link Account#table(String)}),
 * so later sections (custom section templates, inspection templates, services...) are added to
 * the seed without changing the format. A plan is never read from the seed: every account starts
 * unpaid, and only {@link ReplacementServer#grantPlan} changes that.
 */
public class Store {
    /** Table of folders (the root folder 0 is implicit). */
    public static final String FOLDERS = "folders";
    /** Table of vehicles; {@code folder_id} says which folder holds a vehicle (0 = root). */
    public static final String VEHICLES = "vehicles";
    /** Table of default custom fields, in the shape of {@code custom_field_info}. */
    public static final String CUSTOM_FIELDS = "custom_field_info";
    /** Table of custom section templates: {section_id, user_id, section_name, custom_forms:[]}. */
    public static final String CUSTOM_SECTIONS = "customSections";
    /** Table of inspection templates: {inspection_id, form_name, json_data:{}}. */
    public static final String INSPECTION_TEMPLATES = "inspection_templates";

    /** Tables that hold templates and settings, not a vehicle's records. */
    public static final Set<String> NOT_RECORDS = Set.of(FOLDERS, VEHICLES, CUSTOM_FIELDS, CUSTOM_SECTIONS, INSPECTION_TEMPLATES,
            InventoryCommands.PARTS, InventoryCommands.UNITS, InventoryCommands.CATEGORIES);

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Image> images = new HashMap<>();
    private long nextId;

    /**
     * Reads the seed file.
     *
     * @param seed path of the seed JSON
     * @return a store holding the seed's accounts
     * @throws IOException when the file cannot be read
     */
    public static Store load(Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        store.nextId = root.has("next_id") ? root.get("next_id").getAsLong() : 1000;
        for (JsonElement element : root.getAsJsonArray("accounts")) {
            Account account = Account.fromSeed(element.getAsJsonObject());
            store.accounts.put(account.userId, account);
        }
        return store;
    }

    /** @return a new id, unique over every kind of record */
    public synchronized long newId() {
        return nextId++;
    }

    /** @return the account with this email (case-insensitive), or null */
    public synchronized Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    /** Adds an account made by sign-up. */
    public synchronized Account createAccount(String email, String passwordMd5, String name, String userType) {
        Account account = new Account(newId(), email.trim(), passwordMd5, name, userType);
        accounts.put(account.userId, account);
        return account;
    }

    /** Removes an account, its sessions and its images. */
    public synchronized void deleteAccount(Account account) {
        accounts.remove(account.userId);
        sessions.values().removeIf(session -> session.userId == account.userId);
        images.values().removeIf(image -> image.ownerId == account.userId);
    }

    /** Opens a session: a new token bound to a device id. */
    public synchronized Session openSession(Account account, String deviceId) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), deviceId, account.userId);
        sessions.put(session.token, session);
        return session;
    }

    /** @return the account of a valid token + device id pair, or null */
    public synchronized Account authenticate(String token, String deviceId) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || !session.deviceId.equals(deviceId)) {
            return null;
        }
        return accounts.get(session.userId);
    }

    /** Ends the session of this token. */
    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    /** Keeps uploaded bytes and answers their attachment id. */
    public synchronized long putImage(long ownerId, String contentType, byte[] bytes) {
        long id = newId();
        images.put(id, new Image(id, ownerId, contentType, bytes));
        return id;
    }

    /** @return the image with this id if it belongs to the account, or null */
    public synchronized Image findImage(long id, Account account) {
        Image image = images.get(id);
        return image != null && image.ownerId == account.userId ? image : null;
    }

    /** @return lower-case hex md5 of the text, as the app's SecurityUtil.md5Encrypt sends passwords */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the date in UTC as {@code yyyy-MM-dd HH:mm:ss}, plus {@code " +0000"} when zoned */
    public static String formatDate(long millis, boolean zoned) {
        SimpleDateFormat format = new SimpleDateFormat(zoned ? "yyyy-MM-dd HH:mm:ss Z" : "yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** One user: identity, plan and tables of records. */
    public static class Account {
        public final long userId;
        public final String email;
        /** md5 hex of the password, as the app sends it. */
        public final String passwordMd5;
        public final String name;
        public final String userType;
        public final long createdTime = System.currentTimeMillis();
        /** Plan; unpaid until a test calls ReplacementServer.grantPlan. */
        public long planId;
        public String planName = "Free";
        public long purchaseId;
        public int vehiclesAllowed;
        public int documentAllowed;
        public boolean offline;
        public boolean inventory;
        /** Whether the app opens the dashboard on sign-in (a setting of the real service's web portal); off unless a test sets it. */
        public boolean showDashboard;
        /** The account's web portal (a setting of the seed account); the app is told it only on a granted plan. */
        public String webPortalLink = "";
        /** Time of the last change of user_properties (seconds matter: the app compares seconds). */
        public long propertiesUpdatedTime = createdTime / 1000 * 1000;
        /** alert_id → ACCEPTED / REJECTED, as answered to alertActionTermsAndPolicy. */
        public final Map<String, String> alertActions = new LinkedHashMap<>();
        private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

        Account(long userId, String email, String passwordMd5, String name, String userType) {
            this.userId = userId;
            this.email = email;
            this.passwordMd5 = passwordMd5.toLowerCase(Locale.US);
            this.name = name;
            this.userType = userType;
        }

        static Account fromSeed(JsonObject seed) {
            Account account = new Account(seed.get("user_id").getAsLong(), seed.get("email").getAsString(),
                    md5(seed.get("password").getAsString()), seed.get("name").getAsString(),
                    seed.has("user_type") ? seed.get("user_type").getAsString() : "USER");
            if (seed.has("web_portal_link")) {
                account.webPortalLink = seed.get("web_portal_link").getAsString();
            }
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    List<JsonObject> rows = account.table(entry.getKey());
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        rows.add(row.getAsJsonObject());
                    }
                }
            }
            String now = formatDate(account.createdTime, true);
            for (JsonObject vehicle : account.table(VEHICLES)) {
                setIfAbsent(vehicle, "folder_id", 0);
                setIfAbsent(vehicle, "vehicle_added_date", now);
                setIfAbsent(vehicle, "vehicle_updated_date", now);
            }
            for (JsonObject folder : account.table(FOLDERS)) {
                setIfAbsent(folder, "parent_folder_id", 0);
                setIfAbsent(folder, "created_date", formatDate(account.createdTime, false));
                setIfAbsent(folder, "updated_date", formatDate(account.createdTime, false));
            }
            return account;
        }

        private static void setIfAbsent(JsonObject object, String key, Object value) {
            if (!object.has(key)) {
                if (value instanceof Number) {
                    object.addProperty(key, (Number) value);
                } else {
                    object.addProperty(key, String.valueOf(value));
                }
            }
        }

        /** @return the rows of a table, made empty on first use */
        public List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, key -> new ArrayList<>());
        }

        /** @return every table, by name */
        public Map<String, List<JsonObject>> tables() {
            return tables;
        }

        /** @return the row of the table whose {@code idKey} equals id, or null */
        public JsonObject find(String table, String idKey, long id) {
            for (JsonObject row : table(table)) {
                if (row.has(idKey) && row.get(idKey).getAsLong() == id) {
                    return row;
                }
            }
            return null;
        }

        /** @return the records of the account's vehicles (rows of a vehicle in the record tables): what document_allowed bounds */
        public int records() {
            int records = 0;
            for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
                if (!NOT_RECORDS.contains(table.getKey())) {
                    records += (int) table.getValue().stream()
                            .filter(row -> row.has("vehicle_id") && row.get("vehicle_id").getAsLong() > 0).count();
                }
            }
            return records;
        }

        /** @return true for folder 0 (the root) and the account's own folders */
        public boolean hasFolder(long folderId) {
            return folderId == 0 || find(FOLDERS, "folder_id", folderId) != null;
        }

        /** Marks user_properties as changed, at least one second after the last change. */
        public void touchProperties() {
            propertiesUpdatedTime = Math.max(System.currentTimeMillis() / 1000 * 1000, propertiesUpdatedTime + 1000);
        }
    }

    /** A signed-in device. */
    public static class Session {
        public final String token;
        public final String deviceId;
        public final long userId;

        Session(String token, String deviceId, long userId) {
            this.token = token;
            this.deviceId = deviceId;
            this.userId = userId;
        }
    }

    /** Bytes uploaded with syncDataBase (action_type IMAGE). */
    public static class Image {
        public final long id;
        public final long ownerId;
        public final String contentType;
        public final byte[] bytes;

        Image(long id, long ownerId, String contentType, byte[] bytes) {
            this.id = id;
            this.ownerId = ownerId;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
