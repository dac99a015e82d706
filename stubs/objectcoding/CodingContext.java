// Stand-in for firebase-encoders' ObjectEncoderContext (obfuscated name, unserved).
package objectcoding;

import java.io.IOException;

public interface CodingContext {
    CodingContext add(FieldKey field, Object value) throws IOException;
}
