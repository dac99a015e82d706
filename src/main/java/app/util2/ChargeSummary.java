package app.util2;

import app.db.BailDatabase;

import app.model.Depense;
import app.model.Invoice;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Récapitulatif des revenus et charges déclarables par propriétaire. */
public final class ChargeSummary {

	public static ChargeTotals ownerCharges(BailDatabase db, int year) {
		ChargeTotals total = new ChargeTotals();
		for (Property property : db.listBiens()) {
			// Only properties whose owner type is exactly "PRIVE" are counted. The property id is
			// passed as the leaseId argument of computeLeaseCharges.
			if (!"PRIVE".equals(property.getOwnerType())) continue;
			accumulate(total, computeLeaseCharges(db, property.propertyId, year));
		}
		return total;
	}

	/**
	 * Adds every field, including hasRecoverable and vatRate, so a combined total counts them per
	 * property. Two properties with income give hasRecoverable 2 and vatRate 40.0.
	 */
	public static void accumulate(ChargeTotals into, ChargeTotals add) {
		into.recoverableBase += add.recoverableBase;
		into.managementFees += add.managementFees;
		into.vatRate += add.vatRate;
		into.insurance += add.insurance;
		into.repairs += add.repairs;
		into.unrecoveredCharges += add.unrecoveredCharges;
		into.evictionCompensation += add.evictionCompensation;
		into.propertyTax += add.propertyTax;
		into.specificDeduction += add.specificDeduction;
		into.condoCharges += add.condoCharges;
		into.condoAdjustmentPrevYear += add.condoAdjustmentPrevYear;
		into.loanPaymentsSubtotal += add.loanPaymentsSubtotal;
		into.interestCharges += add.interestCharges;
		into.loanTotal += add.loanTotal;
		into.interestPaid += add.interestPaid;
		into.insurancePaid += add.insurancePaid;
		into.activeLoans += add.activeLoans;
		into.otherCharges += add.otherCharges;
		into.hasRecoverable += add.hasRecoverable;
	}

	/**
	 * Totaux d'une année pour un bien : quote-part des quittances payées
	 * (montant × encaissé / total dû), dépenses ventilées par code fiscal, puis intérêts et
	 * assurance des emprunts.
	 */
	public static ChargeTotals computeLeaseCharges(BailDatabase db, long leaseId, int year) {
    ChargeTotals result = new ChargeTotals();
		double recoverable = 0;
		for (RentCall call : db.listPaidQuittancesByYear(year)) {
			// A leaseId of 0 or less takes every paid receipt. Otherwise, the receipt's lease is
			// looked up, and the receipt is kept when that lease's propertyId equals
			// leaseId.
			if (leaseId > 0) {
				Lease lease = db.findBail(call.leaseId);
				if (lease == null || lease.propertyId != leaseId) continue;
			}
			// A zero total is skipped to avoid dividing by zero. Example: rent 800,
			// paidAmount 450 and totalAmount 900 add 400.
			if (call.totalAmount > 0) {
				recoverable += call.rent * call.paidAmount / call.totalAmount;
			}
		}
		result.recoverableBase = recoverable;

		LinkedHashMap<String, Double> totals = new LinkedHashMap<>();
		for (Depense expense : db.listDepenses(year, leaseId, "toutes")) {
			// A null or empty category becomes "Autre", which maps to no code and lands in
			// otherCharges.
			String category = expense.category == null || expense.category.isEmpty() ? "Autre" : expense.category;
			totals.put(category, (totals.containsKey(category) ? totals.get(category) : 0.0) + expense.amount);
		}
		for (Map.Entry<String, Double> entry : totals.entrySet()) {
			String label = entry.getKey() == null ? "" : entry.getKey();
			double amount = entry.getValue();
			// Amounts are summed per category first, then routed by code. The loan-insurance and
			// loan-interest categories both land in interestCharges.
			String code = mapChargeCode(label);
			if (code == null) { result.otherCharges += amount; continue; }
			switch (code) {
				case "221": result.managementFees += amount; break;
				case "223": result.insurance += amount; break;
				case "224": result.repairs += amount; break;
				case "225": result.unrecoveredCharges += amount; break;
				case "226": result.evictionCompensation += amount; break;
				case "227": result.propertyTax += amount; break;
				case "228": result.specificDeduction += amount; break;
				case "229": result.condoCharges += amount; break;
				case "230": result.condoAdjustmentPrevYear += amount; break;
				case "250": result.interestCharges += amount; break;
				default: result.otherCharges += amount;
			}
		}

		// Emprunts : seules les échéances passées comptent (jusqu'au mois courant pour l'année en cours).
		int currentYear = FormatUtils.currentYear();
		int currentMonth = FormatUtils.currentMonth();
		// Future years get no loan figures. The current year counts rows up to the current month
		// only.
		if (year <= currentYear) {
			for (Invoice loan : db.listEmprunts(leaseId)) {
				ArrayList<LoanSchedule.ScheduleRow> schedule = LoanSchedule.buildSchedule(loan.amount, loan.annualRate, loan.durationMonths, loan.monthlyInsurance, loan.startDate);
				boolean active = false;
				for (LoanSchedule.ScheduleRow row : schedule) {
					if (row.year != year || (year == currentYear && row.month > currentMonth)) continue;
					result.interestPaid += row.interest;
					result.insurancePaid += row.insurance;
					active = true;
				}
				// A loan counts as active when at least one of its rows falls in the counted
				// period.
				if (active) result.activeLoans++;
			}
		}

		// Rounded to cents after summing. loanTotal adds two already-rounded values and is not
		// rounded again.
		result.interestPaid = Math.round(result.interestPaid * 100.0) / 100.0;
		result.insurancePaid = Math.round(result.insurancePaid * 100.0) / 100.0;
		result.interestCharges = Math.round(result.interestCharges * 100.0) / 100.0;
		result.loanPaymentsSubtotal = Math.round((result.interestPaid + result.insurancePaid) * 100.0) / 100.0;
		result.loanTotal = result.loanPaymentsSubtotal + result.interestCharges;
		// Anything under half a cent counts as no income; vatRate is then 20.0 or 0.
		result.hasRecoverable = result.recoverableBase > 0.005 ? 1 : 0;
		result.vatRate = result.hasRecoverable * 20.0;
		return result;
	}

	/** Charges déclarables d'une SCI (nom du détenteur) sur une année. */
	public static ChargeTotals chargesForSci(BailDatabase db, int year, String ownerType, String sciNomRequired) {
		ChargeTotals result = new ChargeTotals();
		for (Property property : db.listBiens()) {
			// ownerType must be non-null. Names are compared after sciName trims them, so blank
			// names match "(SCI sans nom)".
			if (!ownerType.equals(property.getOwnerType())) continue;
			if (!sciName(property).equals(sciNomRequired)) continue;
			accumulate(result, computeLeaseCharges(db, property.propertyId, year));
		}
		return result;
	}

	/** Code fiscal (221 à 250) d'une catégorie de dépense, ou null si elle est inconnue. */
	public static String mapChargeCode(String chargeType) {
		if (chargeType == null) return null;
		// Exact, case- and accent-sensitive match on the category label.
		switch (chargeType) {
			case "Assurance": return "223";
			case "Assurance emprunteur": return "250";
			case "Frais de gestion": return "221";
			case "Travaux": case "Réparation": return "224";
			case "Charges non récupérées": return "225";
			case "Indemnité d'éviction": return "226";
			case "Taxe foncière": return "227";
			case "Déduction spécifique": return "228";
			case "Charges de copropriété": return "229";
			case "Régularisation copro N-1": return "230";
			case "Intérêts d'emprunt": return "250";
			default: return null;
		}
	}

	/** Nom de la SCI détentrice du bien, ou un libellé par défaut s'il est vide. */
	public static String sciName(Property property) {
		return property.ownerName == null || property.ownerName.trim().isEmpty() ? "(SCI sans nom)" : property.ownerName.trim();
	}

	/** SCI distinctes présentes sur le parc pour les charges déclarables. */
	public static ArrayList<String> sciNames(BailDatabase db, String ownerType) {
        ArrayList<String> names = new ArrayList<>();
        for (Property property : db.listBiens()) {
			if (!ownerType.equals(property.getOwnerType())) continue;
			String sci = sciName(property);
			// Keeps first-seen order and drops duplicates.
			if (!names.contains(sci)) names.add(sci);
		}
		return names;
	}

	/** Totaux du compte de résultat (revenus + charges). */
	public static final class ChargeTotals {
		/** Revenus du lot (la quote-part de l'encaissement qui revient au propriétaire). */
		public double recoverableBase;
		public int hasRecoverable;
		public double vatRate;

		public double managementFees;
		public double insurance;
		public double repairs;
		public double unrecoveredCharges;
		public double evictionCompensation;
		public double propertyTax;
		public double specificDeduction;
		public double condoCharges;
		public double condoAdjustmentPrevYear;
		public double otherCharges;
		public double loanPaymentsSubtotal;
		public double interestPaid;
		public double insurancePaid;
		public double interestCharges;
		public double loanTotal;
		public int activeLoans;

		/**
		 * Leaves out otherCharges and the loan fields, and subtracts the previous-year condo
		 * adjustment. The loans are added by totalCost.
		 */
		public double totalCharges() {
			return managementFees + vatRate + insurance + repairs + unrecoveredCharges
					+ evictionCompensation + propertyTax + specificDeduction + condoCharges
					- condoAdjustmentPrevYear;
		}

		public double totalCost() { return totalCharges() + loanTotal; }
		public double netResult() { return recoverableBase - totalCost(); }
	}
}
