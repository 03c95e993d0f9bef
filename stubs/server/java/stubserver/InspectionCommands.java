package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Inspections: forms filled from the account's inspection templates (table {@code inspection_templates}:
 * {inspection_id, form_name, json_data:{inspection_setting, formData[], result[]}}), kept in the table
 * {@code inspections}. Shapes as InspectionListt.parseInspectionTemplate, JsonParser.getInspection and
 * InspectionDetailes read them.
 *
 * <pre>
 * getInspectionTemplateList vehicle_id → inspection:{VehiclesInspectionsFormTeplateData:[{inspection_id,
 *                               inspection_name, json_data (JSON text)}], inspections:[{inspection_id, form_name, json_data}]}
 * getAllInspection          vehicle_id, last_updated_date (ms) → inspection:[inspection updated since, archived ones too]
 * addInspection             vehicle_id, form_template_id, form_name, title, inspected_by, inspection_status,
 *                           inspection_date, odometer, form_data (JSON text), attachment_ids, custom_field_json, local_id
 *                                                                 → inspection:[inspection]
 * updateInspection          the same + inspection_id              → inspection:[inspection]
 * deleteInspection          vehicle_id, inspection_id             → inspection:[inspection] archived (status "0")
 * unArchiveInspection       vehicle_id, inspection_id             → inspection:[inspection] (status "1")
 * inspectionIssuesResolved  vehicle_id, inspection_id, issues_checkbox, fiexd_issues_date, issues_notes, name,
 *                           issues_electronic_signature, clear_for_use, mark_issues_resolved, inspection_status
 *                                                                 → inspection:[inspection] without open issues
 * inspection: {id, local_id, vehicle_id, user_id, inspection_form_template_id, form_name, title, inspected_by,
 *              inspection_status, inspection_date, odometer, issues, status ("1" kept, "0" archived), json_data (the
 *              form_data), attachments[], custom_fields[], additional_data (JSON text of the resolution),
 *              is_work_order_created, created_date, updated_date}
 * </pre>
 * The issues are the points answered with an option marked is_for_issues, or "0" (No) where a point has
 * no options. 5012 the vehicle does not exist, 5011 the template does not exist, 5013 the inspection does
 * not exist, 5004 form_data is not a form or the issues are not certified, 4002 adding past the plan's
 * record allowance. An odometer above the vehicle's becomes the vehicle's odometer.
 */
final class InspectionCommands {
    static final String INSPECTIONS = "inspections";

    private InspectionCommands() {
    }

    static void register(ReplacementServer server) {
        server.command("getInspectionTemplateList", (request, account) -> {
            if (vehicle(request, account) == null) {
                return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
            }
            JsonArray forms = new JsonArray();
            JsonArray templates = new JsonArray();
            for (JsonObject template : account.table(Store.INSPECTION_TEMPLATES)) {
                JsonObject form = new JsonObject();
                form.add("inspection_id", template.get("inspection_id"));
                form.add("inspection_name", template.get("form_name"));
                form.addProperty("json_data", template.get("json_data").toString());
                forms.add(form);
                templates.add(template.deepCopy());
            }
            JsonObject inspection = new JsonObject();
            inspection.add("VehiclesInspectionsFormTeplateData", forms);
            inspection.add("inspections", templates);
            JsonObject answer = RecordJson.status(200, "Success", "Inspection templates.");
            answer.add("inspection", inspection);
            return answer;
        });
        server.command("getAllInspection", (request, account) -> {
            if (vehicle(request, account) == null) {
                return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
            }
            String since = Store.formatDate(request.getLong("last_updated_date", 0) / 1000 * 1000, true);
            JsonArray inspections = new JsonArray();
            for (JsonObject inspection : account.table(INSPECTIONS)) {
                if (inspection.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", -1)
                        && inspection.get("updated_date").getAsString().compareTo(since) >= 0) {
                    inspections.add(inspection.deepCopy());
                }
            }
            return answer("Inspections.", inspections);
        });
        server.command("addInspection", (request, account) -> {
            if (vehicle(request, account) == null) {
                return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
            }
            if (account.find(Store.INSPECTION_TEMPLATES, "inspection_id", request.getLong("form_template_id", -1)) == null) {
                return RecordJson.status(5011, "Alert", "This inspection form does not exist.");
            }
            if (account.records() >= account.documentAllowed) {
                return RecordJson.status(4002, "Upgrade required", "Your plan allows no more records. Please upgrade your account.");
            }
            JsonObject inspection = new JsonObject();
            inspection.addProperty("id", server.store().newId());
            inspection.addProperty("inspection_form_template_id", request.getLong("form_template_id", -1));
            inspection.addProperty("form_name", request.get("form_name"));
            inspection.addProperty("status", "1");
            inspection.addProperty("additional_data", "");
            inspection.addProperty("is_work_order_created", false);
            inspection.addProperty("created_date", Store.formatDate(System.currentTimeMillis(), true));
            JsonObject answer = save(request, account, inspection, "The inspection has been added.");
            if (answer.has("inspection")) {
                account.table(INSPECTIONS).add(inspection);
            }
            return answer;
        });
        server.command("updateInspection", (request, account) -> {
            JsonObject inspection = inspection(request, account);
            return inspection == null ? missing(request, account) : save(request, account, inspection, "The inspection has been updated.");
        });
        server.command("deleteInspection", (request, account) -> archive(request, account, "0", "The inspection has been archived."));
        server.command("unArchiveInspection", (request, account) -> archive(request, account, "1", "The inspection has been unarchived."));
        server.command("inspectionIssuesResolved", (request, account) -> {
            JsonObject inspection = inspection(request, account);
            if (inspection == null) {
                return missing(request, account);
            }
            if (!request.get("issues_checkbox").equals("1")) {
                return RecordJson.status(5004, "Alert", "Please certify that the issues have been fixed.");
            }
            boolean cleared = request.get("clear_for_use").equals("1");
            JsonObject resolution = new JsonObject();
            for (String key : new String[]{"name", "issues_notes", "issues_electronic_signature", "clear_for_use", "mark_issues_resolved", "issues_checkbox"}) {
                resolution.addProperty(key, request.get(key));
            }
            resolution.addProperty("issues_date", request.get("fiexd_issues_date"));
            inspection.addProperty("additional_data", resolution.toString());
            inspection.addProperty("inspection_status", cleared ? "Cleared For Use" : "Issues Resolved");
            inspection.addProperty("issues", 0);
            return touched(inspection, "The issues have been resolved.");
        });
    }

    private static JsonObject vehicle(Request request, Store.Account account) {
        return account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
    }

    /** @return the request's inspection if it belongs to the request's vehicle, else null */
    private static JsonObject inspection(Request request, Store.Account account) {
        JsonObject inspection = account.find(INSPECTIONS, "id", request.getLong("inspection_id", -1));
        return inspection != null && inspection.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", -1) ? inspection : null;
    }

    private static JsonObject missing(Request request, Store.Account account) {
        return vehicle(request, account) == null ? RecordJson.status(5012, "Alert", "This vehicle does not exist.")
                : RecordJson.status(5013, "Alert", "This inspection does not exist.");
    }

    private static JsonObject archive(Request request, Store.Account account, String status, String message) {
        JsonObject inspection = inspection(request, account);
        if (inspection == null) {
            return missing(request, account);
        }
        inspection.addProperty("status", status);
        return touched(inspection, message);
    }

    /** Stores the request's values in the inspection and answers it. */
    private static JsonObject save(Request request, Store.Account account, JsonObject inspection, String message) {
        JsonObject form;
        JsonArray customFields;
        try {
            form = JsonParser.parseString(request.get("form_data")).getAsJsonObject();
            JsonElement fields = request.get("custom_field_json").isEmpty() ? null
                    : JsonParser.parseString(request.get("custom_field_json")).getAsJsonObject().get("custom_fields");
            customFields = fields == null ? new JsonArray() : fields.getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return RecordJson.status(5004, "Alert", "The inspection form could not be read.");
        }
        if (!form.has("formData") || !form.has("result")) {
            return RecordJson.status(5004, "Alert", "The inspection form could not be read.");
        }
        JsonObject vehicle = vehicle(request, account);
        inspection.addProperty("local_id", request.getLong("local_id", 0));
        inspection.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
        inspection.addProperty("user_id", account.userId);
        for (String key : new String[]{"title", "inspected_by", "inspection_status", "inspection_date"}) {
            inspection.addProperty(key, request.get(key));
        }
        long odometer = request.getLong("odometer", 0);
        inspection.addProperty("odometer", odometer);
        inspection.addProperty("issues", issues(form));
        inspection.add("json_data", form);
        inspection.add("custom_fields", customFields);
        inspection.add("attachments", RecordJson.attachments(request.get("attachment_ids")));
        if (odometer > (vehicle.has("odometer") ? vehicle.get("odometer").getAsDouble() : 0)) {
            vehicle.addProperty("odometer", odometer);
            vehicle.addProperty("vehicle_updated_date", Store.formatDate(System.currentTimeMillis(), true));
        }
        return touched(inspection, message);
    }

    /** @return the points answered with an option marked is_for_issues, or "0" (No) where a point has no options */
    private static int issues(JsonObject form) {
        int issues = 0;
        for (JsonElement section : form.getAsJsonArray("result")) {
            for (JsonElement element : section.getAsJsonObject().getAsJsonObject("section").getAsJsonArray("PointArray")) {
                JsonObject point = element.getAsJsonObject();
                String answer = point.has("proper_working_order") ? point.get("proper_working_order").getAsString() : "";
                JsonArray options = point.has("field_type_options") ? point.getAsJsonArray("field_type_options") : new JsonArray();
                if (options.size() == 0 && answer.equals("0")) {
                    issues++;
                }
                for (JsonElement option : options) {
                    JsonObject o = option.getAsJsonObject();
                    if (o.get("name").getAsString().equalsIgnoreCase(answer) && o.has("is_for_issues") && o.get("is_for_issues").getAsBoolean()) {
                        issues++;
                    }
                }
            }
        }
        return issues;
    }
    /** Marks the inspection as changed now and answers it. */
    private static JsonObject touched(JsonObject inspection, String message) {
        inspection.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
        JsonArray inspections = new JsonArray();
        inspections.add(inspection.deepCopy());
        return answer(message, inspections);
    }

    private static JsonObject answer(String message, JsonArray inspections) {
        JsonObject answer = RecordJson.status(200, "Success", message);
        answer.add("inspection", inspections);
        return answer;
    }
}
