// Stand-ins for the Guava collection internals (list view, transformed iterator, map-based multimap) that the iterators here name but the first commit lacks.
package app.encoding;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

interface IndexedList {
    int size();

    Object get(int index);
}

final class IndexMessages {
    static String outOfRange(int index, int size, String name) {
        return name + " (" + index + ") must be between 0 and " + size;
    }
}

abstract class IteratorWrapper implements Iterator {
    final Iterator iterator;

    IteratorWrapper(Iterator iterator) {
        this.iterator = iterator;
    }

    abstract Object transform(Object from);

    public final boolean hasNext() {
        return iterator.hasNext();
    }

    public final Object next() {
        return transform(iterator.next());
    }

    public final void remove() {
        iterator.remove();
    }
}

final class BackingMap extends HashMap {
}

class MultimapOwner {
    final BackingMap map = new BackingMap();
}

class MultimapView {
    final Map map;
    final MultimapOwner owner;

    MultimapView(MultimapOwner owner) {
        this.owner = owner;
        this.map = owner.map;
    }
}

final class MapEntry extends AbstractMap.SimpleImmutableEntry {
    MapEntry(Object key, Object value) {
        super(key, value);
    }
}

class WrappedCollection extends AbstractCollection {
    final MultimapOwner owner;
    final Object key;
    final Collection delegate;

    /**
     * The ancestor argument is ignored and the delegate stays fixed, whereas Guava's
     * WrappedCollection keeps its ancestor and refreshes an emptied delegate from the backing map.
     */
    WrappedCollection(MultimapOwner owner, Object key, Collection delegate, WrappedCollection ancestor) {
        this.owner = owner;
        this.key = key;
        this.delegate = delegate;
    }

    public Iterator iterator() {
        return delegate.iterator();
    }

    public int size() {
        return delegate.size();
    }
}

final class WrappedList extends WrappedCollection {
    WrappedList(MultimapOwner owner, Object key, Collection delegate, WrappedCollection ancestor) {
        super(owner, key, delegate, ancestor);
    }
}

abstract class AbstractEntrySet extends AbstractSet {
    public int size() {
        int size = 0;
        for (Iterator it = iterator(); it.hasNext(); it.next()) {
            size++;
        }
        return size;
    }
}
