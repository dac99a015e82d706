package app.model;

public final class RentRevision {
    public long startMillis;
    public long endMillis;
    /**
     * durationMillis is stored on its own, not derived from start and end.
     */
    public long durationMillis;
    public double rate;
}
