/*
 * Shared ObjectCoder instance for VhMessage values. Its static initializer nests single-entry
 * FieldTag maps and passes the outermost one to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class VhSchema implements ObjectCoder {
    public static final VhSchema INSTANCE = new VhSchema();

    // Builds nested field tags 1..2
    static {
        // Tag 1 sits in the inner map, which is passed to ye.c with 2.
        ye.e(MapFactory.singleton(FieldTag.class,
                ye.c(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        VhMessage vhMessage = (VhMessage) obj;
        throw null;
    }
}
