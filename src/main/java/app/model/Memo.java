package app.model;

/**
 * Plain holder. Strings start empty and timestamps start at 0.
 */
public final class Memo {
    public String title = "";
    public String body = "";
    public long createdAt;
    public long updatedAt;
}
