/*
 * Rebuilds a TextBlock from a Parcel written by TextBlock.writeToParcel. It reads the object
 * header to find the end position, then reads field headers until it reaches that position,
 * dispatching on the field id. Fields absent from the parcel stay null in the result.
 */
package app.encoding;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcelio.ParcelReader;

public final class TextBlockCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String text = null;
        Rect boundingBox = null;
        ArrayList points = null;
        String language = null;
        ArrayList lines = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header int as the field id, while the
            // full int is still passed to each reader. For a header whose low 16 bits are 3, the
            // points list is read.
            switch ((char) readInt) {
                case 1:
                    text = ParcelReader.createString(parcel, readInt);
                    break;
                case 2:
                    boundingBox = ParcelReader.createParcelable(parcel, readInt, Rect.CREATOR);
                    break;
                case 3:
                    points = ParcelReader.createTypedList(parcel, readInt, Point.CREATOR);
                    break;
                case 4:
                    language = ParcelReader.createString(parcel, readInt);
                    break;
                case 5:
                    lines = ParcelReader.createTypedList(parcel, readInt, TextLine.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                    // still reads.
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new TextBlock(text, boundingBox, points, language, lines);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextBlock[size];
    }
}
