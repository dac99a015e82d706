/*
 * Message holding a single Object value, whose schema array names the MoneyParser and
 * TimestampedEvents classes. q uses an if chain instead of a switch but maps indices the same way,
 * returning ObjectHolderBuilder for index 5.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class ObjectHolder extends sd implements we {
    private static final ObjectHolder defaultInstance;
    /**
     * The explicit 0 matches the int default, so it changes nothing.
     */
    private int bitField0 = 0;
    private Object value;

    static {
        ObjectHolder instance = new ObjectHolder();
        defaultInstance = instance;
        sd.m(ObjectHolder.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int i, sd message) {
        // For example, q(5, m) gives i2 = 4 and reaches ObjectHolderBuilder, while q(2, m) gives
        // i2 = 1 and falls through to null.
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
                return new ObjectHolderBuilder(defaultInstance);
            }
            return new ObjectHolder();
        }
        // The two class objects follow the two strings and are the only non-string entries.
        Object[] objects = {"", "", MoneyParser.class, TimestampedEvents.class};
        return new gf(defaultInstance, "", objects);
    }
}
