/*
 * Message wrapping one NamedValue item, which stays null on a new instance because it has no
 * initializer. Its default instance is built in the static block and given to sd.m. q answers
 * operation indices with a marker byte, the schema object, a new instance, a za on the default, or
 * the default.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.za;

public final class NestedConfig extends sd implements we {
    private static final NestedConfig defaultInstance;

    private int bitField0;
    private NamedValue item;

    static {
        NestedConfig instance = new NestedConfig();
        defaultInstance = instance;
        sd.m(NestedConfig.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int method, sd message) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                String flag = "";
                Object[] objects = new Object[]{"", ""};
                return new gf(defaultInstance, flag, objects);
            case 3:
                return new NestedConfig();
            case 4:
                // NestedConfig.defaultInstance is the same static field used unqualified in case
                // 2.
                return new za(NestedConfig.defaultInstance);
            case 5:
                return NestedConfig.defaultInstance;
            default:
                return null;
        }
    }
}
