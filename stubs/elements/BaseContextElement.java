// Stand-in for Kotlin's AbstractCoroutineContextElement (obfuscated name, unserved).
package elements;

public abstract class BaseContextElement {
    public final Object key;

    public BaseContextElement(Object key) {
        this.key = key;
    }
}
