/*
 * Holds one price-list line: item name, two prices and a currency code.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class PriceListEntry {

    @SerializedName("item-nm")
    public String name;

    /**
     * Both prices are read from keys named after the fields.
     */
    public String price, price2;

    @SerializedName("currency-cd")
    public String currency;
}
