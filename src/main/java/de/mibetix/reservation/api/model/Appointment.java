/*
 * Holds one suggested appointment: start time, duration, text and its tasks; hash and selected use
 * their field names as JSON keys.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Appointment {

    @SerializedName("begin-ts")
    public Date begin;
    @SerializedName("order-duration")
    public int duration;
    @SerializedName("order-text")
    public String orderText;
    @SerializedName("childNodes")
    public List<Task> tasks;
    public String hash;
    public boolean selected;

}
