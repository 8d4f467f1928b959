/*
 * Holds one named price-list group and its entries.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PriceListGroup {

    @SerializedName("group-nm")
    public String groupName;

    public List<PriceListEntry> childNodes;

}
