/*
 * Flat, mutable set of lease particulars: parties, premises, rent, charges, payment details and
 * condition notes, mostly stored as display strings with French defaults. Three predicates read
 * leaseType. No field is derived from another; amounts such as annualRent or adjustedRent are
 * stored as given.
 */
package app.model;

public final class LeaseDetails {
    /**
     * Only "vide", "meuble" and "mobilite" satisfy the predicates below, each by exact
     * case-sensitive match. Any other value makes all three false, and the default makes
     * isEmptyLease true.
     */
    public String leaseType = "vide";

    public String tenantName = "";
    public String landlordType = "Personne physique";
    public String landlordCompany = "";
    public String address = "";
    public String hasGuarantor = "Non";
    public String guarantorName = "";
    public String guarantorAddress = "";
    public String city = "";
    public String hasInsurance = "Non";
    public String zipCode = "";
    public String cadastral = "";
    public String building = "";
    public String staircase = "";
    public String door = "";
    public String heating = "";
    public String water = "";
    public String electricity = "";
    public String gas = "";
    public String ownership = "Collectif";
    public String buildingType = "Copropriété";
    public String ownershipSince = "Depuis 2005";
    public String notes = "";
    public double rentAmount;
    /**
     * Stored independently of rentAmount, so the class does not keep the two consistent.
     */
    public double annualRent;
    public double surfaceArea;
    public int rooms;
    public double depositAmount;
    /**
     * Unlike the date strings in Lease, startDate and endDate here are longs.
     */
    public long startDate;
    public long endDate;
    public int durationMonths;
    public double revisionRate;
    public double indexValue;
    public int floorNumber;
    public double surchargeRate;

    public double monthlyCharges;
    public String chargesMode = "Provisions sur charges avec régularisation annuelle";
    public String chargesNote = "";
    public String chargesDetail = "";
    public String fiscalFlag = "Non";

    /**
     * baseRent, adjustedRent and previousIndex are plain stored values, and no method here
     * recomputes them from indexValue or revisionRate.
     */
    public double baseRent;
    public double adjustedRent;
    public double previousIndex;

    public String furnishedFlag = "Non";
    public String usage = "Habitation";
    public String subletFlag = "";
    public String roomInfo = "";
    public String kitchenInfo = "";
    public String bathroomInfo = "";
    public String toiletInfo = "";
    public String cellarInfo = "";
    public String parkingInfo = "";
    public String additionalInfo = "";
    public String energyClass = "Non renseigné";
    public String energyValue = "";

    public String leaseDuration = "3 ans";
    public String renewal = "";
    public String tacitRenewal = "Non";
    public String noticeInfo = "";
    public String contactInfo = "";
    public String phone = "";
    public String email = "";
    public double garageRent;

    public String meterInfo = "";
    public String meterType = "Individuel";
    public String sharedInfo = "";
    public String heatingMode = "Individuel";
    public String waterMode = "";
    public double taxAmount;
    public double insuranceAmount;
    public double feeAmount;
    public String paymentFrequency = "Mensuel";
    public String paymentStatus = "À échoir";
    public String paymentMethod = "";
    public String iban = "";
    public String bic = "";
    public String bankName = "";
    public String payee = "";
    public String payeeAddress = "";

    public String comment = "";
    public String annex = "";
    public String irrecoverableFlag = "Non";

    public String inventory = "";
    public String condition = "";
    public String damageNote = "";
    public String repairNote = "";
    public String exitNote = "";

    public boolean isFurnishedLease() { return "meuble".equals(leaseType); }
    public boolean isMobilityLease() { return "mobilite".equals(leaseType); }
    public boolean isEmptyLease() { return "vide".equals(leaseType); }
}
