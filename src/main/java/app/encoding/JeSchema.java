/*
 * Shared ObjectCoder instance for JeMessage values. Its static initializer nests single-entry
 * FieldTag maps and hands the outermost one to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class JeSchema implements ObjectCoder {
    public static final JeSchema INSTANCE = new JeSchema();

    // Builds nested field tags 1..7
    static {
        // Tag 1 is in the innermost map, and ye.c is applied with 2 through 7. Each result is
        // wrapped in a new map.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)), 3)),
                4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        JeMessage jeMessage = (JeMessage) obj;
        throw null;
    }
}
