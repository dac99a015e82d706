/*
 * Mutable meter-reading record for a property. type is a plain string, and nothing here checks it
 * against UTILITY_TYPES.
 */
package app.model;

public final class UtilityBill {
    public static final String[] UTILITY_TYPES = {
        "Eau froide", "Eau chaude", "Électricité", "Gaz", "Autre"};

    public long id;
    public long propertyId;
    public double indexValue;
    public String type = "";
    public String readingDate = "";
    public String notes = "";
}
