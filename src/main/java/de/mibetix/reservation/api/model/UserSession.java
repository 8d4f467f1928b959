/*
 * Holds the server reply to login, registration or a session check: session and customer ids,
 * counters, block flag and privacy consent.
 */
package de.mibetix.reservation.api.model;

public class UserSession {

    public String session_id;
    public int customer_id;
    public String tagName;
    public String message;
    public int additional_online_orders;
    public int order_count;
    public boolean isCustomerBlocked;
    public String accepted_data_protection;

    /**
     * Is null-safe and ignores case, so "Accepted" gives true, while null or "accepted " gives
     * false.
     */
    public boolean hasConfirmedToPrivacy(){
        return accepted_data_protection != null && accepted_data_protection.toLowerCase().equals("accepted");
    }
}
