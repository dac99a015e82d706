package app.model;

public final class Invoice {
    public String number = "";
    public long issuedDate;
    public long dueDate;
    public double amountHt;
    /**
     * amountTtc is stored separately from amountHt and vatPercent. Nothing here keeps them
     * consistent.
     */
    public double amountTtc;
    public int vatPercent;
    public String label = "";
    public double discount;
    public int status = 1;
    public String payee = "";
}
