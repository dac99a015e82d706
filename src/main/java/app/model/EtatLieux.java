/*
 * Inspection record for a lease via bailId: type, date, meter readings and numbers, per-room
 * comments and observations, all as text.
 */
package app.model;

public final class EtatLieux {
    public long id;
    public long bailId;
    public String type = "";
    public String date = "";
    public String coldWaterMeter = "";
    public String electricityPeakMeter = "";
    public String gasMeter = "";
    public String livingRoomComment = "";
    public String kitchenComment = "";
    public String bedroomComment = "";
    public String bathroomComment = "";
    public String wcComment = "";
    public String outdoorComment = "";
    public String generalObservations = "";
    public String electricityOffPeakMeter = "";
    public String electricityMeterNumber = "";
    public String hotWaterMeter = "";
    public String gasMeterNumber = "";
    public String energyInfo = "";
    /**
     * Only the exact lowercase "entree" gives "Entrée"; any other value, including empty or
     * "Entree", reads as "Sortie".
     */
    public String getTypeLabel() { return "entree".equals(type) ? "Entrée" : "Sortie"; }
}
