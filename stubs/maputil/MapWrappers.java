// Stand-in for an obfuscated unmodifiable-map helper of the ML Kit encoders (unserved).
package maputil;

import java.util.Collections;
import java.util.Map;

public final class MapWrappers {
    public static Map unmodifiable(Map map) {
        return Collections.unmodifiableMap(map);
    }
}
