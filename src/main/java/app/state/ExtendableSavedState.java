/*
 * Saved view state that carries a map of named Bundles alongside the parent state. writeToParcel
 * writes the parent state, the entry count, the key array and the Bundle array in that order. The
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * passes a class loader to the parent when one is given, and null otherwise.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public final class ExtendableSavedState extends AbsSavedState {
  /**
   * Filled by callers after construction; whatever it holds when writeToParcel runs is what gets
   * saved.
   */
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  @Override
    public String toString() {
    return "ExtendableSavedState{"
      + Integer.toHexString(System.identityHashCode(this))
      + " states=" + states
      + "}";
  }

  @Override
    public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // The count goes first so the reader can size both arrays before filling them; an empty map
    // writes two empty arrays.
    int n = states.size();
    out.writeInt(n);
    String[] keys = new String[n];
    Bundle[] values = new Bundle[n];
    for (int i = 0; i < n; i++) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    out.writeStringArray(keys);
    // readTypedArray on the other side needs Bundle.CREATOR and an array of the same length n.
    out.writeTypedArray(values,0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
    @Override
    public ExtendableSavedState createFromParcel(Parcel in,ClassLoader loader) {
      return new ExtendableSavedState(in,loader);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      return new ExtendableSavedState(in,null);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
  };

  public ExtendableSavedState(Parcel in,ClassLoader loader) {
    super(in,loader);
    int n = in.readInt();
    String[] keys = new String[n];
    // readStringArray fills an array that must already have length n, which is why the count is
    // read first.
    in.readStringArray(keys);
    Bundle[] values = new Bundle[n];
    in.readTypedArray(values,Bundle.CREATOR);
    states = new SimpleArrayMap<>(n);
    // Pairs are rebuilt by index, so key i maps to the Bundle written at position i.
    for (int i = 0; i < n; i++) {
      states.put(keys[i],values[i]);
    }
  }
}
