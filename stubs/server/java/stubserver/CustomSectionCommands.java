package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Records of the custom sections ("trip log"): forms filled from a section's template, kept in the
 * account's table {@code custom_forms}. Shapes as JsonParser.getCustomForm reads them
 * (ViewTripLog, ViewTripDetail).
 *
 * <pre>
 * getAllCustomForms  vehicle_id, section_id, last_updated_date      → custom_forms:[form] of the vehicle and section
 * addCustomForms     vehicle_id, section_id, custom_form_status, form_data, custom_field_json,
 *                    ending_odometer, attachment_ids                → custom_forms:[form]
 * updateCustomForms  the same + custom_form_id                       → custom_forms:[form]
 * deleteCustomForms  vehicle_id, custom_form_id                      → status only
 * form: {custom_form_id, vehicle_id, section_id, user_id, custom_form_status, form_data (JSON text),
 *        displayable_json_data (JSON text: the fields shown in the list or sortable), custom_fields[],
 *        form_attachments[{attachment_id, position}], created_date, updated_date}
 * </pre>
 * 5012 the vehicle does not exist, 5011 the section does not exist, 5013 the form does not exist,
 * 5004 form_data is not a form, 4002 adding past the plan's record allowance. An ending_odometer above
 * the vehicle's odometer becomes the vehicle's odometer.
 */
final class CustomSectionCommands {
    static final String FORMS = "custom_forms";

    private CustomSectionCommands() {
    }

    static void register(ReplacementServer server) {
        server.command("getAllCustomForms", (request, account) -> {
            JsonObject refusal = refusal(request, account, true);
            if (refusal != null) {
                return refusal;
            }
            JsonArray forms = new JsonArray();
            for (JsonObject form : account.table(FORMS)) {
                if (form.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", -1)
                        && form.get("section_id").getAsLong() == request.getLong("section_id", -1)) {
                    forms.add(form.deepCopy());
                }
            }
            return answer("Custom forms.", forms);
        });
        server.command("addCustomForms", (request, account) -> {
            JsonObject refusal = refusal(request, account, true);
            if (refusal != null) {
                return refusal;
            }
            if (account.records() >= account.documentAllowed) {
                return RecordJson.status(4002, "Upgrade required", "Your plan allows no more records. Please upgrade your account.");
            }
            JsonObject form = new JsonObject();
            form.addProperty("custom_form_id", server.store().newId());
            form.addProperty("created_date", Store.formatDate(System.currentTimeMillis(), true));
            JsonObject answer = save(request, account, form, "The record has been added.");
            if (answer.has(FORMS)) {
                account.table(FORMS).add(form);
            }
            return answer;
        });
        server.command("updateCustomForms", (request, account) -> {
            JsonObject refusal = refusal(request, account, true);
            if (refusal != null) {
                return refusal;
            }
            JsonObject form = account.find(FORMS, "custom_form_id", request.getLong("custom_form_id", -1));
            if (form == null) {
                return RecordJson.status(5013, "Alert", "This record does not exist.");
            }
            return save(request, account, form, "The record has been updated.");
        });
        server.command("deleteCustomForms", (request, account) -> {
            JsonObject refusal = refusal(request, account, false);
            if (refusal != null) {
                return refusal;
            }
            JsonObject form = account.find(FORMS, "custom_form_id", request.getLong("custom_form_id", -1));
            if (form == null) {
                return RecordJson.status(5013, "Alert", "This record does not exist.");
            }
            account.table(FORMS).remove(form);
            return RecordJson.status(200, "Success", "The record has been deleted.");
        });
    }

    /** @return the answer refusing the request when its vehicle (or, if asked, its section) does not exist, else null */
    private static JsonObject refusal(Request request, Store.Account account, boolean withSection) {
        if (account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1)) == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        if (withSection && account.find(Store.CUSTOM_SECTIONS, "section_id", request.getLong("section_id", -1)) == null) {
            return RecordJson.status(5011, "Alert", "This section does not exist.");
        }
        return null;
    }

    /** Stores the request's values in the form and answers it. */
    private static JsonObject save(Request request, Store.Account account, JsonObject form, String message) {
        JsonObject formData;
        JsonArray customFields;
        try {
            formData = JsonParser.parseString(request.get("form_data")).getAsJsonObject();
            JsonElement fields = request.get("custom_field_json").isEmpty() ? null
                    : JsonParser.parseString(request.get("custom_field_json")).getAsJsonObject().get("custom_fields");
            customFields = fields == null ? new JsonArray() : fields.getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return RecordJson.status(5004, "Alert", "The form could not be read.");
        }
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        String now = Store.formatDate(System.currentTimeMillis(), true);
        form.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
        form.addProperty("section_id", request.getLong("section_id", -1));
        form.addProperty("user_id", account.userId);
        form.addProperty("custom_form_status", request.get("custom_form_status"));
        form.addProperty("form_data", formData.toString());
        form.addProperty("displayable_json_data", displayable(formData).toString());
        form.add("custom_fields", customFields);
        form.add("form_attachments", RecordJson.attachments(request.get("attachment_ids")));
        form.addProperty("updated_date", now);
        try {
            double ending = Double.parseDouble(request.get("ending_odometer").trim());
            if (ending > (vehicle.has("odometer") ? vehicle.get("odometer").getAsDouble() : 0)) {
                vehicle.addProperty("odometer", ending);
                vehicle.addProperty("vehicle_updated_date", now);
            }
        } catch (NumberFormatException ignored) {
            // no ending odometer in this form
        }
        JsonArray forms = new JsonArray();
        forms.add(form.deepCopy());
        return answer(message, forms);
    }

    /** @return the fields shown in the list or sortable (list_location other than "0", or a sorting_type), as the list reads them */
    private static JsonArray displayable(JsonObject formData) {
        JsonArray shown = new JsonArray();
        for (JsonElement section : formData.getAsJsonArray("sections")) {
            for (JsonElement element : section.getAsJsonObject().getAsJsonArray("form_data")) {
                JsonObject field = element.getAsJsonObject();
                if (field.get("list_location").getAsString().equals("0") && field.get("sorting_type").getAsString().isEmpty()) {
                    continue;
                }
                JsonObject data = new JsonObject();
                data.addProperty("form_id", 0);
                for (String key : new String[]{"id", "name", "key_name", "value", "input_type", "sorting_type", "list_location", "sorting_key"}) {
                    data.add(key, field.get(key));
                }
                shown.add(data);
            }
        }
        return shown;
    }
    private static JsonObject answer(String message, JsonArray forms) {
        JsonObject answer = RecordJson.status(200, "Success", message);
        answer.add("custom_forms", forms);
        return answer;
    }
}
