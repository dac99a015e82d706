/*
 * Prospect document linked by prospectId, with category, path, dates and notes as empty-default
 * strings.
 */
package app.model;

public final class DocumentProspect {
    public long id;
    public long prospectId;
    public String category = "";
    public String label = "";
    public String filePath = "";
    public String addedDate = "";
    public String expirationDate = "";
    public String notes = "";
}
