package app.model;

public final class RentPayment {
    public long paymentDate;
    public long dueDate;
    public double amountDue;
    public double amountPaid;
    /**
     * balance is stored, not computed, so it must be updated along with amountDue and amountPaid.
     */
    public double balance;
    public String method = "";
    public String reference = "";
    public String note = "";
    public String status = "";
}
