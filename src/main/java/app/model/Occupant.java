package app.model;

public final class Occupant {
    public String name = "";
    public String dueDate = "";
    public String phone = "";
    /**
     * kind defaults to 0.
     */
    public int kind;
    public long createdAt;
}
