/*
 * Adds two server flags to the order-item list that tell the client to hide durations and prices.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class OrderItemsListResponse extends ListResponse<OrderItem> {

    @SerializedName("disable-durations")
    public boolean hideDurations;

    @SerializedName("disable-prices")
    public boolean hidePrices;
}
