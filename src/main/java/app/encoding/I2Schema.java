/*
 * Shared ObjectCoder instance for I2Message values. Its static initializer nests single-entry
 * FieldTag maps and hands the outermost one to ye.e.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class I2Schema implements ObjectCoder {
    public static final I2Schema INSTANCE = new I2Schema();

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
        I2Message i2Message = (I2Message) obj;
        throw null;
    }
}
