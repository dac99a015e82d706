/*
 * Defines a value holding an int, a boolean and a string, plus a dispatcher q that turns a request
 * code into the shared default instance, a new empty instance, a ta or gf built on that default,
 * or a byte.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ta;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class DetectedLanguage extends sd implements we {
    private static final DetectedLanguage DEFAULT_INSTANCE;
    private int zbd;
    private boolean zbe;
    /**
     * zbf starts as the empty string rather than null, so new instances and the default carry ""
     * until it is set.
     */
    private String zbf = "";

    static {
        DetectedLanguage detectedLanguage = new DetectedLanguage();
        DEFAULT_INSTANCE = detectedLanguage;
        // DEFAULT_INSTANCE is assigned before sd.m is called, so the field is already set during
        // that call.
        sd.m(DetectedLanguage.class, detectedLanguage);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        // Codes start at 1. Code 4 becomes index 3 and yields a new instance, while code 2 becomes
        // index 1, matches no branch and ends at null.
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
                return new DetectedLanguage();
            }
            Object[] objects = {"", "", ""};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
