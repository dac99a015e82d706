// Stand-in for Datatransport's EventStoreConfig (obfuscated name, unserved).
package persistence;

public final class StoreConfig {
    public static final StoreConfig DEFAULT = new StoreConfig();
}
