/*
 * Message with a header, options, details, a TextStyledSpan extra and a count, plus a memoized
 * initialization byte that starts at 2. q reads that byte for index 1 and builds the schema
 * object, including EnumVerifiers.COUNT_VERIFIER, for index 3. For indices 4 to 6 it returns a new
 * instance, a va on the default, or the default. Every other index, 2 included, writes 0 or 1 into
 * the byte, depending on whether message is null.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.l7;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.s5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.y1_2;

public final class PipelineOptions extends sd implements we {
    private s5_2 details;
    private static final PipelineOptions defaultInstance;
    private int bitField0;
    private int count;
    private y1_2 header;
    /**
     * Holds neither 0 nor 1 until q's fall-through branch stores one of them.
     */
    private byte memoizedIsInitialized = 2;
    private l7 options;
    private TextStyledSpan extra;

    static {
        PipelineOptions instance = new PipelineOptions();
        defaultInstance = instance;
        sd.m(PipelineOptions.class, instance);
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
                        // For example, q(7, someMessage) stores 1 and returns null, while q(2,
                        // null) stores 0.
                        this.memoizedIsInitialized = message == null ? (byte) 0 : (byte) 1;
                        return null;
                    }
                    return defaultInstance;
                }
                return new va(defaultInstance);
            }
            return new PipelineOptions();
        }
        // The verifier is the fifth element; all remaining entries are strings.
        Object[] objects = {"", "", "", "", EnumVerifiers.COUNT_VERIFIER, "", ""};
        String str = "";
        PipelineOptions instance = defaultInstance;
        return new gf(instance, str, objects);
    }
}
