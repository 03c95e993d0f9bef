package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

/**
 * Background sync (sync.SyncAdapter). Records are kept in the same tables and shapes as the record
 * commands keep them (fill_ups, services, reminders, ...: as JsonParser reads them).
 *
 * <pre>
 * prepareForSync       record_data: {folders:[{folder_id, last_update_time}], vehicles:[{vehicle_id, last_update_time,
 *                      status}], services / fill_ups / reminder / work_order / document / notes / inspection / custom_forms /
 *                      fleet_records: [{&lt;id&gt;, vehicle_id, last_update_time (ms), status}], user_properties}
 *   answer:            user_properties, folder:{deleted_ids}, vehicle / service / fill_up / reminder / document / note /
 *                      work_order / inspection / custom_form / fleet_documents: {deleted_ids, updated_ids (comma-separated),
 *                      newly_added_ids:[{&lt;id&gt;, vehicle_id, user_id}]}, inspection_permissions
 *                      A record the device marks DELETED is deleted here (a vehicle with its records) and listed in
 *                      deleted_ids, as is one the server no longer has; one changed here after the device's
 *                      last_update_time is in updated_ids; the server's records the device does not hold are newly added.
 * syncRecordByZipFile  action_type (VEHICLE | SERVICE | FUEL | REMINDER | WORK_ORDER | GLOVBOX | NOTES | CUSTOM_FORM |
 *                      INSPECTION | FLEET_DOCUMENTS), sync_record_json, or is_zip_record 1 and a ZIP (userfile) holding
 *                      that JSON: [{local_id, cloud_id, vehicle_id, last_updated_time (ms), record_data (JSON text)}]
 *   answer:            {result: JSON text of the records as stored, each with the local_id it was sent with}; for
 *                      VEHICLE {vehicles, custom_sections, inspection}. A record with record_data changed on the device
 *                      after the server's last change is stored (a new one, cloud_id -1, gets its id unless the plan's
 *                      record allowance is used up); otherwise the server's own record is answered. A stored
 *                      record's odometer above its vehicle's becomes the vehicle's; a reminder's due state is worked
 *                      out anew (ReminderCommands.refresh). A record marked DELETED is deleted.
 * syncDataBase         action_type FOLDER → sync_result:[{folders}] (IMAGE: ReplacementServer.syncDataBase)
 * </pre>
 */
final class SyncCommands {
    /** action_type, record_data key, answer key, table, stored id key, id key the device sends. */
    private static final String[][] TYPES = {
            {"VEHICLE", "vehicles", "vehicle", Store.VEHICLES, "vehicle_id", "vehicle_id"},
            {"SERVICE", "services", "service", "services", "service_id", "service_id"},
            {"FUEL", "fill_ups", "fill_up", "fill_ups", "fill_up_id", "fill_up_id"},
            {"REMINDER", "reminder", "reminder", "reminders", "reminder_id", "reminder_id"},
            {"WORK_ORDER", "work_order", "work_order", "work_orders", "work_order_id", "work_order_id"},
            {"GLOVBOX", "document", "document", "documents", "document_id", "document_id"},
            {"NOTES", "notes", "note", "notes", "note_id", "note_id"},
            {"INSPECTION", "inspection", "inspection", "inspections", "id", "inspection_id"},
            {"CUSTOM_FORM", "custom_forms", "custom_form", CustomSectionCommands.FORMS, "custom_form_id", "custom_form_id"},
            {"FLEET_DOCUMENTS", "fleet_records", "fleet_documents", "fleet_documents", "fleet_doc_id", "fleet_doc_id"},
    };
    /** Record dates the device sends as yyyy-MM-dd HH:mm:ss, in the format the tables keep them. */
    private static final Map<String, String> DATES = Map.of(
            "fill_up_date", "MMM dd, yyyy", "service_date", "MMM dd, yyyy", "next_date", "MMM dd, yyyy",
            "note_date", "MMM dd, yyyy", "fleet_date", "MMM dd, yyyy", "expire_date", "MMM dd, yyyy",
            "document_date", "yyyy-MM-dd HH:mm:ss Z", "issue_date", "yyyy-MM-dd hh:mm:ss a Z",
            "due_date", "yyyy-MM-dd hh:mm:ss a Z", "completion_date", "yyyy-MM-dd hh:mm:ss a Z");

    /** Figures the device sends as text ("" for none). */
    private static final Set<String> NUMBERS = Set.of("next_odometer", "recurring_every_value", "recurring_every_odometer");
    /** Fields of a pushed record that the server keeps its own values of. */
    private static final Set<String> KEPT = Set.of("id", "user_id", "local_id", "created_date", "updated_date",
            "vehicle_added_date", "vehicle_updated_date");

    private SyncCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("prepareForSync", (request, account) -> {
            JsonObject data;
            try {
                data = JsonParser.parseString(request.get("record_data")).getAsJsonObject();
            } catch (RuntimeException e) {
                return RecordJson.status(5004, "Alert", "record_data is not valid.");
            }
            JsonObject answer = RecordJson.status(200, "Success", "Prepared for sync.");
            JsonObject properties = RecordJson.userProperties(account);
            answer.add("user_properties", properties);
            StringBuilder deletedFolders = new StringBuilder();
            for (JsonObject folder : list(data, "folders")) {
                long id = folder.get("folder_id").getAsLong();
                if (!account.hasFolder(id)) {
                    deletedFolders.append(deletedFolders.length() == 0 ? "" : ",").append(id);
                }
            }
            JsonObject folders = new JsonObject();
            folders.addProperty("deleted_ids", deletedFolders.toString());
            answer.add("folder", folders);
            for (String[] type : TYPES) {
                answer.add(type[2], prepare(account, type, list(data, type[1])));
            }
            answer.add("inspection_permissions", properties.get("inspection_permissions"));
            return answer;
        });
        server.command("syncRecordByZipFile", (request, account) -> {
            String[] type = null;
            for (String[] candidate : TYPES) {
                type = candidate[0].equals(request.get("action_type")) ? candidate : type;
            }
            if (type == null) {
                return RecordJson.status(4004, "Alert", "Unknown action_type: " + request.get("action_type"));
            }
            JsonArray records;
            try {
                records = JsonParser.parseString(request.get("is_zip_record").equals("1") ? unzip(request) : request.get("sync_record_json")).getAsJsonArray();
            } catch (RuntimeException | IOException e) {
                return RecordJson.status(5004, "Alert", "The records could not be read.");
            }
            JsonArray result = new JsonArray();
            for (JsonElement element : records) {
                JsonObject row = apply(store, account, type, element.getAsJsonObject());
                if (row != null) {
                    result.add(type[0].equals("VEHICLE") ? RecordJson.vehicle(account, row) : row);
                }
            }
            JsonObject answer = RecordJson.status(200, "Success", "Records synced.");
            if (type[0].equals("VEHICLE")) {
                JsonObject garage = RecordJson.garage(account, List.of());
                JsonObject vehicles = new JsonObject();
                vehicles.add("vehicles", result);
                vehicles.add("custom_sections", garage.get("customSections"));
                vehicles.add("inspection", garage.getAsJsonObject("vehiclesInspections").get("inspection"));
                answer.addProperty("result", vehicles.toString());
            } else {
                answer.addProperty("result", result.toString());
            }
            return answer;
        });
    }

    /** syncDataBase action_type FOLDER: every folder of the account, as in the garage. */
    static JsonObject folders(Store.Account account) {
        JsonObject answer = RecordJson.status(200, "Success", "Folders.");
        JsonObject result = new JsonObject();
        result.add("folders", RecordJson.folders(account));
        JsonArray syncResult = new JsonArray();
        syncResult.add(result);
        answer.add("sync_result", syncResult);
        return answer;
    }

    /** Compares what the device holds of one record type with the table; deletes what the device deleted. */
    private static JsonObject prepare(Store.Account account, String[] type, List<JsonObject> held) {
        StringBuilder deleted = new StringBuilder();
        StringBuilder updated = new StringBuilder();
        Set<Long> known = new HashSet<>();
        for (JsonObject item : held) {
            long id = item.get(type[5]).getAsLong();
            JsonObject row = account.find(type[3], type[4], id);
            known.add(id);
            if (id <= 0) {
                continue;
            }
            if (row == null || "DELETED".equals(text(item, "status"))) {
                delete(account, type, row);
                deleted.append(deleted.length() == 0 ? "" : ",").append(id);
            } else if (updated(type, row) > item.get("last_update_time").getAsLong()) {
                updated.append(updated.length() == 0 ? "" : ",").append(id);
            }
        }
        JsonArray added = new JsonArray();
        for (JsonObject row : account.table(type[3])) {
            if (!known.contains(row.get(type[4]).getAsLong())) {
                JsonObject ids = new JsonObject();
                ids.addProperty(type[5], row.get(type[4]).getAsLong());
                ids.addProperty("vehicle_id", row.has("vehicle_id") ? row.get("vehicle_id").getAsLong() : 0);
                ids.addProperty("user_id", account.userId);
                for (String key : new String[]{"document_type", "section_id"}) {
                    if (row.has(key)) {
                        ids.add(key, row.get(key));
                    }
                }
                added.add(ids);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("deleted_ids", deleted.toString());
        answer.addProperty("updated_ids", updated.toString());
        answer.add("newly_added_ids", added);
        return answer;
    }

    /**
     * Applies one record the device pushed.
     *
     * @return the stored record to answer, with the device's local_id, or null when there is none
     */
    private static JsonObject apply(Store store, Store.Account account, String[] type, JsonObject item) {
        long cloudId = item.has("cloud_id") ? item.get("cloud_id").getAsLong() : -1;
        long changed = item.has("last_updated_time") ? item.get("last_updated_time").getAsLong() : 0;
        JsonObject sent = item.has("record_data") ? JsonParser.parseString(item.get("record_data").getAsString()).getAsJsonObject() : null;
        JsonObject row = cloudId > 0 ? account.find(type[3], type[4], cloudId) : null;
        if ("DELETED".equals(text(item, "status"))) {
            delete(account, type, row);
            return null;
        }
        if (row == null && (cloudId > 0 || sent == null || !allowed(account, type) || !type[0].equals("VEHICLE")
                && text(sent, "vehicle_id").matches("[1-9][0-9]*") && account.find(Store.VEHICLES, "vehicle_id", sent.get("vehicle_id").getAsLong()) == null)) {
            return null;
        }
        String now = Store.formatDate(Math.max(System.currentTimeMillis() / 1000 * 1000, changed), true);
        if (row == null) {
            row = new JsonObject();
            row.addProperty(type[4], store.newId());
            row.addProperty("user_id", account.userId);
            row.addProperty(type[0].equals("VEHICLE") ? "vehicle_added_date" : "created_date", now);
            if (type[0].equals("VEHICLE")) {
                row.addProperty("folder_id", 0);
            }
            account.table(type[3]).add(row);
        } else if (sent == null || changed < updated(type, row)) {
            sent = null;
        }
        if (sent != null) {
            for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
                if (!entry.getKey().equals(type[5]) && !KEPT.contains(entry.getKey())) {
                    row.add(entry.getKey(), shape(entry.getKey(), entry.getValue()));
                }
            }
            row.addProperty(type[0].equals("VEHICLE") ? "vehicle_updated_date" : "updated_date", now);
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", row.has("vehicle_id") ? row.get("vehicle_id").getAsLong() : -1);
            if (!type[0].equals("VEHICLE") && vehicle != null && text(row, "odometer").matches("[0-9.]+")
                    && row.get("odometer").getAsDouble() > (vehicle.has("odometer") ? vehicle.get("odometer").getAsDouble() : 0)) {
                vehicle.add("odometer", row.get("odometer"));
                vehicle.addProperty("last_ododmeter_update", now);
            }
            if (type[0].equals("REMINDER") && vehicle != null) {
                row.remove("is_due");
                ReminderCommands.refresh(account, vehicle);
            }
        }
        JsonObject answer = row.deepCopy();
        answer.addProperty("local_id", item.has("local_id") ? item.get("local_id").getAsLong() : -1);
        return answer;
    }

    /** Removes the record; a vehicle goes with every record of it. */
    private static void delete(Store.Account account, String[] type, JsonObject row) {
        if (row == null) {
            return;
        }
        account.table(type[3]).remove(row);
        if (type[0].equals("VEHICLE")) {
            for (Map.Entry<String, List<JsonObject>> table : account.tables().entrySet()) {
                if (!Store.NOT_RECORDS.contains(table.getKey())) {
                    table.getValue().removeIf(record -> record.has("vehicle_id") && record.get("vehicle_id").getAsLong() == row.get("vehicle_id").getAsLong());
                }
            }
        }
    }

    /** @return whether the plan allows one more of these records (vehicles_allowed, or document_allowed) */
    private static boolean allowed(Store.Account account, String[] type) {
        if (type[0].equals("VEHICLE")) {
            return account.table(Store.VEHICLES).size() < account.vehiclesAllowed;
        }
        return account.records() < account.documentAllowed;
    }

    /** @return the time of the record's last change on the server (ms), 0 when it has none */
    private static long updated(String[] type, JsonObject row) {
        String text = text(row, type[0].equals("VEHICLE") ? "vehicle_updated_date" : "updated_date");
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd hh:mm:ss a Z", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                return parser.parse(text).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return 0;
    }

    /**
     * @return the value in the table's shape: a record date turned from the device's yyyy-MM-dd HH:mm:ss into the
     * table's format, a reminder's figures sent as "" for none as 0, a snooze_info sent as "" as []
     */
    private static JsonElement shape(String key, JsonElement value) {
        if (key.equals("snooze_info") && !value.isJsonArray()) {
            return new JsonArray();
        }
        if (NUMBERS.contains(key) && value.isJsonPrimitive()) {
            return new JsonPrimitive(value.getAsString().matches("[0-9.]+") ? Double.parseDouble(value.getAsString()) : 0);
        }
        if (!DATES.containsKey(key) || !value.isJsonPrimitive()) {
            return value;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATES.get(key), Locale.US);
            if (DATES.get(key).endsWith("Z")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            return new JsonPrimitive(format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value.getAsString())));
        } catch (ParseException e) {
            return value;
        }
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> items = new ArrayList<>();
        if (data.has(key) && data.get(key).isJsonArray()) {
            data.getAsJsonArray(key).forEach(element -> items.add(element.getAsJsonObject()));
        }
        return items;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** @return the text file inside the uploaded ZIP (userfile) */
    private static String unzip(Request request) throws IOException {
        Request.Upload upload = request.files.get("userfile");
        if (upload == null) {
            throw new IOException("no ZIP uploaded");
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.bytes))) {
            if (zip.getNextEntry() == null) {
                throw new IOException("empty ZIP");
            }
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
