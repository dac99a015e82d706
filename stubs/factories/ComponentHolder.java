// Stand-in for an ML Kit component holder and its factory (obfuscated name, unserved).
package factories;

import lazy.DeferredProvider;

public final class ComponentHolder {
    public static final class Factory {
        public final DeferredProvider provider;

        public Factory(DeferredProvider provider) {
            this.provider = provider;
        }
    }
}
