// Stand-in for Kotlin's CoroutineContext (obfuscated name, unserved).
package coroutinecontext;

public interface CoroutineContext {
}
