/*
 * Pairs a fixed int index with a HashMap that starts empty and is filled by callers through the
 * public field.
 */
package app.textmodel;

import android.annotation.SuppressLint;

import java.util.HashMap;

public final class IndexedCache {
    public final int index;
    public final HashMap slotMap;

    @SuppressLint("UseSparseArrays")
    public IndexedCache(int index) {
        this.index = index;
        this.slotMap = new HashMap<>();
    }
}
