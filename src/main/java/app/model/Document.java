/*
 * Mutable document record. Strings default to empty and ids to zero.
 */
package app.model;

public final class Document {
    public String title = "";
    public String path = "";
    public String type = "";
    public String createdDate = "";
    public long id;
    public long refId;
}
