// Stand-in for Kotlin's Lambda base class (obfuscated name, unserved).
package lambdas;

public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }
}
