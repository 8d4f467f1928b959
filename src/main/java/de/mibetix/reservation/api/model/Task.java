/*
 * Holds one step of a suggested appointment: its position, duration, assigned employee, item
 * number and a visibility flag.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class Task {

    public String tagName;
    @SerializedName("ordinal-position")
    public int ordinal;
    public int duration;

    @SerializedName("employee-id")
    public int employeeId;

    @SerializedName("employee-nm")
    public String employeeName;

    @SerializedName("item-no")
    public int itemNo;

    @SerializedName("invisible-to-customer")
    public boolean invisible;
}
