package app.model;

public final class MeterReading {
    public long id;
    public long leaseId;
    public int year;
    public double actualCharges;
    public double provisions;
    public String date = "";
    public String notes = "";

    public double getBalance() {
        // Rounds to two decimals, so 12.3456 gives 12.35. The result is negative when the provisions
        // are below the actual charges.
        return (double) Math.round((provisions - actualCharges) * 100) / 100;
    }
}
