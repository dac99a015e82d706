/*
 * Iterates the key-to-collection entries of a MultimapView's map. Each entry is returned as a
 * MapEntry whose value is a view tied to the owner and the key. The last value collection returned
 * is remembered, so that remove can drop the entry from the map and then empty that collection.
 */
package app.encoding;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public final class MapEntryIterator implements Iterator {

    @CheckForNull
    public Collection currentValues;
    public final MultimapView map;
    public final Iterator entryIterator;

    public MapEntryIterator(MultimapView multimapView) {
        this.map = multimapView;
        this.entryIterator = multimapView.map.entrySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.entryIterator.hasNext();
    }

    @Override
    public final Object next() {
        Map.Entry entry = (Map.Entry) this.entryIterator.next();
        this.currentValues = (Collection) entry.getValue();
        Object key = entry.getKey();
        Collection collection = (Collection) entry.getValue();
        MultimapOwner multimapOwner = this.map.owner;
        // Throws NullPointerException here if the view has no owner.
        multimapOwner.getClass();
        List list = (List) collection;
        // A RandomAccess list gets a WrappedList view, and any other list gets a
        // WrappedCollection. Values that are not Lists already fail at the cast above.
        return new MapEntry(key, list instanceof RandomAccess ? new WrappedList(multimapOwner, key, list, null) : new WrappedCollection(multimapOwner, key, list, null));
    }

    @Override
    public final void remove() {
        boolean z;
        if (this.currentValues != null) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            this.entryIterator.remove();
            this.map.owner.getClass();
            this.currentValues.size();
            this.currentValues.clear();
            this.currentValues = null;
            return;
        }
        throw new IllegalStateException("no calls to next() since the last call to remove()");
    }
}
