/*
 * Extends the appointment list with a customer_absent flag and the salon name.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class PastAppointmentListResponse extends ListResponse<PastAppointment>{
    @SerializedName("customer_absent")
    public boolean isCustomerBlocked;

    @SerializedName("online-saloon-nm")
    public String orderSalon;
}
