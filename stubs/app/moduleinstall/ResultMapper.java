// Stand-in for a Kotlin Result helper that app/util and collections name but the first commit lacks.
package app.moduleinstall;

public final class ResultMapper {
    public static Object createFailure(Throwable exception) {
        return new coroutines.Failure(exception);
    }

    public Object map(Object value) {
        return value;
    }
}
