/*
 * Defines a value with an int, a float and three longs, plus the dispatcher q. TextBlock's code-3
 * array names this type by class. Code 5 yields a qb built on the default, the same type
 * RecognitionSettings uses.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.qb;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class TimedSegment extends sd implements we {
    private static final TimedSegment DEFAULT_INSTANCE;
    /**
     * Every numeric field starts at zero, because none of them has an initializer.
     */
    private int zbd;
    private float zbe;
    private long zbf;
    private long zbg;
    private long zbh;

    static {
        TimedSegment timedSegment = new TimedSegment();
        DEFAULT_INSTANCE = timedSegment;
        sd.m(TimedSegment.class, timedSegment);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        // Code 3 gives index 2 and returns a gf. Code 4 gives index 3 and returns a new, empty
        // TimedSegment.
        int operationIndex = operation - 1;
        if (operationIndex != 0) {
            if (operationIndex != 2) {
                if (operationIndex != 3) {
                    if (operationIndex != 4) {
                        if (operationIndex != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new qb(DEFAULT_INSTANCE);
                }
                return new TimedSegment();
            }
            Object[] objects = {"", "", "", "", ""};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
