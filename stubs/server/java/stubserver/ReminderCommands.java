package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminder commands (ReminderList, ReminderDetail). Table {@code reminders}: one row per reminder, in the shape
 * JsonParser.getReminder reads: {reminder_id, vehicle_id, user_id, title, next_date ("MMM dd, yyyy" or ""),
 * next_odometer, recurring_every (DAY | MONTH | YEAR), recurring_every_value, recurring_every_odometer,
 * reminder_priority, notes, is_due, is_completed, is_read, is_work_order_created, snooze_info:[{snooze_interval,
 * snooze_next_time, snooze_unit, status}], attachments, custom_fields, created_date, updated_date}.
 * <pre>
 * getAllReminder              vehicle_id, last_updated_date (ms)    → reminders[] changed since, vehicle_extra_info[]
 * addReminder / updateReminder reminder_id, vehicle_id, title, reminder_date, reminder_odometer, recurring_every,
 *                             recurring_days_value, recurring_odometer, reminder_priority, notes, attachment_ids,
 *                             custom_field_json                      → reminder[], vehicle_extra_info[], and when the
 *                             reminder is due at once due_alert_title / due_alert_text. 5004 no title; 4002 over the
 *                             plan's document_allowed (add)
 * completReminder             reminder_id, vehicle_id, next_reminder_date, next_reminder_odometer: a recurring
 *                             reminder comes back at the next date / odometer, any other is completed
 * snoozeReminder              reminder_id, vehicle_id, snooze_interval, snooze_unit (HOURS | DAY | MONTH | YEAR)
 * unSnoozeReminder            reminder_id, vehicle_id                → reminder[], vehicle_extra_info[] (all three)
 * deleteReminder              reminder_id, vehicle_id                → vehicle_extra_info[] (5013: already deleted)
 * sendDueReminderNotification reminder_id, vehicle_id                → status; kept in table reminder_notifications
 * updateVehicleOdometer       vehicle_id, odometer                   → reminders[] of the vehicle, vehicle_extra_info[]
 * </pre>
 * The server decides which reminders are due: one that is not completed and not snoozed is due once its next_date
 * is today or past, or once the vehicle's odometer reaches its next_odometer. A snooze ends at snooze_next_time.
 * Whenever that changes a reminder, its updated_date moves on, so the app takes the new state.
 * 5012: no such vehicle; 5011: no such reminder.
 */
final class ReminderCommands {
    static final String REMINDERS = "reminders";
    private static final String NOTIFICATIONS = "reminder_notifications";
    private static final String NEXT_DATE = "MMM dd, yyyy";
    private static final String RECORD_DATE = "yyyy-MM-dd HH:mm:ss Z";

    private ReminderCommands() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store();
        server.command("getAllReminder", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return noVehicle();
            }
            long since = request.getLong("last_updated_date", 0);
            JsonArray reminders = new JsonArray();
            for (JsonObject row : refresh(account, vehicle)) {
                if (time(row.get("updated_date").getAsString(), RECORD_DATE) >= since) {
                    reminders.add(row.deepCopy());
                }
            }
            JsonObject answer = RecordJson.status(200, "Success", "Reminders.");
            answer.add("reminders", reminders);
            answer.add("vehicle_extra_info", extraInfo(account, vehicle));
            return answer;
        });
        server.command("addReminder", (request, account) -> save(store, request, account, true));
        server.command("updateReminder", (request, account) -> save(store, request, account, false));
        server.command("completReminder", (request, account) -> change(request, account, "The reminder has been completed.", (row, vehicle) -> {
            String nextDate = request.get("next_reminder_date").trim();
            String nextOdometer = request.get("next_reminder_odometer").trim();
            if (!nextDate.isEmpty() && time(nextDate, NEXT_DATE) < 0 || !nextOdometer.isEmpty() && number(nextOdometer) < 0) {
                return RecordJson.status(5004, "Alert", "The next date or odometer is not valid.");
            }
            if (!nextDate.isEmpty()) {
                row.addProperty("next_date", nextDate);
            }
            if (!nextOdometer.isEmpty()) {
                row.addProperty("next_odometer", number(nextOdometer));
            }
            row.addProperty("is_completed", nextDate.isEmpty() && nextOdometer.isEmpty());
            row.add("snooze_info", new JsonArray());
            return null;
        }));
        server.command("snoozeReminder", (request, account) -> change(request, account, "The reminder has been snoozed.", (row, vehicle) -> {
            double interval = number(request.get("snooze_interval"));
            String unit = request.get("snooze_unit");
            Calendar next = Calendar.getInstance();
            if (interval <= 0 || !List.of("HOURS", "DAY", "MONTH", "YEAR").contains(unit)) {
                return RecordJson.status(5004, "Alert", "The snooze time is not valid.");
            } else if (unit.equals("HOURS") || unit.equals("DAY")) {
                next.add(Calendar.SECOND, (int) Math.round(interval * (unit.equals("HOURS") ? 3600 : 86400)));
            } else {
                next.add(unit.equals("MONTH") ? Calendar.MONTH : Calendar.YEAR, (int) Math.ceil(interval));
            }
            JsonObject snooze = new JsonObject();
            snooze.addProperty("snooze_interval", interval);
            snooze.addProperty("snooze_next_time", Store.formatDate(next.getTimeInMillis(), true));
            snooze.addProperty("snooze_unit", unit);
            snooze.addProperty("status", "1");
            JsonArray snoozeInfo = new JsonArray();
            snoozeInfo.add(snooze);
            row.add("snooze_info", snoozeInfo);
            return null;
        }));
        server.command("unSnoozeReminder", (request, account) -> change(request, account, "The reminder is no longer snoozed.", (row, vehicle) -> {
            row.add("snooze_info", new JsonArray());
            return null;
        }));
        server.command("deleteReminder", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return noVehicle();
            }
            JsonObject row = reminder(request, account, vehicle);
            account.table(REMINDERS).remove(row);
            JsonObject answer = row == null ? RecordJson.status(5013, "Alert", "This reminder has already been deleted.")
                    : RecordJson.status(200, "Success", "The reminder has been deleted.");
            answer.add("vehicle_extra_info", extraInfo(account, vehicle));
            return answer;
        });
        server.command("sendDueReminderNotification", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            JsonObject row = vehicle == null ? null : reminder(request, account, vehicle);
            if (row == null) {
                return vehicle == null ? noVehicle() : noReminder();
            }
            JsonObject sent = new JsonObject();
            sent.addProperty("reminder_id", row.get("reminder_id").getAsLong());
            sent.addProperty("title", row.get("title").getAsString());
            sent.addProperty("sent_date", Store.formatDate(System.currentTimeMillis(), true));
            account.table(NOTIFICATIONS).add(sent);
            return RecordJson.status(200, "Success", "The notification has been sent.");
        });
        server.command("updateVehicleOdometer", (request, account) -> {
            JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
            if (vehicle == null) {
                return noVehicle();
            }
            double odometer = number(request.get("odometer"));
            if (request.get("odometer").trim().isEmpty() || odometer < 0) {
                return RecordJson.status(5004, "Alert", "The odometer is not valid.");
            }
            String now = Store.formatDate(System.currentTimeMillis(), true);
            vehicle.addProperty("odometer", odometer);
            vehicle.addProperty("last_ododmeter_update", now);
            vehicle.addProperty("vehicle_updated_date", now);
            JsonArray reminders = new JsonArray();
            for (JsonObject row : refresh(account, vehicle)) {
                reminders.add(row.deepCopy());
            }
            JsonObject answer = RecordJson.status(200, "Success", "The odometer has been updated.");
            answer.add("reminders", reminders);
            answer.add("vehicle_extra_info", extraInfo(account, vehicle));
            return answer;
        });
    }

    /** A change of one reminder: null when done, else the error to answer. */
    private interface Change {
        JsonObject apply(JsonObject row, JsonObject vehicle);
    }

    /** Finds the reminder, applies the change and answers it with its due state worked out anew. */
    private static JsonObject change(Request request, Store.Account account, String message, Change change) {
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        JsonObject row = vehicle == null ? null : reminder(request, account, vehicle);
        if (row == null) {
            return vehicle == null ? noVehicle() : noReminder();
        }
        JsonObject error = change.apply(row, vehicle);
        if (error != null) {
            return error;
        }
        return answer(account, vehicle, row, message);
    }

    private static JsonObject save(Store store, Request request, Store.Account account, boolean add) {
        JsonObject vehicle = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        if (vehicle == null) {
            return noVehicle();
        }
        JsonObject row = add ? new JsonObject() : reminder(request, account, vehicle);
        if (row == null) {
            return noReminder();
        }
        String title = request.get("title").trim();
        String date = request.get("reminder_date").trim();
        JsonArray customFields = VehicleCommands.customFields(store, request.get("custom_field_json"),
                add ? new JsonArray() : row.getAsJsonArray("custom_fields"));
        if (title.isEmpty()) {
            return RecordJson.status(5004, "Alert", "Please enter a title for the reminder.");
        }
        if (!date.isEmpty() && time(date, NEXT_DATE) < 0 || customFields == null) {
            return RecordJson.status(5004, "Alert", "The reminder date or custom fields are not valid.");
        }
        if (add && account.records() >= account.documentAllowed) {
            return RecordJson.status(4002, "Upgrade required", "Your plan allows " + account.documentAllowed + " records.");
        }
        if (add) {
            row.addProperty("reminder_id", store.newId());
            row.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsLong());
            row.addProperty("user_id", account.userId);
            row.addProperty("is_completed", false);
            row.addProperty("is_read", false);
            row.addProperty("is_work_order_created", false);
            row.add("snooze_info", new JsonArray());
            row.addProperty("created_date", Store.formatDate(System.currentTimeMillis(), true));
            account.table(REMINDERS).add(row);
        }
        row.addProperty("title", title);
        row.addProperty("next_date", date);
        row.addProperty("next_odometer", Math.max(0, number(request.get("reminder_odometer"))));
        row.addProperty("recurring_every", List.of("DAY", "MONTH", "YEAR").contains(request.get("recurring_every"))
                ? request.get("recurring_every") : "MONTH");
        row.addProperty("recurring_every_value", Math.max(0, number(request.get("recurring_days_value"))));
        row.addProperty("recurring_every_odometer", Math.max(0, number(request.get("recurring_odometer"))));
        row.addProperty("reminder_priority", List.of("NONE", "HIGH", "MEDIUM", "LOW").contains(request.get("reminder_priority"))
                ? request.get("reminder_priority") : "NONE");
        row.addProperty("notes", request.get("notes"));
        row.add("attachments", VehicleCommands.attachments(request.get("attachment_ids")));
        row.add("custom_fields", customFields);
        JsonObject answer = answer(account, vehicle, row, add ? "Your reminder has been added." : "Your reminder has been saved.");
        if (row.get("is_due").getAsBoolean()) {
            answer.addProperty("due_alert_title", "Reminder due");
            answer.addProperty("due_alert_text", "\"" + title + "\" is already due. Do you want its notification now?");
        }
        return answer;
    }

    /** Answers the changed reminder: refresh works out its due state anew and moves its updated_date on. */
    private static JsonObject answer(Store.Account account, JsonObject vehicle, JsonObject row, String message) {
        row.remove("is_due");
        refresh(account, vehicle);
        JsonObject answer = RecordJson.status(200, "Success", message);
        JsonArray reminders = new JsonArray();
        reminders.add(row.deepCopy());
        answer.add("reminder", reminders);
        answer.add("vehicle_extra_info", extraInfo(account, vehicle));
        return answer;
    }

    /**
     * Works out is_due of every reminder of the vehicle (and ends the snoozes whose time has come).
     *
     * @return the vehicle's reminders
     */
    static List<JsonObject> refresh(Store.Account account, JsonObject vehicle) {
        long now = System.currentTimeMillis();
        double odometer = vehicle.has("odometer") ? vehicle.get("odometer").getAsDouble() : 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : account.table(REMINDERS)) {
            if (row.get("vehicle_id").getAsLong() != vehicle.get("vehicle_id").getAsLong()) {
                continue;
            }
            rows.add(row);
            JsonArray snooze = row.getAsJsonArray("snooze_info");
            boolean changed = false;
            if (snooze.size() > 0 && time(snooze.get(0).getAsJsonObject().get("snooze_next_time").getAsString(), RECORD_DATE) <= now) {
                row.add("snooze_info", new JsonArray());
                changed = true;
            }
            String date = row.get("next_date").getAsString();
            double dueOdometer = row.get("next_odometer").getAsDouble();
            boolean due = !row.get("is_completed").getAsBoolean() && row.getAsJsonArray("snooze_info").size() == 0
                    && (!date.isEmpty() && time(date, NEXT_DATE) <= now || dueOdometer > 0 && odometer >= dueOdometer);
            if (!row.has("is_due") || row.get("is_due").getAsBoolean() != due) {
                row.addProperty("is_due", due);
                changed = true;
            }
            if (changed) {
                touch(row);
            }
        }
        return rows;
    }

    /** Moves updated_date on: now, and at least a second after the last change (the app compares whole seconds). */
    private static void touch(JsonObject row) {
        long last = row.has("updated_date") ? time(row.get("updated_date").getAsString(), RECORD_DATE) : 0;
        row.addProperty("updated_date", Store.formatDate(Math.max(System.currentTimeMillis() / 1000 * 1000, last + 1000), true));
    }

    private static JsonObject reminder(Request request, Store.Account account, JsonObject vehicle) {
        JsonObject row = account.find(REMINDERS, "reminder_id", request.getLong("reminder_id", -1));
        return row != null && row.get("vehicle_id").getAsLong() == vehicle.get("vehicle_id").getAsLong() ? row : null;
    }

    private static JsonArray extraInfo(Store.Account account, JsonObject vehicle) {
        refresh(account, vehicle);
        JsonArray array = new JsonArray();
        array.add(RecordJson.vehicle(account, vehicle));
        return array;
    }

    /** @return the time of the text in this format (the JVM's zone for dates, the text's zone otherwise), -1 if not one */
    private static long time(String text, String format) {
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
        if (format.equals(RECORD_DATE)) {
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        parser.setLenient(false);
        try {
            Date date = parser.parse(text.trim());
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** @return the number (grouping commas ignored), or -1 when it is not one; "" is 0 */
    private static double number(String text) {
        try {
            return text.trim().isEmpty() ? 0 : Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject noVehicle() {
        return RecordJson.status(5012, "Alert", "This vehicle does not exist.");
    }

    private static JsonObject noReminder() {
        return RecordJson.status(5011, "Alert", "This reminder no longer exists.");
    }
}
