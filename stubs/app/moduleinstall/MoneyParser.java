// Stand-in for Play services' module-install client (GmsClient, service 308), which app/moduleinstall names but the first commit lacks.
package app.moduleinstall;

import android.content.Context;
import android.os.Looper;

import api.ApiDescriptor;
import calls.ConnectionListener;
import clients.BaseClient;
import clients.ClientConfig;

final class MoneyParser extends BaseClient implements ApiDescriptor.Client {
    final Context context;
    final int serviceId;

    MoneyParser(Context context, Looper looper, int serviceId, ClientConfig config, ConnectionListener connected, ConnectionListener failed) {
        this.context = context;
        this.serviceId = serviceId;
    }
}
