package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory commands (InventoryManagementHome, InventoryManagmentDelta, and the parts a service or work order uses).
 * Parts are kept in the account's table {@code inventories} (as WorkOrderCommands keeps them: {inventory_id, category_id,
 * category_name, unit_id, unit_name, brand_name, part_name, part_number, part_location, quantity, min_qty_alert,
 * price_per_unit, notes, custom_fields, updated_date}); units and categories are the tables {@code inventory_units}
 * ({unit_id, unit_name}) and {@code inventory_categories} ({category_id, category_name}) of the seed.
 *
 * <pre>
 * addInventory / updateInventory: inventory_id (update), brand_name, part_name, part_number, part_location, quantity,
 *           min_qty_alert, unit_id, category_id, price_per_unit, notes, custom_field_json ({custom_fields:[...]})
 *   answer: inventory:[the saved part]; 5004 no part name, unknown unit or category; 5013 no such part
 * deleteInventory: inventory_id → status
 * getAllInventories → inventory_parts:[{user_id, category_id, category_name, inventories:[part]}], by category in the order of the parts
 * getAllUnitList → unit_list:[{unit_id, unit_name}]; getAllCategoryList → category_list:[{category_id, category_name}]
 *   (all of these answer 4002 when the plan has no inventory)
 * getInventoryPartsInfo: last_updated_date → inventory_parts as getAllInventories, the parts a service or work order
 *           may use (none when the plan has no inventory)
 * </pre>
 * A part is answered with its inventory id also as id (which getInventoryPartsInfo's readers use) and its stock status:
 * "Out of Stock" at quantity 0, "Low Stock" at or below min_qty_alert, else "In Stock".
 */
final class InventoryCommands {
    static final String PARTS = "inventories";
    static final String UNITS = "inventory_units";
    static final String CATEGORIES = "inventory_categories";

    private InventoryCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("addInventory", (request, account) -> save(store, request, account, true));
        server.command("updateInventory", (request, account) -> save(store, request, account, false));
        server.command("deleteInventory", (request, account) -> {
            if (!account.inventory) {
                return notInPlan();
            }
            JsonObject part = account.find(PARTS, "inventory_id", request.getLong("inventory_id", -1));
            if (part == null) {
                return noPart();
            }
            account.table(PARTS).remove(part);
            return RecordJson.status(200, "Success", "The part has been deleted.");
        });
        server.command("getAllInventories", (request, account) -> account.inventory ? parts(account) : notInPlan());
        server.command("getInventoryPartsInfo", (request, account) -> parts(account));
        server.command("getAllUnitList", (request, account) -> list(account, UNITS, "unit_list"));
        server.command("getAllCategoryList", (request, account) -> list(account, CATEGORIES, "category_list"));
    }

    /**
     * Takes the parts a record uses out of stock: each part's quantity changes by the units it used before less
     * the units it uses now (parts that no longer exist are passed over).
     *
     * @param before parts:[{inventory_id, no_of_unit}] the record used until now (empty for a new record)
     * @param after  parts the record uses now (empty when it is deleted)
     */
    static void useParts(Store.Account account, JsonArray before, JsonArray after, String now) {
        Map<Long, Double> change = new HashMap<>();
        for (JsonElement element : before) {
            JsonObject used = element.getAsJsonObject();
            change.merge(used.get("inventory_id").getAsLong(), used.get("no_of_unit").getAsDouble(), Double::sum);
        }
        for (JsonElement element : after) {
            JsonObject used = element.getAsJsonObject();
            change.merge(used.get("inventory_id").getAsLong(), -used.get("no_of_unit").getAsDouble(), Double::sum);
        }
        change.forEach((inventoryId, units) -> {
            JsonObject part = account.find(PARTS, "inventory_id", inventoryId);
            if (part != null && units != 0) {
                part.addProperty("quantity", part.get("quantity").getAsDouble() + units);
                part.addProperty("updated_date", now);
            }
        });
    }

    private static JsonObject save(Store store, Request request, Store.Account account, boolean add) {
        if (!account.inventory) {
            return notInPlan();
        }
        JsonObject part = add ? new JsonObject() : account.find(PARTS, "inventory_id", request.getLong("inventory_id", -1));
        if (part == null) {
            return noPart();
        }
        if (request.get("part_name").trim().isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter the name of the part.");
        }
        JsonObject unit = account.find(UNITS, "unit_id", request.getLong("unit_id", -1));
        JsonObject category = account.find(CATEGORIES, "category_id", request.getLong("category_id", -1));
        if (unit == null || category == null) {
            return RecordJson.status(5004, "Alert", "Please choose the unit and the category of the part.");
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        if (add) {
            part.addProperty("inventory_id", store.newId());
            part.addProperty("user_id", account.userId);
            part.addProperty("email", account.email);
            part.addProperty("created_date", now);
        }
        for (String key : new String[]{"brand_name", "part_name", "part_number", "part_location", "notes"}) {
            part.addProperty(key, request.get(key).trim());
        }
        for (String key : new String[]{"quantity", "min_qty_alert", "price_per_unit"}) {
            part.addProperty(key, number(request.get(key)));
        }
        part.add("unit_id", unit.get("unit_id"));
        part.add("unit_name", unit.get("unit_name"));
        part.add("category_id", category.get("category_id"));
        part.add("category_name", category.get("category_name"));
        part.add("custom_fields", ServiceCommands.customFields(store, request));
        part.addProperty("updated_date", now);
        if (add) {
            account.table(PARTS).add(part);
        }
        JsonObject answer = RecordJson.status(200, "Success", add ? "The part has been added." : "The part has been updated.");
        JsonArray inventory = new JsonArray();
        inventory.add(part(part));
        answer.add("inventory", inventory);
        return answer;
    }

    /** @return the account's parts by category */
    private static JsonObject parts(Store.Account account) {
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        for (JsonObject part : account.inventory ? account.table(PARTS) : List.<JsonObject>of()) {
            JsonObject category = categories.computeIfAbsent(part.get("category_id").getAsString(), id -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("user_id", String.valueOf(account.userId));
                entry.addProperty("category_id", id);
                entry.add("category_name", part.get("category_name"));
                entry.add("inventories", new JsonArray());
                return entry;
            });
            category.getAsJsonArray("inventories").add(part(part));
        }
        JsonObject answer = RecordJson.status(200, "Success", "Inventory parts.");
        JsonArray array = new JsonArray();
        categories.values().forEach(array::add);
        answer.add("inventory_parts", array);
        return answer;
    }

    /** @return the stored part with its id and stock status */
    private static JsonObject part(JsonObject stored) {
        JsonObject part = stored.deepCopy();
        part.add("id", part.get("inventory_id"));
        double quantity = part.get("quantity").getAsDouble();
        part.addProperty("status", quantity <= 0 ? "Out of Stock" : quantity <= part.get("min_qty_alert").getAsDouble() ? "Low Stock" : "In Stock");
        if (!part.has("custom_fields")) {
            part.add("custom_fields", new JsonArray());
        }
        return part;
    }

    private static JsonObject list(Store.Account account, String table, String key) {
        if (!account.inventory) {
            return notInPlan();
        }
        JsonObject answer = RecordJson.status(200, "Success", "Inventory " + key.replace('_', ' ') + ".");
        JsonArray rows = new JsonArray();
        account.table(table).forEach(row -> rows.add(row.deepCopy()));
        answer.add(key, rows);
        return answer;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject notInPlan() {
        return RecordJson.status(4002, "Upgrade required", "Inventory is not part of your plan. Please upgrade your account.");
    }

    private static JsonObject noPart() {
        return RecordJson.status(5013, "Alert", "This part does not exist.");
    }
}
