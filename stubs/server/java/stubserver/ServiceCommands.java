package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Service record commands (ServiceList, ServiceDetail). Services are kept in the account's table
 * {@code services} in the shape JsonParser.getService reads.
 *
 * <pre>
 * addServices / updateServices: service_id (update), vehicle_id, title, service_date (MMM dd, yyyy), shop, odometer,
 *           parts_cost, labor_cost, tax_cost, other_cost, total_cost, details, work_order_id, work_order_no,
 *           inventory_data (JSON: costs, parts:[{inventory_id, no_of_unit, ...}], other_parts), service_performed_fields (JSON array),
 *           attachment_ids (comma-separated), custom_field_json ({custom_fields:[...]}), cost_info_id
 *   answer: services:[the saved service]; the inventory parts it uses (or no longer uses) change quantity by the difference
 *           (a service made from a work order, work_order_id, is linked to it and starts from the parts the work order took)
 *           4002 when the plan's record allowance is used up (add); 5004 no title; 5012 no such vehicle; 5013 no such service
 * deleteServices: vehicle_id, service_id, is_update_inventory_quantity (1: its parts go back in stock, unless a linked
 *           work order that stays still uses them), delete_linked_work_order (1: the linked work order goes too) → status
 * getAllServices: vehicle_id, last_updated_date (ms) → services updated since
 * </pre>
 */
final class ServiceCommands {
    static final String SERVICES = "services";

    private ServiceCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("addServices", (request, account) -> save(store, request, account, true));
        server.command("updateServices", (request, account) -> save(store, request, account, false));
        server.command("deleteServices", (request, account) -> delete(store, request, account));
        server.command("getAllServices", ServiceCommands::getAll);
    }

    private static JsonObject save(Store store, Request request, Store.Account account, boolean add) {
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        if (vehicle == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        if (request.get("title").trim().isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter the title of the service.");
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        JsonObject service;
        if (add) {
            if (account.records() >= account.documentAllowed) {
                return RecordJson.status(4002, "Upgrade required",
                        "Your plan allows " + account.documentAllowed + " records. Please upgrade your account to add more.");
            }
            service = new JsonObject();
            service.addProperty("service_id", store.newId());
            service.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
            service.addProperty("user_id", account.userId);
            service.addProperty("created_date", now);
            long workOrderId = request.getLong("work_order_id", 0);
            service.addProperty("work_order_id", Math.max(workOrderId, 0));
            service.addProperty("linked_work_order_id", Math.max(workOrderId, 0));
            JsonObject workOrder = account.find("work_orders", "work_order_id", workOrderId);
            if (workOrder != null) {
                workOrder.add("linked_service_id", service.get("service_id"));
            }
        } else if ((service = find(request, account)) == null) {
            return noService();
        }
        JsonObject inventory = request.get("inventory_data").isEmpty() ? new JsonObject()
                : JsonParser.parseString(request.get("inventory_data")).getAsJsonObject();
        JsonArray parts = inventory.has("parts") ? inventory.getAsJsonArray("parts") : new JsonArray();
        // a service made from a work order uses the parts the work order already took out of stock
        InventoryCommands.useParts(account, add && service.get("work_order_id").getAsLong() > 0 ? parts : parts(service), parts, now);

        service.addProperty("title", request.get("title").trim());
        service.addProperty("service_date", request.get("service_date"));
        service.addProperty("shop", request.get("shop"));
        for (String key : new String[]{"odometer", "parts_cost", "labor_cost", "tax_cost", "other_cost", "total_cost"}) {
            service.addProperty(key, number(request.get(key)));
        }
        service.addProperty("details", request.get("details"));
        service.addProperty("work_order_no", request.getLong("work_order_no", 0));
        service.addProperty("cost_info_id", request.get("cost_info_id"));
        service.addProperty("inventory_data", request.get("inventory_data"));
        service.add("service_performed_fields", request.get("service_performed_fields").isEmpty() ? new JsonArray()
                : JsonParser.parseString(request.get("service_performed_fields")).getAsJsonArray());
        service.add("attachments", RecordJson.attachments(request.get("attachment_ids")));
        service.add("custom_fields", customFields(store, request));
        service.addProperty("updated_date", now);
        if (add) {
            account.table(SERVICES).add(service);
        }
        if (service.get("odometer").getAsDouble() > (vehicle.has("odometer") ? vehicle.get("odometer").getAsDouble() : 0)) {
            vehicle.add("odometer", service.get("odometer"));
            vehicle.addProperty("last_ododmeter_update", now);
        }
        JsonObject answer = RecordJson.status(200, "Success", add ? "The service has been added." : "The service has been updated.");
        JsonArray services = new JsonArray();
        services.add(service.deepCopy());
        answer.add("services", services);
        return answer;
    }

    private static JsonObject delete(Store store, Request request, Store.Account account) {
        if (account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1)) == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        JsonObject service = find(request, account);
        if (service == null) {
            return noService();
        }
        account.table(SERVICES).remove(service);
        long workOrderId = service.get("linked_work_order_id").getAsLong();
        boolean withWorkOrder = request.get("delete_linked_work_order").equals("1") && workOrderId > 0;
        if (withWorkOrder) {
            account.table("work_orders").removeIf(row -> row.has("work_order_id") && row.get("work_order_id").getAsLong() == workOrderId);
        }
        // parts shared with a work order that stays are still in use
        if (request.get("is_update_inventory_quantity").equals("1") && (workOrderId <= 0 || withWorkOrder)) {
            InventoryCommands.useParts(account, parts(service), new JsonArray(), Store.formatDate(System.currentTimeMillis(), true));
        }
        return RecordJson.status(200, "Success", "The service has been deleted.");
    }

    private static JsonObject getAll(Request request, Store.Account account) {
        long vehicleId = request.getLong("vehicle_id", -1);
        if (account.find(Store.VEHICLES, "vehicle_id", vehicleId) == null) {
            return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        }
        long since = request.getLong("last_updated_date", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        JsonArray services = new JsonArray();
        for (JsonObject row : account.table(SERVICES)) {
            try {
                if (row.get("vehicle_id").getAsLong() == vehicleId && format.parse(row.get("updated_date").getAsString()).getTime() >= since) {
                    services.add(row.deepCopy());
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", "Services.");
        answer.add("services", services);
        return answer;
    }
    /** @return the custom fields of custom_field_json that are not deleted, each with a field id and status "1" */
    static JsonArray customFields(Store store, Request request) {
        JsonArray customFields = new JsonArray();
        if (request.get("custom_field_json").isEmpty()) {
            return customFields;
        }
        for (JsonElement element : JsonParser.parseString(request.get("custom_field_json")).getAsJsonObject().getAsJsonArray("custom_fields")) {
            JsonObject field = element.getAsJsonObject();
            if (!"DELETED".equals(field.has("status") ? field.get("status").getAsString() : "")) {
                if (!field.has("field_id") || field.get("field_id").getAsLong() <= 0) {
                    field.addProperty("field_id", store.newId());
                }
                field.addProperty("status", "1");
                customFields.add(field);
            }
        }
        return customFields;
    }

    /** @return the inventory parts a stored service uses */
    private static JsonArray parts(JsonObject service) {
        if (!service.has("inventory_data") || service.get("inventory_data").getAsString().isEmpty()) {
            return new JsonArray();
        }
        JsonObject inventory = JsonParser.parseString(service.get("inventory_data").getAsString()).getAsJsonObject();
        return inventory.has("parts") ? inventory.getAsJsonArray("parts") : new JsonArray();
    }

    private static JsonObject find(Request request, Store.Account account) {
        JsonObject service = account.find(SERVICES, "service_id", request.getLong("service_id", -1));
        return service != null && service.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", -1) ? service : null;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject noService() {
        return RecordJson.status(5013, "Alert", "This service does not exist.");
    }
}
