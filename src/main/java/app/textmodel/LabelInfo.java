/*
 * Small message with an enabled flag and a name that starts as an empty string, created once as
 * the shared default in the static block. q maps operation indices 1, 3, 4, 5 and 6 to a marker
 * byte, the schema object, a new instance, a va wrapping the default, and the default.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class LabelInfo extends sd implements we {
    private static final LabelInfo defaultInstance;
    private int bitField0;
    private boolean enabled;
    private String name = "";

    static {
        LabelInfo instance = new LabelInfo();
        defaultInstance = instance;
        sd.m(LabelInfo.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int flags, sd fields) {
        // The parameter named flags is the operation index, lowered by one, so q(6, x) returns the
        // default and q(2, x) returns null.
        switch (flags - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                String part1 = "";
                Object[] part2 = {"", "", ""};
                return new gf(defaultInstance, part1, part2);
            case 3:
                return new LabelInfo();
            case 4:
                return new va(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }
}
