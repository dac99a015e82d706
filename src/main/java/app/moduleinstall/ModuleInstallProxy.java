/*
 * Thin binder proxy that keeps the remote service binder and its interface descriptor for outgoing
 * transactions.
 */
package app.moduleinstall;

import android.os.IBinder;

import ipc.RemoteProxy;

public final class ModuleInstallProxy extends RemoteProxy {
    public ModuleInstallProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
