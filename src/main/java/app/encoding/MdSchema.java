/*
 * Shared ObjectCoder instance for MdMessage values. Its static initializer builds a chain of
 * single-entry FieldTag maps and passes the outermost one to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class MdSchema implements ObjectCoder {
    public static final MdSchema INSTANCE = new MdSchema();

    // Builds nested field tags 1..9
    static {
        // Tag 1 is in the innermost map, and ye.c is applied with 2 through 9 in turn. Each result
        // is wrapped in a new single-entry map before the next call.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)), 3)),
                4)), 5)), 6)), 7)), 8)), 9)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        MdMessage mdMessage = (MdMessage) obj;
        throw null;
    }
}
