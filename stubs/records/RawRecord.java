// Stand-in for a WorkManager id-and-generation pair (obfuscated name, unserved).
package records;

public final class RawRecord {
    public String id;
    public int version;
}
