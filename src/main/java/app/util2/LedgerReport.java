/*
 * Builds security-deposit reports from db.listDepotsGarantie(). ledgerTotals adds up each
 * deposit's paid, refunded and withheld amounts. listEvents turns each deposit into up to three
 * dated entries for one year and sorts them by date with EntryComparator mode 0.
 */
package app.util2;

import app.db.BailDatabase;

import app.model.Lease;
import app.model.Property;
import app.model.RentPayment;
import app.model.Tenant;

import java.util.ArrayList;
import java.util.Collections;

/** Mouvements et totaux des dépôts de garantie (versements, restitutions, retenues). */
public final class LedgerReport {

	public static LedgerTotals ledgerTotals(BailDatabase db) {
    LedgerTotals totals = new LedgerTotals();
		// All-time totals with no year filter: deposits come from initialAmount, refunds from
		// refundedAmount and withholdings from deductions.
		for (RentPayment payment : db.listDepotsGarantie()) {
			totals.payments += payment.initialAmount;
			totals.refunds += payment.refundedAmount;
			totals.withholdings += payment.deductions;
		}
		return totals;
	}

	/** Mouvement daté d'un dépôt de garantie. */
	public static final class LedgerEntry {
		public final String date;
		public final String label;
		public final String type;
		public final double amount;
		public LedgerEntry(String date, String label, String type, double amount) {
			this.date = date;
			this.label = label;
			this.type = type;
			this.amount = amount;
		}
	}

	public static ArrayList<LedgerEntry> listEvents(BailDatabase db, int year) {
		ArrayList<LedgerEntry> result = new ArrayList<>();
		// The year filter is a string prefix on the stored date, so year 2024 keeps any date text
		// that begins with "2024".
		String prefix = String.valueOf(year);
		for (RentPayment payment : db.listDepotsGarantie()) {
			long leaseId = payment.leaseId;
			Lease lease = db.findBail(leaseId);
			String label;
			// The label falls back to "Bail n°" plus the id when the lease is missing, or when
			// neither the property summary nor the tenant name gives any text.
			if (lease == null) {
				label = "Bail n°" + leaseId;
			} else {
								Property property = db.findBien(lease.propertyId);
				Tenant tenant = db.findLocataire(lease.tenantId);
				label = property == null ? "" : property.getSummary();
				if (tenant != null) {
					label += (label.isEmpty() ? "" : " - ") + tenant.getDisplayName();
				}
				if (label.isEmpty()) label = "Bail n°" + leaseId;
			}
			if (payment.initialAmount > 0 && payment.paymentDate != null && payment.paymentDate.startsWith(prefix)) {
				result.add(new LedgerEntry(payment.paymentDate, label, "Versement", payment.initialAmount));
			}
			if (payment.refundedAmount > 0 && payment.refundDate != null && payment.refundDate.startsWith(prefix)) {
				result.add(new LedgerEntry(payment.refundDate, label, "Restitution", payment.refundedAmount));
			}
			// A withholding uses the refund date, so a deposit refunded in the year can give a
			// Restitution and a Retenue entry on the same day.
			if (payment.deductions > 0 && payment.refundDate != null && payment.refundDate.startsWith(prefix)) {
				result.add(new LedgerEntry(payment.refundDate,
						label + (payment.reason.isEmpty() ? "" : " (" + payment.reason + ")"), "Retenue", payment.deductions));
			}
		}
		// Mode 0 compares date strings, which gives chronological order for year-first dates.
		Collections.sort(result, new EntryComparator(0));
		return result;
	}

	/** Totaux des dépôts de garantie. */
	public static final class LedgerTotals {
		public double payments;
		public double refunds;
		public double withholdings;
	}
}
