/*
 * Holds one staff member parsed from JSON. Identity rests only on employeeId, so equals, hashCode
 * and compareTo agree with each other.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class Employee implements Comparable<Employee> {

    public Employee(int employeeId, String employeeName) {
        this.employeeId = employeeId;
        this.employeeName = employeeName;
    }

    public String tagName;

    @SerializedName("employee-id")
    public int employeeId;
    @SerializedName("employee-nm")
    public String employeeName;

    @SerializedName("employee-type")
    public int employeeType;
    @SerializedName("photo-title")
    public String employeeTitle;

    @SerializedName("has-image")
    public int hasImage;

    /**
     * Two employees with the same id are equal even if their names differ, so a set keeps only one
     * of them.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Employee){
            return this.employeeId == ((Employee) o).employeeId;
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return employeeId;
    }

    /**
     * Orders by ascending id through Integer comparison, so there is no subtraction overflow; for
     * example, id 3 against 7 gives a negative result.
     */
    @Override
    public int compareTo(Employee o) {
        return Integer.valueOf(employeeId).compareTo(o.employeeId);
    }
}
