/*
 * Mutable record linking a room and file path to an edlId.
 */
package app.model;

public final class Contact {
    public String room = "";
    public String path = "";
    public String addedDate = "";
    public long id;
    public long edlId;
}
