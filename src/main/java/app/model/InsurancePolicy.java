package app.model;

public final class InsurancePolicy {
    public String policyNumber = "";
    public String insurer = "";
    public long startDate;
    public long endDate;
    /**
     * coverageType defaults to 1.
     */
    public int coverageType = 1;
    public double premium;
    public String contact = "";
    public String notes = "";
}
