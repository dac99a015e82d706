/*
 * Plain data holder for a prospective tenant linked to a property through propertyId; its text
 * fields start empty, not null.
 */
package app.model;

public final class Prospect {
    public long id;
    public String lastName = "";
    public String firstName = "";
    public String email = "";
    public String phone = "";
    public long propertyId;
    public double budget;
    public String createdAt = "";
    public String status = "";
    public String notes = "";
}
