/*
 * Adds titles for the two price columns and a tax note to the list of price groups.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class PriceListResponse extends ListResponse<PriceListGroup>{

    @SerializedName("price-title1")
    public String price1Title;

    @SerializedName("price-title2")
    public String price2Title;

    @SerializedName("tax-info")
    public String taxInfo;
}
