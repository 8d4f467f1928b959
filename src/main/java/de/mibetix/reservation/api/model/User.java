/*
 * Holds a customer's account data: salutation, names, phone numbers and SMS/email reminder flags.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class User {


    @SerializedName("reminder-sms")
    public boolean smsReminderActive;

    @SerializedName("reminder-email")
    public boolean emailReminderActive;

    public String salutation,firstname,lastname,phone,mobile;
}
