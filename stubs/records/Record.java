// Stand-in for a WorkManager generational id (obfuscated name, unserved).
package records;

public final class Record {
    public final int version;
    public final String id;

    public Record(int version, String id) {
        this.version = version;
        this.id = id;
    }
}
