package app.util2;

import java.util.Comparator;

/** Orders IRL rows double[]{année, trimestre, valeur} from the most recent quarter to the oldest. */
public final class RowOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        double[] a = (double[]) o1;
        double[] b = (double[]) o2;
        int byYear = Double.compare(b[0], a[0]);
        return byYear != 0 ? byYear : Double.compare(b[1], a[1]);
    }
}
