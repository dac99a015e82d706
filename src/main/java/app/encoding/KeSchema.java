/*
 * Shared ObjectCoder instance for KeMessage values. Its static initializer wraps tag 1 in a
 * single-entry FieldTag map and passes it straight to ye.e, with no nesting.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ye;

import maputil.MapFactory;
import objectcoding.ObjectCoder;

public final class KeSchema implements ObjectCoder {
    public static final KeSchema INSTANCE = new KeSchema();

    // Builds field tag 1
    static {
        ye.e(MapFactory.singleton(FieldTag.class, new FieldTagImpl(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        KeMessage keMessage = (KeMessage) obj;
        throw null;
    }
}
