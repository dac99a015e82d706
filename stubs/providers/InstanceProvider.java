// Stand-in for Datatransport's Provider (obfuscated name, unserved).
package providers;

public interface InstanceProvider {
    Object get();
}
