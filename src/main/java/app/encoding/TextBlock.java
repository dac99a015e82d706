/*
 * Parcelable holder for a text string, its bounding Rect, a list of points, a language string and
 * a list of line objects. writeToParcel writes them as one object: a header, fields with ids 1 to
 * 5, then a closing call. TextBlockCreator reads the same ids back, so ids changed here must
 * change there too.
 */
package app.encoding;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import parcelwriting.ParcelWriter;

public final class TextBlock extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TextBlock> CREATOR = new TextBlockCreator();
    public final String text;
    public final Rect boundingBox;
    public final List points;
    public final String language;
    public final List lines;

    public TextBlock(String text, Rect boundingBox, ArrayList points, String language, ArrayList lines) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.points = points;
        this.language = language;
        this.lines = lines;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header position returned here must be handed to finishObjectHeader after the last
        // field, so every field is written between the two calls.
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.text);
        ParcelWriter.writeParcelable(parcel, 2, this.boundingBox, flags);
        ParcelWriter.writeTypedList(parcel, 3, this.points);
        ParcelWriter.writeString(parcel, 4, this.language);
        ParcelWriter.writeTypedList(parcel, 5, this.lines);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
