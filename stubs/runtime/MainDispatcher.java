// Stand-in for kotlinx-coroutines' MainCoroutineDispatcher (obfuscated name, unserved).
package runtime;

public abstract class MainDispatcher {
}
