package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's server ({@code UrlHandler.SERVER}), on 127.0.0.1 only. It answers from
 * what it stores in memory (seeded from {@code stubs/server/seed.json}), in the shapes the app parses.
 *
 * <p>Paths under {@code /api/v4/}: {@code json?action=<command>} (form-encoded POST, multipart POST for
 * uploads, GET with the query string for updateFolderVehicleIds), {@code getImage.php} and
 * {@code download_data.php}. Every JSON reply carries {@code status_code}, {@code title} and
 * {@code message} and is sent with HTTP 200, as Volley hands only 2xx bodies to the app.
 * An unknown command answers {@code status_code 4004}.</p>
 *
 * <p><b>Sign-in and sign-up</b> (no token needed), command {@code userLogin}:</p>
 * <pre>
 * request:  login_type = EMAIL_LOGIN (default; TOUCH_LOGIN is the same) | EMAIL_SIGNUP   (enums.LoginType)
 *           email, password = lower-case hex md5 of the password (as SecurityUtil.md5Encrypt, like userDeleteAccount)
 *           device_id (optional: a new one is made when empty)
 *           sign-up only: name, user_type = USER (default) | MANAGER | DRIVER | FLEET_USER  (enums.UserType)
 * answer:   {status_code:200, title, message, token, device_id, user_id, name, email_id, is_new_user,
 *            user_properties:{... exactly as JsonParser.initUserProperties reads, current_purchase_plan:{...}}}
 *           5005 wrong email or password; 5004 missing fields, email already signed up, other login types.
 * </pre>
 * <p>Every other command, except {@code forgetPassword} (sent before sign-in), needs the {@code token} and
 * {@code device_id} of a session and answers {@code {"status_code":4001,...}} otherwise.</p>
 *
 * <p>The plan of every account is unpaid (no purchase, nothing allowed) until a test calls
 * {@link #grantPlan}; nothing else grants.</p>
 */
public class ReplacementServer {
    /** Port used when none is given (the pom's {@code replacement.port}). */
    public static final int DEFAULT_PORT = 18431;
    /** Vehicles per initGarage page. */
    private static final int PER_PAGE = 50;

    /** One command of {@code json?action=}: the account is null only for the public commands. */
    interface Command {
        JsonObject run(Request request, Store.Account account) throws IOException;
    }

    /** One action of {@code download_data.php} (a file, or a JSON answer), for a signed-in account. */
    interface Download {
        void serve(HttpExchange exchange, Request request, Store.Account account) throws IOException;
    }

    /** searchPredictiveText table_name → table of the store. */
    private static final Map<String, String> PREDICTIVE_TABLES = Map.of(
            "receipt", "services",
            "fillupNew", "fill_ups",
            "reminder", "reminders",
            "notes", "notes",
            "document", "documents",
            "work_order_management", "work_orders");
    /** searchPredictiveText table_name.column_name → field of the stored record, where the names differ. */
    private static final Map<String, String> PREDICTIVE_COLUMNS = Map.of(
            "receipt.nickname", "title",
            "notes.comments", "notes",
            "document.document_quick_note", "document_note",
            "fillupNew.fuel_type", "advance_details.fuel_type",
            "fillupNew.fuel_brand", "advance_details.fuel_brand",
            "fillupNew.fill_up_location", "advance_details.fill_up_location");

    private final Store store;
    private final Map<String, Command> publicCommands = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A server on the seed file named by the {@code replacement.seed} property, else {@code stubs/server/seed.json}. */
    public ReplacementServer() throws IOException {
        this(Paths.get(System.getProperty("replacement.seed", "stubs/server/seed.json")));
    }

    /** A server on the given seed file. */
    public ReplacementServer(Path seed) throws IOException {
        store = Store.load(seed);
        publicCommands.put("userLogin", (request, account) -> userLogin(request));
        publicCommands.put("forgetPassword", (request, account) -> forgetPassword(request));
        commands.put("userLogout", this::userLogout);
        commands.put("userDeleteAccount", this::userDeleteAccount);
        commands.put("alertActionTermsAndPolicy", this::alertAction);
        commands.put("initializeDatabaseByZipFile", this::initializeDatabase);
        commands.put("initGarage", this::initGarage);
        commands.put("updateFolderVehicleIds", this::updateFolderVehicleIds);
        commands.put("searchPredictiveText", this::searchPredictiveText);
        commands.put("getDefaultCustomFieldInfo", (request, account) -> customFieldInfo(account, "Custom fields."));
        commands.put("addDefaultCustomFieldInfo", this::addCustomField);
        commands.put("deleteDefaultCustomFieldInfo", this::deleteCustomField);
        commands.put("syncDataBase", this::syncDataBase);
        CustomSectionCommands.register(this);
        ReminderCommands.register(this);
        WorkOrderCommands.register(this);
        ServiceCommands.register(this);
        InventoryCommands.register(this);
        FillUpCommands.register(this);
        VehicleCommands.register(this);
        ReportCommands.register(this);
        InspectionCommands.register(this);
        DashboardCommands.register(this);
        SyncCommands.register(this);
        DocumentCommands.register(this);
    }

    /** Adds a command that needs a signed-in account (the record areas register theirs here). */
    void command(String action, Command command) {
        commands.put(action, command);
    }

    /** Adds an action of {@code download_data.php}. */
    void download(String action, Download download) {
        downloads.put(action, download);
    }

    /** The store the commands answer from. */
    Store store() {
        return store;
    }

    /** Runs the server on its own: {@code java stubserver.ReplacementServer [port]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("replacement.port", DEFAULT_PORT);
        new ReplacementServer().start(port);
        System.out.println("Replacement server on http://127.0.0.1:" + port + "/api/v4/");
    }

    /** Listens on 127.0.0.1:port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v4/json", exchange -> handle(exchange, this::json));
        server.createContext("/api/v4/getImage.php", exchange -> handle(exchange, this::getImage));
        server.createContext("/api/v4/download_data.php", exchange -> handle(exchange, this::downloadData));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    /** Stops listening. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * For tests only: gives the account a paid plan, which the next user_properties carry
     * (with a newer user_properties_updated_time, so the app takes them).
     */
    public void grantPlan(String email, int vehicles, int records, boolean offline, boolean inventory) {
        synchronized (store) {
            Store.Account account = store.findByEmail(email);
            account.planId = 1;
            account.planName = "Granted by test";
            account.purchaseId = store.newId();
            account.vehiclesAllowed = vehicles;
            account.documentAllowed = records;
            account.offline = offline;
            account.inventory = inventory;
            account.touchProperties();
        }
    }

    // ---------------------------------------------------------------- transport

    private interface Endpoint {
        void serve(HttpExchange exchange, Request request) throws IOException;
    }

    private void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        try {
            Request request = Request.read(exchange);
            synchronized (store) {
                endpoint.serve(exchange, request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, RecordJson.status(5003, "Alert", "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void json(HttpExchange exchange, Request request) throws IOException {
        String action = request.get("action");
        Command command = publicCommands.get(action);
        JsonObject answer;
        if (command != null) {
            answer = command.run(request, null);
        } else if ((command = commands.get(action)) == null) {
            answer = RecordJson.status(4004, "Alert", "Unknown action: " + action);
        } else {
            Store.Account account = store.authenticate(request.get("token"), request.get("device_id"));
            answer = account == null ? loggedOut() : command.run(request, account);
        }
        sendJson(exchange, 200, answer);
    }

    private void getImage(HttpExchange exchange, Request request) throws IOException {
        Store.Account account = store.authenticate(request.get("token"), request.get("device_id"));
        if (account == null) {
            sendJson(exchange, 401, loggedOut());
            return;
        }
        Store.Image image = store.findImage(request.getLong("image_id", -1), account);
        if (image == null) {
            sendJson(exchange, 404, RecordJson.status(5013, "Alert", "No image with this id."));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", image.contentType);
        exchange.sendResponseHeaders(200, image.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image.bytes);
        }
    }

    private void downloadData(HttpExchange exchange, Request request) throws IOException {
        Store.Account account = store.authenticate(request.get("token"), request.get("device_id"));
        Download download = downloads.get(request.get("action"));
        if (account != null && download != null) {
            download.serve(exchange, request, account);
        } else {
            sendJson(exchange, 200, account == null ? loggedOut() : RecordJson.status(4004, "Alert", "Unknown action: " + request.get("action")));
        }
    }

    static void sendJson(HttpExchange exchange, int httpCode, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject loggedOut() {
        return RecordJson.status(4001, "Alert", "Your session has ended. Please sign in again.");
    }

    private static JsonObject ok(String message) {
        return RecordJson.status(200, "Success", message);
    }

    // ---------------------------------------------------------------- account commands

    private JsonObject userLogin(Request request) {
        String loginType = request.get("login_type").isEmpty() ? "EMAIL_LOGIN" : request.get("login_type");
        String email = request.get("email").trim();
        String password = request.get("password").trim().toLowerCase(Locale.US);
        if (email.isEmpty() || password.isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter your email and password.");
        }
        Store.Account account = store.findByEmail(email);
        boolean isNew = false;
        if (loginType.equals("EMAIL_SIGNUP")) {
            if (account != null) {
                return RecordJson.status(5004, "Alert", "An account with this email already exists.");
            }
            if (!email.contains("@")) {
                return RecordJson.status(5004, "Alert", "Please enter a valid email.");
            }
            String userType = request.get("user_type");
            if (!Set.of("USER", "MANAGER", "DRIVER", "FLEET_USER").contains(userType)) {
                userType = "USER";
            }
            String name = request.get("name").trim().isEmpty() ? email.substring(0, email.indexOf('@')) : request.get("name").trim();
            account = store.createAccount(email, password, name, userType);
            isNew = true;
        } else if (loginType.equals("EMAIL_LOGIN") || loginType.equals("TOUCH_LOGIN")) {
            if (account == null || !account.passwordMd5.equals(password)) {
                return RecordJson.status(5005, "Alert", "The email or password is incorrect.");
            }
        } else {
            return RecordJson.status(5004, "Alert", "This sign-in type is not available.");
        }
        String deviceId = request.get("device_id").isEmpty() ? "device-" + store.newId() : request.get("device_id");
        Store.Session session = store.openSession(account, deviceId);
        JsonObject answer = ok(isNew ? "Your account has been created." : "You are signed in.");
        answer.addProperty("token", session.token);
        answer.addProperty("device_id", session.deviceId);
        answer.addProperty("user_id", account.userId);
        answer.addProperty("name", account.name);
        answer.addProperty("email_id", account.email);
        answer.addProperty("is_new_user", isNew);
        answer.add("user_properties", RecordJson.userProperties(account));
        return answer;
    }

    private JsonObject forgetPassword(Request request) {
        Store.Account account = store.findByEmail(request.get("email"));
        if (account == null) {
            // ResetPassword shows the message of a 4001 and clears the email field
            return RecordJson.status(4001, "Alert", "No account is registered with this email.");
        }
        JsonObject answer = ok("We have sent a link to reset your password to " + account.email + ".");
        JsonArray results = new JsonArray();
        JsonObject result = new JsonObject();
        result.addProperty("email_id", account.email);
        results.add(result);
        answer.add("results", results);
        return answer;
    }

    private JsonObject userLogout(Request request, Store.Account account) {
        store.closeSession(request.get("token"));
        return ok("You are signed out.");
    }

    private JsonObject userDeleteAccount(Request request, Store.Account account) {
        if (!account.passwordMd5.equals(request.get("password").trim().toLowerCase(Locale.US))) {
            return RecordJson.status(5005, "Alert", "The password is incorrect.");
        }
        store.deleteAccount(account);
        return ok("Your account has been deleted.");
    }

    private JsonObject alertAction(Request request, Store.Account account) {
        String action = request.get("action_type");
        if (!action.equals("ACCEPTED") && !action.equals("REJECTED")) {
            return RecordJson.status(5004, "Alert", "action_type must be ACCEPTED or REJECTED.");
        }
        account.alertActions.put(request.get("alert_id"), action);
        return ok(action.equals("ACCEPTED") ? "Thank you for accepting." : "Your answer has been saved.");
    }

    // ---------------------------------------------------------------- garage

    private JsonObject initializeDatabase(Request request, Store.Account account) {
        JsonObject answer = ok("Garage data.");
        JsonArray results = new JsonArray();
        results.add(RecordJson.garage(account, RecordJson.vehiclesSorted(account)));
        answer.add("results", results);
        return answer;
    }

    private JsonObject initGarage(Request request, Store.Account account) {
        List<JsonObject> vehicles = RecordJson.vehiclesSorted(account);
        int totalPages = Math.max(1, (vehicles.size() + PER_PAGE - 1) / PER_PAGE);
        int page = (int) Math.max(1, request.getLong("page_number", 1));
        int from = Math.min(vehicles.size(), (page - 1) * PER_PAGE);
        JsonObject answer = ok("Garage data.");
        answer.addProperty("page_number", page);
        answer.addProperty("total_no_of_page", totalPages);
        answer.addProperty("per_page_count", PER_PAGE);
        answer.addProperty("total_vehicle_count", vehicles.size());
        JsonArray results = new JsonArray();
        results.add(RecordJson.garage(account, vehicles.subList(from, Math.min(vehicles.size(), from + PER_PAGE))));
        answer.add("results", results);
        return answer;
    }

    /** The folder's vehicles become exactly vehicles_ids; vehicles taken out of a sub-folder go back to the root. */
    private JsonObject updateFolderVehicleIds(Request request, Store.Account account) {
        long folderId = request.getLong("folder_id", -1);
        if (!account.hasFolder(folderId)) {
            return RecordJson.status(5011, "Alert", "This folder does not exist.");
        }
        List<JsonObject> moved = new ArrayList<>();
        for (String id : request.get("vehicles_ids").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject vehicle = null;
            try {
                vehicle = account.find(Store.VEHICLES, "vehicle_id", Long.parseLong(id.trim()));
            } catch (NumberFormatException ignored) {
                // reported below
            }
            if (vehicle == null) {
                return RecordJson.status(5012, "Alert", "Vehicle " + id.trim() + " does not exist.");
            }
            moved.add(vehicle);
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        for (JsonObject vehicle : account.table(Store.VEHICLES)) {
            long current = vehicle.get("folder_id").getAsLong();
            long target = moved.contains(vehicle) ? folderId : (current == folderId && folderId != 0 ? 0 : current);
            if (target != current) {
                vehicle.addProperty("folder_id", target);
                vehicle.addProperty("vehicle_updated_date", now);
            }
        }
        JsonObject answer = ok("The vehicles have been moved.");
        JsonArray results = new JsonArray();
        results.add(RecordJson.garage(account, RecordJson.vehiclesSorted(account)));
        answer.add("results", results);
        return answer;
    }

    // ---------------------------------------------------------------- predictive text and custom fields

    /**
     * The distinct values stored in table_name.column_name of the account's records (for
     * {@code custom_field_keys}: the values of custom field {@code custom_id}), filtered by search_data.
     */
    private JsonObject searchPredictiveText(Request request, Store.Account account) {
        String tableName = request.get("table_name");
        String columnName = request.get("column_name");
        String customId = request.get("custom_id");
        String search = request.get("search_data").toLowerCase(Locale.ROOT);
        Set<String> values = new LinkedHashSet<>();
        if (tableName.equals("custom_field_keys")) {
            for (Map.Entry<String, List<JsonObject>> table : account.tables().entrySet()) {
                if (Store.NOT_RECORDS.contains(table.getKey()) && !table.getKey().equals(Store.VEHICLES)) {
                    continue;
                }
                for (JsonObject row : table.getValue()) {
                    if (!row.has("custom_fields") || !row.get("custom_fields").isJsonArray()) {
                        continue;
                    }
                    for (JsonElement element : row.getAsJsonArray("custom_fields")) {
                        JsonObject field = element.getAsJsonObject();
                        if (field.has("field_id") && field.get("field_id").getAsString().equals(customId)) {
                            addValue(values, field.get("field_value"), search);
                        }
                    }
                }
            }
        } else if (PREDICTIVE_TABLES.containsKey(tableName)) {
            String path = PREDICTIVE_COLUMNS.getOrDefault(tableName + "." + columnName, columnName);
            for (JsonObject row : account.table(PREDICTIVE_TABLES.get(tableName))) {
                JsonElement value = row;
                for (String key : path.split("\\.")) {
                    value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
                }
                addValue(values, value, search);
            }
        }
        JsonObject answer = ok("Predictive text.");
        answer.addProperty("table_name", tableName);
        answer.addProperty("column_name", columnName);
        answer.addProperty("custom_id", customId);
        JsonArray results = new JsonArray();
        values.forEach(results::add);
        answer.add("results", results);
        return answer;
    }

    private static void addValue(Set<String> values, JsonElement value, String search) {
        if (value != null && value.isJsonPrimitive()) {
            String text = value.getAsString().trim();
            if (!text.isEmpty() && text.toLowerCase(Locale.ROOT).contains(search)) {
                values.add(text);
            }
        }
    }

    /** All the account's default custom fields, deleted ones with status "0", as CustomFieldProvider.insertUpdate reads them. */
    private JsonObject customFieldInfo(Store.Account account, String message) {
        JsonObject answer = ok(message);
        JsonArray fields = new JsonArray();
        account.table(Store.CUSTOM_FIELDS).forEach(field -> fields.add(field.deepCopy()));
        answer.add("custom_field_info", fields);
        return answer;
    }

    /**
     * Adds a default custom field. The request's record_type is the answer's field_type and its
     * field_type (a CustomFieldScope) is the answer's scope; a field for all vehicles has vehicle_id 0.
     */
    private JsonObject addCustomField(Request request, Store.Account account) {
        String name = request.get("key_name").trim();
        String recordType = request.get("record_type");
        if (name.isEmpty() || recordType.isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter the name of the field.");
        }
        long vehicleId = request.getLong("vehicle_id", -1);
        if (vehicleId > 0 && account.find(Store.VEHICLES, "vehicle_id", vehicleId) == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        String scope = request.get("field_type").isEmpty() ? "CURRENT_VEHICLE" : request.get("field_type");
        if (Set.of("ALL_VEHICLE", "ALL_VEHICLE_ALL_RECORD", "ALL_FLEET_DOCS").contains(scope)) {
            vehicleId = 0;
        }
        long fieldId = store.newId();
        JsonObject field = new JsonObject();
        field.addProperty("field_id", fieldId);
        field.addProperty("field_name", name);
        field.addProperty("field_type", recordType);
        field.addProperty("folder_id", String.valueOf(request.getLong("folder_id", 0)));
        field.addProperty("is_default", "1");
        field.addProperty("is_mandatory", "0");
        field.addProperty("scope", scope);
        field.addProperty("data_type", "TEXT");
        field.addProperty("data", "");
        field.addProperty("vehicle_id", vehicleId);
        field.addProperty("owner_user_id", account.userId);
        field.addProperty("section_id", request.getLong("section_id", 0));
        field.addProperty("status", "1");
        account.table(Store.CUSTOM_FIELDS).add(field);
        JsonObject answer = customFieldInfo(account, "The field has been added.");
        answer.addProperty("new_added_custom_field_id", fieldId);
        return answer;
    }

    private JsonObject deleteCustomField(Request request, Store.Account account) {
        JsonObject field = account.find(Store.CUSTOM_FIELDS, "field_id", request.getLong("id", -1));
        if (field == null || field.get("status").getAsString().equals("0")) {
            return RecordJson.status(5013, "Alert", "This field does not exist.");
        }
        field.addProperty("status", "0");
        return customFieldInfo(account, "The field has been deleted.");
    }

    // ---------------------------------------------------------------- uploads

    /** action_type IMAGE: keeps the multipart {@code userfile} and answers its attachment id; FOLDER: SyncCommands.folders. */
    private JsonObject syncDataBase(Request request, Store.Account account) {
        String actionType = request.get("action_type");
        if (actionType.equals("FOLDER")) {
            return SyncCommands.folders(account);
        }
        if (!actionType.equals("IMAGE")) {
            return RecordJson.status(4004, "Alert", "Unknown action_type: " + actionType);
        }
        Request.Upload upload = request.files.get("userfile");
        if (upload == null || upload.bytes.length == 0) {
            return RecordJson.status(5004, "Alert", "No file was uploaded.");
        }
        String type = request.get("type").equalsIgnoreCase("PDF") ? "PDF" : "JPG";
        String contentType = upload.contentType != null && upload.contentType.contains("/") ? upload.contentType
                : type.equals("PDF") ? "application/pdf" : "image/jpeg";
        long attachmentId = store.putImage(account.userId, contentType, upload.bytes);
        JsonObject answer = ok("The file has been uploaded.");
        JsonArray results = new JsonArray();
        JsonObject result = new JsonObject();
        result.addProperty("attachment_id", attachmentId);
        result.addProperty("type", type);
        results.add(result);
        answer.add("sync_result", results);
        return answer;
    }
}
