/*
 * Shared ObjectCoder instance for JbMessage values. Its static initializer nests single-entry
 * FieldTag maps for ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class JbSchema implements ObjectCoder {
    public static final JbSchema INSTANCE = new JbSchema();

    // Builds nested field tags 1..3
    static {
        // The innermost map holds tag 1, followed by ye.c with 2 and then 3.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        JbMessage jbMessage = (JbMessage) obj;
        throw null;
    }
}
