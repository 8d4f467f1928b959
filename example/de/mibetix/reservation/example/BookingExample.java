/*
 * Walks one booking through MibetixWebService against the server at the address given
 * (default http://127.0.0.1:8080), such as the stand-in of stubs/.
 */
package de.mibetix.reservation.example;

import com.google.gson.Gson;

import de.mibetix.reservation.api.MibetixWebService;
import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.api.model.PastAppointment;
import de.mibetix.reservation.api.model.PastAppointmentListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.UserSession;

import java.time.LocalDate;
import java.util.Map;

import retrofit.RestAdapter;

public class BookingExample {

    public static void main(String[] args) {
        // Retrofit builds a proxy of the interface against the first argument's address, or
        // against the local default when no argument is given.
        MibetixWebService service = new RestAdapter.Builder()
                .setEndpoint(args.length > 0 ? args[0] : "http://127.0.0.1:8080")
                .build()
                .create(MibetixWebService.class);
        Gson gson = new Gson();

        // Every call passes the function name and a JSON string of its parameters;
        // toBlocking().single() waits for the one reply and throws if the Observable completes
        // without exactly one item.
        ListResponse<Salon> salons = service.getSaloonsList("getSaloonsList", "{}").toBlocking().single();
        for (Salon salon : salons.childNodes) {
            System.out.println("Salon " + salon.saloonNo + ": " + salon.saloonName + ", " + salon.getFormattedAddressOneLine());
        }
        // All later calls use the first salon listed, so an empty list ends the run here with an
        // IndexOutOfBoundsException.
        int saloonNo = salons.childNodes.get(0).saloonNo;

        String customer = gson.toJson(Map.of("email", "eva@example.org", "password", "secret", "firstname", "Eva"));
        // A reply without a session id is taken as a refused registration, and the same JSON then
        // goes to login, so an email that is already known still yields a session.
        UserSession session = service.register("register", customer).toBlocking().single();
        if (session.session_id == null) {
            session = service.login("login", customer).toBlocking().single();
        }
        System.out.println("Customer " + session.customer_id + ", session " + session.session_id);

        OrderItem main = null;
        for (OrderItem item : service.getOrderItems("getOrderItems", gson.toJson(Map.of("saloon-no", saloonNo))).toBlocking().single().childNodes) {
            System.out.println("Item " + item.itemId + ": " + item.nm + ", " + item.durationInMinutes + " min");
            // Keeps the first main item; once main is set, later main items leave it unchanged. If
            // no item is a main item, main stays null and the suggestion request below fails with
            // a NullPointerException.
            main = main == null && item.isMainItem() ? item : main;
        }

        // Tomorrow, or the next day the salon is open.
        ListResponse<Appointment> free = null;
        // free starts as null, so the first pass always asks; each empty answer moves one day on,
        // and the loop stops at the first day with at least one suggestion.
        for (LocalDate day = LocalDate.now().plusDays(1); free == null || free.childNodes.isEmpty(); day = day.plusDays(1)) {
            // Gson writes the int array as a JSON array of item numbers, and LocalDate.toString
            // gives the date as yyyy-MM-dd.
            free = service.getAppointmentSuggestions("getAppointmentSuggestions", gson.toJson(Map.of(
                    "saloon-no", saloonNo, "item-no", new int[]{main.itemId}, "employee-id", 0, "date", day.toString()))).toBlocking().single();
        }
        Appointment first = free.childNodes.get(0);
        System.out.println(free.childNodes.size() + " free, the first " + first.begin + ": " + first.orderText + " with " + first.tasks.get(0).employeeName);
        // Booking needs only the session id and the hash of the chosen suggestion.
        System.out.println("Booked: " + service.makeReservation("makeReservation",
                gson.toJson(Map.of("session_id", session.session_id, "hash", first.hash))).toBlocking().single().isSuccess());

        PastAppointmentListResponse active = service.getActiveAppointments("getActiveAppointments",
                gson.toJson(Map.of("session_id", session.session_id, "saloon-no", saloonNo))).toBlocking().single();
        for (PastAppointment appointment : active.childNodes) {
            System.out.println("Active at " + active.orderSalon + ": " + appointment.orderDate + ", " + appointment.orderText);
        }
        // Retrofit's idle HTTP threads would keep the JVM up for another minute.
        System.exit(0);
    }
}
