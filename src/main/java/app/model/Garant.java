/*
 * Plain data holder for a guarantor linked to a lease through bailId; its text fields start as
 * empty strings, not null.
 */
package app.model;

public final class Garant {
    public long id;
    public long bailId;
    public String name = "";
    public String address = "";
    public String email = "";
    public String phone = "";
    public String personType = "";
    public String reference = "";
    public double maxAmount;
    public String notes = "";
    public String engagementType = "";
    public String durationType = "";
}
