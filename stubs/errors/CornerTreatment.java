// Stand-in for Kotlin's addSuppressed helper (obfuscated name, unserved).
package errors;

public final class CornerTreatment {
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
