/*
 * Mutable record linking a file path and added date to an itemId.
 */
package app.model;

public final class Memo {
    public String path = "";
    public String addedDate = "";
    public long id;
    public long itemId;
}
