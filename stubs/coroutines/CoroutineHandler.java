// Stand-in for kotlinx-coroutines' CoroutineExceptionHandler (obfuscated name, unserved).
package coroutines;

public interface CoroutineHandler {
    void handleException(Throwable exception) throws Exception;
}
