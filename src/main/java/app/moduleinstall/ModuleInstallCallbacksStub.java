/*
 * Decodes incoming callback transactions by their code. Code 2 reads a Status and a
 * ModuleInstallResponse and hands them to onInstallResult. Codes 1, 3 and 4 read and check their
 * arguments and then throw UnsupportedOperationException. Any other code returns false.
 */
package app.moduleinstall;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import ipc.ParcelCodec;
import ipc.RemoteStub;
import responses.ModuleInstallIntentResponse;
import responses.ModuleInstallResponse;
import responses.ModuleQueryResponse;

public abstract class ModuleInstallCallbacksStub extends RemoteStub implements ModuleInstallCallbacks {
    @Override // ipc.RemoteStub
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        if (i == 1) {
            Status status = (Status) ParcelCodec.readParcelable(parcel, Status.CREATOR);
            // The query response is read so checkFullyRead can confirm the parcel holds nothing
            // else, but it is never used.
            ParcelCodec.readParcelable(parcel, ModuleQueryResponse.CREATOR);
            ParcelCodec.checkFullyRead(parcel);
            throw new UnsupportedOperationException();
        } else if (i == 2) {
            Status status2 = (Status) ParcelCodec.readParcelable(parcel, Status.CREATOR);
            // Arguments are read in the order the remote side writes them: status first, then the
            // response.
            ModuleInstallResponse response = (ModuleInstallResponse) ParcelCodec.readParcelable(parcel, ModuleInstallResponse.CREATOR);
            ParcelCodec.checkFullyRead(parcel);
            onInstallResult(status2, response);
        } else if (i == 3) {
            Status status3 = (Status) ParcelCodec.readParcelable(parcel, Status.CREATOR);
            ParcelCodec.readParcelable(parcel, ModuleInstallIntentResponse.CREATOR);
            ParcelCodec.checkFullyRead(parcel);
            throw new UnsupportedOperationException();
        } else if (i != 4) {
            // Returning false reports the code as not handled.
            return false;
        } else {
            Status status4 = (Status) ParcelCodec.readParcelable(parcel, Status.CREATOR);
            ParcelCodec.checkFullyRead(parcel);
            throw new UnsupportedOperationException();
        }
        // Only code 2 reaches this point, and it reports the transaction as handled.
        return true;
    }

    public ModuleInstallCallbacksStub(String str) {
        super(str);
    }
}
