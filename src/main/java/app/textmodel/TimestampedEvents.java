/*
 * Message carrying a long timestamp and a zd list of entries that starts as ff.e, with the default
 * instance built once and passed to sd.m. ObjectHolder's schema array names this class. q returns,
 * by operation index, a marker byte, the schema object, a new instance, a za on the default, or
 * the default, and null for any other index.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.za;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class TimestampedEvents extends sd implements we {
    private static final TimestampedEvents defaultInstance;
    private int bitField0;
    /**
     * Every new instance, the default included, starts with the same ff.e reference in entries.
     */
    private zd entries = ff.e;
    private long timestampMicros;

    static {
        TimestampedEvents instance = new TimestampedEvents();
        defaultInstance = instance;
        sd.m(TimestampedEvents.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int method, sd input) {
        // For example, q(5, x) lands on case 4 and returns a new za wrapping the default, while
        // q(2, x) returns null.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                String flag = "";
                Object[] objects = new Object[]{"", "", ""};
                return new gf(defaultInstance, flag, objects);
            case 3:
                return new TimestampedEvents();
            case 4:
                return new za(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }
}
