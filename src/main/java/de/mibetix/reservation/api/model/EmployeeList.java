/*
 * Groups the employees of one employee type for an item; it is the element type returned by
 * getEmployeesForItems.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployeeList {

    @SerializedName("employee-type-group-id")
    public int groupId;

    @SerializedName("group-nm")
    public String groupTitle;

    @SerializedName("nm")
    public String title;

    @SerializedName("item-no")
    public int itemId = 0;

    public List<Employee> childNodes;
}
