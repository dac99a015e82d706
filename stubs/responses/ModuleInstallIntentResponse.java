// Stand-in for a Play services module-install response (obfuscated package, unserved); the callers read none of its fields.
package responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ModuleInstallIntentResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ModuleInstallIntentResponse> CREATOR = new Parcelable.Creator<ModuleInstallIntentResponse>() {
        public ModuleInstallIntentResponse createFromParcel(Parcel parcel) {
            // Seeks to the object's end, so every field is skipped and an empty response comes
            // back, where the Play services class reads its fields.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new ModuleInstallIntentResponse();
        }

        public ModuleInstallIntentResponse[] newArray(int size) {
            return new ModuleInstallIntentResponse[size];
        }
    };

    public void writeToParcel(Parcel parcel, int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
