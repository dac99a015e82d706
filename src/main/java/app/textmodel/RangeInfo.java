/*
 * Message with two long time fields, both zero on the default instance, which the static block
 * creates and passes to sd.m. q maps indices 1, 3, 4, 5 and 6 to a marker byte, the schema object,
 * a new instance, a k9 on the default, and the default; every other index returns null.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class RangeInfo extends sd implements we {
    private static final RangeInfo defaultInstance;
    private int bitField0;
    private long endTimeMicros;
    private long startTimeMicros;

    static {
        RangeInfo instance = new RangeInfo();
        defaultInstance = instance;
        sd.m(RangeInfo.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int i, sd message) {
        // Unlike DetectorConfig, no memoized byte is kept here: index 1 always returns 1, and no
        // index writes any state.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return defaultInstance;
                }
                return new k9(defaultInstance);
            }
            return new RangeInfo();
        }
        // Three schema entries, all strings.
        Object[] objects = {"", "", ""};
        return new gf(defaultInstance, "", objects);
    }
}
