/*
 * Mutable property record holding address, ownership, size, rent defaults, valuation and an
 * archive flag. A few helpers build display text from these fields. getFullAddress joins the
 * address parts through Strings.concat. getSummary, which is also toString, labels the property by
 * name or kind plus city. getOwnerType and isArchived give fallbacks and flags for callers.
 */
package app.model;

import app.util2.Strings;

public final class Property {
    public String name = "";
    public String kind = "Maison";
    public String street = "";
    public String postalCode = "";
    public String city = "";
    public String description = "";
    public String taxId = "";
    public String ownerType = "PRIVE";
    public String ownerName = "";
    public String adTitle = "";
    public String adText = "";
    public String purchaseDate = "";

    public double surface;
    public int rooms;

    public double baseRent;
    public double baseCharges;
    public double deposit;

    public double purchasePrice;
    public double marketValue;

    public int archive = 0;

    public long propertyId;

    /**
     * When postal code or city is present the result is street, ", ", postal code, " ", city. Otherwise it is the
     * street alone. Surrounding spaces are trimmed.
     */
    public String getFullAddress() {
        // Street "A", postal code "1" and city "B" give "A, 1 B". When all three are empty the
        // result is "".
        return (!postalCode.isEmpty() || !city.isEmpty()
                ? Strings.concat(street, ", ").append(postalCode).append(" ").append(city).toString()
                : street).trim();
    }

    public boolean isArchived() { return archive != 0; }

    /**
     * Falls back to "PRIVE" when the field has been set to null or empty, which matches its
     * initial value.
     */
    public String getOwnerType() {
        return (ownerType != null && !ownerType.isEmpty()) ? ownerType : "PRIVE";
    }

    /**
     * An empty or null name falls back to kind, so name "" with kind "Maison" and city "Lyon"
     * gives "Maison - Lyon".
     */
    public String getSummary() {
        return ((name != null && !name.isEmpty()) ? name : kind) + " - " + city;
    }

    @Override public String toString() {
        return getSummary();
    }
}
