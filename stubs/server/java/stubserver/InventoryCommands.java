package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory commands (InventoryManagementHome, InventoryManagmentDelta, and the parts a service or work order uses).
 * Parts are kept in the account's table {@code inventory_parts}; units and categories are the tables
 * {@code inventory_units} ({unit_id, unit_name}) and {@code inventory_categories} ({category_id, category_name}) of the seed.
 *
 * <pre>
 * addInventory / updateInventory: inventory_id (update), brand_name, part_name, part_number, part_location, quantity,
 *           min_qty_alert, unit_id, category_id, price_per_unit, notes, custom_field_json ({custom_fields:[...]})
 *   answer: inventory:[the saved part]; 5004 no part name, unknown unit or category; 5013 no such part
 * deleteInventory: inventory_id → status
 * getAllInventories → inventory_parts:[{category_id, category_name, inventories:[part]}]
 * getAllUnitList → unit_list:[{unit_id, unit_name}]; getAllCategoryList → category_list:[{category_id, category_name}]
 *   (all of these answer 4002 when the plan has no inventory)
 * getInventoryPartsInfo: last_updated_date → inventory_parts:[{user_id, category_id, category_name, inventories:[part]}],
 *           the parts a service or work order may use (none when the plan has no inventory)
 * </pre>
 * A part carries inventory_id (and the same as id, which getInventoryPartsInfo's readers use), unit_name, category_name
 * and its stock status: "Out of Stock" at quantity 0, "Low Stock" at or below min_qty_alert, else "In Stock".
 */
final class InventoryCommands {
    static final String PARTS = "inventory_parts";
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
        server.command("getAllInventories", (request, account) -> account.inventory ? parts(account, false) : notInPlan());
        server.command("getInventoryPartsInfo", (request, account) -> parts(account, true));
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
        if (account.find(UNITS, "unit_id", request.getLong("unit_id", -1)) == null
                || account.find(CATEGORIES, "category_id", request.getLong("category_id", -1)) == null) {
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
        part.addProperty("unit_id", request.getLong("unit_id", -1));
        part.addProperty("category_id", request.getLong("category_id", -1));
        part.add("custom_fields", ServiceCommands.customFields(store, request));
        part.addProperty("updated_date", now);
        if (add) {
            account.table(PARTS).add(part);
        }
        JsonObject answer = RecordJson.status(200, "Success", add ? "The part has been added." : "The part has been updated.");
        JsonArray inventory = new JsonArray();
        inventory.add(part(account, part));
        answer.add("inventory", inventory);
        return answer;
    }

    /** @return the account's parts by category (only the categories that hold parts) */
    private static JsonObject parts(Store.Account account, boolean withUserId) {
        List<JsonObject> parts = account.inventory ? account.table(PARTS) : List.of();
        JsonArray categories = new JsonArray();
        for (JsonObject category : account.table(CATEGORIES)) {
            JsonArray inventories = new JsonArray();
            for (JsonObject part : parts) {
                if (part.get("category_id").getAsLong() == category.get("category_id").getAsLong()) {
                    inventories.add(part(account, part));
                }
            }
            if (inventories.size() > 0) {
                JsonObject entry = category.deepCopy();
                if (withUserId) {
                    entry.addProperty("user_id", String.valueOf(account.userId));
                }
                entry.add("inventories", inventories);
                categories.add(entry);
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", "Inventory parts.");
        answer.add("inventory_parts", categories);
        return answer;
    }

    /** @return the stored part with its unit and category names, id and stock status */
    private static JsonObject part(Store.Account account, JsonObject stored) {
        JsonObject part = stored.deepCopy();
        part.add("id", part.get("inventory_id"));
        part.add("unit_name", account.find(UNITS, "unit_id", part.get("unit_id").getAsLong()).get("unit_name"));
        part.add("category_name", account.find(CATEGORIES, "category_id", part.get("category_id").getAsLong()).get("category_name"));
        double quantity = part.get("quantity").getAsDouble();
        part.addProperty("status", quantity <= 0 ? "Out of Stock" : quantity <= part.get("min_qty_alert").getAsDouble() ? "Low Stock" : "In Stock");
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
