package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Notes, glove-box documents and fleet documents (JsonParser.getNote, getGloveBox, getFleet read
 * what these answer).
 *
 * <pre>
 * addNotes / updateNotes: notes_id, vehicle_id, title, notes_date (MMM dd, yyyy), notes, attachment_ids, custom_field_json
 *     answer: notes:[{note_id, vehicle_id, user_id, title, notes, note_date, attachments, custom_fields, created_date, updated_date}]
 * deleteNotes: vehicle_id, notes_id;  getAllNotes: vehicle_id → notes:[...] (all the vehicle's notes)
 * addDocument / updateDocument: document_id, vehicle_id, document_name, document_type (GENERAL | PERSONAL),
 *     document_date and expire_date (MMM dd, yyyy), document_note, attachment_ids, custom_field_json
 *     answer: documents:[{document_id, ..., document_date as yyyy-MM-dd HH:mm:ss +0000, expire_date as sent}]
 * daleteDocument (sic): vehicle_id, document_id;  getAllDocument: vehicle_id, document_type → documents:[...]
 * addFleetDocuments / updateFleetDocuments: fleet_doc_id, title, fleet_date (MMM dd, yyyy), notes, attachment_ids, custom_field_json
 *     answer: fleet_documents:[{fleet_doc_id, user_id, vehicle_id 0, title, notes, fleet_date, ...}]
 * deleteFleetDocuments: fleet_doc_id;  getAllFleetDocuments → fleet_documents:[...]
 * </pre>
 * Adding a note or glove-box document past the plan's document_allowed (records of the account's
 * vehicles) answers 4002; a missing title 5004; an unknown vehicle 5012; an unknown record 5013.
 */
final class DocumentCommands {
    static final String NOTES = "notes";
    static final String DOCUMENTS = "documents";
    static final String FLEET_DOCUMENTS = "fleet_documents";

    private DocumentCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("addNotes", (request, account) -> save(store, request, account, NOTES, "notes", "note_id", "notes_id", true));
        server.command("updateNotes", (request, account) -> save(store, request, account, NOTES, "notes", "note_id", "notes_id", false));
        server.command("deleteNotes", (request, account) -> delete(request, account, NOTES, "note_id", "notes_id"));
        server.command("getAllNotes", (request, account) -> all(request, account, NOTES, "notes", "Notes."));
        server.command("addDocument", (request, account) -> save(store, request, account, DOCUMENTS, "documents", "document_id", "document_id", true));
        server.command("updateDocument", (request, account) -> save(store, request, account, DOCUMENTS, "documents", "document_id", "document_id", false));
        server.command("daleteDocument", (request, account) -> delete(request, account, DOCUMENTS, "document_id", "document_id"));
        server.command("getAllDocument", (request, account) -> all(request, account, DOCUMENTS, "documents", "Documents."));
        server.command("addFleetDocuments", (request, account) -> save(store, request, account, FLEET_DOCUMENTS, "fleet_documents", "fleet_doc_id", "fleet_doc_id", true));
        server.command("updateFleetDocuments", (request, account) -> save(store, request, account, FLEET_DOCUMENTS, "fleet_documents", "fleet_doc_id", "fleet_doc_id", false));
        server.command("deleteFleetDocuments", (request, account) -> delete(request, account, FLEET_DOCUMENTS, "fleet_doc_id", "fleet_doc_id"));
        server.command("getAllFleetDocuments", (request, account) -> all(request, account, FLEET_DOCUMENTS, "fleet_documents", "Fleet documents."));
    }

    private static JsonObject save(Store store, Request request, Store.Account account, String table, String answerKey,
                                   String idKey, String idParam, boolean add) {
        boolean fleet = table.equals(FLEET_DOCUMENTS);
        long vehicleId = fleet ? 0 : request.getLong("vehicle_id", -1);
        String title = request.get(table.equals(DOCUMENTS) ? "document_name" : "title").trim();
        if (title.isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter a title.");
        }
        if (!fleet && account.find(Store.VEHICLES, "vehicle_id", vehicleId) == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        JsonObject record;
        String now = Store.formatDate(System.currentTimeMillis(), true);
        if (add) {
            if (!fleet && account.records() >= account.documentAllowed) {
                return RecordJson.status(4002, "Upgrade", "Your plan allows no more records. Please upgrade your plan.");
            }
            record = new JsonObject();
            record.addProperty(idKey, store.newId());
            record.addProperty("created_date", now);
            account.table(table).add(record);
        } else if ((record = account.find(table, idKey, request.getLong(idParam, -1))) == null
                || record.get("vehicle_id").getAsLong() != vehicleId) {
            return RecordJson.status(5013, "Alert", "This record does not exist.");
        }
        record.addProperty("vehicle_id", vehicleId);
        record.addProperty("user_id", account.userId);
        if (table.equals(NOTES)) {
            record.addProperty("title", title);
            record.addProperty("notes", request.get("notes"));
            record.addProperty("note_date", request.get("notes_date"));
        } else if (table.equals(DOCUMENTS)) {
            record.addProperty("document_name", title);
            record.addProperty("document_type", request.get("document_type").equals("PERSONAL") ? "PERSONAL" : "GENERAL");
            record.addProperty("document_date", zoned(request.get("document_date")));
            record.addProperty("expire_date", request.get("expire_date"));
            record.addProperty("document_note", request.get("document_note"));
        } else {
            record.addProperty("title", title);
            record.addProperty("notes", request.get("notes"));
            record.addProperty("fleet_date", request.get("fleet_date"));
        }
        record.add("attachments", RecordJson.attachments(request.get("attachment_ids")));
        record.add("custom_fields", customFields(store, request.get("custom_field_json")));
        record.addProperty("updated_date", now);
        JsonObject answer = RecordJson.status(200, "Success", add ? "The record has been added." : "The record has been updated.");
        JsonArray records = new JsonArray();
        records.add(record.deepCopy());
        answer.add(answerKey, records);
        return answer;
    }

    private static JsonObject delete(Request request, Store.Account account, String table, String idKey, String idParam) {
        JsonObject record = account.find(table, idKey, request.getLong(idParam, -1));
        if (record == null) {
            return RecordJson.status(5013, "Alert", "This record does not exist.");
        }
        account.table(table).remove(record);
        return RecordJson.status(200, "Success", "The record has been deleted.");
    }

    /** The vehicle's records (every fleet document), of the requested document_type for glove-box documents. */
    private static JsonObject all(Request request, Store.Account account, String table, String answerKey, String message) {
        long vehicleId = table.equals(FLEET_DOCUMENTS) ? 0 : request.getLong("vehicle_id", -1);
        String type = request.get("document_type");
        JsonArray records = new JsonArray();
        for (JsonObject record : account.table(table)) {
            if (record.get("vehicle_id").getAsLong() == vehicleId
                    && (type.isEmpty() || !record.has("document_type") || record.get("document_type").getAsString().equals(type))) {
                records.add(record.deepCopy());
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", message);
        answer.add(answerKey, records);
        return answer;
    }
    /** custom_field_json {"custom_fields":[...]}: the fields kept (not DELETED), new ones given an id. */
    private static JsonArray customFields(Store store, String json) {
        JsonArray fields = new JsonArray();
        if (json.trim().isEmpty()) {
            return fields;
        }
        for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("custom_fields")) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            if (field.has("status") && field.get("status").getAsString().equals("DELETED")) {
                continue;
            }
            if (!field.has("field_id") || field.get("field_id").getAsLong() <= 0) {
                field.addProperty("field_id", store.newId());
            }
            field.remove("id");
            field.addProperty("status", "SYNCED");
            fields.add(field);
        }
        return fields;
    }

    /** "Mar 05, 2024" → "2024-03-05 00:00:00 +0000" (how document_date is answered); "" stays "". */
    private static String zoned(String date) {
        if (date.trim().isEmpty()) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return Store.formatDate(format.parse(date).getTime(), true);
        } catch (ParseException e) {
            return "";
        }
    }
}
