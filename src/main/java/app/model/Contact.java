package app.model;

public final class Contact {
    public String name = "";
    public String phone = "";
    public String email = "";
    /**
     * Timestamps stay 0 until set.
     */
    public long createdAt;
    public long updatedAt;
}
