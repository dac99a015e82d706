/*
 * Orders OcrBlock items by ascending hy value; any other element type fails the cast.
 */
package app.util2;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return Integer.compare(((ImageDecoder.OcrBlock) o1).hy, ((ImageDecoder.OcrBlock) o2).hy);
    }
}
