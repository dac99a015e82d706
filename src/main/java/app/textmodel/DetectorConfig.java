/*
 * Message type with nested message fields and an enabled flag, whose initialization state is
 * memoized in a byte that starts at 2. q reads that byte for index 1, builds the schema object for
 * 3, and returns a new instance for 4, an ia on the default for 5 and the default for 6. Any other
 * index stores 0 or 1 into the byte, depending on whether message is null.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ia;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.s4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.u4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class DetectorConfig extends sd implements we {
    private ImageInfoMessage extras;
    private static final DetectorConfig defaultInstance;
    private int bitField0;
    private s4_2 config;
    private boolean enabled;
    private u4_2 settings;
    /**
     * 2 is the value before anything has been stored; q only ever writes 0 or 1 here.
     */
    private byte memoizedIsInitialized = 2;

    static {
        DetectorConfig config = new DetectorConfig();
        defaultInstance = config;
        sd.m(DetectorConfig.class, config);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int i, sd message) {
        int i2 = i - 1;
        if (i2 == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        // Reached for index 2 and for any index outside 1..6. For example, q(2,
                        // null) sets the byte to 0, so a later q(1, ...) returns 0.
                        this.memoizedIsInitialized = message == null ? (byte) 0 : (byte) 1;
                        return null;
                    }
                    return defaultInstance;
                }
                return new ia(defaultInstance);
            }
            return new DetectorConfig();
        }
        Object[] objects = {"", "", "", "", ""};
        DetectorConfig defaultInstance2 = defaultInstance;
        return new gf(defaultInstance2, "", objects);
    }
}
