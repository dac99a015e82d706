/*
 * Holds an immutable answer about modules: a non-null list of Feature entries, an availability
 * flag, a title and a message, with value equality over all four. writeToParcel writes them as
 * fields 1 to 4, and ModuleAvailabilityResponseCreator reads them back by the same ids, so the two
 * classes must change together. MultiAdapter writes an instance into the request parcel of the
 * module install call.
 */
package app.moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import serialization.ParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ModuleAvailabilityResponse extends AbstractSafeParcelable {
    /**
     * Android uses this to rebuild instances from a parcel, including inside the lists and arrays
     * that newArray sizes.
     */
    public static final Parcelable.Creator<ModuleAvailabilityResponse> CREATOR = new ModuleAvailabilityResponseCreator();
    public final String message;
    public final List modules;
    public final String title;
    public final boolean available;

    public ModuleAvailabilityResponse(ArrayList arrayList, boolean available, String title, String message) {
        // Throws NullPointerException on a null list, so a parcel that lacks field 1 fails here
        // when the creator builds the object.
        Preconditions.checkNotNull(arrayList);
        this.modules = arrayList;
        this.available = available;
        this.title = title;
        this.message = message;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof ModuleAvailabilityResponse)) {
            ModuleAvailabilityResponse moduleAvailabilityResponse = (ModuleAvailabilityResponse) obj;
            // Objects.equal treats two null titles or two null messages as equal, and the lists
            // are compared element by element.
            if (this.available == moduleAvailabilityResponse.available && Objects.equal(this.modules, moduleAvailabilityResponse.modules) && Objects.equal(this.title, moduleAvailabilityResponse.title) && Objects.equal(this.message, moduleAvailabilityResponse.message)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal responses give equal hash
        // codes.
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.available), this.modules, this.title, this.message});
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned start position must be passed to finishObject after the last field is
        // written.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeTypedList(parcel, 1, this.modules);
        // The flag goes under id 2 as a four-byte int field, 1 for true and 0 for false, which the
        // creator reads with readBoolean.
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.available ? 1 : 0);
        ParcelWriter.writeString(parcel, 3, this.title);
        ParcelWriter.writeString(parcel, 4, this.message);
        ParcelWriter.finishObject(parcel, start);
    }
}
