package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Vehicle commands (AddVehicle, VehicleDetail, VehicleSetting). Each answers
 * {@code {status_code:200, title, message, vehicles:[vehicle]}} with the vehicle as RecordJson.vehicle writes it.
 * <pre>
 * addVehicle         folder_id, vehicle_name, vehicle_type, year, make, model, trim, license_plate, odometer, vin,
 *                    custom_field_json, distance_unit, fuel_unit, currency_unit (+ multipart userfile: the photo).
 *                    4002 when the plan's vehicles_allowed is reached, 5011 unknown folder
 * updateVehicle      vehicle_id, the same fields (no folder_id, no file), attachment_ids, fuel_economy_type
 * updateVehicleUnit  vehicle_id, distance_unit, fuel_unit, currency_unit, fuel_economy_type
 * </pre>
 * Units are the app's Unit JSON; the fuel economy labels are worked out from the distance and fuel units.
 * Custom fields come as {@code {"custom_fields":[...]}}: DELETED ones are dropped, new ones get a field_id.
 */
final class VehicleCommands {

    private VehicleCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("addVehicle", (request, account) -> addVehicle(store, request, account));
        server.command("updateVehicle", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
            }
            JsonObject answer = setFields(store, request, vehicle);
            if (answer != null) {
                return answer;
            }
            vehicle.add("attachments", attachments(request.get("attachment_ids")));
            return saved(account, vehicle, "Your vehicle has been saved.");
        });
        server.command("updateVehicleUnit", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
            }
            JsonObject units = units(request, vehicle);
            if (units == null) {
                return RecordJson.status(5004, "Alert", "The units are not valid.");
            }
            vehicle.add("units", units);
            return saved(account, vehicle, "The units have been saved.");
        });
    }

    private static JsonObject addVehicle(Store store, Request request, Store.Account account) {
        if (account.table(Store.VEHICLES).size() >= account.vehiclesAllowed) {
            return RecordJson.status(4002, "Upgrade required", "Your plan allows " + account.vehiclesAllowed + " vehicles.");
        }
        long folderId = request.getLong("folder_id", 0);
        if (!account.hasFolder(folderId)) {
            return RecordJson.status(5011, "Alert", "This folder does not exist.");
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("vehicle_id", store.newId());
        vehicle.addProperty("folder_id", folderId);
        vehicle.addProperty("yearly_milage", 0);
        vehicle.addProperty("vehicle_added_date", now);
        vehicle.add("custom_fields", new JsonArray());
        JsonArray attachments = new JsonArray();
        Request.Upload photo = request.files.get("userfile");
        if (photo != null && photo.bytes.length > 0) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("attachment_id", store.putImage(account.userId, "image/jpeg", photo.bytes));
            attachment.addProperty("position", 0);
            attachments.add(attachment);
        }
        vehicle.add("attachments", attachments);
        JsonObject answer = setFields(store, request, vehicle);
        if (answer != null) {
            return answer;
        }
        account.table(Store.VEHICLES).add(vehicle);
        return saved(account, vehicle, "Your vehicle has been added.");
    }

    /** Sets the fields the add and edit screens send; answers an error, or null when all is set. */
    private static JsonObject setFields(Store store, Request request, JsonObject vehicle) {
        if (request.get("vehicle_name").trim().isEmpty() && request.get("make").trim().isEmpty()
                && request.get("model").trim().isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter a name, make or model for the vehicle.");
        }
        JsonObject units = units(request, vehicle);
        JsonArray customFields = customFields(store, request.get("custom_field_json"), vehicle.getAsJsonArray("custom_fields"));
        if (units == null || customFields == null) {
            return RecordJson.status(5004, "Alert", "The units or custom fields are not valid.");
        }
        String[][] names = {{"vehicle_name", "nick_name"}, {"vehicle_type", "type"}, {"make", "make"}, {"model", "model"},
                {"trim", "trim"}, {"license_plate", "number_plate"}, {"vin", "vin"}};
        for (String[] name : names) {
            vehicle.addProperty(name[1], request.get(name[0]).trim());
        }
        vehicle.addProperty("year", request.getLong("year", 0));
        double odometer = number(request.get("odometer"));
        String now = Store.formatDate(System.currentTimeMillis(), true);
        if (!vehicle.has("odometer") || vehicle.get("odometer").getAsDouble() != odometer) {
            vehicle.addProperty("last_ododmeter_update", now);
        }
        vehicle.addProperty("odometer", odometer);
        vehicle.add("units", units);
        vehicle.add("custom_fields", customFields);
        vehicle.addProperty("vehicle_updated_date", now);
        return null;
    }

    /** The units sent, with the vehicle's own for those not sent; null when one is not valid JSON. */
    private static JsonObject units(Request request, JsonObject vehicle) {
        JsonObject units = vehicle.has("units") ? vehicle.getAsJsonObject("units").deepCopy() : new JsonObject();
        try {
            for (String key : new String[]{"distance_unit", "fuel_unit", "currency_unit"}) {
                if (!request.get(key).isEmpty()) {
                    JsonObject unit = JsonParser.parseString(request.get(key)).getAsJsonObject();
                    unit.remove("unit_type");
                    units.add(key, unit);
                }
            }
            JsonObject economy = request.get("fuel_economy_type").isEmpty() ? units.getAsJsonObject("fuel_economy_unit")
                    : JsonParser.parseString(request.get("fuel_economy_type")).getAsJsonObject();
            JsonObject fuelEconomy = new JsonObject();
            fuelEconomy.addProperty("type", economy == null ? "DISTANCE_PER_VOLUME" : economy.get("type").getAsString());
            fuelEconomy.addProperty("fuel_economy_label1", units.getAsJsonObject("distance_unit").get("symbol").getAsString());
            fuelEconomy.addProperty("fuel_economy_label2", units.getAsJsonObject("fuel_unit").get("symbol").getAsString());
            units.add("fuel_economy_unit", fuelEconomy);
            return units;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The attachments of attachment_ids ("1,2,…"), in that order; ids that are not positive numbers are left out. */
    static JsonArray attachments(String ids) {
        JsonArray attachments = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.trim().matches("[1-9][0-9]*")) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("attachment_id", Long.parseLong(id.trim()));
                attachment.addProperty("position", attachments.size());
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /** The custom fields of {@code {"custom_fields":[...]}} (current ones when empty); null when not valid JSON. */
    static JsonArray customFields(Store store, String json, JsonArray current) {
        if (json.trim().isEmpty()) {
            return current;
        }
        JsonArray fields = new JsonArray();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("custom_fields")) {
                JsonObject field = element.getAsJsonObject();
                if (field.get("status").getAsString().equals("DELETED")) {
                    continue;
                }
                if (field.get("field_id").getAsLong() <= 0) {
                    field.addProperty("field_id", store.newId());
                }
                field.addProperty("status", "1");
                fields.add(field);
            }
            return fields;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject saved(Store.Account account, JsonObject vehicle, String message) {
        JsonObject answer = RecordJson.status(200, "Success", message);
        JsonArray vehicles = new JsonArray();
        vehicles.add(RecordJson.vehicle(account, vehicle));
        answer.add("vehicles", vehicles);
        return answer;
    }
}
