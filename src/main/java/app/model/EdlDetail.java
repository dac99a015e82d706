/*
 * One room element of an inspection, linked by edlId; DescriptionTextListener fills description
 * and keyCount.
 */
package app.model;

public final class EdlDetail {
    public long id;
    public long edlId;
    public String room = "";
    public String element = "";
    public String state = "";
    public String functioning = "";
    public String description = "";
    public String keyCount = "";
    public String material = "";
}
