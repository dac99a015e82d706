// Stand-in for Kotlin's Intrinsics parameter check (obfuscated name, unserved).
package checks;

public final class ParamChecks {
    public static void checkNotNullParameter(Object value, String name) {
        Preconditions.checkParameter(value, name);
    }
}
