/*
 * Defines a value with an int, a long, a string and two zd fields, plus the dispatcher q. Its
 * code-3 array names TimedSegment.class, and TextParagraphs names TextBlock.class in turn. This
 * links the three types by class reference in that order.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class TextBlock extends sd implements we {
    private static final TextBlock DEFAULT_INSTANCE;
    private int zbd;
    private long zbh;
    private String zbe = "";
    /**
     * Both zd fields start from ff.e instead of being left at null.
     */
    private zd zbf = ff.e;
    private zd zbg = ff.e;

    static {
        TextBlock textBlock = new TextBlock();
        DEFAULT_INSTANCE = textBlock;
        sd.m(TextBlock.class, textBlock);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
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
                    return new va(DEFAULT_INSTANCE);
                }
                return new TextBlock();
            }
            Object[] objects = {"", "", "", "", TimedSegment.class, ""};
            // The local variable only names DEFAULT_INSTANCE. The result is the same as passing
            // the field directly.
            TextBlock textBlock = DEFAULT_INSTANCE;
            return new gf(textBlock, "", objects);
        }
        return (byte) 1;
    }
}
