/*
 * Mutable bank-line record. Strings default to empty, reconciliationStatus defaults to
 * "non_rapprochee" and matchedId defaults to -1.
 */
package app.model;

public final class BankTransaction {
    public long transactionId;
    public String date = "";
    public String label = "";
    public String category = "";
    public double amount;
    public String reconciliationStatus = "non_rapprochee";
    public long matchedId = -1;
    public String notes = "";
}
