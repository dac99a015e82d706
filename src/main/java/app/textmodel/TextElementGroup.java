/*
 * Defines a value with an int, an n6 field and two zd fields, plus the dispatcher q used by the
 * other types. Its code-3 array puts n7.class in the fourth slot and j5_2.class in the sixth, and
 * passes them with the default to gf. Code 5 yields a k9 built on the default.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.j5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.n6;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.n7;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class TextElementGroup extends sd implements we {
    private static final TextElementGroup DEFAULT_INSTANCE;
    private int zbd;
    /**
     * zbe has no initializer, so it is null in new instances and in the default until it is set.
     */
    private n6 zbe;
    /**
     * zbf and zbg both start at ff.e rather than null.
     */
    private zd zbf = ff.e;
    private zd zbg = ff.e;

    static {
        TextElementGroup textElementGroup = new TextElementGroup();
        DEFAULT_INSTANCE = textElementGroup;
        sd.m(TextElementGroup.class, textElementGroup);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        // Code 6 gives index 5 and returns the shared default. Any code of 7 or higher gives null.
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
                    return new k9(DEFAULT_INSTANCE);
                }
                return new TextElementGroup();
            }
            Object[] objects = {"", "", "", n7.class, "", j5_2.class};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
