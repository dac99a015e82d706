// Stand-in for an obfuscated Kotlin string-building helper that compat/PermissionHelper calls (unserved).
package text;

public final class TextJoiner {
    public static String join(String first, String second, StringBuilder builder) {
        return builder.append(first).append(second).toString();
    }
}
