/*
 * Sorts objects in one of two ways, chosen by mode. Mode 0 casts both arguments to ledger entries
 * and compares their date strings. Any other mode casts them to tenants and compares their display
 * names after normalizeForSearch.
 */
package app.util2;

import app.model.Tenant;

import com.elrara.bailliko.LocatairesActivity;

import java.util.Comparator;

public final class EntryComparator implements Comparator {

	public final int mode;
	public EntryComparator(int mode) { this.mode = mode; }

	@Override
	public int compare(Object _l, Object _r) {
		switch (mode) {
		case 0: {
			LedgerReport.LedgerEntry l = (LedgerReport.LedgerEntry) _l, r = (LedgerReport.LedgerEntry) _r;
			return l.date.compareTo(r.date);
		}
		default: {
        Tenant a = (Tenant) _l;
        Tenant b = (Tenant) _r;
        return LocatairesActivity.normalizeForSearch(a.getDisplayName())
                .compareTo(LocatairesActivity.normalizeForSearch(b.getDisplayName()));
		}
		}
	}
}
