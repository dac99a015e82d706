/*
 * Plain data holder for a tenant; its text fields start empty, not null, and archive is an int
 * flag read through isArchived.
 */
package app.model;

public final class Tenant {
    public long id;
    public String lastName = "";
    public String firstName = "";
    public String email = "";
    public String phone = "";
    public String address = "";
    /**
     * Any non-zero value counts as archived.
     */
    public int archive;
    public String civility = "";
    public boolean isArchived() { return archive != 0; }
    /** First and last name, each only when present. */
    public String getDisplayName() { return (firstName + " " + lastName).trim(); }
}
