/*
 * Mutable record of a designated item in a room, with quantity, value and condition, tied to
 * propertyId.
 */
package app.model;

public final class InsurancePolicy {
    public String room = "";
    public String designation = "";
    public long id;
    public long propertyId;
    /**
     * quantity defaults to 1.
     */
    public int quantity = 1;
    public double value;
    public String condition = "";
    public String notes = "";
}
