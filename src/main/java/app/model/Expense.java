package app.model;

public final class Expense {
    public String label = "";
    public long createdAt;
    public long updatedAt;
    /**
     * The category defaults to the upper-case key "AUTRE".
     */
    public String category = "AUTRE";
}
