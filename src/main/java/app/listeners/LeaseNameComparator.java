package app.listeners;

import app.model.Lease;

import java.util.Comparator;

/**
 * Trie les baux par nom (landlordNote, sinon notes) en ordre décroissant.
 */
public final class LeaseNameComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Lease l1 = (Lease) a;
        Lease l2 = (Lease) b;

        String name1 = "";
        String name2 = "";

        // l2.landlordNote → l2.notes → ""
        if (l2.landlordNote != null && !l2.landlordNote.isEmpty()) {
            name1 = l2.landlordNote;
        } else if (l2.notes != null) {
            name1 = l2.notes;
        }

        // l1.landlordNote → l1.notes → ""
        if (l1.landlordNote != null && !l1.landlordNote.isEmpty()) {
            name2 = l1.landlordNote;
        } else if (l1.notes != null) {
            name2 = l1.notes;
        }

        // Comparing l2's name to l1's reverses natural String order, so "Martin" sorts before
        // "Dupont". The order is case-sensitive.
        return name1.compareTo(name2);
    }
}
