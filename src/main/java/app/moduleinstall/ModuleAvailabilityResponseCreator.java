/*
 * Rebuilds a ModuleAvailabilityResponse from a parcel by reading field headers until the object's
 * end position and dispatching on each field id. A field missing from the parcel keeps its
 * default: a null list or string, or false for the flag. A missing list then makes the response
 * constructor throw.
 */
package app.moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import safeparcel.ParcelReader;

import java.util.ArrayList;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        ArrayList modules = null;
        String message = null;
        String title = null;
        boolean available = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The cast keeps the low 16 bits of the header as the field id, while the full header
            // int goes to each reader.
            char field = (char) readInt;
            if (field == 1) {
                modules = ParcelReader.readTypedList(parcel, readInt, Feature.CREATOR);
            } else if (field == 2) {
                available = ParcelReader.readBoolean(parcel, readInt);
            } else if (field == 3) {
                title = ParcelReader.readString(parcel, readInt);
            } else if (field != 4) {
                ParcelReader.skipField(parcel, readInt);
            } else {
                message = ParcelReader.readString(parcel, readInt);
            }
        }
        // Runs once the position has reached the end reported by readObjectEnd.
        ParcelReader.checkEnd(parcel, end);
        return new ModuleAvailabilityResponse(modules, available, title, message);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ModuleAvailabilityResponse[i];
    }
}
