// Stand-in for Kotlin's Result.Failure (obfuscated name, unserved).
package coroutines;

public final class Failure {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }
}
