/*
 * Holds a link target URL and the URL of its image.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class Link {
    public String url;
    @SerializedName("image-url")
    public String imageUrl;
}
