/*
 * Shared ObjectCoder instance for LfMessage values. Its static initializer nests single-entry
 * FieldTag maps and hands the outermost one to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class LfSchema implements ObjectCoder {
    public static final LfSchema INSTANCE = new LfSchema();

    // Builds nested field tags 1..4
    static {
        // The innermost map holds tag 1, and each ye.c call adds the next number, ending with 4.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)), 3)),
                4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        LfMessage lfMessage = (LfMessage) obj;
        throw null;
    }
}
