/*
 * Orders OcrBlock items by ascending index; any other element type fails the cast.
 */
package app.util2;

import java.util.Comparator;

public final class CountComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return Integer.compare(((ImageDecoder.OcrBlock) o1).index, ((ImageDecoder.OcrBlock) o2).index);
    }
}
