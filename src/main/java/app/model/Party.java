/*
 * Mutable notice record for a lease. direction defaults to "Bailleur" and noticeMonths to zero.
 */
package app.model;

public final class Party {
    public String direction = "Bailleur";
    public String reason = "";
    public String notificationDate = "";
    public int noticeMonths;
    public String effectiveDate = "";
    public String notes = "";
    public long id;
    public long leaseId;
}
