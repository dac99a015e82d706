/*
 * Entry-set view over a MultimapView. Membership is checked against the view's map entry set, and
 * iteration goes through MapEntryIterator. Removal deletes the key from the owner's backing map
 * and empties the removed value collection.
 */
package app.encoding;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;

public final class MapEntrySetView extends AbstractEntrySet {
    public final MultimapView map;

    public MapEntrySetView(MultimapView multimapView) {
        this.map = multimapView;
    }

    @Override
    public final boolean contains(@CheckForNull Object object) {
        Collection collection = this.map.map.entrySet();
        collection.getClass();
        try {
            // A ClassCastException or NullPointerException from the entry set is reported as
            // false, so a null or foreign argument does not throw.
            return collection.contains(object);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public final Iterator iterator() {
        return new MapEntryIterator(this.map);
    }

    @Override
    public final boolean remove(@CheckForNull Object object) {
        if (!contains(object)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) object;
        Objects.requireNonNull(entry);
        MultimapView multimapView = this.map;
        Object key = entry.getKey();
        BackingMap backingMap = multimapView.owner.map;
        backingMap.getClass();
        Object removed = null;
        try {
            // If the backing map rejects the key, removed stays null and nothing is cleared. The
            // method still returns true, because contains matched.
            removed = backingMap.remove(key);
        } catch (ClassCastException | NullPointerException unused) {
        }
        Collection collection = (Collection) removed;
        if (collection != null) {
            collection.size();
            collection.clear();
        }
        return true;
    }
}
