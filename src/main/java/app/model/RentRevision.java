/*
 * Mutable record linking a propertyId and a landlordId with a share value.
 */
package app.model;

public final class RentRevision {
    public long id;
    public long propertyId;
    public long landlordId;
    public double share;
}
