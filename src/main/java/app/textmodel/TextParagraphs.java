/*
 * Defines a value with a single zd field and the dispatcher q. Its code-3 array names
 * TextBlock.class, which starts the chain of class references from TextParagraphs to TextBlock to
 * TimedSegment. Unlike the other types, it keeps no zbd int.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ta;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class TextParagraphs extends sd implements we {
    private static final TextParagraphs DEFAULT_INSTANCE;
    /**
     * The only field starts at ff.e, so a new instance holds that value rather than null.
     */
    private zd zbd = ff.e;

    static {
        TextParagraphs textParagraphs = new TextParagraphs();
        DEFAULT_INSTANCE = textParagraphs;
        sd.m(TextParagraphs.class, textParagraphs);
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
                    return new ta(DEFAULT_INSTANCE);
                }
                return new TextParagraphs();
            }
            // The array has two entries: one empty string, then TextBlock.class. It is allocated
            // again on every code-3 request.
            Object[] objects = {"", TextBlock.class};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
