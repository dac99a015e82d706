package app.model;

public final class Lease {
    public static final String STATUS_ACTIF = "actif";

    public int leaseTypeCode = 1;
    public double rentAmount;
    public double chargesAmount;
    public double depositAmount;
    public long startDate;
    public long endDate;
    public long lastRevisionDate;
    public int paymentPeriod = 2;
    public int floorNumber;
    public double surfaceArea;
    public String legalRegime = "Vide (loi du 06/07/1989)";
    public String notes = "";
    public String landlordNote = "";
    public String guarantor = "";
    public String status = STATUS_ACTIF;
    public int guarantorCount = 0;
    public String annotation = "";

    /**
     * Exact, case-sensitive match. A null status counts as inactive.
     */
    public boolean isActive() { return STATUS_ACTIF.equals(status); }
    /**
     * Any nonzero count, including a negative one, counts as having a guarantor.
     */
    public boolean hasGuarantor() { return guarantorCount != 0; }
    /**
     * Adds charges to rent without regard to paymentPeriod.
     */
    public double getTotalMonthlyRent() { return rentAmount + chargesAmount; }
}
