package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fill-up commands (FillUpList, FillUpDetail). Fill-ups are kept in the account's table {@code fill_ups}
 * in the shape JsonParser.getFillUp reads.
 *
 * <pre>
 * addFillUps / updateFillUps: fillup_id (update), vehicle_id, title, fill_up_date (MMM dd, yyyy), odometer,
 *           last_odometer, volume, rate, total_cost, fill_up_type (FULL | PARTIAL | MISSED), notes,
 *           advance_details (JSON), attachment_ids (comma-separated), custom_field_json ({custom_fields:[...]})
 *   answer: fill_ups:[the saved fill-up and any whose trip or economy changed], fuel_economy:{vehicle_id, average_economy, total_spend}
 *           4002 when the plan's record allowance is used up (add); 5012 no such vehicle; 5013 no such fill-up
 * deleteFillUps: vehicle_id, fillup_id → status, fuel_economy
 * getAllFillUps: vehicle_id, last_updated_date (ms) → fill_ups updated since
 * getFuelEconomy: vehicle_id → fuel_economy:[{vehicle_id, average_economy, total_spend}]
 * </pre>
 * Trip and economy are worked out from the vehicle's fill-ups in odometer order: the economy of a full
 * fill-up is the distance since the previous full (or missed-previous) one over the volume filled since,
 * in the vehicle's fuel economy unit. Average economy and total spend are those of RecordJson.vehicle.
 */
final class FillUpCommands {
    static final String FILL_UPS = "fill_ups";

    private FillUpCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("addFillUps", (request, account) -> save(store, request, account, true));
        server.command("updateFillUps", (request, account) -> save(store, request, account, false));
        server.command("deleteFillUps", FillUpCommands::delete);
        server.command("getAllFillUps", FillUpCommands::getAll);
        server.command("getFuelEconomy", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return noVehicle();
            }
            JsonObject answer = RecordJson.status(200, "Success", "Fuel economy.");
            JsonArray economy = new JsonArray();
            economy.add(RecordJson.vehicle(account, vehicle).get("fuel_economy"));
            answer.add("fuel_economy", economy);
            return answer;
        });
    }

    private static JsonObject save(Store store, Request request, Store.Account account, boolean add) {
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        if (vehicle == null) {
            return noVehicle();
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        JsonObject fillUp;
        if (add) {
            if (account.records() >= account.documentAllowed) {
                return RecordJson.status(4002, "Upgrade required",
                        "Your plan allows " + account.documentAllowed + " records. Please upgrade your account to add more.");
            }
            fillUp = new JsonObject();
            fillUp.addProperty("fill_up_id", store.newId());
            fillUp.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
            fillUp.addProperty("user_id", account.userId);
            fillUp.addProperty("created_date", now);
        } else if ((fillUp = find(request, account)) == null) {
            return noFillUp();
        }
        fillUp.addProperty("title", request.get("title").trim());
        fillUp.addProperty("fill_up_date", request.get("fill_up_date"));
        for (String key : new String[]{"odometer", "last_odometer", "volume", "rate", "total_cost"}) {
            fillUp.addProperty(key, number(request.get(key)));
        }
        String type = request.get("fill_up_type");
        fillUp.addProperty("fill_up_type", type.equals("PARTIAL") || type.equals("MISSED") ? type : "FULL");
        fillUp.addProperty("notes", request.get("notes"));
        fillUp.add("advance_details", request.get("advance_details").isEmpty() ? new JsonObject()
                : JsonParser.parseString(request.get("advance_details")).getAsJsonObject());
        fillUp.add("attachments", RecordJson.attachments(request.get("attachment_ids")));
        JsonArray customFields = new JsonArray();
        if (!request.get("custom_field_json").isEmpty()) {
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
        }
        fillUp.add("custom_fields", customFields);
        fillUp.addProperty("updated_date", now);
        if (add) {
            account.table(FILL_UPS).add(fillUp);
        }
        if (!vehicle.has("odometer") || fillUp.get("odometer").getAsDouble() > vehicle.get("odometer").getAsDouble()) {
            vehicle.add("odometer", fillUp.get("odometer"));
            vehicle.addProperty("last_ododmeter_update", now);
        }

        List<JsonObject> changed = workOutEconomy(account, vehicle, now);
        changed.remove(fillUp);
        changed.add(0, fillUp);
        JsonObject answer = withEconomy(RecordJson.status(200, "Success", add ? "The fill-up has been added." : "The fill-up has been updated."), account, vehicle);
        JsonArray fillUps = new JsonArray();
        changed.forEach(row -> fillUps.add(row.deepCopy()));
        answer.add("fill_ups", fillUps);
        return answer;
    }

    private static JsonObject delete(Request request, Store.Account account) {
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        JsonObject fillUp = vehicle == null ? null : find(request, account);
        if (vehicle == null) {
            return noVehicle();
        } else if (fillUp == null) {
            return noFillUp();
        }
        account.table(FILL_UPS).remove(fillUp);
        workOutEconomy(account, vehicle, Store.formatDate(System.currentTimeMillis(), true));
        return withEconomy(RecordJson.status(200, "Success", "The fill-up has been deleted."), account, vehicle);
    }

    private static JsonObject getAll(Request request, Store.Account account) {
        long vehicleId = request.getLong("vehicle_id", -1);
        if (account.find(Store.VEHICLES, "vehicle_id", vehicleId) == null) {
            return noVehicle();
        }
        long since = request.getLong("last_updated_date", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        JsonArray fillUps = new JsonArray();
        for (JsonObject row : account.table(FILL_UPS)) {
            try {
                if (row.get("vehicle_id").getAsLong() == vehicleId && format.parse(row.get("updated_date").getAsString()).getTime() >= since) {
                    fillUps.add(row.deepCopy());
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", "Fill-ups.");
        answer.add("fill_ups", fillUps);
        return answer;
    }

    /** Sets trip and economy of every fill-up of the vehicle; answers those whose figures changed. */
    private static List<JsonObject> workOutEconomy(Store.Account account, JsonObject vehicle, String now) {
        long vehicleId = vehicle.get("vehicle_id").getAsLong();
        JsonObject units = RecordJson.vehicle(account, vehicle).getAsJsonObject("units");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : account.table(FILL_UPS)) {
            if (row.get("vehicle_id").getAsLong() == vehicleId) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.<JsonObject>comparingDouble(row -> row.get("odometer").getAsDouble())
                .thenComparingLong(row -> row.get("fill_up_id").getAsLong()));
        List<JsonObject> changed = new ArrayList<>();
        Double previous = null;
        Double lastFull = null;
        double volume = 0;
        for (JsonObject row : rows) {
            double odometer = row.get("odometer").getAsDouble();
            double trip = previous == null ? 0 : odometer - previous;
            double economy = 0;
            volume += row.get("volume").getAsDouble();
            String type = row.get("fill_up_type").getAsString();
            if (!type.equals("PARTIAL")) {
                if (type.equals("FULL") && lastFull != null) {
                    economy = economy(odometer - lastFull, volume, units);
                }
                lastFull = odometer;
                volume = 0;
            }
            previous = odometer;
            if (!row.has("economy") || row.get("trip").getAsDouble() != trip || row.get("economy").getAsDouble() != economy) {
                row.addProperty("trip", trip);
                row.addProperty("economy", economy);
                row.addProperty("updated_date", now);
                changed.add(row);
            }
        }
        return changed;
    }

    /** @return distance and volume as the vehicle's fuel economy unit, rounded to 2 places; 0 when either is 0 */
    private static double economy(double distance, double volume, JsonObject units) {
        if (distance <= 0 || volume <= 0) {
            return 0;
        }
        double economy;
        switch (units.getAsJsonObject("fuel_economy_unit").get("type").getAsString()) {
            case "VOLUME_PER_DISTANCE":
                economy = volume / distance;
                break;
            case "VOLUME_PER_100DISTANCE":
                economy = volume * 100 / distance;
                break;
            case "UK_MPG":
                double miles = unitName(units, "distance_unit").equals("Kilometers") ? distance / 1.609344 : distance;
                double litres = unitName(units, "fuel_unit").equals("Litres") ? volume : volume * 3.785411784;
                economy = miles / (litres / 4.54609);
                break;
            default:
                economy = distance / volume;
        }
        return Math.round(economy * 100) / 100.0;
    }

    private static String unitName(JsonObject units, String unit) {
        return units.getAsJsonObject(unit).get("name").getAsString();
    }

    private static JsonObject find(Request request, Store.Account account) {
        JsonObject fillUp = account.find(FILL_UPS, "fill_up_id", request.getLong("fillup_id", -1));
        return fillUp != null && fillUp.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", -1) ? fillUp : null;
    }

    private static JsonObject withEconomy(JsonObject answer, Store.Account account, JsonObject vehicle) {
        answer.add("fuel_economy", RecordJson.vehicle(account, vehicle).get("fuel_economy"));
        return answer;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject noVehicle() {
        return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
    }

    private static JsonObject noFillUp() {
        return RecordJson.status(5013, "Alert", "This fill-up does not exist.");
    }
}
