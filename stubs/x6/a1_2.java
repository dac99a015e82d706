// Stand-in for an obfuscated library callback that app.util2.ViewActionRunnable kind 1 calls with b(null).
package x6;

public interface a1_2 {
    void b(Object value);
}
