/*
 * Mutable record with amount, annualRate, durationMonths, startDate, monthlyInsurance and debitDay
 * (default 1), tied to propertyId. Nothing here computes from these fields.
 */
package app.model;

public final class Invoice {
    public String name = "";
    public long id;
    public long propertyId;
    public double amount;
    public double annualRate;
    public int durationMonths;
    public String startDate = "";
    public double monthlyInsurance;
    public int debitDay = 1;
    public String notes = "";
}
