/*
 * Landlord record: an id plus contact fields that start as empty strings.
 */
package app.model;

public final class Bailleur {
    public long id;
    public String name = "";
    public String address = "";
    public String email = "";
    public String phone = "";
    public String siret = "";
    public String notes = "";
}
