/*
 * Defines a value with a g3_2 field, a string, a boolean and a SpanDetails field, plus the
 * dispatcher q. Code 5 yields a va built on the default. The code-3 array holds five empty strings
 * and no class references, so SpanDetails is not named in it.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.g3_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class TextStyledSpan extends sd implements we {
    private static final TextStyledSpan DEFAULT_INSTANCE;
    private int zbd;
    private g3_2 zbe;
    private boolean zbg;
    /**
     * zbh and zbe have no initializers and start as null. Only zbf starts as the empty string.
     */
    private SpanDetails zbh;
    private String zbf = "";

    static {
        TextStyledSpan textStyledSpan = new TextStyledSpan();
        DEFAULT_INSTANCE = textStyledSpan;
        sd.m(TextStyledSpan.class, textStyledSpan);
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
                return new TextStyledSpan();
            }
            // This array is built fresh on each code-3 call and handed to gf together with the
            // default.
            Object[] objects = {"", "", "", "", ""};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
