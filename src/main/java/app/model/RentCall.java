package app.model;

import app.util2.FormatUtils;

public final class RentCall {
    public int year;
    public int month;
    public long dueDate;
    public double amountDue;
    public String issueDate = "";
    public String reference = "";
    public String status = "impaye";
    public double paidAmount;
    public String notes = "";
    public String method = "";
    public long paidDate;
    public String receiptNo = "";

    public double totalAmount;
    public double amountPaid;

    /**
     * Uses totalAmount and paidAmount, not amountDue or amountPaid. Overpayment clamps to 0.
     */
    public double getBalance() { return Math.max(0.0, totalAmount - paidAmount); }
    /**
     * Only the exact status "paye" counts as paid.
     */
    public boolean isPaid() { return "paye".equals(status); }
    public String getPeriodLabel() { return FormatUtils.monthName(month) + " " + year; }
}
