package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Writes stored records in the exact JSON shapes the app parses
 * (support/JsonParser.java: initUserProperties, getFolder, getVehicle; activities/Garage.parseInitGarage).
 */
public final class RecordJson {

    private RecordJson() {
    }

    /** @return {@code {"status_code":code,"title":title,"message":message}} */
    public static JsonObject status(int code, String title, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("status_code", code);
        object.addProperty("title", title);
        object.addProperty("message", message);
        return object;
    }

    /** @return user_properties as JsonParser.initUserProperties / updateUserProperties read them */
    public static JsonObject userProperties(Store.Account account) {
        JsonObject object = new JsonObject();
        object.addProperty("user_id", account.userId);
        object.addProperty("name", account.name);
        object.addProperty("email_id", account.email);
        object.addProperty("user_type", account.userType);
        object.addProperty("is_driver", "DRIVER".equals(account.userType));
        object.addProperty("sync_interval", 300);
        object.addProperty("folder_sorting_type", "FOLDER_NAME_ASC");
        object.addProperty("vehicle_sorting_type", "VEHICLE_NAME_ASC");
        for (String key : new String[]{"service", "fuel", "glovebox", "notes", "work_order", "schedule", "inspection", "fleet_document"}) {
            object.addProperty(key + "_sorting_type", "DATE_DESC");
        }
        object.addProperty("reminder_sorting_type", "DUE_DATE");
        object.addProperty("is_notification_allowed", true);
        object.addProperty("is_email_allowed", true);
        object.addProperty("is_fault_code_tab_show", DashboardCommands.hasDevices(account));
        object.addProperty("is_show_dashboard", account.showDashboard);
        object.addProperty("work_order_management", true);
        object.addProperty("inspection_gallery_permission", false);
        object.addProperty("inspection_allowed", true);
        JsonObject inspectionPermissions = new JsonObject();
        for (String permission : new String[]{"add_permission", "edit_permission", "delete_permission"}) {
            inspectionPermissions.addProperty(permission, 1);
        }
        object.add("inspection_permissions", inspectionPermissions);
        object.addProperty("assigned_folder_ids", "-1"); // every folder: Garage reads "-1" (or "") as no folder restriction
        object.addProperty("assigned_folder_alert_msg", "");
        object.addProperty("user_properties_updated_time", Store.formatDate(account.propertiesUpdatedTime, true));

        // optBoolean reads only JSON booleans, so the flags are true/false, never 1/0.
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", account.planId);
        plan.addProperty("plan_name", account.planName);
        plan.addProperty("purchase_id", account.purchaseId);
        plan.addProperty("vehicles_allowed", account.vehiclesAllowed);
        plan.addProperty("document_allowed", account.documentAllowed);
        plan.addProperty("image_allowed", account.documentAllowed);
        plan.addProperty("is_offline", account.offline);
        plan.addProperty("is_inventory_allowed", account.inventory);
        plan.addProperty("web_portal_link", account.planId == 0 ? "" : account.webPortalLink);
        plan.addProperty("support_email_id", "support@helpdesk.example");
        plan.addProperty("feedback_email_id", "support@helpdesk.example");
        object.add("current_purchase_plan", plan);
        return object;
    }

    /** @return every folder of the account, the root folder 0 first, with the ids of the vehicles each holds */
    public static JsonArray folders(Store.Account account) {
        JsonArray array = new JsonArray();
        JsonObject root = new JsonObject();
        root.addProperty("folder_id", 0);
        root.addProperty("parent_folder_id", -1);
        root.addProperty("folder_name", "Garage");
        root.addProperty("created_date", Store.formatDate(account.createdTime, false));
        root.addProperty("updated_date", Store.formatDate(account.createdTime, false));
        array.add(withVehicleIds(root, account));
        for (JsonObject folder : account.table(Store.FOLDERS)) {
            array.add(withVehicleIds(folder.deepCopy(), account));
        }
        return array;
    }

    private static JsonObject withVehicleIds(JsonObject folder, Store.Account account) {
        long folderId = folder.get("folder_id").getAsLong();
        JsonArray ids = new JsonArray();
        for (JsonObject vehicle : vehiclesSorted(account)) {
            if (vehicle.get("folder_id").getAsLong() == folderId) {
                ids.add(vehicle.get("vehicle_id").getAsString());
            }
        }
        folder.add("vehicle_ids", ids);
        return folder;
    }

    /** @return the account's vehicles ordered by id */
    public static List<JsonObject> vehiclesSorted(Store.Account account) {
        List<JsonObject> vehicles = new ArrayList<>(account.table(Store.VEHICLES));
        vehicles.sort(Comparator.comparingLong(v -> v.get("vehicle_id").getAsLong()));
        return vehicles;
    }

    /**
     * @return the vehicle as JsonParser.getVehicle reads it: the stored fields, the parts the server
     * works out (badges, totals, fuel economy, custom sections, inspection forms) and defaults for the rest
     */
    public static JsonObject vehicle(Store.Account account, JsonObject stored) {
        JsonObject v = stored.deepCopy();
        long vehicleId = v.get("vehicle_id").getAsLong();
        v.addProperty("user_id", account.userId);
        for (String key : new String[]{"nick_name", "vehicle_custom_status_id", "make", "model", "type", "vin", "number_plate", "trim", "vinli_id", "vinli_vehicle_name"}) {
            defaultValue(v, key, "");
        }
        defaultValue(v, "year", 0);
        defaultValue(v, "odometer", 0);
        defaultValue(v, "yearly_milage", 0);
        defaultValue(v, "vehicle_status", "ENABLED");
        defaultValue(v, "last_ododmeter_update", v.get("vehicle_updated_date").getAsString());
        if (!v.has("attachments")) {
            v.add("attachments", new JsonArray());
        }
        if (!v.has("assignedTo")) {
            v.add("assignedTo", new JsonArray());
        }
        JsonArray customFields = v.has("custom_fields") ? v.getAsJsonArray("custom_fields") : new JsonArray();
        for (JsonElement element : customFields) {
            JsonObject field = element.getAsJsonObject();
            defaultValue(field, "data_type", "TEXT");
            defaultValue(field, "data", "");
            defaultValue(field, "status", "1");
        }
        v.add("custom_fields", customFields);

        JsonObject transfer = new JsonObject();
        transfer.addProperty("transfer_status", "NONE");
        v.add("transfer_data", transfer);
        if (!v.has("units")) {
            v.add("units", defaultUnits());
        }

        JsonObject ownership = new JsonObject();
        ownership.addProperty("ownership_type", "SELF");
        ownership.addProperty("owner_user_id", account.userId);
        ownership.addProperty("owner_email", account.email);
        for (String authority : new String[]{"add_authority", "edit_authority", "view_authority", "delete_authority"}) {
            ownership.addProperty(authority, true);
        }
        v.add("ownership_data", ownership);

        int records = 0;
        int images = v.getAsJsonArray("attachments").size();
        int dueReminders = 0;
        int dueWorkOrders = 0;
        double totalSpend = 0;
        double economySum = 0;
        int economyCount = 0;
        for (Map.Entry<String, List<JsonObject>> table : account.tables().entrySet()) {
            if (Store.NOT_RECORDS.contains(table.getKey())) {
                continue;
            }
            for (JsonObject row : table.getValue()) {
                if (!row.has("vehicle_id") || row.get("vehicle_id").getAsLong() != vehicleId) {
                    continue;
                }
                records++;
                if (row.has("attachments") && row.get("attachments").isJsonArray()) {
                    images += row.getAsJsonArray("attachments").size();
                }
                boolean due = row.has("is_due") && row.get("is_due").getAsBoolean();
                if (due && table.getKey().equals("reminders")) {
                    dueReminders++;
                } else if (due && table.getKey().equals("work_orders")) {
                    dueWorkOrders++;
                } else if (table.getKey().equals("fill_ups")) {
                    totalSpend += row.has("total_cost") ? row.get("total_cost").getAsDouble() : 0;
                    double economy = row.has("economy") ? row.get("economy").getAsDouble() : 0;
                    if (economy > 0) {
                        economySum += economy;
                        economyCount++;
                    }
                }
            }
        }
        v.addProperty("total_documets", records);
        v.addProperty("total_images", images);
        JsonObject badges = new JsonObject();
        badges.addProperty("reminder_badge", dueReminders);
        badges.addProperty("schedule_badge", 0);
        badges.addProperty("work_order_badge", dueWorkOrders);
        v.add("badges", badges);
        JsonObject economy = new JsonObject();
        economy.addProperty("vehicle_id", vehicleId);
        economy.addProperty("average_economy", economyCount == 0 ? 0 : economySum / economyCount);
        economy.addProperty("total_spend", totalSpend);
        v.add("fuel_economy", economy);

        JsonArray sections = new JsonArray();
        for (JsonObject template : account.table(Store.CUSTOM_SECTIONS)) {
            JsonObject section = new JsonObject();
            section.addProperty("section_id", template.get("section_id").getAsString());
            section.addProperty("user_id", String.valueOf(account.userId));
            section.addProperty("vehicle_id", String.valueOf(vehicleId));
            section.addProperty("section_name", template.get("section_name").getAsString());
            section.addProperty("custom_field_show_option",
                    !template.has("custom_field_show_option") || template.get("custom_field_show_option").getAsBoolean());
            sections.add(section);
        }
        v.add("custom_sections", sections);
        JsonArray inspections = new JsonArray();
        for (JsonObject template : account.table(Store.INSPECTION_TEMPLATES)) {
            JsonObject form = new JsonObject();
            form.addProperty("inspection_id", template.get("inspection_id").getAsLong());
            form.addProperty("form_name", template.get("form_name").getAsString());
            inspections.add(form);
        }
        v.add("inspection", inspections);
        v.remove("folder_id");
        return v;
    }

    /**
     * @return {@code results[0]} of initializeDatabaseByZipFile / initGarage: folders, the given vehicles,
     * customSections and vehiclesInspections (always present)
     */
    public static JsonObject garage(Store.Account account, List<JsonObject> vehicles) {
        JsonObject result = new JsonObject();
        result.add("folders", folders(account));
        JsonArray vehicleArray = new JsonArray();
        for (JsonObject vehicle : vehicles) {
            vehicleArray.add(vehicle(account, vehicle));
        }
        result.add("vehicles", vehicleArray);
        JsonArray sections = new JsonArray();
        for (JsonObject template : account.table(Store.CUSTOM_SECTIONS)) {
            JsonObject section = template.deepCopy();
            section.addProperty("section_id", template.get("section_id").getAsString());
            section.addProperty("user_id", String.valueOf(account.userId));
            if (!section.has("custom_forms")) {
                section.add("custom_forms", new JsonArray());
            }
            sections.add(section);
        }
        result.add("customSections", sections);
        JsonArray inspections = new JsonArray();
        for (JsonObject template : account.table(Store.INSPECTION_TEMPLATES)) {
            JsonObject form = new JsonObject();
            form.addProperty("form_name", template.get("form_name").getAsString());
            form.addProperty("inspection_id", template.get("inspection_id").getAsString());
            form.add("json_data", template.has("json_data") ? template.get("json_data") : new JsonObject());
            inspections.add(form);
        }
        JsonObject vehiclesInspections = new JsonObject();
        vehiclesInspections.add("inspection", inspections);
        result.add("vehiclesInspections", vehiclesInspections);
        return result;
    }

    private static JsonObject defaultUnits() {
        JsonObject units = new JsonObject();
        units.add("distance_unit", unit("Miles", "M", "mi", "M"));
        units.add("fuel_unit", unit("Gallons", "GL", "gl", "G"));
        JsonObject economy = new JsonObject();
        economy.addProperty("type", "DISTANCE_PER_VOLUME");
        economy.addProperty("fuel_economy_label1", "mi");
        economy.addProperty("fuel_economy_label2", "gl");
        units.add("fuel_economy_unit", economy);
        units.add("currency_unit", unit("United States", "USD", "$", ""));
        return units;
    }

    private static JsonObject unit(String name, String shortName, String symbol, String characterSymbol) {
        JsonObject unit = new JsonObject();
        unit.addProperty("name", name);
        unit.addProperty("short_name", shortName);
        unit.addProperty("symbol", symbol);
        unit.addProperty("character_symbol", characterSymbol);
        return unit;
    }

    private static void defaultValue(JsonObject object, String key, Object value) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else {
                object.addProperty(key, String.valueOf(value));
            }
        }
    }

    /** attachment_ids "12,13" → [{attachment_id, position}] in that order. */
    public static JsonArray attachments(String ids) {
        JsonArray attachments = new JsonArray();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("attachment_id", Long.parseLong(id.trim()));
                attachment.addProperty("position", attachments.size());
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
