// Stand-in for kotlinx-coroutines' Delay (obfuscated name, unserved).
package runtime;

public interface DelayCapable {
}
