/*
 * Read-only ListIterator over an IndexedList that moves a single cursor between 0 and the list
 * size recorded at construction. next returns the element at the cursor and then advances.
 * previous first steps back and then returns, so alternating the two calls yields the same
 * element. add, remove and set throw UnsupportedOperationException.
 */
package app.encoding;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class BoundedListIterator implements ListIterator, Iterator {
    public final int size;
    public int cursor;
    public final IndexedList list;

    /**
     * The start index may equal the size, which places the cursor after the last element. For size
     * 3, indexes 0 to 3 are accepted, and -1 or 4 throw.
     */
    public BoundedListIterator(IndexedList indexedList, int index) {
        int size = indexedList.size();
        if (index >= 0 && index <= size) {
            this.size = size;
            this.cursor = index;
            this.list = indexedList;
            return;
        }
        throw new IndexOutOfBoundsException(IndexMessages.outOfRange(index, size, "index"));
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override
    @Deprecated
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        // Compares against the stored size, so elements added to the list after construction are
        // never reached.
        return this.cursor < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int index = this.cursor;
            this.cursor = index + 1;
            return elementAt(index);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int index = this.cursor - 1;
            this.cursor = index;
            return elementAt(index);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // Returns -1 when the cursor is at 0, as ListIterator requires at the start of a list.
        return this.cursor - 1;
    }

    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
