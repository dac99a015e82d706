// Stand-in for an obfuscated single-entry map helper of the ML Kit encoders (unserved).
package maputil;

import java.util.HashMap;

public final class MapFactory {
    public static HashMap singleton(Object key, Object value) {
        HashMap map = new HashMap(1);
        map.put(key, value);
        return map;
    }
}
