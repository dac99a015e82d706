/*
 * Creates the connected client for ModuleInstallClient's descriptor. It casts the options to
 * EmptyOptions without using them, then builds a MoneyParser bound to the given context, looper,
 * config and both connection listeners.
 */
package app.moduleinstall;

import android.content.Context;
import android.os.Looper;

import api.ApiDescriptor;
import calls.ConnectionListener;
import clients.ClientConfig;

public final class ModuleInstallClientBuilder extends ApiDescriptor.ClientBuilder {
    @Override // api.ApiDescriptor.ClientBuilder
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientConfig clientConfig, Object obj, ConnectionListener connectionListener, ConnectionListener connectionListener2) {
        // The cast throws ClassCastException if options of another type are passed.
        ApiDescriptor.Options.EmptyOptions options = (ApiDescriptor.Options.EmptyOptions) obj;
        return new MoneyParser(context, looper, 308, clientConfig, connectionListener, connectionListener2);
    }
}
