/*
 * Binder callback through which the module install result arrives together with its status.
 */
package app.moduleinstall;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import responses.ModuleInstallResponse;

public interface ModuleInstallCallbacks extends IInterface {
    void onInstallResult(Status status, ModuleInstallResponse response);

}
