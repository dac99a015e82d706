// Stand-in for ML Kit's parcelable text line, which the text block here reads but the first commit lacks.
package app.encoding;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcelio.ParcelReader;
import parcelwriting.ParcelWriter;

final class TextLine extends AbstractSafeParcelable {
    static final Parcelable.Creator<TextLine> CREATOR = new Parcelable.Creator<TextLine>() {
        public TextLine createFromParcel(Parcel parcel) {
            int end = ParcelReader.readHeader(parcel);
            String text = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                if ((char) header == 1) {
                    text = ParcelReader.createString(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new TextLine(text);
        }

        public TextLine[] newArray(int size) {
            return new TextLine[size];
        }
    };
    final String text;

    TextLine(String text) {
        this.text = text;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, text);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
