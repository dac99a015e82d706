// Stand-in for Kotlin's Intrinsics null checks (obfuscated name, unserved).
package checks;

public final class Preconditions {
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            // Names only the parameter, where Kotlin's message also names the calling method.
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkValue(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
