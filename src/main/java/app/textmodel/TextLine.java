/*
 * Defines a value with a g3_2 field, three ints, a boolean and a string, plus the dispatcher q.
 * Its code-3 array ends with TextLineCheck.INSTANCE after six empty strings, so that object goes
 * to gf with the default. Code 5 yields an ia built on the default.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.g3_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ia;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class TextLine extends sd implements we {
    private static final TextLine DEFAULT_INSTANCE;
    private int zbd;
    /**
     * zbe starts as null and zbf as the empty string. The ints start at 0 and the boolean at
     * false.
     */
    private g3_2 zbe;
    private int zbg;
    private boolean zbh;
    private int zbi;
    private String zbf = "";

    static {
        TextLine textLine = new TextLine();
        DEFAULT_INSTANCE = textLine;
        sd.m(TextLine.class, textLine);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        // A code of zero or below gives a negative index, which matches no branch and ends at
        // null.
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
                    return new ia(DEFAULT_INSTANCE);
                }
                return new TextLine();
            }
            Object[] objects = {"", "", "", "", "", "", TextLineCheck.INSTANCE};
            TextLine textLine = DEFAULT_INSTANCE;
            return new gf(textLine, "", objects);
        }
        return (byte) 1;
    }
}
