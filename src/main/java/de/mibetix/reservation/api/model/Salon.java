/*
 * Holds one salon's data: address, contact, coordinates, reminder times, booking limits and
 * opening hours. The hours are kept as from/to int pairs per weekday. Unannotated fields take JSON
 * keys equal to their names, such as monday_from or postal_cd.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class Salon {

    public int tuesday_to;
    @SerializedName("saloon-no")
    public int saloonNo;
    @SerializedName("reminder-email-time")
    public long emailReminder;
    @SerializedName("reminder-sms-time")
    public long smsReminder;
    public int friday_from;
    public int thursday_from;
    @SerializedName("online-saloon-nm")
    public String saloonName;
    @SerializedName("online-logo-url")
    public String logoUrl;
    public float latitude;
    public float longitude;
    public int open;
    public int monday_to;
    public int friday_to;
    public int sunday_from;
    public int thursday_to;
    public int tuesday_from;
    public int wednesday_from;
    public String street;
    public String city;
    public int wednesday_to;
    public String postal_cd;
    public int saturday_to;
    public int monday_from;
    @SerializedName("online-saloon-phone")
    public String phone;
    public int sunday_to;
    public int saturday_from;
    @SerializedName("online-cancellation-time-limit")
    public int cancellationTimeLimitInMilliseconds;
    @SerializedName("online-max-weeks")
    public int maxWeeks;
    @SerializedName("sms-service")
    public boolean smsServiceDisabled;

    /**
     * Builds street on one line, then postal code and city on a second; with parts S, P and C the
     * result is "S\nP C", and a null part prints as "null".
     */
    public String getFormattedAddress() {
        return String.format("%s\n%s %s", street, postal_cd, city);
    }
    /**
     * Same parts on one line: S, P and C give "S, P C".
     */
    public String getFormattedAddressOneLine() {
        return String.format("%s, %s %s", street, postal_cd, city);
    }
}
