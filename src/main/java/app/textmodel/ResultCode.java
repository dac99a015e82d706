/*
 * Defines a value of two ints and the dispatcher q. Code 5 returns a ResultCodeBuilder seeded with
 * the default instance, and the other codes follow the same pattern as the rest of these types.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class ResultCode extends sd implements we {
    private static final ResultCode DEFAULT_INSTANCE;
    private int zbd;
    private int zbe;

    static {
        ResultCode resultCode = new ResultCode();
        DEFAULT_INSTANCE = resultCode;
        sd.m(ResultCode.class, resultCode);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        // Code 1 always yields the byte 1 here, because this class keeps no stored flag, unlike
        // TextRecognizerOptions.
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
                    return new ResultCodeBuilder(DEFAULT_INSTANCE);
                }
                return new ResultCode();
            }
            Object[] objects = {"", ""};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
