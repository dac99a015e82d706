// Stand-in for firebase-components' deferred provider (obfuscated name, unserved).
package lazy;

import app.providers.InstanceProvider;

public interface DeferredProvider extends InstanceProvider {
}
