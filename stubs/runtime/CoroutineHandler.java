// Stand-in for kotlinx-coroutines' CoroutineExceptionHandler and its context key (obfuscated name, unserved).
package runtime;

public interface CoroutineHandler {
    void handleException(Throwable exception) throws Exception;

    final class Key {
        public static final Key key = new Key();
    }
}
