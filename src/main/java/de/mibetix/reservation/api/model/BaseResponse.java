/*
 * Carries a generic acknowledgement; isSuccess needs a non-null tagName and is true only when it
 * equals "result".
 */
package de.mibetix.reservation.api.model;

public class BaseResponse {

    public String tagName;
    public String message;
    public int code = 0;

    public boolean isSuccess() {
        return tagName.equals("result");
    }
}
