// Stand-in for Datatransport's Clock (obfuscated name, unserved).
package time;

public interface TimeSource {
    long now();
}
