/*
 * Holds one booked order: its id and text, the date as a string, and a numeric timestamp.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class PastAppointment {
    @SerializedName("order-id")
    public int orderId;

    @SerializedName("order-text")
    public String orderText;

    @SerializedName("order-date")
    public String orderDate;

    @SerializedName("order-ts")
    public long orderTimestamp;


}
