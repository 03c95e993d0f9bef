package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Dashboard commands (DashBoard and its fragments FleetFrag, ReminderFrag, WorkOrderFrag, InspectionFrag, FaultFrag),
 * worked out from the records the account holds.
 *
 * <p>Every command takes the dashboard's filters: {@code filter_type} (ALL_VEHICLE | FOLDER | VEHICLE), {@code folder_id},
 * {@code vehicle_id}, {@code date_type} (a FleetAnalysisDateRangeType name: ALL, CURRENT_MONTH, LAST_MONTH,
 * LAST_THREE_MONTH, LAST_SIX_MONTH, LAST_TWELVE_MONTH, YEAR_TO_DATE, CUSTOM_RANGE) and, for CUSTOM_RANGE,
 * {@code date_from} / {@code date_to} ("MMM dd, yyyy"). The vehicles are those of the folder (FOLDER), the one vehicle
 * (VEHICLE with a vehicle id) or all of them. The date range applies to the records dated when they happened (services,
 * fill-ups, inspections, fault codes); reminders and work orders are listed as they stand now.</p>
 * <pre>
 * getFleetAnalysisData          → fleetAnalysis{type, date_type, selected_folder_id, selected_vehicle_id, folderList[],
 *                                 vehicleList[], total_cost, currency_symbol, fleet_analysis_sections[]}: total_cost is the
 *                                 cost of the services (service_date) and fill-ups (fill_up_date) in the range; the sections
 *                                 give those costs and the counts of the other tabs (JsonParser.getDashBoardFromJson)
 * getReminderDashboard          → show_all (not completed), due_reminder (due), due_soon_reminder (not due, due within
 *                                 30 days or 1 000 of the odometer), over_due_reminder (due and due soon: the app shows it
 *                                 as "Show Items Due and Due Soon")
 * getWorkOrderDashboard         → show_all, open_work_order, due_work_order, open_due, on_hold, in_progress, completed
 * getInspectionDashboard        → inspection[]: inspections whose issues are not resolved ("Submitted with Issues",
 *                                 "Work Order Created"), hidden ones too, each with dashboard_data{isShowOnDashboard}
 * hideUnhideDashboardInspection   inspection_id, isShowOnDashboard (0 hides, 1 shows) → as getInspectionDashboard
 * getFaultCodes                 → fault_codes[]: what the vehicles' devices reported (vehicle.device.fault_codes)
 * hideUnhideDashboardFaultCodes   fault_code_id, isShowOnDashboard (as FaultFrag sends it: 1 hides, 0 shows) → as getFaultCodes
 * </pre>
 * Entries carry folder_name, vehicle_name and vehicle_id besides their record (JsonParser.getDashBoardReminderFromJson,
 * getDashBoardWorkJson, getInspectionList, getFaultCodes). 5011: no such inspection or fault code.
 */
final class DashboardCommands {
    private static final String SERVICES = "services";
    private static final String FILL_UPS = "fill_ups";
    private static final String INSPECTIONS = "inspections";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

    private DashboardCommands() {
    }

    static void register(ReplacementServer server) {
        server.command("getFleetAnalysisData", DashboardCommands::fleetAnalysis);
        server.command("getReminderDashboard", DashboardCommands::reminders);
        server.command("getWorkOrderDashboard", DashboardCommands::workOrders);
        server.command("getInspectionDashboard", (request, account) -> answer("Inspections.", "inspection", inspections(request, account)));
        server.command("hideUnhideDashboardInspection", (request, account) -> {
            JsonObject inspection = account.find(INSPECTIONS, "id", request.getLong("inspection_id", -1));
            if (inspection == null) {
                return RecordJson.status(5011, "Alert", "This inspection no longer exists.");
            }
            inspection.addProperty("is_show_on_dashboard", request.get("isShowOnDashboard").equals("1") ? 1 : 0);
            return answer("The inspection has been updated.", "inspection", inspections(request, account));
        });
        server.command("getFaultCodes", (request, account) -> answer("Fault codes.", "fault_codes", faultCodes(request, account)));
        server.command("hideUnhideDashboardFaultCodes", (request, account) -> {
            JsonObject faultCode = null;
            for (JsonObject vehicle : account.table(Store.VEHICLES)) {
                for (JsonObject code : deviceCodes(vehicle)) {
                    faultCode = code.get("id").getAsLong() == request.getLong("fault_code_id", -1) ? code : faultCode;
                }
            }
            if (faultCode == null) {
                return RecordJson.status(5011, "Alert", "This fault code no longer exists.");
            }
            faultCode.addProperty("is_hidden", request.get("isShowOnDashboard").equals("1") ? 1 : 0);
            return answer("The fault code has been updated.", "fault_codes", faultCodes(request, account));
        });
    }

    /** @return whether any vehicle of the account has a device that reports fault codes (the dashboard's fault code tab) */
    static boolean hasDevices(Store.Account account) {
        return account.table(Store.VEHICLES).stream().anyMatch(vehicle -> vehicle.has("device"));
    }

    // ---------------------------------------------------------------- fleet analysis

    private static JsonObject fleetAnalysis(Request request, Store.Account account) {
        List<JsonObject> vehicles = vehicles(request, account);
        double services = 0;
        double fillUps = 0;
        int serviceCount = 0;
        int fillUpCount = 0;
        for (JsonObject row : records(account, SERVICES, vehicles, request, "service_date")) {
            services += number(row, "total_cost");
            serviceCount++;
        }
        for (JsonObject row : records(account, FILL_UPS, vehicles, request, "fill_up_date")) {
            fillUps += number(row, "total_cost");
            fillUpCount++;
        }
        JsonObject reminders = reminders(request, account);
        JsonObject workOrders = workOrders(request, account);
        int issues = 0;
        for (JsonElement inspection : inspections(request, account)) {
            issues += inspection.getAsJsonObject().getAsJsonObject("dashboard_data").get("isShowOnDashboard").getAsInt();
        }
        JsonArray sections = new JsonArray();
        sections.add(section(1, "Services", money(services), serviceCount + " service records"));
        sections.add(section(2, "Fuel", money(fillUps), fillUpCount + " fill-ups"));
        sections.add(section(3, "Reminders", "", "", item("Due", reminders.getAsJsonArray("due_reminder").size(), "REMINDER"),
                item("Due Soon", reminders.getAsJsonArray("due_soon_reminder").size(), "REMINDER")));
        sections.add(section(4, "Work Orders", "", "", item("Open and Due", workOrders.getAsJsonArray("open_due").size(), "WORK_ORDER"),
                item("In Progress", workOrders.getAsJsonArray("in_progress").size(), "WORK_ORDER")));
        sections.add(section(5, "Inspections With Issues", "", "", item("Inspections", issues, "INSPECTION")));
        if (hasDevices(account)) {
            int shown = 0;
            for (JsonElement code : faultCodes(request, account)) {
                shown += 1 - code.getAsJsonObject().get("is_hidden").getAsInt();
            }
            sections.add(section(6, "Fault Codes", "", "", item("Fault Codes", shown, "FAULT")));
        }

        JsonObject fleet = new JsonObject();
        fleet.addProperty("type", List.of("FOLDER", "VEHICLE").contains(request.get("filter_type")) ? request.get("filter_type") : "ALL_VEHICLE");
        fleet.addProperty("date_type", range(request) == null ? "ALL" : request.get("date_type"));
        fleet.addProperty("selected_folder_id", request.getLong("folder_id", 0));
        fleet.addProperty("selected_vehicle_id", request.getLong("vehicle_id", 0));
        JsonArray folders = new JsonArray();
        for (JsonObject folder : account.table(Store.FOLDERS)) {
            JsonObject entry = new JsonObject();
            entry.add("folder_id", folder.get("folder_id"));
            entry.add("folder_name", folder.get("folder_name"));
            folders.add(entry);
        }
        fleet.add("folderList", folders);
        JsonArray vehicleList = new JsonArray();
        for (JsonObject vehicle : RecordJson.vehiclesSorted(account)) {
            JsonObject entry = new JsonObject();
            entry.add("vehicle_id", vehicle.get("vehicle_id"));
            entry.addProperty("vechile_name", text(vehicle, "nick_name"));
            entry.addProperty("year", text(vehicle, "year"));
            entry.addProperty("make", text(vehicle, "make"));
            entry.addProperty("model", text(vehicle, "model"));
            vehicleList.add(entry);
        }
        fleet.add("vehicleList", vehicleList);
        fleet.addProperty("total_cost", String.format(Locale.US, "%.2f", services + fillUps));
        fleet.addProperty("currency_symbol", "$");
        fleet.add("fleet_analysis_sections", sections);
        JsonObject answer = RecordJson.status(200, "Success", "Fleet analysis.");
        answer.add("fleetAnalysis", fleet);
        return answer;
    }

    private static JsonObject section(int position, String name, String value, String text, JsonObject... items) {
        JsonObject section = new JsonObject();
        section.addProperty("position", position);
        section.addProperty("section_name", name);
        section.addProperty("section_text", text);
        section.addProperty("value", value);
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        section.add("items", array);
        return section;
    }

    private static JsonObject item(String name, long value, String link) {
        JsonObject item = new JsonObject();
        item.addProperty("item_name", name);
        item.addProperty("item_text", name);
        item.addProperty("item_value", value);
        item.addProperty("item_link", link);
        return item;
    }

    // ---------------------------------------------------------------- reminders and work orders

    private static JsonObject reminders(Request request, Store.Account account) {
        JsonArray all = new JsonArray();
        JsonArray due = new JsonArray();
        JsonArray dueSoon = new JsonArray();
        JsonArray dueAndSoon = new JsonArray();
        LocalDate soon = LocalDate.now().plusDays(30);
        for (JsonObject vehicle : vehicles(request, account)) {
            for (JsonObject row : ReminderCommands.refresh(account, vehicle)) {
                if (row.get("is_completed").getAsBoolean()) {
                    continue;
                }
                JsonObject entry = entry(account, vehicle, row);
                entry.addProperty("reminder_mileage", number(row, "next_odometer") > 0 ? text(row, "next_odometer") : "");
                LocalDate date = day(text(row, "next_date"));
                double odometer = number(row, "next_odometer");
                boolean isDue = row.get("is_due").getAsBoolean();
                boolean isSoon = !isDue && row.getAsJsonArray("snooze_info").size() == 0
                        && (date != null && !date.isAfter(soon) || odometer > 0 && odometer - number(vehicle, "odometer") <= 1000);
                all.add(entry);
                if (isDue) {
                    due.add(entry);
                } else if (isSoon) {
                    dueSoon.add(entry);
                }
                if (isDue || isSoon) {
                    dueAndSoon.add(entry);
                }
            }
        }
        JsonObject answer = RecordJson.status(200, "Success", "Reminders.");
        answer.add("show_all", all);
        answer.add("due_reminder", due);
        answer.add("due_soon_reminder", dueSoon);
        answer.add("over_due_reminder", dueAndSoon);
        return answer;
    }

    private static JsonObject workOrders(Request request, Store.Account account) {
        String[] names = {"show_all", "open_work_order", "due_work_order", "open_due", "on_hold", "in_progress", "completed"};
        JsonObject answer = RecordJson.status(200, "Success", "Work orders.");
        for (String name : names) {
            answer.add(name, new JsonArray());
        }
        for (JsonObject vehicle : vehicles(request, account)) {
            for (JsonObject row : account.table(WorkOrderCommands.WORK_ORDERS)) {
                if (row.get("vehicle_id").getAsLong() != vehicle.get("vehicle_id").getAsLong()) {
                    continue;
                }
                JsonObject entry = entry(account, vehicle, WorkOrderCommands.workOrderJson(account, row));
                String status = text(row, "status");
                boolean due = status.equals("DUE") || row.has("is_due") && row.get("is_due").getAsBoolean();
                boolean[] in = {true, status.equals("OPEN"), due, status.equals("OPEN") || due, status.equals("ON_HOLD"),
                        status.equals("IN_PROGRESS"), status.equals("COMPLETED")};
                for (int i = 0; i < names.length; i++) {
                    if (in[i]) {
                        answer.getAsJsonArray(names[i]).add(entry);
                    }
                }
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- inspections and fault codes

    private static JsonArray inspections(Request request, Store.Account account) {
        JsonArray array = new JsonArray();
        for (JsonObject vehicle : vehicles(request, account)) {
            for (JsonObject row : records(account, INSPECTIONS, List.of(vehicle), request, "inspection_date")) {
                if (!List.of("Submitted with Issues", "Work Order Created").contains(text(row, "inspection_status"))) {
                    continue;
                }
                JsonObject entry = entry(account, vehicle, new JsonObject());
                entry.add("inspection_id", row.get("id"));
                for (String key : new String[]{"title", "inspection_date", "issues", "inspected_by", "inspection_status"}) {
                    entry.addProperty(key, text(row, key));
                }
                JsonObject dashboard = new JsonObject();
                dashboard.addProperty("isShowOnDashboard", row.has("is_show_on_dashboard") ? row.get("is_show_on_dashboard").getAsInt() : 1);
                entry.add("dashboard_data", dashboard);
                array.add(entry);
            }
        }
        return array;
    }

    private static JsonArray faultCodes(Request request, Store.Account account) {
        JsonArray array = new JsonArray();
        for (JsonObject vehicle : vehicles(request, account)) {
            for (JsonObject code : deviceCodes(vehicle)) {
                if (inRange(request, text(code, "gps_date"))) {
                    JsonObject entry = entry(account, vehicle, code);
                    entry.add("folder_id", vehicle.get("folder_id"));
                    entry.add("gps_vehicle_id", vehicle.getAsJsonObject("device").get("gps_vehicle_id"));
                    JsonElement data = code.get("gps_data");
                    entry.addProperty("gps_data", data.isJsonObject() ? data.toString() : data.getAsString());
                    entry.addProperty("is_hidden", code.has("is_hidden") ? code.get("is_hidden").getAsInt() : 0);
                    array.add(entry);
                }
            }
        }
        return array;
    }

    /** @return the fault codes the vehicle's device reported (none without a device) */
    private static List<JsonObject> deviceCodes(JsonObject vehicle) {
        List<JsonObject> codes = new ArrayList<>();
        if (vehicle.has("device")) {
            vehicle.getAsJsonObject("device").getAsJsonArray("fault_codes").forEach(code -> codes.add(code.getAsJsonObject()));
        }
        return codes;
    }

    // ---------------------------------------------------------------- filters

    /** @return the vehicles of the request's filter, ordered by id */
    private static List<JsonObject> vehicles(Request request, Store.Account account) {
        Predicate<JsonObject> filter = vehicle -> true;
        if (request.get("filter_type").equals("FOLDER")) {
            filter = vehicle -> vehicle.get("folder_id").getAsLong() == request.getLong("folder_id", -1);
        } else if (request.get("filter_type").equals("VEHICLE") && request.getLong("vehicle_id", 0) > 0) {
            filter = vehicle -> vehicle.get("vehicle_id").getAsLong() == request.getLong("vehicle_id", 0);
        }
        List<JsonObject> vehicles = new ArrayList<>(RecordJson.vehiclesSorted(account));
        vehicles.removeIf(filter.negate());
        return vehicles;
    }

    /** @return the rows of the table that belong to the vehicles and are dated (dateKey) in the request's range */
    private static List<JsonObject> records(Store.Account account, String table, List<JsonObject> vehicles, Request request, String dateKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : account.table(table)) {
            boolean ofVehicles = vehicles.stream().anyMatch(vehicle -> vehicle.get("vehicle_id").getAsLong() == row.get("vehicle_id").getAsLong());
            if (ofVehicles && inRange(request, text(row, dateKey))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean inRange(Request request, String date) {
        LocalDate[] range = range(request);
        LocalDate day = day(date);
        return range == null || day != null && !day.isBefore(range[0]) && !day.isAfter(range[1]);
    }

    /** @return first and last day of the request's date range, or null for all time */
    private static LocalDate[] range(Request request) {
        LocalDate today = LocalDate.now();
        switch (request.get("date_type")) {
            case "CURRENT_MONTH":
                return new LocalDate[]{today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())};
            case "LAST_MONTH":
                LocalDate last = today.minusMonths(1);
                return new LocalDate[]{last.withDayOfMonth(1), last.withDayOfMonth(last.lengthOfMonth())};
            case "LAST_THREE_MONTH":
                return new LocalDate[]{today.minusMonths(3), today};
            case "LAST_SIX_MONTH":
                return new LocalDate[]{today.minusMonths(6), today};
            case "LAST_TWELVE_MONTH":
                return new LocalDate[]{today.minusMonths(12), today};
            case "YEAR_TO_DATE":
                return new LocalDate[]{today.withDayOfYear(1), today};
            case "CUSTOM_RANGE":
                LocalDate from = day(request.get("date_from"));
                LocalDate to = day(request.get("date_to"));
                return from == null || to == null ? null : new LocalDate[]{from, to};
            default:
                return null;
        }
    }

    /** @return the day of a record date ("MMM dd, yyyy" or "yyyy-MM-dd ..."), or null */
    private static LocalDate day(String date) {
        try {
            return date.matches("\\d{4}-\\d{2}-\\d{2}.*") ? LocalDate.parse(date.substring(0, 10))
                    : LocalDate.parse(date.length() > 12 ? date.substring(0, 12) : date, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** @return a copy of the row with the folder_name, vehicle_name and vehicle_id of its vehicle, and its lists */
    private static JsonObject entry(Store.Account account, JsonObject vehicle, JsonObject row) {
        JsonObject entry = row.deepCopy();
        JsonObject folder = account.find(Store.FOLDERS, "folder_id", vehicle.get("folder_id").getAsLong());
        entry.addProperty("folder_name", folder == null ? "Garage" : text(folder, "folder_name"));
        entry.addProperty("vehicle_name", text(vehicle, "nick_name"));
        entry.add("vehicle_id", vehicle.get("vehicle_id"));
        for (String key : new String[]{"custom_fields", "attachments"}) {
            if (!entry.has(key)) {
                entry.add(key, new JsonArray());
            }
        }
        return entry;
    }

    private static JsonObject answer(String message, String key, JsonArray array) {
        JsonObject answer = RecordJson.status(200, "Success", message);
        answer.add(key, array);
        return answer;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "$ %.2f", amount);
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static double number(JsonObject object, String key) {
        try {
            return Double.parseDouble(text(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
