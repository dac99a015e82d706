package app.util2;

import java.util.Comparator;

/** Orders IrlIndexTable.IndexRow from the most recent quarter to the oldest, as the IRL list shows them. */
public final class IrlEntryComparator implements Comparator<IrlIndexTable.IndexRow> {
    @Override
    public int compare(IrlIndexTable.IndexRow a, IrlIndexTable.IndexRow b) {
        int byYear = Integer.compare(b.year, a.year);
        return byYear != 0 ? byYear : Integer.compare(b.quarter, a.quarter);
    }
}
