// Stand-in for a Dagger-style value holder (obfuscated name, unserved).
package holders;

public final class Holder {
    public final Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
