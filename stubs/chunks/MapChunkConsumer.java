// Stand-in for a Room batch consumer (obfuscated name, unserved).
package chunks;

import java.util.HashMap;

public interface MapChunkConsumer {
    void accept(HashMap chunk);
}
