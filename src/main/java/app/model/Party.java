package app.model;

public final class Party {
    /**
     * Strings start as empty or as a default, never null.
     */
    public String role = "Bailleur";
    public String name = "";
    public String firstName = "";
    public int partyKind;
    public String phone = "";
    public String email = "";
    public long createdAt;
    public long updatedAt;
}
