/*
 * Joins two strings into a new StringBuilder that can still be appended to.
 */
package app.util2;

public final class Strings {
    private Strings() {}
    public static StringBuilder concat(String a, String b) { return new StringBuilder(a).append(b); }
}
