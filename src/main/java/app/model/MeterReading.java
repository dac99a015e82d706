package app.model;

public final class MeterReading {
    public long startDate;
    public long endDate;
    public int meterKind;
    public double oldIndex;
    public double newIndex;
    public String unit = "";
    public String note = "";

    public double getConsumption() {
        // Rounds to two decimals, so 12.3456 gives 12.35. The result is negative when newIndex is
        // below oldIndex.
        return (double) Math.round((newIndex - oldIndex) * 100) / 100;
    }
}
