package app.model;

import app.util2.Strings;

public final class Property {
    public String name = "";
    public String kind = "Maison";
    public String street = "";
    public String city = "";
    public String zipCode = "";
    public String floor = "";
    public String building = "";
    public String ownerType = "PRIVE";
    public String ownerName = "";
    public String ownerAddress = "";
    public String cadastralRef = "";
    public String notes = "";

    public double surface;
    public int rooms;

    public double purchasePrice;
    public double currentValue;
    public double loan;

    public double monthlyRent;
    public double annualCharges;

    public int furnishedFlag = 0;

    public long propertyId;

    /**
     * When city or zip is present the result is street, ", ", city, " ", zip. Otherwise it is the
     * street alone. Surrounding spaces are trimmed.
     */
    public String getFullAddress() {
        return (!city.isEmpty() || !zipCode.isEmpty()
                ? Strings.concat(street, ", ").append(city).append(" ").append(zipCode).toString()
                : street).trim();
    }

    public boolean isFurnished() { return furnishedFlag != 0; }

    public String getOwnerType() {
        // A null or empty ownerType falls back to "PRIVE".
        return (ownerType != null && !ownerType.isEmpty()) ? ownerType : "PRIVE";
    }

    public String getSummary() {
        // A null or empty name falls back to kind.
        return ((name != null && !name.isEmpty()) ? name : kind) + " - " + zipCode;
    }

    /**
     * Anything that prints the object shows the summary.
     */
    @Override public String toString() {
        return getSummary();
    }
}
