/*
 * Exercises the calls of MibetixWebService over HTTP against one ReservationServer, which
 * @BeforeClass starts and @AfterClass stops. All tests share that server and its in-memory
 * customers, sessions and orders. Each test that registers therefore uses an email of its own,
 * since the server refuses a second registration of the same email. Requests are built with json()
 * and answered through get(), and the expected names, counts and prices follow the data the server
 * reads from stubs/salons.json.
 */
package de.mibetix.reservation.api;

import com.google.gson.Gson;

import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.Employee;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.NewsEntry;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.api.model.OrderItemsListResponse;
import de.mibetix.reservation.api.model.PastAppointmentListResponse;
import de.mibetix.reservation.api.model.PriceListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.stub.ReservationServer;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit.RestAdapter;
import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the library against the stand-in server of stubs/, started on a free port of 127.0.0.1.
 */
public class MibetixWebServiceTest {

    private static ReservationServer server;
    private static MibetixWebService service;
    private static final String SALON = "{\"saloon-no\":1}";

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port, which getPort then reports. The server reads
        // stubs/salons.json by a relative path, so the tests must run from the project root.
        server = new ReservationServer(0);
        service = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:" + server.getPort()).build().create(MibetixWebService.class);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, a
     * repeated key keeps its last value, and the HashMap leaves the key order of the JSON
     * unspecified. For example, json("saloon-no", 1, "item-no", new int[]{1, 2}) gives an object
     * holding a number and an array of two numbers.
     */
    private static String json(Object... keysAndValues) {
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Gson().toJson(map);
    }

    private static <T> T get(Observable<T> reply) {
        // single() throws when the Observable emits no item or more than one, so a test fails
        // instead of reading a missing reply.
        return reply.toBlocking().single();
    }

    private static String register(String email) {
        // Every account made here has the password secret and no profile fields.
        return get(service.register("register", json("email", email, "password", "secret"))).session_id;
    }

    @Test
    public void salonsAndTheirAddress() {
        assertEquals(2, get(service.getSaloonsList("getSaloonsList", "{}")).childNodes.size());
        Salon salon = get(service.getSalonDetails("getSalonDetails", SALON)).childNodes.get(0);
        assertEquals("Haarwerk Mitte", salon.saloonName);
        // The two address forms differ only in what separates street and town: a line break or a
        // comma and space.
        assertEquals("Hauptstraße 12\n10115 Berlin", salon.getFormattedAddress());
        assertEquals("Hauptstraße 12, 10115 Berlin", salon.getFormattedAddressOneLine());
        // An unknown salon number makes the server answer with an error reply, which isSuccess
        // reports as false.
        assertFalse(get(service.getSalonDetails("getSalonDetails", json("saloon-no", 9))).isSuccess());
    }

    @Test
    public void accountPrivacyAndPassword() {
        String account = json("email", "lea@example.org", "password", "secret");
        UserSession registered = get(service.register("register", account));
        UserSession login = get(service.login("login", account));
        // register and login open two different sessions of the same customer, so isLoggedIn
        // through the login session must report the customer made at registration.
        UserSession checked = get(service.isLoggedIn("isLoggedIn", json("session_id", login.session_id)));
        assertEquals(registered.customer_id, checked.customer_id);
        assertEquals(login.session_id, checked.session_id);
        assertFalse(checked.hasConfirmedToPrivacy());
        assertTrue(get(service.confirmPrivacy("confirmPrivacy", json("session_id", login.session_id))).isSuccess());
        // Privacy confirmed through one session shows through the other, because both sessions
        // lead to the same stored customer.
        assertTrue(get(service.isLoggedIn("isLoggedIn", json("session_id", registered.session_id))).hasConfirmedToPrivacy());

        String session = login.session_id;
        // The new password is set only when the current one matches. After the change the old
        // password no longer logs in, and that reply's tagName is error instead of result.
        assertFalse(get(service.updatePassword("updatePassword", json("session_id", session, "password", "wrong", "new-password", "new"))).isSuccess());
        assertTrue(get(service.updatePassword("updatePassword", json("session_id", session, "password", "secret", "new-password", "new"))).isSuccess());
        assertEquals("error", get(service.login("login", account)).tagName);
        assertEquals("result", get(service.login("login", json("email", "lea@example.org", "password", "new"))).tagName);
        assertTrue(get(service.resetPassword("resetPassword", json("email", "lea@example.org"))).isSuccess());
    }

    @Test
    public void profileFeedbackAndDevice() {
        String session = register("ida@example.org");
        assertTrue(get(service.updateProfile("updateProfile", json("session_id", session, "firstname", "Ida", "reminder-sms", true))).isSuccess());
        User user = get(service.getUsersAccount("getUsersAccount", json("session_id", session))).childNodes.get(0);
        assertEquals("Ida", user.firstname);
        assertTrue(user.smsReminderActive);
        assertTrue(get(service.sendFeedback("sendFeedback", json("session_id", session, "text", "Great"))).isSuccess());
        // An empty text is refused, because the server requires it to be non-empty.
        assertFalse(get(service.sendFeedback("sendFeedback", json("session_id", session, "text", ""))).isSuccess());
        assertTrue(get(service.registerDevice("registerDevice", json("session_id", session, "device-token", "t1"))).isSuccess());
    }

    @Test
    public void orderItems() {
        OrderItemsListResponse reply = get(service.getOrderItems("getOrderItems", SALON));
        List<OrderItem> items = reply.childNodes;
        assertTrue(reply.hidePrices);
        assertTrue(items.get(0).isMainItem());
        assertFalse(items.get(2).isMainItem());
        // Item 0 disables no other items and gives an empty array rather than null; item 1
        // disables items 1 and 3, given as strings.
        assertArrayEquals(new String[]{}, items.get(0).getToDisableItemIds());
        assertArrayEquals(new String[]{"1", "3"}, items.get(1).getToDisableItemIds());
    }

    @Test
    public void employeesSortedWithoutDuplicates() {
        // The server sends one group per asked item, in the order asked, so the second group
        // belongs to item 2.
        List<EmployeeList> groups = get(service.getEmployeesForItems("getEmployeesForItems", json("saloon-no", 1, "item-no", new int[]{1, 2}))).childNodes;
        assertEquals(2, groups.get(1).itemId);
        // TreeSet orders by Employee's compareTo and drops employees it finds equal, so an
        // employee who serves both items counts once. That leaves three distinct employees, with
        // the lowest id first.
        TreeSet<Employee> all = new TreeSet<>(groups.get(0).childNodes);
        all.addAll(groups.get(1).childNodes);
        assertEquals(3, all.size());
        assertEquals(1, all.first().employeeId);
        // Passes only if Employee.equals matches an instance built from id 3 and the name other
        // with the first employee listed for item 1.
        assertEquals(new Employee(3, "other"), groups.get(0).childNodes.get(0));
    }

    @Test
    public void bookCheckAndCancel() {
        String session = register("eva@example.org");
        // This is the next Tuesday strictly after today in UTC. The server lays slots on the UTC
        // day, so using UTC here keeps the 09:00Z expectation consistent.
        LocalDate tuesday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        String ask = json("saloon-no", 1, "item-no", new int[]{1}, "employee-id", 0, "date", tuesday.toString());
        List<Appointment> slots = get(service.getAppointmentSuggestions("getAppointmentSuggestions", ask)).childNodes;
        assertEquals(5, slots.size());
        assertEquals(Instant.parse(tuesday + "T09:00:00Z"), slots.get(0).begin.toInstant());
        assertEquals(1, slots.get(0).tasks.get(0).itemNo);
        // The day before, a Monday, gives no suggestions for this salon.
        assertTrue(get(service.getAppointmentSuggestions("getAppointmentSuggestions", ask.replace(tuesday.toString(), tuesday.minusDays(1).toString()))).childNodes.isEmpty());

        // The server drops a suggestion's hash once it is booked, so each hash books only once.
        assertTrue(get(service.makeReservation("makeReservation", json("session_id", session, "hash", slots.get(0).hash))).isSuccess());
        // The order lies in the future, so it counts as active.
        PastAppointmentListResponse active = get(service.getActiveAppointments("getActiveAppointments", json("session_id", session, "saloon-no", 1)));
        assertEquals("Haarwerk Mitte", active.orderSalon);
        assertEquals("Ladies' cut", active.childNodes.get(0).orderText);
        String order = json("session_id", session, "order-id", active.childNodes.get(0).orderId);
        assertEquals(slots.get(0).begin.getTime(), get(service.checkOrder("checkOrder", order)).childNodes.get(0).orderTimestamp);
        // Adds the text by replacing the closing brace, which works because json() yields a flat
        // object with only one closing brace.
        assertTrue(get(service.sendFeedbackForAppointment("sendFeedbackForAppointment", order.replace("}", ",\"text\":\"Fine\"}"))).isSuccess());
        assertTrue(get(service.cancelAppointment("cancelAppointment", order)).isSuccess());
        // After cancelling, the order is unknown, so checking it fails.
        assertFalse(get(service.checkOrder("checkOrder", order)).isSuccess());
    }

    @Test
    public void priceList() {
        PriceListResponse prices = get(service.loadPriceList("loadPriceList", SALON));
        assertEquals("Cuts", prices.childNodes.get(0).groupName);
        assertEquals("59.00", prices.childNodes.get(0).childNodes.get(0).price2);
        assertEquals("Prices include VAT.", prices.taxInfo);
    }

    @Test
    public void newsAndLinks() {
        List<NewsEntry> news = get(service.loadNews("loadNews", SALON)).childNodes;
        assertFalse(news.get(0).isBeaconEntry());
        assertTrue(news.get(1).isBeaconEntry());
        assertEquals("http://127.0.0.1/haarwerk", get(service.loadLinks("loadLinks", SALON)).childNodes.get(0).url);
    }
}
