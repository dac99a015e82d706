// Stand-in for firebase-encoders' ObjectEncoder (obfuscated name, unserved).
package objectcoding;

import java.io.IOException;

public interface ObjectCoder {
    void encode(Object value, Object context) throws IOException;
}
