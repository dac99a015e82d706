// Stand-in for Play services' BaseGmsClient (obfuscated name, unserved); this machine has no Play services to bind.
package clients;

import android.os.IInterface;

public abstract class BaseClient {
    public IInterface getService() {
        throw new IllegalStateException("Google Play services are not connected");
    }
}
