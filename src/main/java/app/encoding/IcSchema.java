/*
 * Shared ObjectCoder instance for IcMessage values. Its static initializer builds a chain of
 * single-entry maps keyed by FieldTag and passes the outermost map to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class IcSchema implements ObjectCoder {
    /**
     * Static fields and blocks run in source order, so INSTANCE exists before the tag chain below
     * is built.
     */
    public static final IcSchema INSTANCE = new IcSchema();

    // Builds nested field tags 1..14
    static {
        // Tag 1 is in the innermost map, and ye.c is applied with 2 through 14 in turn. Each
        // result is wrapped in a new single-entry map before the next call.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)), 3)),
                4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)), 13)), 14)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        IcMessage icMessage = (IcMessage) obj;
        throw null;
    }
}
