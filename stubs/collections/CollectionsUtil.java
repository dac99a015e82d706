// Stand-in for Kotlin's collection map helper (obfuscated name, unserved).
package collections;

import app.moduleinstall.ResultMapper;

import java.util.ArrayList;
import java.util.List;

public final class CollectionsUtil {
    public static List transform(List list, ResultMapper mapper) {
        ArrayList result = new ArrayList(list.size());
        for (Object item : list) {
            result.add(mapper.map(item));
        }
        return result;
    }
}
