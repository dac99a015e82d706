// Stand-in for javax.inject-style Provider used by Datatransport (obfuscated name, unserved).
package inject;

public interface ValueProvider {
    Object get();
}
