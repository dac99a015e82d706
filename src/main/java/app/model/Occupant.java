/*
 * Mutable reminder record with a title, date, notes and an int done flag.
 */
package app.model;

public final class Occupant {
    public String title = "";
    public String reminderDate = "";
    public String notes = "";
    /**
     * done defaults to 0.
     */
    public int done;
    public long id;
}
