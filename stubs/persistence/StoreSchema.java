// Stand-in for Datatransport's event store schema manager (obfuscated name, unserved).
package persistence;

public interface StoreSchema {
}
