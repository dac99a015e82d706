/*
 * Property document linked by bienId; path, dates and notes are text, empty by default.
 */
package app.model;

public final class Document2 {
    public long id;
    public long bienId;
    public String category = "";
    public String title = "";
    public String filePath = "";
    public String addedDate = "";
    public String expiryDate = "";
    public String notes = "";
}
