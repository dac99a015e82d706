// Stand-in for a firebase component that holds a provider (obfuscated name, unserved).
package holder;

import app.providers.InstanceProvider;

public final class ComponentHolder {
    public final InstanceProvider provider;

    public ComponentHolder(InstanceProvider provider) {
        this.provider = provider;
    }
}
