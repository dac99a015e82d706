// Stand-in for Kotlin's Unit (obfuscated name, unserved).
package lang;

public final class NoResult {
    public static final NoResult INSTANCE = new NoResult();
}
