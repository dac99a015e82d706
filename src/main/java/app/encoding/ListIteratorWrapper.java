/*
 * Abstract ListIterator that forwards backward moves and index queries to the iterator held by
 * IteratorWrapper. Elements returned by previous pass through transform. Index values are returned
 * unchanged. add and set always throw UnsupportedOperationException.
 */
package app.encoding;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class ListIteratorWrapper extends IteratorWrapper implements ListIterator {
    public ListIteratorWrapper(Iterator iterator) {
        super(iterator);
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        // The wrapped iterator must be a ListIterator; a plain Iterator makes this cast fail with
        // ClassCastException.
        return ((ListIterator) this.iterator).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return ((ListIterator) this.iterator).nextIndex();
    }

    @Override
    public final Object previous() {
        return transform(((ListIterator) this.iterator).previous());
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator) this.iterator).previousIndex();
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
