/*
 * Holds one news page: subject, body, optional image and beacon data.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class NewsEntry {
    @SerializedName("news-page-id")
    public int id;

    public String subject, body;

    @SerializedName("is-beacon")
    public int isBeaconFlag;

    @SerializedName("beacon-title")
    public String beaconMessage;

    @SerializedName("has-image")
    public int hasImage;

    @SerializedName("image-url")
    public String imageUrl;

    /**
     * Any positive flag counts as a beacon, so 1 or 2 give true while 0 or a negative value give
     * false.
     */
    public boolean isBeaconEntry() {
        return isBeaconFlag > 0;
    }

}
