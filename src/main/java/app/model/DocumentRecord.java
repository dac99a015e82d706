/*
 * Tenant document linked by tenantId, with file path, dates and notes held as empty-default
 * strings.
 */
package app.model;

public final class DocumentRecord {
    public long id;
    public long tenantId;
    public String category = "";
    public String title = "";
    public String filePath = "";
    public String addedDate = "";
    public String expiryDate = "";
    public String notes = "";
}
