// Stand-in for Kotlin's Intrinsics parameter check (obfuscated name, unserved).
package app.checks;

public final class Preconditions {
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
