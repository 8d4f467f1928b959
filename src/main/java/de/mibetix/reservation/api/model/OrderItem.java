/*
 * Holds one bookable service item from the order-items list. Fields without an annotation use
 * their own names as JSON keys. Because the class has a no-argument constructor, Gson keeps the ""
 * and true defaults when a key is absent.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

import de.mibetix.reservation.utils.Strings;

public class OrderItem {

	public String tagName;

    public String nm;

    @SerializedName("group-nm")
	public String groupName;

    @SerializedName("group-sort")
    public String groupSort = "";

    @SerializedName("item-no")
	public int itemId;

    public String sort = "";

    public boolean checked = false;
	
    @SerializedName("duration-min")
	public String durationInMinutes; // in minutes

    @SerializedName("tt")
	public String itemDescription;

    @SerializedName("title-gross-price1")
	public String priceTitle;

    @SerializedName("estimated-sales-gross-price")
	public String price;

    @SerializedName("estimated-sales-gross-price1")
	public String currency;

    @SerializedName("title-gross-price2")
	public String maxPriceTitle;

    @SerializedName("estimated-sales-gross-price_d")
	public String maxPrice;

    @SerializedName("disable-nos")
    public String disableItems;

    @SerializedName("employee-id")
    public String employeeId;

    @SerializedName("item-addon")
    public boolean isAddon;

    public boolean enabled = true;


    /**
     * Returns an empty array when disableItems is null or empty, and otherwise splits on commas
     * without trimming: "12,15" gives ["12","15"], while "12, 15" gives ["12"," 15"].
     */
    public String[] getToDisableItemIds() {
        String[] disableItemsArray = new String[]{};
        if(!Strings.isNullOrEmpty(disableItems)){
            disableItemsArray = disableItems.split(",");
        }
        return disableItemsArray;
    }

    /**
     * Requires tagName to be set; only the exact value "main-item" returns true.
     */
    public boolean isMainItem(){
        return this.tagName.equals("main-item");
    }

}
