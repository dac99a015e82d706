// Stand-in for Kotlin's Function1 (obfuscated name, unserved).
package functions;

public interface MapChunkConsumer {
    Object invoke(Object value);

    default Object consume(Object value) {
        return invoke(value);
    }
}
