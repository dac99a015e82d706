/*
 * Expense linked to a property by bienId, with a numeric amount and text fields starting empty.
 */
package app.model;

public final class Depense {
    public long id;
    public long bienId;
    public String date = "";
    public String category = "";
    public String label = "";
    public double amount;
    public String provider = "";
    public String paymentMode = "";
    public String notes = "";
    public String justificatif = "";
}
