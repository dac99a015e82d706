package app.model;

public final class Expense {
    public String name = "";
    public long id;
    public long edlId;
    /**
     * The model defaults to the upper-case key "AUTRE".
     */
    public String model = "AUTRE";
}
