/*
 * Orders document category names by DocumentsLocataireActivity.getCategoryRank, lowest rank first.
 * Equal ranks compare as 0, and both arguments must be Strings.
 */
package app.listeners;

import com.elrara.bailliko.DocumentsLocataireActivity;

import java.util.Comparator;

public final class DocumentNumberComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        String leftText = (String) left;
        String rightText = (String) right;
        return Integer.compare(DocumentsLocataireActivity.getCategoryRank(leftText), DocumentsLocataireActivity.getCategoryRank(rightText));
    }
}
