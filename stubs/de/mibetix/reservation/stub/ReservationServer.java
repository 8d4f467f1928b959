/*
 * A stand-in for the salon reservation server, not that server. It answers the calls of
 * MibetixWebService on 127.0.0.1 from the request and its own small data (salons.json), and
 * keeps customers, sessions and orders in memory. For the tests and the example only.
 */
package de.mibetix.reservation.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReservationServer {

    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE;
    private static final String[] PROFILE_KEYS = {"salutation", "firstname", "lastname", "phone", "mobile", "reminder-sms", "reminder-email"};

    private final JsonArray salons;
    private final Map<String, JsonObject> customers = new HashMap<>(); // by email
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> suggestions = new HashMap<>(); // by hash
    private int lastId;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the port given (0 takes a free one), run from the project's root. */
    public ReservationServer(int port) throws IOException {
        salons = new JsonParser().parse(Files.newBufferedReader(Path.of("stubs/salons.json"))).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReservationServer server = new ReservationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in reservation server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
        }
        JsonObject reply;
        try {
            reply = call(form.getOrDefault("func", ""), new JsonParser().parse(form.getOrDefault("json", "{}")).getAsJsonObject());
            reply.addProperty("tagName", "result");
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("tagName", "error");
            reply.addProperty("message", e.getMessage());
            reply.addProperty("code", 1);
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject call(String func, JsonObject in) {
        switch (func) {
            case "getSaloonsList" -> {
                JsonArray all = new JsonArray();
                salons.forEach(salon -> all.add(salon.getAsJsonObject().get("salon")));
                return list(all);
            }
            case "getSalonDetails" -> {
                return list(array(salon(in).get("salon")));
            }
            case "register" -> {
                String email = required(in, "email");
                required(in, "password");
                check(!customers.containsKey(email), "email already registered");
                JsonObject customer = copy(in, copy(in, new JsonObject(), PROFILE_KEYS), new String[]{"email", "password"});
                customer.addProperty("customer_id", ++lastId);
                customers.put(email, customer);
                return newSession(customer);
            }
            case "login" -> {
                JsonObject customer = customers.get(str(in, "email"));
                check(customer != null && str(in, "password").equals(str(customer, "password")), "wrong email or password");
                return newSession(customer);
            }
            case "isLoggedIn" -> {
                return session(str(in, "session_id"), customer(in));
            }
            case "resetPassword" -> check(customers.containsKey(str(in, "email")), "unknown email");
            case "updateProfile" -> copy(in, customer(in), PROFILE_KEYS);
            case "updatePassword" -> {
                JsonObject customer = customer(in);
                check(str(in, "password").equals(str(customer, "password")), "wrong password");
                customer.addProperty("password", required(in, "new-password"));
            }
            case "sendFeedback" -> {
                customer(in);
                required(in, "text");
            }
            case "sendFeedbackForAppointment" -> {
                ownOrder(in);
                required(in, "text");
            }
            case "getActiveAppointments" -> {
                JsonObject customer = customer(in), salon = salon(in);
                JsonArray active = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (order.get("customer_id").equals(customer.get("customer_id")) && str(order, "saloon-no").equals(str(in, "saloon-no"))
                            && begin(order) > System.currentTimeMillis()) {
                        active.add(pastAppointment(order));
                    }
                }
                JsonObject reply = list(active);
                reply.addProperty("customer_absent", false);
                reply.add("online-saloon-nm", salon.getAsJsonObject("salon").get("online-saloon-nm"));
                return reply;
            }
            case "getOrderItems" -> {
                JsonObject salon = salon(in);
                return copy(salon, list(salon.get("items")), new String[]{"disable-durations", "disable-prices"});
            }
            case "getEmployeesForItems" -> {
                JsonObject salon = salon(in);
                JsonArray groups = new JsonArray();
                for (JsonElement itemNo : in.getAsJsonArray("item-no")) {
                    JsonArray employees = new JsonArray();
                    for (JsonElement employee : salon.getAsJsonArray("employees")) {
                        if (employee.getAsJsonObject().getAsJsonArray("items").contains(itemNo)) {
                            employees.add(employee);
                        }
                    }
                    JsonObject group = list(employees);
                    group.add("item-no", itemNo);
                    groups.add(group);
                }
                return list(groups);
            }
            case "getAppointmentSuggestions" -> {
                return suggest(in);
            }
            case "makeReservation" -> {
                JsonObject customer = customer(in), slot = suggestions.remove(str(in, "hash"));
                check(slot != null, "unknown suggestion");
                long at = begin(slot);
                for (JsonElement task : slot.getAsJsonArray("childNodes")) {
                    long end = at + num(task.getAsJsonObject(), "duration") * MINUTE;
                    check(free(num(task.getAsJsonObject(), "employee-id"), at, end), "the slot is taken");
                    at = end;
                }
                slot.addProperty("order-id", ++lastId);
                slot.add("customer_id", customer.get("customer_id"));
                orders.put(str(slot, "order-id"), slot);
            }
            case "cancelAppointment" -> orders.remove(str(ownOrder(in), "order-id"));
            case "checkOrder" -> {
                return list(array(pastAppointment(ownOrder(in))));
            }
            case "confirmPrivacy" -> customer(in).addProperty("accepted_data_protection", "accepted");
            case "getUsersAccount" -> {
                return list(array(copy(customer(in), new JsonObject(), PROFILE_KEYS)));
            }
            case "loadPriceList" -> {
                return priceList(salon(in));
            }
            case "loadNews", "loadLinks" -> {
                return list(salon(in).get(func.equals("loadNews") ? "news" : "links"));
            }
            case "registerDevice" -> customer(in).addProperty("device-token", required(in, "device-token"));
            default -> check(false, "unknown function " + func);
        }
        return new JsonObject();
    }

    /** Up to 5 slots that day within the opening hours: the asked items one after the other, each with a free employee. */
    private JsonObject suggest(JsonObject in) {
        JsonObject salon = salon(in), hours = salon.getAsJsonObject("salon");
        LocalDate date = LocalDate.parse(str(in, "date"));
        String day = date.getDayOfWeek().name().toLowerCase();
        long midnight = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), length = 0;
        int wanted = num(in, "employee-id"); // 0 for anyone
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement itemNo : in.getAsJsonArray("item-no")) {
            items.add(item(salon, itemNo));
            length += num(items.get(items.size() - 1), "duration-min") * MINUTE;
        }
        JsonArray slots = new JsonArray();
        slot:
        for (long begin = midnight + num(hours, day + "_from") * HOUR;
             begin + length <= midnight + num(hours, day + "_to") * HOUR && slots.size() < 5; begin += 30 * MINUTE) {
            JsonArray tasks = new JsonArray();
            List<String> names = new ArrayList<>();
            long at = begin;
            for (JsonObject item : items) {
                long end = at + num(item, "duration-min") * MINUTE;
                JsonObject task = null;
                for (JsonElement employee : salon.getAsJsonArray("employees")) {
                    int id = num(employee.getAsJsonObject(), "employee-id");
                    if (task == null && employee.getAsJsonObject().getAsJsonArray("items").contains(item.get("item-no"))
                            && (wanted == 0 || wanted == id) && free(id, at, end)) {
                        task = copy(employee.getAsJsonObject(), copy(item, new JsonObject(), new String[]{"item-no"}), new String[]{"employee-id", "employee-nm"});
                    }
                }
                if (task == null) {
                    continue slot;
                }
                task.addProperty("ordinal-position", tasks.size() + 1);
                task.addProperty("duration", num(item, "duration-min"));
                tasks.add(task);
                names.add(str(item, "nm"));
                at = end;
            }
            JsonObject suggestion = list(tasks);
            suggestion.addProperty("begin-ts", Instant.ofEpochMilli(begin).toString());
            suggestion.addProperty("order-duration", length / MINUTE);
            suggestion.addProperty("order-text", String.join(", ", names));
            suggestion.addProperty("hash", UUID.randomUUID().toString());
            suggestion.add("saloon-no", hours.get("saloon-no"));
            suggestions.put(str(suggestion, "hash"), suggestion);
            slots.add(suggestion);
        }
        return list(slots);
    }

    /** Whether no order has the employee busy between from and to. */
    private boolean free(int employee, long from, long to) {
        for (JsonObject order : orders.values()) {
            long at = begin(order);
            for (JsonElement task : order.getAsJsonArray("childNodes")) {
                long end = at + num(task.getAsJsonObject(), "duration") * MINUTE;
                if (num(task.getAsJsonObject(), "employee-id") == employee && at < to && from < end) {
                    return false;
                }
                at = end;
            }
        }
        return true;
    }

    /** The salon's items in their groups, which salons.json keeps together. */
    private JsonObject priceList(JsonObject salon) {
        JsonArray groups = new JsonArray(), items = salon.getAsJsonArray("items");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject(), entry = new JsonObject();
            entry.add("item-nm", item.get("nm"));
            entry.add("price", item.get("estimated-sales-gross-price"));
            entry.add("price2", item.get("estimated-sales-gross-price_d"));
            entry.add("currency-cd", item.get("estimated-sales-gross-price1"));
            if (groups.size() == 0 || !str(groups.get(groups.size() - 1).getAsJsonObject(), "group-nm").equals(str(item, "group-nm"))) {
                groups.add(copy(item, list(new JsonArray()), new String[]{"group-nm"}));
            }
            groups.get(groups.size() - 1).getAsJsonObject().getAsJsonArray("childNodes").add(entry);
        }
        JsonObject reply = copy(salon, list(groups), new String[]{"tax-info"}), first = items.get(0).getAsJsonObject();
        reply.add("price-title1", first.get("title-gross-price1"));
        reply.add("price-title2", first.get("title-gross-price2"));
        return reply;
    }

    private JsonObject newSession(JsonObject customer) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, customer);
        return session(id, customer);
    }

    private JsonObject session(String id, JsonObject customer) {
        JsonObject reply = copy(customer, new JsonObject(), new String[]{"customer_id", "accepted_data_protection"});
        reply.addProperty("session_id", id);
        reply.addProperty("order_count", orders.values().stream().filter(o -> o.get("customer_id").equals(customer.get("customer_id"))).count());
        reply.addProperty("isCustomerBlocked", false);
        return reply;
    }

    private static JsonObject pastAppointment(JsonObject order) {
        JsonObject entry = copy(order, new JsonObject(), new String[]{"order-id", "order-text"});
        entry.add("order-date", order.get("begin-ts"));
        entry.addProperty("order-ts", begin(order));
        return entry;
    }

    private JsonObject customer(JsonObject in) {
        JsonObject customer = sessions.get(str(in, "session_id"));
        check(customer != null, "unknown session");
        return customer;
    }

    private JsonObject ownOrder(JsonObject in) {
        JsonObject customer = customer(in), order = orders.get(str(in, "order-id"));
        check(order != null && order.get("customer_id").equals(customer.get("customer_id")), "unknown order");
        return order;
    }

    private JsonObject salon(JsonObject in) {
        for (JsonElement salon : salons) {
            if (str(salon.getAsJsonObject().getAsJsonObject("salon"), "saloon-no").equals(str(in, "saloon-no"))) {
                return salon.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown salon");
    }

    private static JsonObject item(JsonObject salon, JsonElement itemNo) {
        for (JsonElement item : salon.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("item-no").equals(itemNo)) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown item " + itemNo);
    }

    private static long begin(JsonObject appointment) {
        return Instant.parse(str(appointment, "begin-ts")).toEpochMilli();
    }

    private static JsonObject list(JsonElement childNodes) {
        JsonObject reply = new JsonObject();
        reply.add("childNodes", childNodes);
        return reply;
    }

    private static JsonArray array(JsonElement entry) {
        JsonArray array = new JsonArray();
        array.add(entry);
        return array;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    private static void check(boolean ok, String why) {
        if (!ok) {
            throw new IllegalArgumentException(why);
        }
    }

    private static String required(JsonObject in, String key) {
        check(!str(in, key).isEmpty(), key + " is empty");
        return str(in, key);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String key) {
        return str(object, key).isEmpty() ? 0 : Integer.parseInt(str(object, key));
    }
}
