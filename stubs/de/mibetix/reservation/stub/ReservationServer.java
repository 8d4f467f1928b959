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
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReservationServer {

    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE;
    private static final String[] REGISTER_KEYS = {"email", "password", "salutation", "firstname", "lastname", "phone", "mobile"};
    private static final String[] PROFILE_KEYS = {"salutation", "firstname", "lastname", "phone", "mobile", "reminder-sms", "reminder-email"};
    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    private final JsonArray salons;
    private final Map<String, JsonObject> customers = new HashMap<>(); // by email
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> suggestions = new HashMap<>(); // by hash
    private int lastId;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the port given; 0 takes a free one. */
    public ReservationServer(int port) throws IOException {
        salons = new JsonParser().parse(new InputStreamReader(ReservationServer.class.getResourceAsStream("/salons.json"), UTF_8)).getAsJsonArray();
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
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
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
            case "getSaloonsList": {
                JsonArray all = new JsonArray();
                for (JsonElement salon : salons) {
                    all.add(salon.getAsJsonObject().get("salon"));
                }
                return list(all);
            }
            case "getSalonDetails":
                return list(array(salon(in).get("salon")));
            case "register": {
                String email = required(in, "email");
                required(in, "password");
                if (customers.containsKey(email)) {
                    throw new IllegalArgumentException("email already registered");
                }
                JsonObject customer = copy(in, new JsonObject(), REGISTER_KEYS);
                customer.addProperty("customer_id", ++lastId);
                customers.put(email, customer);
                return newSession(customer);
            }
            case "login": {
                JsonObject customer = customers.get(str(in, "email"));
                if (customer == null || !str(in, "password").equals(str(customer, "password"))) {
                    throw new IllegalArgumentException("wrong email or password");
                }
                return newSession(customer);
            }
            case "isLoggedIn":
                return session(str(in, "session_id"), customer(in));
            case "resetPassword":
                if (!customers.containsKey(str(in, "email"))) {
                    throw new IllegalArgumentException("unknown email");
                }
                return new JsonObject();
            case "updateProfile":
                copy(in, customer(in), PROFILE_KEYS);
                return new JsonObject();
            case "updatePassword": {
                JsonObject customer = customer(in);
                if (!str(in, "password").equals(str(customer, "password"))) {
                    throw new IllegalArgumentException("wrong password");
                }
                customer.addProperty("password", required(in, "new-password"));
                return new JsonObject();
            }
            case "sendFeedback":
                customer(in);
                required(in, "text");
                return new JsonObject();
            case "sendFeedbackForAppointment":
                ownOrder(in);
                required(in, "text");
                return new JsonObject();
            case "getActiveAppointments": {
                JsonObject customer = customer(in), salon = salon(in);
                JsonArray active = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (str(order, "customer_id").equals(str(customer, "customer_id")) && str(order, "saloon-no").equals(str(in, "saloon-no"))
                            && begin(order) > System.currentTimeMillis()) {
                        active.add(pastAppointment(order));
                    }
                }
                JsonObject reply = list(active);
                reply.addProperty("customer_absent", false);
                reply.add("online-saloon-nm", salon.getAsJsonObject("salon").get("online-saloon-nm"));
                return reply;
            }
            case "getOrderItems": {
                JsonObject salon = salon(in), reply = list(salon.get("items"));
                reply.add("disable-durations", salon.get("disable-durations"));
                reply.add("disable-prices", salon.get("disable-prices"));
                return reply;
            }
            case "getEmployeesForItems": {
                JsonObject salon = salon(in);
                JsonArray groups = new JsonArray();
                for (JsonElement itemNo : in.getAsJsonArray("item-no")) {
                    JsonArray employees = new JsonArray();
                    for (JsonElement employee : salon.getAsJsonArray("employees")) {
                        if (does(employee.getAsJsonObject(), itemNo.getAsInt())) {
                            JsonObject shown = new JsonObject();
                            for (Map.Entry<String, JsonElement> key : employee.getAsJsonObject().entrySet()) {
                                if (!key.getKey().equals("items")) {
                                    shown.add(key.getKey(), key.getValue());
                                }
                            }
                            employees.add(shown);
                        }
                    }
                    JsonObject group = new JsonObject();
                    group.add("item-no", itemNo);
                    group.add("childNodes", employees);
                    groups.add(group);
                }
                return list(groups);
            }
            case "getAppointmentSuggestions":
                return suggest(in);
            case "makeReservation": {
                JsonObject customer = customer(in), slot = suggestions.remove(str(in, "hash"));
                if (slot == null) {
                    throw new IllegalArgumentException("unknown suggestion");
                }
                long at = begin(slot);
                for (JsonElement task : slot.getAsJsonArray("childNodes")) {
                    long end = at + num(task.getAsJsonObject(), "duration") * MINUTE;
                    if (!free(num(task.getAsJsonObject(), "employee-id"), at, end)) {
                        throw new IllegalArgumentException("the slot is taken");
                    }
                    at = end;
                }
                slot.addProperty("order-id", ++lastId);
                slot.add("customer_id", customer.get("customer_id"));
                orders.put(str(slot, "order-id"), slot);
                return new JsonObject();
            }
            case "cancelAppointment":
                orders.remove(str(ownOrder(in), "order-id"));
                return new JsonObject();
            case "checkOrder":
                return list(array(pastAppointment(ownOrder(in))));
            case "confirmPrivacy":
                customer(in).addProperty("accepted_data_protection", "accepted");
                return new JsonObject();
            case "getUsersAccount":
                return list(array(copy(customer(in), new JsonObject(), PROFILE_KEYS)));
            case "loadPriceList":
                return priceList(salon(in));
            case "loadNews":
                return list(salon(in).get("news"));
            case "loadLinks":
                return list(salon(in).get("links"));
            case "registerDevice":
                customer(in).addProperty("device-token", required(in, "device-token"));
                return new JsonObject();
            default:
                throw new IllegalArgumentException("unknown function " + func);
        }
    }

    /** Up to 5 slots of the asked items, one after the other, each with an employee free for it. */
    private JsonObject suggest(JsonObject in) {
        JsonObject salon = salon(in), info = salon.getAsJsonObject("salon");
        LocalDate date = LocalDate.parse(str(in, "date"));
        String day = date.getDayOfWeek().name().toLowerCase();
        long midnight = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        List<JsonObject> items = new ArrayList<>();
        long duration = 0;
        for (JsonElement itemNo : in.getAsJsonArray("item-no")) {
            items.add(item(salon, itemNo.getAsInt()));
            duration += num(items.get(items.size() - 1), "duration-min") * MINUTE;
        }
        JsonArray slots = new JsonArray();
        for (long begin = midnight + num(info, day + "_from") * HOUR;
             begin + duration <= midnight + num(info, day + "_to") * HOUR && slots.size() < 5; begin += 30 * MINUTE) {
            JsonObject slot = slot(salon, items, num(in, "employee-id"), begin);
            if (slot != null) {
                suggestions.put(str(slot, "hash"), slot);
                slots.add(slot);
            }
        }
        return list(slots);
    }

    private JsonObject slot(JsonObject salon, List<JsonObject> items, int wanted, long begin) {
        JsonArray tasks = new JsonArray();
        List<String> names = new ArrayList<>();
        long at = begin;
        for (JsonObject item : items) {
            long end = at + num(item, "duration-min") * MINUTE;
            JsonObject employee = null;
            for (JsonElement candidate : salon.getAsJsonArray("employees")) {
                int id = num(candidate.getAsJsonObject(), "employee-id");
                if (does(candidate.getAsJsonObject(), num(item, "item-no")) && (wanted == 0 || wanted == id) && free(id, at, end)) {
                    employee = candidate.getAsJsonObject();
                    break;
                }
            }
            if (employee == null) {
                return null;
            }
            JsonObject task = new JsonObject();
            task.addProperty("tagName", "task");
            task.addProperty("ordinal-position", tasks.size() + 1);
            task.addProperty("duration", num(item, "duration-min"));
            task.add("employee-id", employee.get("employee-id"));
            task.add("employee-nm", employee.get("employee-nm"));
            task.add("item-no", item.get("item-no"));
            task.addProperty("invisible-to-customer", false);
            tasks.add(task);
            names.add(str(item, "nm"));
            at = end;
        }
        JsonObject slot = new JsonObject();
        slot.addProperty("begin-ts", Instant.ofEpochMilli(begin).toString());
        slot.addProperty("order-duration", (at - begin) / MINUTE);
        slot.addProperty("order-text", String.join(", ", names));
        slot.add("childNodes", tasks);
        slot.addProperty("hash", UUID.randomUUID().toString());
        slot.add("saloon-no", salon.getAsJsonObject("salon").get("saloon-no"));
        return slot;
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

    private JsonObject priceList(JsonObject salon) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        JsonArray items = salon.getAsJsonArray("items");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject(), entry = new JsonObject();
            entry.add("item-nm", item.get("nm"));
            entry.add("price", item.get("estimated-sales-gross-price"));
            entry.add("price2", item.get("estimated-sales-gross-price_d"));
            entry.add("currency-cd", item.get("estimated-sales-gross-price1"));
            groups.computeIfAbsent(str(item, "group-nm"), name -> new JsonArray()).add(entry);
        }
        JsonArray list = new JsonArray();
        groups.forEach((name, entries) -> {
            JsonObject group = new JsonObject();
            group.addProperty("group-nm", name);
            group.add("childNodes", entries);
            list.add(group);
        });
        JsonObject reply = list(list), first = items.get(0).getAsJsonObject();
        reply.add("price-title1", first.get("title-gross-price1"));
        reply.add("price-title2", first.get("title-gross-price2"));
        reply.add("tax-info", salon.get("tax-info"));
        return reply;
    }

    private JsonObject newSession(JsonObject customer) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, customer);
        return session(id, customer);
    }

    private JsonObject session(String id, JsonObject customer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("session_id", id);
        reply.add("customer_id", customer.get("customer_id"));
        reply.addProperty("order_count", orders.values().stream().filter(o -> o.get("customer_id").equals(customer.get("customer_id"))).count());
        reply.addProperty("isCustomerBlocked", false);
        reply.add("accepted_data_protection", customer.get("accepted_data_protection"));
        return reply;
    }

    private static JsonObject pastAppointment(JsonObject order) {
        JsonObject entry = new JsonObject();
        entry.add("order-id", order.get("order-id"));
        entry.add("order-text", order.get("order-text"));
        entry.addProperty("order-date", ORDER_DATE.format(Instant.ofEpochMilli(begin(order))));
        entry.addProperty("order-ts", begin(order));
        return entry;
    }

    private JsonObject customer(JsonObject in) {
        JsonObject customer = sessions.get(str(in, "session_id"));
        if (customer == null) {
            throw new IllegalArgumentException("unknown session");
        }
        return customer;
    }

    private JsonObject ownOrder(JsonObject in) {
        JsonObject customer = customer(in), order = orders.get(str(in, "order-id"));
        if (order == null || !order.get("customer_id").equals(customer.get("customer_id"))) {
            throw new IllegalArgumentException("unknown order");
        }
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

    private static JsonObject item(JsonObject salon, int itemNo) {
        for (JsonElement item : salon.getAsJsonArray("items")) {
            if (num(item.getAsJsonObject(), "item-no") == itemNo) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown item " + itemNo);
    }

    private static boolean does(JsonObject employee, int itemNo) {
        for (JsonElement item : employee.getAsJsonArray("items")) {
            if (item.getAsInt() == itemNo) {
                return true;
            }
        }
        return false;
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

    private static String required(JsonObject in, String key) {
        String value = str(in, key);
        if (value.isEmpty()) {
            throw new IllegalArgumentException(key + " is empty");
        }
        return value;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String key) {
        String value = str(object, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
