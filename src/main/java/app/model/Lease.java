/*
 * Mutable lease record tying a propertyId to a tenantId, with rent, charges, deposit, IRL revision
 * data, status and an archive flag. status starts as STATUS_ACTIF, irlQuarter starts at 2, and
 * paymentDay starts at 1.
 */
package app.model;

public final class Lease {
    public static final String STATUS_ACTIF = "actif";

    public int paymentDay = 1;
    public double rentAmount;
    public double chargesAmount;
    public double depositAmount;
    public long id;
    public long propertyId;
    public long tenantId;
    public int irlQuarter = 2;
    public int irlYear;
    public double irlIndex;
    public String legalRegime = "Vide (loi du 06/07/1989)";
    public String startDate = "";
    public String endDate = "";
    public String lastRevisionDate = "";
    public String status = STATUS_ACTIF;
    public int archive = 0;
    public String notes = "";

    /**
     * The match is exact and case-sensitive, so "Actif" counts as inactive. A null status returns
     * false rather than throwing.
     */
    public boolean isActive() { return STATUS_ACTIF.equals(status); }
    /**
     * Any nonzero flag, including a negative one, counts as archived.
     */
    public boolean isArchived() { return archive != 0; }
    /**
     * Adds charges to rent.
     */
    public double getTotalMonthlyRent() { return rentAmount + chargesAmount; }
}
