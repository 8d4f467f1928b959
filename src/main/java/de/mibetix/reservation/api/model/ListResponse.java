/*
 * Generic list reply: children sit in childNodes, and success means tagName equals "result".
 */
package de.mibetix.reservation.api.model;

import java.util.List;

public class ListResponse<T> {
    public String tagName;
    public String message;
    public List<T> childNodes;

    public boolean isSuccess() {
        return tagName.equals("result");
    }
}
