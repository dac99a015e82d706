/*
 * Mutable rent call for one lease and one month, keyed by year and month. Amounts, payment details
 * and a status string default to "impaye". The helpers derive the open balance, the paid flag and
 * a period label.
 */
package app.model;

import app.util2.FormatUtils;

public final class RentCall {
    public int year;
    public int month;
    public long id;
    public double rent;
    public String issueDate = "";
    public String paymentDate = "";
    public String status = "impaye";
    public double paidAmount;
    public String paymentMethod = "";
    public String notes = "";
    public long leaseId;
    public String sentDate = "";

    public double totalAmount;
    public double charges;

    /**
     * Uses totalAmount and paidAmount, not rent or charges. Overpayment clamps to 0.
     */
    public double getBalance() { return Math.max(0.0, totalAmount - paidAmount); }
    /**
     * True only for the exact value "paye", so the default "impaye" and any other value count as
     * unpaid.
     */
    public boolean isPaid() { return "paye".equals(status); }
    /**
     * Joins FormatUtils.monthName(month), a space and the year.
     */
    public String getPeriodLabel() { return FormatUtils.monthName(month) + " " + year; }
}
