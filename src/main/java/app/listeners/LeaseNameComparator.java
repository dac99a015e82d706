/*
 * Orders leases newest first by comparing date strings. Each lease's key is its non-empty end
 * date, otherwise its start date, otherwise an empty string.
 */
package app.listeners;

import app.model.Lease;

import java.util.Comparator;

/**
 * Trie les baux par date (fin, sinon début) en ordre décroissant.
 */
public final class LeaseNameComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Lease l1 = (Lease) a;
        Lease l2 = (Lease) b;

        String name1 = "";
        String name2 = "";

        // l2.endDate → l2.startDate → ""
        if (l2.endDate != null && !l2.endDate.isEmpty()) {
            name1 = l2.endDate;
        } else if (l2.startDate != null) {
            name1 = l2.startDate;
        }

        // l1.endDate → l1.startDate → ""
        if (l1.endDate != null && !l1.endDate.isEmpty()) {
            name2 = l1.endDate;
        } else if (l1.startDate != null) {
            name2 = l1.startDate;
        }

        // Comparing b's key against a's reverses the natural string order. A lease with no dates
        // gets the empty key and therefore sorts last.
        return name1.compareTo(name2);
    }
}
