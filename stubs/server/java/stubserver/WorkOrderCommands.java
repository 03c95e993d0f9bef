package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Work order commands, as activities/WorkOrderDetail documents them at its top and WorkOrderList reads them.
 *
 * <p>Table {@code work_orders}: one row per work order, in the shape JsonParser.getWorkOrder reads (its
 * {@code reminder} and {@code inspection} arrays are worked out from the linked rows of {@code reminders} and
 * {@code inspections} when answering). Table {@code inventories}: the user's parts, one row each:
 * {inventory_id, category_id, category_name, brand_name, part_name, part_number, quantity, min_qty_alert, unit_id,
 * price_per_unit, status, updated_date}; the parts a work order uses (its inventory_data) are taken out of their
 * quantity, and put back when the work order gives them up or is deleted.</p>
 *
 * <p>The mark-complete job also sends {@code completReminder} and {@code inspectionIssuesResolved} for the reminder
 * or inspection a work order was made from; completeWorkOrder does the same when its reminder_id / inspection_id
 * parameters ask for it.</p>
 */
final class WorkOrderCommands {
    static final String WORK_ORDERS = "work_orders";
    static final String INVENTORIES = "inventories";
    private static final String REMINDERS = "reminders";
    private static final String INSPECTIONS = "inspections";
    private static final String SERVICES = "services";
    private static final String STOPWATCH_DATE = "yyyy-MM-dd hh:mm:ss a";
    private static final String RECORD_DATE = "yyyy-MM-dd hh:mm:ss a Z";

    private final Store store;

    private WorkOrderCommands(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server) {
        WorkOrderCommands commands = new WorkOrderCommands(server.store());
        server.command("getAllWorkOrderList", commands::list);
        server.command("getAssignedTo", commands::assignedTo);
        server.command("addWorkOrder", (request, account) -> commands.save(request, account, true));
        server.command("updateWorkOrder", (request, account) -> commands.save(request, account, false));
        server.command("startStopWorkOrderTime", commands::startStop);
        server.command("createWorkOrderStopWatchLap", commands::lap);
        server.command("removeLapTime", commands::removeLap);
        server.command("completeWorkOrder", commands::complete);
        server.command("deleteWorkOrder", commands::delete);
    }

    // ---------------------------------------------------------------- list and assignees

    private JsonObject list(Request request, Store.Account account) {
        JsonObject vehicle = vehicle(request, account);
        if (vehicle == null) {
            return noVehicle();
        }
        JsonArray workOrders = new JsonArray();
        for (JsonObject row : account.table(WORK_ORDERS)) {
            if (row.get("vehicle_id").getAsLong() == vehicle.get("vehicle_id").getAsLong()) {
                workOrders.add(workOrderJson(account, row));
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", "Work orders.");
        answer.add("work_order", workOrders);
        answer.add("vehicle_extra_info", extraInfo(account, vehicle));
        return answer;
    }

    /** The account's user is the one a work order can be assigned to, and a new one starts assigned to them. */
    private JsonObject assignedTo(Request request, Store.Account account) {
        if (vehicle(request, account) == null) {
            return noVehicle();
        }
        JsonArray users = new JsonArray();
        JsonObject user = new JsonObject();
        user.addProperty("uID", account.userId);
        user.addProperty("email", account.email);
        user.addProperty("fName", account.name.contains(" ") ? account.name.substring(0, account.name.indexOf(' ')) : account.name);
        user.addProperty("lName", account.name.contains(" ") ? account.name.substring(account.name.indexOf(' ') + 1) : "");
        users.add(user);
        JsonObject answer = RecordJson.status(200, "Success", "Assignees.");
        answer.add("assignedTo", users);
        answer.add("defaultAssignedTo", users.deepCopy());
        return answer;
    }

    // ---------------------------------------------------------------- add and update

    private JsonObject save(Request request, Store.Account account, boolean isNew) {
        JsonObject vehicle = vehicle(request, account);
        if (vehicle == null) {
            return noVehicle();
        }
        JsonObject row = isNew ? new JsonObject() : find(account, request);
        if (row == null) {
            return gone();
        }
        if (request.get("title").trim().isEmpty()) {
            return RecordJson.status(5014, "Alert", "Please enter the title of the work order.");
        }
        if (isNew && account.records() >= account.documentAllowed) {
            return RecordJson.status(4002, "Upgrade required", "Your plan allows no more records. Please upgrade your account.");
        }
        JsonObject parts = JsonParser.parseString(request.get("inventory_data").isEmpty() ? "{}" : request.get("inventory_data")).getAsJsonObject();
        String refusal = takeParts(account, partsOf(row), partsOf(parts));
        if (refusal != null) {
            return RecordJson.status(5014, "Alert", refusal);
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        if (isNew) {
            long number = 0;
            for (JsonObject other : account.table(WORK_ORDERS)) {
                number = Math.max(number, other.get("work_order_no").getAsLong());
            }
            row.addProperty("work_order_id", store.newId());
            row.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
            row.addProperty("user_id", account.userId);
            row.addProperty("work_order_no", number + 1);
            row.addProperty("reminder_id", request.getLong("reminder_id", -1));
            row.addProperty("inspection_id", request.getLong("inspection_id", -1));
            row.addProperty("linked_service_id", -1);
            row.addProperty("time_json", "[]");
            row.addProperty("stopwatch_status", "STOP");
            row.addProperty("stopwatch_start_time", "");
            row.addProperty("total_time_to_complete", "");
            row.addProperty("is_due", false);
            row.addProperty("is_over_due", false);
            row.addProperty("due_date", "");
            row.addProperty("completion_date", "");
            row.addProperty("created_date", now);
            account.table(WORK_ORDERS).add(row);
            linkedCreated(account, row, true);
        }
        for (String key : new String[]{"title", "priority_level", "status", "issue_date", "start_date", "notes", "cost_info_id"}) {
            row.addProperty(key, request.get(key).trim());
        }
        if (!row.has("time_type") || !request.get("time_type").isEmpty()) {
            row.addProperty("time_type", request.get("time_type").isEmpty() ? "DEFAULT" : request.get("time_type"));
        }
        row.addProperty("odometer", Double.parseDouble(request.get("odometer").isEmpty() ? "0" : request.get("odometer")));
        row.add("assigned_to", jsonArray(request.get("assigned_to")));
        row.add("additional_details", jsonArray(request.get("additional_details")));
        row.addProperty("inventory_data", parts.toString());
        JsonObject customFields = JsonParser.parseString(request.get("custom_field_json").isEmpty() ? "{}" : request.get("custom_field_json")).getAsJsonObject();
        row.add("custom_fields", customFields.has("custom_fields") ? customFields.get("custom_fields") : new JsonArray());
        JsonArray attachments = new JsonArray();
        for (String id : request.get("attachment_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("attachment_id", id.trim());
                attachment.addProperty("position", attachments.size());
                attachments.add(attachment);
            }
        }
        row.add("attachments", attachments);
        row.addProperty("updated_date", now);
        if (row.get("odometer").getAsDouble() > vehicle.get("odometer").getAsDouble()) {
            vehicle.addProperty("odometer", row.get("odometer").getAsDouble());
            vehicle.addProperty("vehicle_updated_date", now);
        }
        return answer(account, row, isNew ? "The work order has been added." : "The work order has been updated.");
    }

    /**
     * Takes the parts a work order now uses out of the inventory, and puts back those it no longer uses.
     *
     * @return why the parts can't be taken (nothing is changed then), or null when they were taken
     */
    private static String takeParts(Store.Account account, Map<Long, Double> before, Map<Long, Double> after) {
        Map<Long, Double> change = new HashMap<>();
        before.forEach((id, units) -> change.merge(id, -units, Double::sum));
        after.forEach((id, units) -> change.merge(id, units, Double::sum));
        for (Map.Entry<Long, Double> entry : change.entrySet()) {
            JsonObject part = account.find(INVENTORIES, "inventory_id", entry.getKey());
            if (part == null && entry.getValue() > 0) {
                return "This part is no longer in the inventory.";
            }
            if (part != null && entry.getValue() > part.get("quantity").getAsDouble() + 1e-9) {
                return "Only " + part.get("quantity").getAsDouble() + " of " + part.get("part_name").getAsString() + " are in stock.";
            }
        }
        String now = Store.formatDate(System.currentTimeMillis(), true);
        for (Map.Entry<Long, Double> entry : change.entrySet()) {
            JsonObject part = account.find(INVENTORIES, "inventory_id", entry.getKey());
            if (part != null && entry.getValue() != 0) {
                part.addProperty("quantity", part.get("quantity").getAsDouble() - entry.getValue());
                part.addProperty("updated_date", now);
            }
        }
        return null;
    }

    /** @return units by inventory id of inventory_data (the row's string, or the request's parsed object) */
    private static Map<Long, Double> partsOf(JsonObject rowOrData) {
        Map<Long, Double> units = new HashMap<>();
        JsonObject data = rowOrData;
        if (rowOrData.has("inventory_data")) {
            data = JsonParser.parseString(rowOrData.get("inventory_data").getAsString()).getAsJsonObject();
        }
        if (data.has("parts")) {
            for (JsonElement element : data.getAsJsonArray("parts")) {
                JsonObject part = element.getAsJsonObject();
                units.merge(part.get("inventory_id").getAsLong(), part.get("no_of_unit").getAsDouble(), Double::sum);
            }
        }
        return units;
    }

    // ---------------------------------------------------------------- stopwatch

    private JsonObject startStop(Request request, Store.Account account) {
        JsonObject row = find(account, request);
        if (row == null) {
            return vehicle(request, account) == null ? noVehicle() : gone();
        }
        boolean running = row.get("stopwatch_status").getAsString().equals("START");
        String status = request.get("status");
        if (row.get("status").getAsString().equals("COMPLETED")) {
            return RecordJson.status(5014, "Alert", "The work order is completed.");
        } else if (status.equals("START") && !running) {
            row.addProperty("stopwatch_status", "START");
            row.addProperty("stopwatch_start_time", format(STOPWATCH_DATE, System.currentTimeMillis()));
            row.addProperty("time_type", "STOPWATCH");
        } else if (status.equals("STOP") && running) {
            endInterval(account, row);
            row.addProperty("stopwatch_status", "STOP");
            row.addProperty("stopwatch_start_time", "");
        } else {
            return RecordJson.status(5014, "Alert", running ? "The stopwatch is already running." : "The stopwatch is not running.");
        }
        row.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
        return answer(account, row, "The stopwatch has been " + (status.equals("START") ? "started." : "stopped."));
    }

    private JsonObject lap(Request request, Store.Account account) {
        JsonObject row = find(account, request);
        if (row == null) {
            return vehicle(request, account) == null ? noVehicle() : gone();
        }
        if (!row.get("stopwatch_status").getAsString().equals("START")) {
            return RecordJson.status(5014, "Alert", "The stopwatch is not running.");
        }
        long now = endInterval(account, row);
        row.addProperty("stopwatch_start_time", format(STOPWATCH_DATE, now));
        row.addProperty("updated_date", Store.formatDate(now, true));
        return answer(account, row, "The lap has been taken.");
    }

    private JsonObject removeLap(Request request, Store.Account account) {
        JsonObject row = find(account, request);
        if (row == null) {
            return vehicle(request, account) == null ? noVehicle() : gone();
        }
        JsonArray laps = laps(row);
        JsonArray kept = new JsonArray();
        for (JsonElement lap : laps) {
            if (!lap.getAsJsonObject().get("wo_time_id").getAsString().equals(request.get("wo_time_id"))) {
                kept.add(lap);
            }
        }
        if (kept.size() == laps.size()) {
            return RecordJson.status(5013, "Alert", "This lap has already been removed.");
        }
        setLaps(row, kept);
        row.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
        return answer(account, row, "The lap has been removed.");
    }

    /** Ends the running interval now as a lap of time_json. @return now */
    private long endInterval(Store.Account account, JsonObject row) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        long start = parse(STOPWATCH_DATE, row.get("stopwatch_start_time").getAsString(), now);
        JsonObject by = new JsonObject();
        by.addProperty("user_id", String.valueOf(account.userId));
        by.addProperty("email", account.email);
        by.addProperty("first_name", account.name);
        by.addProperty("last_name", "");
        JsonObject lap = new JsonObject();
        lap.addProperty("wo_time_id", String.valueOf(store.newId()));
        lap.addProperty("status", "STOP");
        lap.addProperty("interval", duration((now - start) / 1000));
        lap.addProperty("start_time", format(STOPWATCH_DATE, start));
        lap.addProperty("end_time", format(STOPWATCH_DATE, now));
        lap.add("startedBy", by);
        lap.add("stoppedBy", by.deepCopy());
        JsonArray laps = laps(row);
        laps.add(lap);
        setLaps(row, laps);
        return now;
    }

    private static JsonArray laps(JsonObject row) {
        return JsonParser.parseString(row.get("time_json").getAsString()).getAsJsonArray();
    }

    /** Keeps the laps and their total (total_time_to_complete). */
    private static void setLaps(JsonObject row, JsonArray laps) {
        long seconds = 0;
        for (JsonElement lap : laps) {
            String[] parts = lap.getAsJsonObject().get("interval").getAsString().split(":");
            seconds += Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        }
        row.addProperty("time_json", laps.toString());
        row.addProperty("total_time_to_complete", laps.size() == 0 ? "" : duration(seconds));
    }

    // ---------------------------------------------------------------- complete

    /**
     * Completes the work order (a running stopwatch is stopped); when asked, also completes its reminder, resolves
     * its inspection's issues and starts the next work order of a recurring one.
     */
    private JsonObject complete(Request request, Store.Account account) {
        JsonObject row = find(account, request);
        if (row == null) {
            return vehicle(request, account) == null ? noVehicle() : gone();
        }
        long now = System.currentTimeMillis();
        if (row.get("stopwatch_status").getAsString().equals("START")) {
            endInterval(account, row);
            row.addProperty("stopwatch_status", "STOP");
            row.addProperty("stopwatch_start_time", "");
        }
        long start = parse("MMM dd, yyyy, hh:mm a", request.get("start_time"), -1);
        long completion = parse("MMM dd, yyyy, hh:mm a", request.get("compilation_time"), now);
        if (start != -1) {
            row.addProperty("start_date", format(RECORD_DATE, start));
            if (laps(row).size() == 0) {
                row.addProperty("total_time_to_complete", duration(Math.max(0, completion - start) / 1000));
            }
        }
        row.addProperty("status", "COMPLETED");
        row.addProperty("completion_date", format(RECORD_DATE, completion));
        row.addProperty("is_due", false);
        row.addProperty("is_over_due", false);
        row.addProperty("updated_date", Store.formatDate(now, true));

        JsonObject reminder = account.find(REMINDERS, "reminder_id", request.getLong("reminder_id", -1));
        if (reminder != null) {
            completeReminder(reminder, request);
        }
        JsonObject inspection = findInspection(account, request.getLong("inspection_id", -1));
        if (inspection != null && (request.get("mark_issues_resolved").equals("1") || request.get("clear_for_use").equals("1"))) {
            resolve(inspection, request);
        }
        long nextStart = parse("MMM dd, yyyy", request.get("next_start_date_for_new_work_order"), -1);
        if (nextStart != -1) {
            JsonObject next = row.deepCopy();
            long number = 0;
            for (JsonObject other : account.table(WORK_ORDERS)) {
                number = Math.max(number, other.get("work_order_no").getAsLong());
            }
            next.addProperty("work_order_id", store.newId());
            next.addProperty("work_order_no", number + 1);
            next.addProperty("status", "OPEN");
            next.addProperty("start_date", format(RECORD_DATE, nextStart));
            next.addProperty("completion_date", "");
            next.addProperty("linked_service_id", -1);
            next.addProperty("inventory_data", "{}");
            next.addProperty("created_date", Store.formatDate(now, true));
            setLaps(next, new JsonArray());
            account.table(WORK_ORDERS).add(next);
        }
        return answer(account, row, "The work order has been completed.");
    }

    /** A recurring reminder comes back at next_reminder_date / next_reminder_odometer; any other is completed. */
    private static void completeReminder(JsonObject reminder, Request request) {
        String nextDate = request.get("next_reminder_date");
        String nextOdometer = request.get("next_reminder_odometer");
        if (!nextDate.isEmpty()) {
            reminder.addProperty("next_date", nextDate);
        }
        if (!nextOdometer.isEmpty()) {
            reminder.addProperty("next_odometer", Double.parseDouble(nextOdometer));
        }
        reminder.addProperty("is_completed", nextDate.isEmpty() && nextOdometer.isEmpty());
        reminder.addProperty("is_due", false);
        reminder.addProperty("is_work_order_created", false);
        reminder.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
    }

    /** Keeps who resolved the issues, when and how; the status becomes the request's inspection_status. */
    private static void resolve(JsonObject inspection, Request request) {
        for (String key : new String[]{"fiexd_issues_date", "issues_notes", "name", "issues_electronic_signature", "clear_for_use", "mark_issues_resolved"}) {
            inspection.addProperty(key, request.get(key));
        }
        inspection.addProperty("inspection_status", request.get("inspection_status").isEmpty() ? "Issues Resolved" : request.get("inspection_status"));
        inspection.addProperty("is_work_order_created", false);
        inspection.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
    }

    // ---------------------------------------------------------------- delete

    /** Deletes the work order, puts its parts back in the inventory and, when asked, deletes its service record. */
    private JsonObject delete(Request request, Store.Account account) {
        if (vehicle(request, account) == null) {
            return noVehicle();
        }
        JsonObject row = find(account, request);
        if (row == null) {
            return RecordJson.status(5013, "Alert", "This work order has already been deleted.");
        }
        takeParts(account, partsOf(row), new HashMap<>());
        linkedCreated(account, row, false);
        account.table(WORK_ORDERS).remove(row);
        if (request.get("delete_linked_service").equals("1")) {
            account.table(SERVICES).remove(account.find(SERVICES, "service_id", row.get("linked_service_id").getAsLong()));
        }
        return RecordJson.status(200, "Success", "The work order has been deleted.");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject vehicle(Request request, Store.Account account) {
        return account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
    }

    /** @return the work order of work_order_id on the request's vehicle, or null */
    private static JsonObject find(Store.Account account, Request request) {
        JsonObject row = account.find(WORK_ORDERS, "work_order_id", request.getLong("work_order_id", -1));
        return row != null && row.get("vehicle_id").getAsString().equals(request.get("vehicle_id")) ? row : null;
    }

    /** Inspections are kept as JsonParser.getInspection reads them: their id is "id". */
    private static JsonObject findInspection(Store.Account account, long id) {
        JsonObject inspection = account.find(INSPECTIONS, "id", id);
        return inspection != null ? inspection : account.find(INSPECTIONS, "inspection_id", id);
    }

    /** Marks the reminder and inspection the work order was made from (is_work_order_created). */
    private static void linkedCreated(Store.Account account, JsonObject row, boolean created) {
        JsonObject reminder = account.find(REMINDERS, "reminder_id", row.get("reminder_id").getAsLong());
        JsonObject inspection = findInspection(account, row.get("inspection_id").getAsLong());
        for (JsonObject linked : new JsonObject[]{reminder, inspection}) {
            if (linked != null) {
                linked.addProperty("is_work_order_created", created);
                linked.addProperty("updated_date", Store.formatDate(System.currentTimeMillis(), true));
            }
        }
    }
    private static JsonObject answer(Store.Account account, JsonObject row, String message) {
        JsonObject answer = RecordJson.status(200, "Success", message);
        JsonArray workOrders = new JsonArray();
        workOrders.add(workOrderJson(account, row));
        answer.add("work_order", workOrders);
        answer.add("vehicle_extra_info", extraInfo(account, account.find(Store.VEHICLES, "vehicle_id", row.get("vehicle_id").getAsLong())));
        return answer;
    }

    /** @return the work order with its linked reminder and inspection, as JsonParser.getWorkOrder reads them */
    static JsonObject workOrderJson(Store.Account account, JsonObject row) {
        JsonObject workOrder = row.deepCopy();
        JsonArray reminders = new JsonArray();
        JsonObject reminder = account.find(REMINDERS, "reminder_id", row.get("reminder_id").getAsLong());
        if (reminder != null) {
            JsonObject linked = new JsonObject();
            linked.addProperty("reminder_id", reminder.get("reminder_id").getAsLong());
            linked.addProperty("vehicle_id", reminder.get("vehicle_id").getAsLong());
            linked.add("every_months", reminder.has("recurring_every_value") ? reminder.get("recurring_every_value") : null);
            linked.add("every_kilometers", reminder.has("recurring_every_odometer") ? reminder.get("recurring_every_odometer") : null);
            for (String key : new String[]{"recurring_every", "reminder_priority", "next_date", "next_odometer"}) {
                linked.add(key, reminder.get(key));
            }
            reminders.add(linked);
        }
        workOrder.add("reminder", reminders);
        JsonArray inspections = new JsonArray();
        JsonObject inspection = findInspection(account, row.get("inspection_id").getAsLong());
        if (inspection != null) {
            JsonObject linked = new JsonObject();
            linked.addProperty("inspection_id", row.get("inspection_id").getAsLong());
            for (String key : new String[]{"vehicle_id", "title", "form_name", "odometer", "issues"}) {
                linked.add(key, inspection.get(key));
            }
            linked.add("additional_data", row.get("additional_details"));
            inspections.add(linked);
        }
        workOrder.add("inspection", inspections);
        return workOrder;
    }

    private static JsonArray extraInfo(Store.Account account, JsonObject vehicle) {
        JsonArray array = new JsonArray();
        array.add(RecordJson.vehicle(account, vehicle));
        return array;
    }

    private static JsonArray jsonArray(String text) {
        JsonElement element = text.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(text);
        return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject noVehicle() {
        return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
    }

    private static JsonObject gone() {
        return RecordJson.status(5004, "Alert", "This work order no longer exists.");
    }

    /** @return seconds as HH:MM:SS */
    private static String duration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    /** @return the UTC time of the text, or fallback when it is empty or not in the pattern */
    private static long parse(String pattern, String text, long fallback) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return text.trim().isEmpty() ? fallback : format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }
}
