/*
 * Stand-in for the service's backend, which can't be had here (see README). It answers every URL
 * in the app's APIs class from data.json beside it, computing each reply from the request and the
 * data, and keeps changes in memory. Trips carry a dayOffset: they run that many days from today.
 * Start: mvn -q test-compile exec:exec@server (port 8089, or -Dport=N on a direct java call).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    /** The data the server answers from; tests may change it. */
    public final JsonObject data;
    private final HttpServer server;
    private int offlineCount;

    public StubServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8089);
        new StubServer(port, Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json"));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/api/");
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", new Gson().toJson(failed(1, "Invalid request: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod()))
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String route = String.join("/", path);
        JsonObject pdfTicket = path.length == 3 && path[0].equals("ticket") && path[1].equals("pdf") ? ticket(path[2]) : null;
        JsonObject reply;
        if (path[0].equals("startup") && path.length == 3)
            reply = startup(path[1]);
        else if (route.equals("operator/trips"))
            reply = trips(body);
        else if (route.equals("offline/upload"))
            reply = offlineUpload(body);
        else if (route.equals("ticket/detail/update"))
            reply = updateDetail(body);
        else if (path.length == 3 && path[0].equals("ticket") && path[1].equals("detail"))
            reply = detail(path[2]);
        else if (path.length == 3 && path[0].equals("ticket") && path[1].equals("sms"))
            reply = sms(path[2]);
        else if (pdfTicket != null) {
            send(exchange, 200, "application/pdf", pdf(pdfTicket));
            return;
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject startup(String deviceId) {
        JsonObject device = find("devices", "id", deviceId);
        JsonObject reply = new JsonObject();
        if (device == null) {
            reply.addProperty("status", 0);
            reply.addProperty("errorSubCode", 1);
            reply.addProperty("message", "This device (" + deviceId + ") is not registered. Please register it first.");
            return reply;
        }
        JsonArray operators = new JsonArray();
        for (JsonElement id : device.getAsJsonArray("operators"))
            operators.add(find("operators", "id", id.getAsString()));
        reply.addProperty("status", 1);
        reply.addProperty("user", device.get("user").getAsString());
        reply.add("operators", operators);
        return reply;
    }

    private JsonObject trips(JsonObject request) {
        JsonObject device = find("devices", "id", request.get("mobileSrlNo").getAsString());
        if (device == null)
            return failed(3, "This device is no longer registered");
        JsonArray trips = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("idList")) {
            if (!device.getAsJsonArray("operators").contains(id))
                return failed(2, "This device is not assigned to operator " + id);
            for (JsonElement element : data.getAsJsonArray("trips")) {
                JsonObject trip = element.getAsJsonObject();
                if (trip.get("operatorId").equals(id) && tripDate(trip).equals(request.get("date").getAsString()))
                    trips.add(tripReply(trip));
            }
        }
        JsonObject reply = success();
        reply.addProperty("agent", device.get("user").getAsString());
        reply.add("trips", trips);
        return reply;
    }

    private JsonObject tripReply(JsonObject trip) {
        JsonObject reply = trip.deepCopy();
        reply.addProperty("date", tripDate(trip));
        JsonArray tickets = new JsonArray();
        for (JsonElement element : trip.getAsJsonArray("tickets")) {
            JsonObject ticket = element.getAsJsonObject().deepCopy();
            String name = ticket.get("passengerName").getAsString();
            ticket.addProperty("passenger", name.isEmpty() ? "" : name + " - " + ticket.get("phoneNo").getAsString());
            tickets.add(ticket);
        }
        reply.add("tickets", tickets);
        return reply;
    }

    /** Checks every booking first, and stores them only when all are valid. */
    private JsonObject offlineUpload(JsonObject request) {
        JsonArray bookings = request.getAsJsonArray("bookings");
        if (bookings == null || bookings.size() == 0)
            return failed(1, "No bookings to sync");
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < bookings.size(); i++) {
            JsonObject booking = bookings.get(i).getAsJsonObject();
            String tripId = booking.get("tripId").getAsString(), seat = booking.get("seat").getAsString();
            JsonObject trip = find("trips", "id", tripId);
            if (trip == null)
                return failed(1, "Booking " + (i + 1) + ": trip " + tripId + " not found");
            for (JsonElement ticket : trip.getAsJsonArray("tickets"))
                for (String booked : ticket.getAsJsonObject().get("seat").getAsString().split(","))
                    if (booked.trim().equals(seat))
                        taken.add(tripId + "/" + seat);
            if (seat.isEmpty() || taken.contains(tripId + "/" + seat))
                return failed(1, "Booking " + (i + 1) + ": seat " + seat + " on trip " + tripId + " is not free");
            taken.add(tripId + "/" + seat);
        }
        for (JsonElement element : bookings) {
            JsonObject booking = element.getAsJsonObject();
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticketId", "OFF" + (++offlineCount));
            ticket.addProperty("seat", booking.get("seat").getAsString());
            ticket.addProperty("totalAmt", booking.get("totalAmt").getAsString());
            ticket.addProperty("remark", "Offline booking");
            ticket.addProperty("bookedBy", "Offline");
            ticket.addProperty("pickupPoint", booking.get("pickupPoint").getAsString());
            ticket.addProperty("issuedDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            ticket.addProperty("esewaFlg", false);
            ticket.addProperty("passengerName", booking.get("passengerName").getAsString());
            ticket.addProperty("phoneNo", booking.get("phoneNo").getAsString());
            ticket.addProperty("ticketNo", "");
            ticket.addProperty("detailStatus", 2);
            find("trips", "id", booking.get("tripId").getAsString()).getAsJsonArray("tickets").add(ticket);
        }
        JsonObject reply = success();
        reply.addProperty("message", bookings.size() + " bookings synced");
        return reply;
    }

    private JsonObject detail(String ticketId) {
        JsonObject ticket = ticket(ticketId);
        if (ticket == null)
            return failed(1, "Ticket " + ticketId + " not found");
        JsonObject reply = success();
        reply.add("detailStatus", ticket.get("detailStatus"));
        if (ticket.get("detailStatus").getAsInt() == 2) {
            for (String key : new String[]{"passengerName", "phoneNo", "remark", "ticketNo", "pickupPoint"})
                reply.add(key, ticket.get(key));
            reply.add("agent", ticket.get("bookedBy"));
        }
        return reply;
    }

    private JsonObject updateDetail(JsonObject request) {
        JsonObject ticket = ticket(request.get("ticketSrlNo").getAsString());
        if (ticket == null)
            return failed(1, "Ticket " + request.get("ticketSrlNo").getAsString() + " not found");
        for (String key : new String[]{"passengerName", "phoneNo", "remark", "ticketNo", "pickupPoint", "detailStatus"})
            ticket.add(key, request.get(key));
        ticket.add("bookedBy", request.get("agent"));
        return success();
    }

    private JsonObject sms(String ticketId) {
        JsonObject ticket = ticket(ticketId);
        JsonObject reply = new JsonObject();
        if (ticket == null || ticket.get("phoneNo").getAsString().isEmpty()) {
            reply.addProperty("status", 0);
            reply.addProperty("message", ticket == null ? "Ticket " + ticketId + " not found" : "Ticket " + ticketId + " has no contact number");
            return reply;
        }
        JsonObject trip = tripOf(ticketId);
        reply.addProperty("status", 1);
        reply.addProperty("contactNo", ticket.get("phoneNo").getAsString());
        reply.addProperty("msgBody", "Dear " + ticket.get("passengerName").getAsString() + ", ticket " + ticketId + ": "
                + trip.get("route").getAsString() + " on " + tripDate(trip) + " at " + trip.get("departureTime").getAsString()
                + ", seat " + ticket.get("seat").getAsString() + ", bus " + trip.get("busNo").getAsString() + ". Happy journey!");
        return reply;
    }

    /** A one-page PDF with the ticket's details in Helvetica. */
    private byte[] pdf(JsonObject ticket) {
        JsonObject trip = tripOf(ticket.get("ticketId").getAsString());
        String[] lines = {"Ticket " + ticket.get("ticketId").getAsString(), trip.get("route").getAsString(),
                "Journey: " + tripDate(trip) + " " + trip.get("departureTime").getAsString(),
                "Bus: " + trip.get("busNo").getAsString() + " (" + trip.get("busType").getAsString() + ")",
                "Seat(s): " + ticket.get("seat").getAsString(), "Passenger: " + ticket.get("passengerName").getAsString(),
                "Pick-up: " + ticket.get("pickupPoint").getAsString(), "Amount: Rs. " + ticket.get("totalAmt").getAsString()};
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 60 790 Td 22 TL\n");
        for (String line : lines)
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        content.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String tripDate(JsonObject trip) {
        return LocalDate.now().plusDays(trip.get("dayOffset").getAsInt()).toString();
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list))
            if (element.getAsJsonObject().get(key).getAsString().equals(value))
                return element.getAsJsonObject();
        return null;
    }

    private JsonObject tripOf(String ticketId) {
        for (JsonElement trip : data.getAsJsonArray("trips"))
            for (JsonElement ticket : trip.getAsJsonObject().getAsJsonArray("tickets"))
                if (ticket.getAsJsonObject().get("ticketId").getAsString().equals(ticketId))
                    return trip.getAsJsonObject();
        return null;
    }

    private JsonObject ticket(String ticketId) {
        JsonObject trip = tripOf(ticketId);
        if (trip == null)
            return null;
        for (JsonElement ticket : trip.getAsJsonArray("tickets"))
            if (ticket.getAsJsonObject().get("ticketId").getAsString().equals(ticketId))
                return ticket.getAsJsonObject();
        return null;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        return reply;
    }

    private static JsonObject failed(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failed");
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
