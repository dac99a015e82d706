// Stand-in for Datatransport's SQLiteEventStore (obfuscated name, unserved).
package persistence;

import time.TimeSource;

/**
 * Only holds its clocks, config and schema; SQLiteEventStore also stores events.
 */
public final class PersistentStore {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final StoreConfig config;
    public final StoreSchema schema;

    public PersistentStore(TimeSource wallClock, TimeSource monotonicClock, StoreConfig config, StoreSchema schema) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schema = schema;
    }
}
