package app.model;

public final class RentPayment {
    public long id;
    public long leaseId;
    public double refundedAmount;
    public double initialAmount;
    /**
     * deductions is stored, not computed, so it must be updated along with the two amounts.
     */
    public double deductions;
    public String paymentDate = "";
    public String reason = "";
    public String refundDate = "";
    public String notes = "";
}
