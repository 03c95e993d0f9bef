package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reports and exports of {@code download_data.php} (ReportGenerator, BasicListActivity.exportExcel). The
 * reports are PDFs made with PDFBox from the records the account holds; every request carries token,
 * device_id and vehicle_id.
 *
 * <pre>
 * serviceHistoryReport  → PDF: the vehicle, then each service of table services, oldest first (date, title,
 *                         shop, odometer, total cost, details) and their total
 * spendAnalysisReport   → PDF: the vehicle, the count and spend of its fill-ups (fill_ups) and services, the total
 * inspectionReport      inspection_id → PDF of that inspection (table inspections, id)
 * WorkOrderReport       work_order_id → PDF of that work order (table work_orders, work_order_id)
 * exportToExcel / exportToZip  vehicle_type (vehicle name), export_type (single | all, vehicle_id 0), email_to
 *                         (comma-separated) → status; the export it would mail is kept in table exports:
 *                         {action, export_type, vehicle, vehicle_type, email_to, requested_date}
 * </pre>
 * Errors answer JSON: 5012 the vehicle does not exist, 5013 the inspection or work order does not exist,
 * 5004 no valid e-mail address to send the export to.
 */
final class ReportCommands {
    static final String EXPORTS = "exports";
    private static final float MARGIN = 50;
    private static final float LEADING = 16;
    private static final float SIZE = 11;

    private ReportCommands() {
    }

    static void register(ReplacementServer server) {
        server.download("serviceHistoryReport", (exchange, request, account) -> report(exchange, request, account, ReportCommands::serviceHistory));
        server.download("spendAnalysisReport", (exchange, request, account) -> report(exchange, request, account, ReportCommands::spendAnalysis));
        server.download("inspectionReport", (exchange, request, account) -> report(exchange, request, account,
                (owner, vehicle, lines) -> record(owner, "inspections", "id", request.getLong("inspection_id", -1), "Inspection report", vehicle, lines,
                        "form_name", "title", "inspection_date", "inspected_by", "inspection_status", "odometer", "issues")));
        server.download("WorkOrderReport", (exchange, request, account) -> report(exchange, request, account,
                (owner, vehicle, lines) -> record(owner, "work_orders", "work_order_id", request.getLong("work_order_id", -1), "Work order report", vehicle, lines,
                        "work_order_no", "title", "status", "issue_date", "odometer", "total_time_to_complete", "notes")));
        server.download("exportToExcel", ReportCommands::export);
        server.download("exportToZip", ReportCommands::export);
    }

    /** Writes the lines of one report about a vehicle. */
    private interface Report {
        /** @return null when the lines are written, else the answer refusing the report */
        JsonObject write(Store.Account account, JsonObject vehicle, List<String> lines);
    }

    private static void report(HttpExchange exchange, Request request, Store.Account account, Report report) throws IOException {
        JsonObject stored = account.find(Store.VEHICLES, "vehicle_id", request.getLong("vehicle_id", -1));
        if (stored == null) {
            ReplacementServer.sendJson(exchange, 200, RecordJson.status(5012, "Alert", "This vehicle does not exist."));
            return;
        }
        JsonObject vehicle = RecordJson.vehicle(account, stored);
        List<String> lines = new ArrayList<>();
        JsonObject refusal = report.write(account, vehicle, lines);
        if (refusal != null) {
            ReplacementServer.sendJson(exchange, 200, refusal);
            return;
        }
        byte[] pdf = pdf(lines);
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    private static JsonObject serviceHistory(Store.Account account, JsonObject vehicle, List<String> lines) {
        heading("Service history report", vehicle, lines);
        List<JsonObject> services = records(account, vehicle, "services");
        services.sort(Comparator.comparingLong(service -> date(text(service, "service_date"))));
        double total = 0;
        for (JsonObject service : services) {
            lines.add("# " + text(service, "service_date") + "  " + text(service, "title"));
            lines.add("Shop: " + text(service, "shop") + "    Odometer: " + text(service, "odometer") + " " + unit(vehicle, "distance_unit"));
            lines.add("Total cost: " + money(vehicle, number(service, "total_cost")));
            if (!text(service, "details").isEmpty()) {
                lines.add("Details: " + text(service, "details"));
            }
            total += number(service, "total_cost");
            lines.add("");
        }
        lines.add("# " + count(services.size(), "service") + ", total " + money(vehicle, total));
        return null;
    }

    private static JsonObject spendAnalysis(Store.Account account, JsonObject vehicle, List<String> lines) {
        heading("Spend analysis report", vehicle, lines);
        double total = 0;
        for (String[] kind : new String[][]{{"fill_ups", "Fuel"}, {"services", "Services"}}) {
            double spend = 0;
            List<JsonObject> records = records(account, vehicle, kind[0]);
            for (JsonObject record : records) {
                spend += number(record, "total_cost");
            }
            lines.add(kind[1] + ": " + count(records.size(), "record") + ", " + money(vehicle, spend));
            total += spend;
        }
        lines.add("");
        lines.add("# Total spend: " + money(vehicle, total));
        return null;
    }

    /** The fields of one record of the vehicle, found by its id. */
    private static JsonObject record(Store.Account account, String table, String idKey, long id, String title, JsonObject vehicle,
                                     List<String> lines, String... fields) {
        JsonObject record = account.find(table, idKey, id);
        if (record == null || record.get("vehicle_id").getAsLong() != vehicle.get("vehicle_id").getAsLong()) {
            return RecordJson.status(5013, "Alert", "This record does not exist.");
        }
        heading(title, vehicle, lines);
        for (String field : fields) {
            if (!text(record, field).isEmpty()) {
                lines.add(field.substring(0, 1).toUpperCase(Locale.ROOT) + field.substring(1).replace('_', ' ') + ": " + text(record, field));
            }
        }
        return null;
    }

    private static void export(HttpExchange exchange, Request request, Store.Account account) throws IOException {
        long vehicleId = request.getLong("vehicle_id", 0);
        List<String> emails = new ArrayList<>();
        for (String email : request.get("email_to").split(",")) {
            if (email.trim().contains("@")) {
                emails.add(email.trim());
            }
        }
        JsonObject answer;
        if (vehicleId != 0 && account.find(Store.VEHICLES, "vehicle_id", vehicleId) == null) {
            answer = RecordJson.status(5012, "Alert", "This vehicle does not exist.");
        } else if (emails.isEmpty()) {
            answer = RecordJson.status(5004, "Alert", "Please choose an e-mail address to send the export to.");
        } else {
            JsonObject export = new JsonObject();
            export.addProperty("action", request.get("action"));
            export.addProperty("export_type", request.get("export_type"));
            export.addProperty("vehicle", vehicleId);
            export.addProperty("vehicle_type", request.get("vehicle_type"));
            export.addProperty("email_to", String.join(",", emails));
            export.addProperty("requested_date", Store.formatDate(System.currentTimeMillis(), true));
            account.table(EXPORTS).add(export);
            answer = RecordJson.status(200, "Export", "Your data will be e-mailed to " + String.join(", ", emails) + ".");
        }
        ReplacementServer.sendJson(exchange, 200, answer);
    }

    // ---------------------------------------------------------------- values

    private static void heading(String title, JsonObject vehicle, List<String> lines) {
        lines.add("## " + title);
        lines.add("# " + text(vehicle, "nick_name"));
        lines.add(String.join(" ", text(vehicle, "year"), text(vehicle, "make"), text(vehicle, "model"), text(vehicle, "trim")).trim()
                + "    VIN: " + text(vehicle, "vin") + "    Plate: " + text(vehicle, "number_plate"));
        lines.add("");
    }

    private static List<JsonObject> records(Store.Account account, JsonObject vehicle, String table) {
        return new ArrayList<>(account.table(table).stream()
                .filter(row -> row.has("vehicle_id") && row.get("vehicle_id").getAsLong() == vehicle.get("vehicle_id").getAsLong())
                .toList());
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static double number(JsonObject object, String key) {
        try {
            return Double.parseDouble(text(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** @return the date ("MMM dd, yyyy") in ms, 0 when it is not one */
    private static long date(String text) {
        try {
            return new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String unit(JsonObject vehicle, String unit) {
        return vehicle.getAsJsonObject("units").getAsJsonObject(unit).get("symbol").getAsString();
    }

    private static String count(int count, String thing) {
        return count + " " + thing + (count == 1 ? "" : "s");
    }

    private static String money(JsonObject vehicle, double amount) {
        return unit(vehicle, "currency_unit") + String.format(Locale.US, "%,.2f", amount);
    }

    // ---------------------------------------------------------------- PDF

    /** Lays the lines out on A4 pages: "## " a title, "# " a bold line, long lines wrapped. */
    private static byte[] pdf(List<String> lines) throws IOException {
        PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream content = null;
            float y = 0;
            for (String line : lines) {
                PDType1Font font = line.startsWith("#") ? bold : regular;
                float size = line.startsWith("## ") ? 16 : SIZE;
                String text = line.replaceFirst("^#+ ", "").replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
                for (String row : wrap(text, font, size)) {
                    if (content == null || y < MARGIN) {
                        if (content != null) {
                            content.close();
                        }
                        PDPage page = new PDPage(PDRectangle.A4);
                        document.addPage(page);
                        content = new PDPageContentStream(document, page);
                        y = PDRectangle.A4.getHeight() - MARGIN;
                    }
                    content.beginText();
                    content.setFont(font, size);
                    content.newLineAtOffset(MARGIN, y);
                    content.showText(row);
                    content.endText();
                    y -= size > SIZE ? LEADING * 1.5f : LEADING;
                }
            }
            if (content != null) {
                content.close();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static List<String> wrap(String text, PDType1Font font, float size) throws IOException {
        float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            String next = row.length() == 0 ? word : row + " " + word;
            if (row.length() > 0 && font.getStringWidth(next) / 1000 * size > width) {
                rows.add(row.toString());
                row = new StringBuilder(word);
            } else {
                row = new StringBuilder(next);
            }
        }
        rows.add(row.toString());
        return rows;
    }
}
